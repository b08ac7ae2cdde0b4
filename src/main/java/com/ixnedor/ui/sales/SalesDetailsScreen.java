/*
 * Shows one sale's details (image, title, plain-text description, and the retailer's name and
 * level) for a retailer found in the stored directory of the last-used property. It also offers
 * map, directions, call, favourite and settings actions. onCreate reads the property uuid and the
 * RETAILER_ID extra and picks the first matching DirectoryItem; initGUI then binds views and
 * listeners only if one was found. Favourite state is kept in PrefUtils under the SALE_ID extra
 * and mirrored in favouriteIcon and the DirectoryItem. When the stored directory is empty,
 * DirectoryTask loads the directory and sales in the background, then re-reads the matching
 * retailer into directoryWithOffer.
 */
package com.ixnedor.ui.sales;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fashionoutletsofniagarafalls.R;
import com.ixnedor.ui.maps.MapScreen2;
import com.ixnedor.ui.profile.ProfileSettingsActivity;
import com.ixnedor.utils.PrefUtils;
import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixClientImpl;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.ResponseException;
import com.galbenix.model.WebService;
import com.galbenix.model.directory.Directory;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.tools.customfont.CustomTextView;
import com.galbenix.ui.utils.ImageLoaderHelper;
import com.galbenix.webservice.WebServiceStub;

import java.util.List;

public class SalesDetailsScreen extends DefaultGeneralActivity implements
        View.OnClickListener {
    /**
     * Intent extra keys. SalesAdapter fills IMAGE_URL, SALE_DESCRIPTION, SALE_TITLE, RETAILER_ID
     * and SALE_ID when it opens this screen; HEADER_TITLE is read only when present.
     */
    public static final String IMAGE_URL = "IMAGE_URL";
    public static final String SALE_TITLE = "TITLE";
    public static final String SALE_DESCRIPTION = "DESCRIPTION";
    public static final String SALE_ID = "SALE_ID";
    public static final String RETAILER_ID = "RETAILER_ID";
    public static final String HEADER_TITLE = "HEADER_TITLE";
    private CustomTextView saleTitle;
    private CustomTextView description;
    private CustomTextView level;
    private ImageView imgSale;
    private ImageView imageStoreLogo;
    private ImageView imageAddFavourites;
    private ImageView imageGetSales;
    private ImageView mapBtn;
    private ImageView callBtn;
    private ImageView directionsBtn;
    private ImageView imageBack;
    /**
     * First DirectoryItem matching the RETAILER_ID extra; it stays null when none is stored, and
     * then initGUI binds nothing.
     */
    private DirectoryItem directoryWithOffer;
    private String propertyUuid = "";
    private GalbenixClientImpl client;
    private Typeface myTypeface;
    private Typeface myTypefaceRobotLight;
    /**
     * True while the sale is not a favourite, so the next tap on the favourite button adds it;
     * initGUI sets it false for an already saved favourite.
     */
    private boolean favouriteIcon = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentResource(R.layout.sales_details_screen);

        // getExtras() is dereferenced directly, so the screen must be started with at least one
        // extra, as SalesAdapter does.
        if (getIntent().getExtras().containsKey(HEADER_TITLE)) {
            tvMainTitle.setText(getIntent().getExtras().getString(HEADER_TITLE));
        } else {
            tvMainTitle.setText(R.string.SALES);
        }

        myTypeface = Typeface.createFromAsset(getAssets(), getResources()
                .getString(R.string.custom_font_1));
        myTypefaceRobotLight = Typeface.createFromAsset(getAssets(),
                getResources().getString(R.string.custom_font_2));

        propertyUuid = TC2Application.getStorage().getLastPropertyUuid();
        client = (GalbenixClientImpl) getTC2Application().getClient();

        // Looks up the retailer in stored directory data by property uuid and retailer id; only
        // the first match is used.
        List<DirectoryItem> directoryoffers = TC2Application.getStorage()
                .getDirectoryByDisplayId(propertyUuid,
                        getIntent().getStringExtra(RETAILER_ID));
        if (directoryoffers != null && !directoryoffers.isEmpty()) {
            directoryWithOffer = directoryoffers.get(0);
        }
        initGUI();

    }

    private void initGUI() {
        if (directoryWithOffer != null) {
            Intent intent = getIntent();
            imageAddFavourites = (ImageView) findViewById(R.id.button_add_favourites);
            imageGetSales = (ImageView) findViewById(R.id.img_getOurSalesDesc);

            // Scale the banner height to the display width
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int widthDisplay = display.getWidth();
            // Integer division steps the height in whole multiples of 50. A 720-pixel-wide display
            // gives factor 2 and a height of 100 + 10 = 110. A 480-wide display gives factor 1 and
            // a height of 60. Any width below 320 gives factor 0 and a height of only 10.
            int factor = widthDisplay / 320;
            int reallyHeight = factor * 50;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, reallyHeight + 10);
            imageGetSales.setLayoutParams(params);

            imgSale = (ImageView) findViewById(R.id.image_store);
            imgSale.setVisibility(View.VISIBLE);

            // Image source priority: the IMAGE_URL extra, then the retailer's logo bytes, then a
            // non-blank storefront URL. With none of these, the image view is hidden.
            if (intent.getStringExtra(IMAGE_URL) != null) {
                ImageLoaderHelper.displayImage(getIntent().getStringExtra(
                        IMAGE_URL), imgSale);
            } else {
                if (directoryWithOffer.getLogo() != null) {
                    byte[] imageDate = directoryWithOffer.getLogo();
                    imgSale.setImageBitmap(BitmapFactory.decodeByteArray(
                            imageDate, 0, imageDate.length));
                } else if (directoryWithOffer.getStoreFrontUrl() != null
                        && directoryWithOffer.getStoreFrontUrl().trim().length() > 0) {
                    ImageLoaderHelper.displayImage(
                            directoryWithOffer.getStoreFrontUrl(), imgSale);
                } else {
                    imgSale.setVisibility(View.GONE);
                }
            }

            level = (CustomTextView) findViewById(R.id.text_retailer_level);
            level.setText(directoryWithOffer.getName() + " | "
                    + directoryWithOffer.getLevel());
            level.setTypeface(myTypeface);
            description = (CustomTextView) findViewById(R.id.sale_description);

            // The description extra is converted from per-line HTML to plain text by
            // getDescription.
            description.setText(getDescription(intent
                    .getStringExtra(SALE_DESCRIPTION)));

            description.setTypeface(myTypefaceRobotLight);
            saleTitle = (CustomTextView) findViewById(R.id.title_sale);
            saleTitle.setText(intent.getStringExtra(SALE_TITLE));
            saleTitle.setTypeface(myTypeface);

            mapBtn = (ImageView) findViewById(R.id.img_map);
            callBtn = (ImageView) findViewById(R.id.img_call);
            imageBack = (ImageView) findViewById(R.id.details_back);
            directionsBtn = (ImageView) findViewById(R.id.button_directions);

            mapBtn.setOnClickListener(this);
            callBtn.setOnClickListener(this);
            imageBack.setOnClickListener(this);
            imageAddFavourites.setOnClickListener(this);
            imageGetSales.setOnClickListener(this);
            directionsBtn.setOnClickListener(this);

            // A background load starts only when the property's directory is missing or empty;
            // otherwise the stored data is used as is.
            Directory directory = TC2Application.getStorage().getDirectory(
                    propertyUuid);
            if (directory == null || directory.isEmpty()) {
                new DirectoryTask().execute();
            }

            // Favourite state comes from PrefUtils keyed by SALE_ID, so the saved preference
            // overrides whatever the DirectoryItem held.
            directoryWithOffer.setFavourite(PrefUtils.hasFavorite(this, getIntent().getStringExtra(SALE_ID), PrefUtils.FavoriteType.SALE));
            if (directoryWithOffer.isFavourite()) {
                imageAddFavourites
                        .setImageResource(R.drawable.favoritebuttonselected);
                favouriteIcon = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back sits in its own if, apart from the else-if chain below; its id matches none of the
        // other branches, so a back click only finishes.
        if (v.getId() == R.id.details_back) {
            finish();
        }
        if (v.getId() == R.id.img_map) {
            if (directoryWithOffer != null) {
                Intent intent = new Intent(this, MapScreen2.class);
                intent.putExtra("TO_RETAILER", directoryWithOffer);
                startActivityForResult(intent, 0);
            }
        } else if (v.getId() == R.id.img_call) {
            // Nothing happens when there is no retailer or no phone number.
            if (directoryWithOffer != null
                    && directoryWithOffer.getPhoneNumber() != null) {
                final String phoneNum = directoryWithOffer.getPhoneNumber();
                // Read again here into a final local so the dialog listeners can capture it.
                final String propertyUuid = TC2Application.getStorage()
                        .getLastPropertyUuid();
                showMessageDialog("Place a Call", "Are you sure you want to call: " + phoneNum);
                // Yes records the button action with code "2" and the number, closes the dialog,
                // then starts ACTION_CALL for a tel: URI. On Android that intent requires the
                // CALL_PHONE permission.
                getMessageDialog().setButton1("  Yes  ",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                WebService service = WebServiceStub
                                        .getInstance(getApplicationContext());
                                service.recordButtonAction(propertyUuid, "", "2", phoneNum);
                                dismissMessageDialog();
                                Uri phoneNumber = Uri.parse("tel:" + phoneNum);
                                Intent intent = new Intent(Intent.ACTION_CALL,
                                        phoneNumber);
                                startActivity(intent);
                            }
                        });
                // No records the button action with code "3" and only closes the dialog.
                getMessageDialog().setButton2("   No   ",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                WebService service = WebServiceStub
                                        .getInstance(getApplicationContext());
                                service.recordButtonAction(propertyUuid, "", "3", phoneNum);
                                dismissMessageDialog();
                            }
                        });
            }
        } else if (v.getId() == R.id.button_add_favourites) {
            // Toggles in both places at once: the button image, the PrefUtils entry for SALE_ID
            // and the DirectoryItem flag, then flips favouriteIcon for the next tap.
            if (favouriteIcon) {
                imageAddFavourites
                        .setImageResource(R.drawable.favoritebuttonselected);
                PrefUtils.saveFavorite(this, getIntent().getStringExtra(SALE_ID), PrefUtils.FavoriteType.SALE);
                directoryWithOffer.setFavourite(true);
                favouriteIcon = false;

            } else {
                imageAddFavourites.setImageResource(R.drawable.favoritebutton);
                PrefUtils.deleteFavorite(this, getIntent().getStringExtra(SALE_ID), PrefUtils.FavoriteType.SALE);
                directoryWithOffer.setFavourite(false);
                favouriteIcon = true;
            }
        } else if (v.getId() == R.id.button_directions) {
            // Opens the same map screen as the map button, with an extra "Directions" entry added.
            Intent intent = new Intent(this, MapScreen2.class);
            intent.putExtra("TO_RETAILER", directoryWithOffer);
            intent.putExtra("Directions", "Directions");
            startActivityForResult(intent, 0);
        } else if (v.getId() == R.id.img_getOurSalesDesc) {
            Intent intent = new Intent(this, ProfileSettingsActivity.class);
            // REORDER_TO_FRONT brings an existing ProfileSettingsActivity forward instead of
            // stacking a new one; POSITION 3 is passed to it unchanged.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("POSITION", 3);
            startActivity(intent);
        }
    }

    /**
     * Splits on newline, converts each line from HTML to plain text, and appends a newline after
     * every line, including the last. For example, "<b>50%</b> off\nToday" becomes "50%
     * off\nToday\n". Converting line by line keeps the original breaks, which Html.fromHtml would
     * otherwise treat as plain whitespace.
     */
    private CharSequence getDescription(String Description) {
        StringBuilder sb = new StringBuilder();
        String[] desc = Description.split("\n");
        for (int i = 0; i < desc.length; i++) {
            sb.append(Html.fromHtml(desc[i]).toString() + "\n");
        }
        return sb.toString();
    }

    /**
     * Runs the directory and sales loads off the main thread, with a progress dialog shown from
     * onPreExecute until onPostExecute.
     */
    class DirectoryTask extends AsyncTask<Void, Void, Void> {
        private ResponseException ex;
        private Directory directory;

        @Override
        protected void onPreExecute() {
            showProgressDialog("Please wait");
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                GalbenixClient loader = getTC2Application().getClient();
                // The two loads run in order; a ResponseException from loadDirectory is stored in
                // ex and skips loadSales.
                directory = loader.loadDirectory(propertyUuid);
                loader.loadSales(propertyUuid);
            } catch (ResponseException ex) {
                this.ex = ex;
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissProgressDialog();
            // A stored exception shows its status message in a dialog. Otherwise, if a non-empty
            // directory came back, the retailer is looked up again in storage by property uuid and
            // RETAILER_ID.
            if (ex != null) {
                showMessageDialog("Error", ex.getSmpkStatusMessage(), DIALOG_DISMISS);
            } else {
                if (directory != null && !directory.isEmpty()) {
                    List<DirectoryItem> directoryoffers = TC2Application
                            .getStorage().getDirectoryByDisplayId(propertyUuid,
                                    getIntent().getStringExtra(RETAILER_ID));
                    if (directoryoffers != null && !directoryoffers.isEmpty()) {
                        directoryWithOffer = directoryoffers.get(0);
                    }
                }
            }

        }
    }
}
