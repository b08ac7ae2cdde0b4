/*
 * Lists the flower products fetched for one filter from the launching intent, ten per page. Footer
 * toggles choose name or price order and up or down direction. onCreate builds the views, loads
 * the list from the web service, sorts it and shows page 1. The prev/next buttons and both sort
 * radio groups all lead to updateGUI, which redraws the rows from startRow up to endRow. The
 * fields list, currentPage, startRow and endRow are shared state: moveTo must set the row window
 * before updateGUI reads it, and sorting reorders list in place, so the same window then shows
 * different products.
 */
package com.galbenix.ui.flowers;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.WebService;
import com.galbenix.model.flowers.FlowerCategory;
import com.galbenix.model.flowers.FlowerColor;
import com.galbenix.model.flowers.FlowerOccasion;
import com.galbenix.model.flowers.FlowerProduct;
import com.galbenix.model.flowers.PriceRange;
import com.galbenix.model.flowers.ProductABCComparator;
import com.galbenix.model.flowers.ProductPriceComparator;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.utils.ImageLoaderHelper;
import com.galbenix.webservice.WebServiceStub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlowerProductsActivity extends DefaultGeneralActivity {

    /**
     * Page size that moveTo uses to derive the row window; changing it changes how many rows each
     * page inflates.
     */
    private final int MAX_ITEMS = 10;

    /**
     * 1-based page being shown; startRow is inclusive and endRow exclusive, both indexes into list
     * for that page.
     */
    private int currentPage;
    private int startRow;
    private int endRow;

    /**
     * loadData uses only one of these filters, checked in the order occasion, color, price range,
     * category.
     */
    private FlowerOccasion occasion;
    private FlowerColor flowerColor;
    private PriceRange priceRange;
    private FlowerCategory category;
    private List<FlowerProduct> list;

    /**
     * Kept as fields and reused; sortProducts sets their direction before each sort.
     */
    private ProductABCComparator abcComparator;
    private ProductPriceComparator priceComparator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        abcComparator = new ProductABCComparator();
        priceComparator = new ProductPriceComparator();

        initGUI();

        // loadExtras returns true whatever the intent holds, so this branch runs on every fresh
        // creation.
        if (loadExtras()) {
            loadData();
            sortProducts();
            moveTo(1);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Redraws the page the user was on when coming back to this screen, keeping the current
        // sort order.
        moveTo(currentPage);
    }

    private boolean loadExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            flowerColor = (FlowerColor) intent.getParcelableExtra("flowerColor");
            occasion = intent.getParcelableExtra("occasion");
            priceRange = intent.getParcelableExtra("priceRange");
            category = (FlowerCategory) intent.getParcelableExtra("flowerCategory");
        }

        return true;
    }

    private void initGUI() {
        setContentResource(R.layout.flower_products);
        setFooterResource(R.layout.flower_products_footer);

        setDefaultHeader("Products", true, true);

        getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(FlowerProductsActivity.this));

        findViewById(R.id.flower_products_footer_abc_check)
                .setBackgroundDrawable(DrawableSelector.getToggleButton(FlowerProductsActivity.this));
        findViewById(R.id.flower_products_footer_price_check)
                .setBackgroundDrawable(DrawableSelector.getToggleButton(FlowerProductsActivity.this));
        findViewById(R.id.flower_products_footer_sort_up_check)
                .setBackgroundDrawable(DrawableSelector.getToggleButton(FlowerProductsActivity.this));
        findViewById(R.id.flower_products_footer_sort_down_check)
                .setBackgroundDrawable(DrawableSelector.getToggleButton(FlowerProductsActivity.this));

        View v = findViewById(R.id.flower_products_subfooter);
        v.setBackgroundDrawable(DrawableSelector.getDefaultListItem(FlowerProductsActivity.this));

        v = findViewById(R.id.flower_subfooter_prev);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no bound check here; updateNavigator disables this button on page 1,
                // which keeps the page from reaching 0.
                moveTo(currentPage - 1);
            }
        });

        v = findViewById(R.id.flower_subfooter_next);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveTo(currentPage + 1);
            }
        });

        RadioGroup rg = (RadioGroup) findViewById(R.id.flower_products_footer_sort_type_group);
        // Changing either sort group re-sorts and redraws without calling moveTo, so the page
        // number and row window stay the same and show the re-sorted items at those positions.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                sortProducts();
                updateGUI();
            }
        });

        rg = (RadioGroup) findViewById(R.id.flower_products_footer_sort_orient_group);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                sortProducts();
                updateGUI();
            }
        });
    }

    /**
     * With no filter extras the list is empty, and updateGUI then shows the no-flowers message.
     */
    private void loadData() {
        WebService webService = WebServiceStub.getInstance(getApplicationContext());
        if (occasion != null) {
            list = webService.getFlowers(occasion);
        } else if (flowerColor != null) {
            list = webService.getFlowers(flowerColor);
        } else if (priceRange != null) {
            list = webService.getFlowers(priceRange);
        } else if (category != null) {
            list = webService.getFlowers(category);
        } else {
            list = new ArrayList<FlowerProduct>();
        }
    }

    private void sortProducts() {
        // Only the up and abc toggles are read: if up is unchecked the order is descending, and if
        // abc is unchecked the products sort by price.
        boolean isAscSort = ((Checkable) findViewById(R.id.flower_products_footer_sort_up_check)).isChecked();
        boolean isAbcSort = ((Checkable) findViewById(R.id.flower_products_footer_abc_check)).isChecked();

        if (isAbcSort) {
            abcComparator.setAscending(isAscSort);
            Collections.sort(list, abcComparator);
        } else {
            priceComparator.setAscending(isAscSort);
            Collections.sort(list, priceComparator);
        }
    }


    private void updateGUI() {
        ViewGroup productList = (ViewGroup) findViewById(R.id.flower_products_list);
        // Rows from the previous page are removed and the scroll container is reset to the top
        // before the new rows are added.
        productList.removeAllViews();

        View v = (View) productList.getParent();
        v.scrollTo(0, 0);

        // Returning here skips updateNavigator, so the page label and buttons keep their previous
        // state.
        if (list == null || list.isEmpty()) {
            showMessageDialog(getResources().getString(R.string.error), "No flowers found");
            return;
        }

        updateNavigator();

        Drawable noImage = DrawableSelector.getFlowerNoImage(FlowerProductsActivity.this);

        // For example, 23 products on page 3 inflate rows 20 to 22.
        for (int i = startRow; i < endRow; i++) {
            final FlowerProduct product = list.get(i);

            View item = View.inflate(FlowerProductsActivity.this, R.layout.flower_product, null);

            TextView nameTv = (TextView) item.findViewById(R.id.flower_product_name);
            nameTv.setText(product.getName());

            TextView priceTv = (TextView) item.findViewById(R.id.flower_product_price);
            priceTv.setText("$" + String.valueOf(product.getShowPrice()));

            ImageView image = (ImageView) item.findViewById(R.id.flower_product_image);
            // The placeholder is set first, so each row shows the no-image drawable until the
            // loader replaces it, and keeps it when the product has no image URL.
            image.setImageDrawable(noImage);
            if (product.getImageUrl() != null) {
                ImageLoaderHelper.displayImage(product.getImageUrl(), image);
            }

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the details screen for this row, with CLEAR_TOP set and the product
                    // parcelled as an extra.
                    Intent intent = new Intent(FlowerProductsActivity.this, FlowerDetailsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("product", product);
                    startActivity(intent);
                }
            });

            productList.addView(item);
        }
    }

    private void updateNavigator() {
        findViewById(R.id.flower_subfooter_prev).setEnabled(!isFirstPage());

        TextView tv = (TextView) findViewById(R.id.flower_subfooter_page);
        tv.setText(String.valueOf(currentPage));

        findViewById(R.id.flower_subfooter_next).setEnabled(!isLastPage());
    }

    // Pages are numbered from 1
    private void moveTo(int page) {
        // Example with MAX_ITEMS 10 and 23 products: page 3 gives startRow 20 and endRow min(30,
        // 23) = 23, and isLastPage is then true.
        startRow = (page - 1) * MAX_ITEMS;
        endRow = Math.min(startRow + MAX_ITEMS, list.size());
        currentPage = page;

        updateGUI();
    }

    private boolean isFirstPage() {
        return currentPage == 1;
    }

    private boolean isLastPage(){
        // True when the window reaches the end of the list, for example page 2 of exactly 20
        // products; updateNavigator then disables the next button.
        return endRow == list.size();
    }
}
