/*
 * Sends the flower purchase assembled on the previous screen and shows the resulting charge,
 * confirmation code and summary. On a fresh start, onCreate checks the intent extras and starts
 * LoadDataTask. The task calls sendFlowerPurchase off the UI thread and stores the result in
 * purchase; its onPostExecute then fills the views or shows the error. onSaveInstanceState keeps
 * the three result strings so that a recreated screen rebuilds purchase from them. Both the commit
 * button and button 1 of the error dialog go back to FlowerMainActivity.
 */
package com.galbenix.ui.flowers;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.ResponseException;
import com.galbenix.model.WebService;
import com.galbenix.model.flowers.FlowerOccasion;
import com.galbenix.model.flowers.FlowerProduct;
import com.galbenix.model.flowers.FlowerPurchase;
import com.galbenix.model.flowers.Location;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.webservice.WebServiceStub;
import com.galbenix.webservice.parser.XMLParser;

public class OrderSummaryActivity extends DefaultGeneralActivity {

    private long date;
    private FlowerProduct product;
    /**
     * qty, total and country are sent with these fixed values; loadExtras never sets them.
     */
    private String qty ="1";
    private double price;
    private String total ="";
    private FlowerOccasion occasion;
    private Location location;
    private String firstName;
    private String lastName;
    private String address1;
    private String address2;
    private String city;
    private String state;
    private String country = "";
    private String zipcode;
    private String phoneNumber;
    private String email;
    private String message;
    private String instructions;
    private String paymentUuid;
    private String cvv2;

    /**
     * Written on the background thread by LoadDataTask, and read by updateGUI and
     * onSaveInstanceState on the UI thread.
     */
    private FlowerPurchase purchase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentResource(R.layout.flower_order_summary);

        initGUI();

        // When the extras are incomplete, nothing is sent and the views stay empty. A recreated
        // screen without a saved confirmation, such as one saved before the response arrived,
        // takes neither branch and sends nothing.
        if (savedInstanceState == null && loadExtras()) {
            loadData();
        } else if (savedInstanceState != null && savedInstanceState.containsKey("confirmation")) {
            // A recreated screen shows the purchase already made instead of sending it again.
            purchase = new FlowerPurchase();
            purchase.setTotalCharge(savedInstanceState.getString("totalCharge"));
            purchase.setConfirmation(savedInstanceState.getString("confirmation"));
            purchase.setSummary(savedInstanceState.getString("summary"));
            updateGUI();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved until a purchase result exists, which ties onCreate's restore branch to
        // a completed order.
        if (purchase != null) {
            outState.putString("totalCharge", purchase.getTotalCharge());
            outState.putString("confirmation", purchase.getConfirmation());
            outState.putString("summary", purchase.getSummary());
        }
    }

    private boolean loadExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // -1 marks a missing date or price for the check below.
            date = intent.getLongExtra("date", -1);
            product = intent.getParcelableExtra("product");
            price = intent.getDoubleExtra("price", -1);
            occasion = intent.getParcelableExtra("occasion");
            location = (Location) intent.getParcelableExtra("location");

            firstName = intent.getStringExtra("firstName");
            lastName = intent.getStringExtra("lastName");
            address1 = intent.getStringExtra("address1");
            address2 = intent.getStringExtra("address2");
            city = intent.getStringExtra("city");
            state = intent.getStringExtra("state");
            zipcode = intent.getStringExtra("zipcode");
            phoneNumber = intent.getStringExtra("phoneNumber");
            email = intent.getStringExtra("email");
            message = intent.getStringExtra("message");
            instructions = intent.getStringExtra("instructions");
            paymentUuid = intent.getStringExtra("paymentUuid");
            cvv2 = intent.getStringExtra("cvv2");
        }

        // True only when every extra is present, the date and price differ from -1 and the
        // occasion is set; any gap keeps the purchase from being sent.
        return !(date == -1
                || product == null
                || !(price != -1 & occasion != null)
                || location == null
                || firstName == null
                || lastName == null
                || address1 == null
                || address2 == null
                || city == null
                || state == null
                || zipcode == null
                || phoneNumber == null
                || email == null
                || message == null
                || instructions == null
                || paymentUuid == null
                || cvv2 == null);
    }

    private void initGUI() {
        setDefaultHeader("Purchase Complete", true, true);

        getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(OrderSummaryActivity.this));

        Drawable background = DrawableSelector.getVendorListItem(OrderSummaryActivity.this);

        View v = findViewById(R.id.flower_order_summary_panel_1);
        v.setBackgroundDrawable(background);

        v = findViewById(R.id.flower_order_summary_panel_2);
        v.setBackgroundDrawable(background);

        findViewById(R.id.flower_order_summary_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the summary by bringing back the flower main screen.
                returnToVendorMainScreen();
            }
        });
    }

    private void loadData() {
        new LoadDataTask().execute((Void[]) null);
    }

    private void updateGUI() {
        TextView tv = (TextView) findViewById(R.id.flower_order_summary_charge);
        // The total charge is treated as cents and converted to dollars for display.
        tv.setText("$" + XMLParser.convertCentsToDollars(purchase.getTotalCharge()));

        tv = (TextView) findViewById(R.id.flower_order_summary_code);
        tv.setText(purchase.getConfirmation());

        tv = (TextView) findViewById(R.id.flower_order_summary_summary);
        tv.setText(purchase.getSummary());
    }

    @Override
    public void onDialogFinished(DialogInterface dialog, int buttonId) {
        if (dialog == messageDialog) {
            // Only button 1 of the message dialog leaves the screen; other buttons keep the user
            // here.
            if (buttonId == 1) {
                returnToVendorMainScreen();
            }
        }
    }

    private void returnToVendorMainScreen() {
        Intent intent = new Intent(OrderSummaryActivity.this, FlowerMainActivity.class);
        // CLEAR_TOP removes the activities above FlowerMainActivity when it is already in the
        // task, which closes the purchase flow screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private class LoadDataTask extends AsyncTask<Void, Void, Void> {

        /**
         * Holds the failure from doInBackground for onPostExecute to read on the UI thread; null
         * means the purchase went through.
         */
        private ResponseException e;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgressDialog("Completing your purchase...");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                WebService service = WebServiceStub.getInstance(getApplicationContext());
                        // The price is sent as its Java string form, for example 24.99 becomes
                        // "24.99"; product, occasion and location contribute their ids.
                        purchase = service.sendFlowerPurchase(date,
                                product.getId(),
                                product.getName(),
                                qty,
                                "" + price,
                                total,
                                occasion.getId(),
                                location.getId(),
                                firstName,
                                lastName,
                                address1,
                                address2,
                                city,
                                state,
                                zipcode,
                                country,
                                phoneNumber,
                                email,
                                message,
                                instructions,
                                paymentUuid,
                                cvv2);
            } catch (ResponseException e) {
                this.e = e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (e == null) {
                // updateGUI runs before the progress dialog closes, so the result is already in
                // place when the dialog goes away.
                updateGUI();

                dismissProgressDialog();
            } else {
                dismissProgressDialog();
                showMessageDialog(getResources().getString(R.string.error),
                        e.getSmpkStatusMessage());
            }
        }
    }
}
