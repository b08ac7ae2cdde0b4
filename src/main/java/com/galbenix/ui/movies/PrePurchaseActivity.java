/*
 * Shows the order summary before a ticket purchase and commits it. onCreate reads the movie,
 * theater, date, showtime, payment and ticket extras, and only when all are present does
 * updateContent fetch a PrePurchaseInformation through WebServiceStub and fill the title,
 * showtime, genre, rating, running time, total and one row per ticket type. Commit asks for
 * confirmation, and onDialogFinished then runs LoadDataTask, which sends the pre-purchase tracking
 * ID with the payment UUID and, on success, opens PurchaseActivity with the resulting
 * PurchaseInformation.
 */
package com.galbenix.ui.movies;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.ResponseException;
import com.galbenix.model.movies.Movie;
import com.galbenix.model.movies.PrePurchaseInformation;
import com.galbenix.model.movies.PurchaseInformation;
import com.galbenix.model.movies.TicketPrice;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.utils.ImageLoaderHelper;
import com.galbenix.webservice.WebServiceStub;
import com.galbenix.webservice.parser.XMLParser;

import java.util.Map;
import java.util.TreeMap;

public class PrePurchaseActivity extends DefaultGeneralActivity {
    
    private Movie movie;
    private String ticketSurcharge;
    private PrePurchaseInformation info;
    private PurchaseInformation info2;
    private String performanceId;
    /**
     * Ticket prices mapped to how many of each are bought, rebuilt from two parallel intent
     * arrays.
     */
    private Map<TicketPrice, Integer> tickets;
    private String cvv2;
    private String paymentUuid;
	private String time;
    /**
     * theaterId and date use -1 to mean the extra was missing; loadExtras treats that as
     * incomplete input.
     */
    private int theaterId = -1;
	private long date = -1L;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentResource(R.layout.movie_prepurchase);
        initContent();
        getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));
        if (loadExtras()) {
            updateContent();
        }
    }
    
    private boolean loadExtras() {
        Intent it = getIntent();
        if (it != null) {
            movie = (Movie) it.getParcelableExtra("movie");
            theaterId = it.getIntExtra("theaterId", -1);
            date = it.getLongExtra("date", -1L);
            time = it.getStringExtra("time");
            ticketSurcharge = it.getStringExtra("ticketSurcharge");
            performanceId = it.getStringExtra("performanceId");
            paymentUuid = it.getStringExtra("paymentUuid");
            cvv2 = it.getStringExtra("cvv2");
            // tickets and ticketsCount are parallel arrays, so counts must be at least as long as
            // parcelables; the TreeMap needs TicketPrice keys that are Comparable, and a repeated
            // price keeps the last count.
            Parcelable[] parcelables = it.getParcelableArrayExtra("tickets");
            int[] counts = it.getIntArrayExtra("ticketsCount");
            if (parcelables != null) {
                tickets = new TreeMap<TicketPrice, Integer>();
                for (int i = 0; i < parcelables.length; i++) {
                    tickets.put((TicketPrice) parcelables[i], counts[i]);
                }
            }
        }
        // True only when every extra is present; tickets stays null when the tickets array is
        // missing, which also keeps updateContent from running.
        return movie != null && theaterId != -1 && date != -1L && time != null && ticketSurcharge != null
                && performanceId != null && paymentUuid != null && cvv2 != null && tickets != null;
    }
    
    private void initContent() {
        setTitle("Complete Your Purchase");
        setBackButton(HEADER_LEFT_BUTTON);
        setHomeButton(HEADER_RIGHT_BUTTON);
        getFooter().setVisibility(View.GONE);
		View content = findViewById(R.id.movie_prepurchase_panel_1);
		content.setBackgroundDrawable(DrawableSelector.getVendorListItem(this));
		View content2 = findViewById(R.id.movie_prepurchase_panel_2);
		content2.setBackgroundDrawable(DrawableSelector.getVendorListItem(this));
		View content3 = findViewById(R.id.movie_prepurchase_panel_3);
		content3.setBackgroundDrawable(DrawableSelector.getVendorListItem(this));
		View content4 = findViewById(R.id.movie_prepurchase_panel_4);
		content4.setBackgroundDrawable(DrawableSelector.getVendorListItem(this));
		
		findViewById(R.id.movie_prepurchase_cancel).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        finish();
		    }
		});
		
        findViewById(R.id.movie_prepurchase_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // info is null until updateContent gets a response, so the button does nothing
                // when the extras were incomplete or the request returned nothing.
                if (info != null) {
                    showChoiceDialog("Movie Tickets", "Are you sure you want to complete purchase?", 1);
                }
            }
        });
		
		ImageView image = (ImageView) findViewById(R.id.movie_prepurchase_image);
        image.setImageDrawable(DrawableSelector.getMovieNoImage(this));
		
		View rating = findViewById(R.id.movie_prepurchase_rating);
		rating.setBackgroundDrawable(DrawableSelector.getMovieRating(this));
    }
    
    @Override
    public void onDialogFinished(DialogInterface dialog, int result) {
        // Id 1 is the one the commit button passes to showChoiceDialog; only result 3 from that
        // dialog starts the purchase.
        if (dialogId == 1 && result == 3) {
            (new LoadDataTask()).execute();
        }
    }
    
    protected void updateContent() {   
    	
    	
        // Called directly from onCreate, so the request runs on the calling thread before any view
        // is filled; on a null result the placeholders set in initContent stay.
        info = WebServiceStub.getInstance(getApplicationContext()).getMoviePrePurchaseInformation(movie.getMovieId(), theaterId, date, time, paymentUuid, cvv2, ticketSurcharge, performanceId, tickets);
        if (info != null) {
            ImageView image = (ImageView) findViewById(R.id.movie_prepurchase_image);
            ImageLoaderHelper.displayImageAsBackground(movie.getPhotos(), image);
            TextView textView = (TextView) findViewById(R.id.movie_prepurchase_title);
            textView.setText(movie.getTitle());
            textView = (TextView) findViewById(R.id.movie_prepurchase_date_time);
            textView.setText(info.getShowDate() + " " + info.getShowTime());
            textView = (TextView) findViewById(R.id.movie_prepurchase_genre);
            textView.setText(movie.getGenre());
            textView = (TextView) findViewById(R.id.movie_prepurchase_rating);
            textView.setText(movie.getRating());
            textView = (TextView) findViewById(R.id.movie_prepurchase_running_time);
            textView.setText(movie.getRunningTime());
            textView = (TextView) findViewById(R.id.movie_prepurchase_total_charge);
            // The total arrives in cents and is shown as dollars with a leading dollar sign.
            textView.setText("$" + XMLParser.convertCentsToDollars(info.getTotalCharge()));
            ViewGroup listView = (ViewGroup) findViewById(R.id.movie_prepurchase_ticket_list);
            // Rows are cleared before adding, so a repeated call does not duplicate ticket lines;
            // each entry supplies a ticket name and its count as text.
            listView.removeAllViews();
            for (Map.Entry<String, String> entry : info.getTickets().entrySet()) {
                View row = View.inflate(this, R.layout.movie_ticket, null);
                textView = (TextView) row.findViewById(R.id.movie_ticket_name);
                textView.setText(entry.getKey());
                textView = (TextView) row.findViewById(R.id.movie_ticket_count);
                textView.setText(entry.getValue());
                listView.addView(row);
            }
        }
    }
    
    /**
     * Runs the purchase off the UI thread behind a progress dialog; it needs info from
     * updateContent, since its tracking ID identifies the order.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Void> {
        
        private ResponseException e;
        
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("Completing your purchase...");
		}

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // info2 is written here and read in onPostExecute on the UI thread; a
                // ResponseException is kept in e for that step instead of being thrown.
                info2 = WebServiceStub.getInstance(getApplicationContext()).getMoviePurchaseInformation(info.getTrackingId(), paymentUuid);
            } catch (ResponseException e) {
                this.e = e;
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // On success the result and payment UUID go to PurchaseActivity; the progress dialog
            // is dismissed in either branch.
            if (e == null) {
                Intent i = new Intent(PrePurchaseActivity.this, PurchaseActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("paymentUuid", paymentUuid);
                i.putExtra("info", info2);
                startActivity(i);
                dismissProgressDialog();
            } else {
                dismissProgressDialog();
                showMessageDialog(getResources().getString(R.string.error), e.getSmpkStatusMessage());
            }
        }
        
    }
    
}
