/*
 * Loads prices and payment methods for one theater, movie, date and showtime, then shows one row
 * per ticket type plus a per-ticket surcharge note. onCreate checks that all four extras are
 * present, then runs LoadPaymentAndPricesInfoTask, which fills the shared info field in the
 * background. Both updateContent and the commit listener read that field. On commit, the counts
 * typed in each row are collected and PaymentMethodsActivity is started with a bundle and the name
 * of PrePurchaseActivity. A load error or empty result shows a message dialog, and closing that
 * dialog finishes the activity.
 */
package com.galbenix.ui.movies;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.ResponseException;
import com.galbenix.model.movies.Movie;
import com.galbenix.model.movies.PaymentAndPricesInformation;
import com.galbenix.model.movies.TicketPrice;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.PaymentMethodsActivity;
import com.galbenix.webservice.WebServiceStub;
import com.galbenix.webservice.parser.XMLParser;

public class TicketSelectionActivity extends DefaultGeneralActivity
{
	/**
	 * -1 and null mark extras that were not supplied; loadExtras checks these values.
	 */
	private int theaterId = -1;
	private Movie movie;
	private long showDate = -1;
	private String showTime = null;
	private PaymentAndPricesInformation info;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentResource(R.layout.movie_ticket_selection);
		initContent();

		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));

		if (loadExtras() == true)
		{
			// The cast to Void[] passes a null varargs array instead of an array holding one null.
			new LoadPaymentAndPricesInfoTask().execute((Void[]) null);
		}
	}

	private boolean loadExtras()
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			theaterId = intent.getIntExtra("theaterId", -1);
			movie = intent.getParcelableExtra("movie");
			showDate = intent.getLongExtra("showDate", -1);
			showTime = intent.getStringExtra("showTime");
		}

		// All four extras are required; otherwise no prices load and the screen stays empty.
		return theaterId != -1 && movie != null && showDate != -1 && showTime != null;
	}

	private void initContent()
	{
		setDefaultHeader("Select your tickets", true, true);
		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));

		findViewById(R.id.movie_ticket_selection_commit).setOnClickListener(new CommitClick());
	}

	protected void updateContent()
	{
		if (info != null)
		{
			TableLayout listView = (TableLayout) getListView();
			// The old rows are cleared first, so calling this again does not add duplicate rows.
			listView.removeAllViews();

			Drawable drawable = DrawableSelector.getMovieTicketTypeLabel(this);
			// Rows are added in the order of getTicketPrices; the commit listener relies on that
			// order when it matches counts to prices.
			for (TicketPrice ticketPrice : info.getTicketPrices())
			{
				TableRow view = (TableRow) View.inflate(this, R.layout.movie_ticket_type, null);

				TextView labelView = (TextView) view.findViewById(R.id.movie_ticket_type_label);
				labelView.setBackgroundDrawable(drawable);

				// The label is the ticket name followed by its price, converted from cents, in
				// parentheses.
				labelView.setText(ticketPrice.getName() + " ($" + XMLParser.convertCentsToDollars(ticketPrice.getValue()) + ")");

				listView.addView(view);
			}

			TextView surchargeView = (TextView) findViewById(R.id.movie_ticket_selection_surcharge_text);
			surchargeView.setText("A surcharge of $" + XMLParser.convertCentsToDollars(info.getTicketSurcharge()) + " per ticket will be added by the vendor.");
		}
	}

	private ViewGroup getListView()
	{
		return (ViewGroup) findViewById(R.id.movie_ticket_selection_list);
	}

	private class LoadPaymentAndPricesInfoTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * The exception is stored so onPostExecute can report it on the UI thread; dialogs cannot
		 * be shown from doInBackground.
		 */
		private ResponseException e;

		protected void onPreExecute()
		{
			super.onPreExecute();
			showProgressDialog("Getting Prices Info");
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// info is written here on the background thread and read only after onPostExecute
				// runs on the UI thread.
				info = WebServiceStub.getInstance(getApplicationContext()).getPaymentAndPricesInformation(movie.getMovieId(), theaterId, showDate, showTime);
			}
			catch (ResponseException e)
			{
				this.e = e;
			}
			return null;
		}

		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// There are three outcomes: a service exception, missing info or an empty payment
			// method list, and success.
			if (e != null)
			{
				dismissProgressDialog();
				showMessageDialog(getResources().getString(R.string.error), e.getSmpkStatusMessage());
			}
			else if (info == null || info.getPaymentMethodList().isEmpty() == true)
			{
				dismissProgressDialog();
				showMessageDialog(getResources().getString(R.string.error), "No payment and prices information found");
			}
			else
			{
				// The rows are built before the progress dialog is dismissed, so the half-built
				// screen is never shown.
				updateContent();
				dismissProgressDialog();
			}
		}
	}

	private class CommitClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Commit does nothing until prices with at least one payment method have loaded and
			// the agree box is checked.
			if (info != null && info.getPaymentMethodList().isEmpty() == false)
			{
				Checkable checkView = (Checkable) findViewById(R.id.movie_ticket_selection_agree_check);
				if (checkView.isChecked() == true)
				{
					// The count for row i goes to index i, matching TicketPrice i in the "tickets"
					// array below.
					int[] ticketsCount = new int[info.getTicketPrices().size()];

					ViewGroup listView = getListView();
					for (int i = 0; i < listView.getChildCount(); i++)
					{
						View childView = listView.getChildAt(i);
						EditText countView = (EditText) childView.findViewById(R.id.movie_ticket_type_count);

						String text = countView.getText().toString();
						// An empty field counts as zero tickets; fields "2", "" and "1" give
						// counts [2, 0, 1].
						if (text.equals("") == false)
							ticketsCount[i] = Integer.valueOf(text);
						else
							ticketsCount[i] = 0;
					}

					Bundle bundle = new Bundle();
					bundle.putLong("date", showDate);
					bundle.putParcelable("movie", movie);
					bundle.putString("performanceId", info.getPerformanceId());
					bundle.putInt("theaterId", theaterId);
					bundle.putString("ticketSurcharge", info.getTicketSurcharge());
					bundle.putParcelableArray("tickets", info.getTicketPrices().toArray(new TicketPrice[] {}));
					bundle.putIntArray("ticketsCount", ticketsCount);
					bundle.putString("time", showTime);

					Intent intent = new Intent(TicketSelectionActivity.this, PaymentMethodsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// PaymentMethodsActivity gets the payment methods, the bundle, and the class
					// name of the activity that comes next.
					intent.putExtra("paymentMethods", info.getPaymentMethods());
					intent.putExtra("activityBundle", bundle);
					intent.putExtra("activityClass", PrePurchaseActivity.class.getName());
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onDialogFinished(DialogInterface dialog, int buttonId)
	{
		// If the finished dialog is the inherited messageDialog, the screen closes; any other
		// dialog goes to the base class.
		if (dialog == messageDialog)
		{
			finish();
		}
		else
			super.onDialogFinished(dialog, buttonId);
	}
}
