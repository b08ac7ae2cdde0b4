/*
 * Shows the user's payment cards in a list and passes the chosen one on. onCreate attaches the
 * click handler first, then fills paymentMethods. It takes them from the parcelable extra when
 * present, or else starts LoadPaymentMethodsTask, which fetches them in the background and fills
 * the list on the UI thread. A tap copies the caller's bundle, adds the card's UUID, and starts
 * SecurityCodeActivity. It forwards the card's type digits, the bundle and the target class name.
 */
package com.galbenix.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galbenix.R;
import com.galbenix.model.payment.PaymentMethod;
import com.galbenix.ui.adapter.PaymentMethodsAdapter;
import com.galbenix.webservice.WebServiceStub;

import java.util.List;

/**
 * Lists the user's cards, from the "paymentMethods" extra or else from the web service. The chosen
 * card's UUID goes as "paymentUuid" into the "activityBundle" extra, and SecurityCodeActivity then
 * asks for its security code before starting the "activityClass" activity.
 */
public class PaymentMethodsActivity extends DefaultGeneralActivity {

	/**
	 * Backs the adapter, so a list position indexes it directly; it stays null until the extra or
	 * the task supplies it.
	 */
	private PaymentMethod[] paymentMethods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentResource(R.layout.vendor_list);
		setDefaultHeader("Payment Methods", true, true);
		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PaymentMethod paymentMethod = paymentMethods[position];
				// A copy, so adding paymentUuid leaves this activity's own intent extra unchanged.
				Bundle activityBundle = new Bundle(getIntent().getBundleExtra("activityBundle"));
				activityBundle.putString("paymentUuid", paymentMethod.getPaymentUUID());

				Intent intent = new Intent(PaymentMethodsActivity.this, SecurityCodeActivity.class);
				intent.putExtra("digits", paymentMethod.getTypeDigits());
				intent.putExtra("activityBundle", activityBundle);
				intent.putExtra("activityClass", getIntent().getStringExtra("activityClass"));
				startActivity(intent);
			}
		});

		// Extras come back as Parcelable[], which cannot be cast to PaymentMethod[]. arraycopy
		// copies element by element instead and type-checks each store.
		Parcelable[] extra = getIntent().getParcelableArrayExtra("paymentMethods");
		if (extra != null) {
			paymentMethods = new PaymentMethod[extra.length];
			System.arraycopy(extra, 0, paymentMethods, 0, extra.length);
			updateGUI();
		} else {
			new LoadPaymentMethodsTask().execute();
		}
	}

	private void updateGUI() {
		getListView().setAdapter(new PaymentMethodsAdapter(this, paymentMethods));
	}

	private ListView getListView() {
		return (ListView) getContent();
	}

	private class LoadPaymentMethodsTask extends AsyncTask<Void, Void, List<PaymentMethod>> {

		@Override
		protected void onPreExecute() {
			showProgressDialog("Getting Payment Methods");
		}

		@Override
		protected List<PaymentMethod> doInBackground(Void... params) {
			// Runs off the UI thread; its result reaches onPostExecute on the UI thread.
			return WebServiceStub.getInstance(getApplicationContext()).getPaymentMethods();
		}

		@Override
		protected void onPostExecute(List<PaymentMethod> result) {
			dismissProgressDialog();
			// With no cards, the list is left without an adapter and only a message is shown, so
			// nothing can be tapped.
			if (result == null || result.isEmpty()) {
				showMessageDialog("Payment Methods", "No payment methods found.");
			} else {
				// Replaces the array before the adapter is built, so positions in onItemClick
				// match this array.
				paymentMethods = result.toArray(new PaymentMethod[result.size()]);
				updateGUI();
			}
		}
	}
}
