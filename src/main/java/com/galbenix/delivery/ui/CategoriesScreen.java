/*
 * Lists the delivery categories for an address passed in intent extras. onCreate builds the
 * Address before startLoadData. loadData then asks the web service to load providers for that
 * address, reads the categories for the same total-address string from DataStorage, and records
 * the address as visited. updateGUI lays the categories out three to a table row. Tapping a
 * category's name or image opens ProviderListScreen with that category's id and name.
 */
package com.galbenix.delivery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.delivery.model.Address;
import com.galbenix.delivery.model.Category;
import com.galbenix.delivery.model.WebService;
import com.galbenix.delivery.service.DataStorage;
import com.galbenix.model.ResponseException;
import com.galbenix.ui.utils.ImageLoaderHelper;

import java.util.List;

public class CategoriesScreen extends DefaultDeliveryScreen{
    /**
     * Stays null until loadData fills it; updateGUI draws nothing while it is null.
     */
    private List<Category> categories;
    private Address address;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultHeader("Categories", false, false);
        // Must run before startLoadData, because loadData reads the address field.
        getExtras();
        startLoadData(getString(R.string.loader_dialog_categories));
    }
    
    private void getExtras(){
        Intent intent = getIntent();
        String address1 = intent.getStringExtra("address1");
        String address2 = intent.getStringExtra("address2");
        String zipcode = intent.getStringExtra("zipcode");
        
        address = new Address(address1, address2, zipcode);
    }

    @Override
    protected void updateGUI() {
        if(categories != null) {
            setContentResource(R.layout.delivery_category_content);
            getFooter().setVisibility(View.GONE);
            
            // Worked example with 7 categories: rows are added after the 3rd and 6th items, and
            // the 7th goes in the leftover row that is added after the loop.
            int countItemInRow = 3;
            TableLayout tableLayout = (TableLayout)findViewById(R.id.table_categories);
            TableRow tableRow = new TableRow(this);
            int i = 1;
            for(Category category : categories){
                View categoryItemView = getCategoryView(category);
                tableRow.addView(categoryItemView);
                
                // i starts at 1 and is incremented after the test, so the test is true on every
                // third item.
                if(i++ % countItemInRow == 0){
                    // After the 3rd item i is already 4, so the log shows row 4 / 3 = 1.
                    Log.d("CATEGORIES_SCREEN", "Create table row " + i / countItemInRow);
                    tableLayout.addView(tableRow);
                    tableRow = new TableRow(this);
                }
            }
            
            // The leftover row is added only if it holds items. With an exact multiple, such as 6
            // categories, the empty row made after the last full row is dropped.
            if(tableRow.getChildCount() > 0) {
                Log.d("CATEGORIES_SCREEN", "Create last table row " + i / countItemInRow);
                tableLayout.addView(tableRow);
            }
        }
    }

    @Override
    protected void loadData(WebService service) throws ResponseException {
        DataStorage dataStorage = new DataStorage(getApplicationContext());
        service.loadProviderList(address.getTotalAddress(), address.getZipcode());
        // Categories are read only after the service call has returned. They are looked up by the
        // same total-address string that was sent to loadProviderList.
        categories = dataStorage.getCategoryList(address.getTotalAddress());
        dataStorage.saveVisitedAddress(address);
    }
    
    private View getCategoryView(final Category category){
        Log.d("CATEGORIES_SCREEN", "Init category " + category.getName());
        // Each category view is inflated with the application context rather than with this
        // activity.
        View categoryView = View.inflate(getApplicationContext(), R.layout.delivery_category_view, null);
        TextView textCategory = (TextView)categoryView.findViewById(R.id.text_category);
        ImageView imageCategory = (ImageView)categoryView.findViewById(R.id.image_category);
        if(category.getImageUrl() != null){
            ImageLoaderHelper.displayImage(category.getImageUrl(), imageCategory);
        }
        
        textCategory.setText(category.getName());
        
        // The intent is built on the application context, and the category id and name are
        // captured from the final parameter.
        View.OnClickListener clickListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ProviderListScreen.class);
                intent.putExtra("categoryId", category.getCategoryId());
                intent.putExtra("categoryName", category.getName());
                startActivity(intent);
            }
        };
        
        // The same listener serves both the label and the image, so either tap opens that
        // category's provider list.
        textCategory.setOnClickListener(clickListener);
        imageCategory.setOnClickListener(clickListener);

        return categoryView;
    }
}
