/*
 * Shows the chosen product, its image and the total price for a last check before buying, then
 * forwards the whole order to OrderSummaryActivity. onCreate sets up the buttons and reads every
 * order field from the intent. It draws the product only when all of those fields are present. The
 * commit button copies the stored fields into a new intent, renaming some keys to the ones
 * OrderSummaryActivity reads; cancel simply finishes.
 */
package com.galbenix.ui.flowers;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.flowers.FlowerOccasion;
import com.galbenix.model.flowers.FlowerProduct;
import com.galbenix.model.flowers.Location;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.utils.ImageLoaderHelper;

public class PrePurchaseActivity extends DefaultGeneralActivity {

    private FlowerProduct product;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String address1;
    private String address2;
    private String city;
    private String state;
    private String zipcode;
    private double price;
    private String paymentUuid;
    private String cvv2;

    private long date;
    private FlowerOccasion occasion;
    private Location location;
    private String message;
    private String instructions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentResource(R.layout.flower_prepurchase);

        initGUI();

        if (loadExtras()) {
            updateGUI();
        }
    }

    private boolean loadExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            product = (FlowerProduct) intent.getParcelableExtra("product");
            firstName = intent.getStringExtra("firstName");
            lastName = intent.getStringExtra("lastName");
            email = intent.getStringExtra("email");
            phone = intent.getStringExtra("phone");
            address1 = intent.getStringExtra("address1");
            address2 = intent.getStringExtra("address2");
            city = intent.getStringExtra("city");
            state = intent.getStringExtra("state");
            zipcode = intent.getStringExtra("zipcode");
            // The float literal -1 widens to -1.0 and marks a missing price for the check below.
            price = intent.getDoubleExtra("price", -1f);
            paymentUuid = intent.getStringExtra("paymentUuid");
            cvv2 = intent.getStringExtra("cvv2");

            // The delivery extras arrive under delivery-prefixed keys and are forwarded as date,
            // occasion and location.
            date = intent.getLongExtra("deliveryDate", -1);
            occasion = (FlowerOccasion) intent.getParcelableExtra("deliveryOccasion");
            location = (Location) intent.getParcelableExtra("deliveryLocation");
            message = intent.getStringExtra("message");
            instructions = intent.getStringExtra("instructions");

            // Each field is written to the error log under one tag in its string form.
            Log.e("Flowers Prepurchase", "product=" + product);
            Log.e("Flowers Prepurchase", "firstName=" + firstName);
            Log.e("Flowers Prepurchase", "lastName=" + lastName);
            Log.e("Flowers Prepurchase", "email=" + email);
            Log.e("Flowers Prepurchase", "phone=" + phone);
            Log.e("Flowers Prepurchase", "address1=" + address1);
            Log.e("Flowers Prepurchase", "address2=" + address2);
            Log.e("Flowers Prepurchase", "city=" + city);
            Log.e("Flowers Prepurchase", "state=" + state);
            Log.e("Flowers Prepurchase", "zipcode=" + zipcode);
            Log.e("Flowers Prepurchase", "price=" + price);
            // Payment secrets are only logged as present or missing
            Log.e("Flowers Prepurchase", "paymentUuid=" + (paymentUuid != null ? "***" : null));
            Log.e("Flowers Prepurchase", "cvv2=" + (cvv2 != null ? "***" : null));

            Log.e("Flowers Prepurchase", "date=" + date);
            Log.e("Flowers Prepurchase", "occasion=" + occasion);
            Log.e("Flowers Prepurchase", "location=" + location);
            Log.e("Flowers Prepurchase", "message=" + message);
            Log.e("Flowers Prepurchase", "instructions=" + instructions);
        }

        // True only when every order value is present and the date and price differ from -1;
        // otherwise updateGUI is skipped and the product view stays empty.
        return (product != null
                && firstName != null
                && lastName != null
                && email != null
                && phone != null
                && address1 != null
                && address2 != null
                && state != null
                && zipcode != null
                && price != -1
                && paymentUuid != null
                && cvv2 != null
                && date != -1
                && occasion != null
                && location != null
                && city != null
                && message != null
                && instructions != null);
    }

    private void initGUI() {
        setDefaultHeader("Order Summary", true, true);

        getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(PrePurchaseActivity.this));

        View v = findViewById(R.id.flower_prepurchase_panel);
        v.setBackgroundDrawable(DrawableSelector.getVendorListItem(PrePurchaseActivity.this));

        findViewById(R.id.flower_prepurchase_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Forwards the stored fields whether or not loadExtras succeeded; OrderSummaryActivity
        // checks the same values again before sending.
        findViewById(R.id.flower_prepurchase_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrePurchaseActivity.this, OrderSummaryActivity.class);
                // CLEAR_TOP closes any activities above an existing OrderSummaryActivity in the
                // task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.putExtra("date", date);
                intent.putExtra("product", product);
                intent.putExtra("price", price);
                intent.putExtra("occasion", occasion);
                intent.putExtra("location", location);

                intent.putExtra("firstName", firstName);
                intent.putExtra("lastName", lastName);
                intent.putExtra("address1", address1);
                intent.putExtra("address2", address2);
                intent.putExtra("city", city);
                intent.putExtra("state", state);
                intent.putExtra("zipcode", zipcode);
                // The phone is renamed to phoneNumber, the key OrderSummaryActivity reads.
                intent.putExtra("phoneNumber", phone);
                intent.putExtra("email", email);

                intent.putExtra("message", message);
                intent.putExtra("instructions", instructions);
                intent.putExtra("paymentUuid", paymentUuid);
                intent.putExtra("cvv2", cvv2);

                startActivity(intent);
            }
        });

        // The price view in the product layout is hidden, and the total charge line shows the
        // price instead.
        findViewById(R.id.flower_product_price).setVisibility(View.GONE);
    }

    private void updateGUI() {

        TextView tv = (TextView) findViewById(R.id.flower_product_name);
        tv.setText(product.getName());

        ImageView image = (ImageView) findViewById(R.id.flower_product_image);
        // The no-image drawable stays as the image content while the loader sets the product image
        // as the view's background.
        image.setImageDrawable(DrawableSelector.getFlowerNoImage(PrePurchaseActivity.this));
        ImageLoaderHelper.displayImageAsBackground(product.getImageUrl(), image);

        tv = (TextView) findViewById(R.id.flower_prepurchase_total_charge);
        // Double.toString gives the raw value, so 24.5 shows as $24.5.
        tv.setText("$" + Double.toString(price));
    }
}
