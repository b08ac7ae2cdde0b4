/*
 * Shows the shopping cart and sends quantity changes back to the web service. Each startLoadData
 * leads to loadData, which either loads the cart or submits the items in the menuItems field. It
 * then reads the items, the cart totals and the provider from DataStorage. updateGUI rebuilds the
 * item rows, the subtotal and the footer buttons, and clears menuItems. Remove and Update Quantity
 * fill menuItems and start another load. Checkout goes on to LoadTermsTask only when the subtotal
 * reaches the provider's minimum order.
 */
package com.galbenix.delivery.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.delivery.model.Cart;
import com.galbenix.delivery.model.CartMIAdvanced;
import com.galbenix.delivery.model.CartMenuChoice;
import com.galbenix.delivery.model.CartMenuItem;
import com.galbenix.delivery.model.CartProvider;
import com.galbenix.delivery.model.WebService;
import com.galbenix.delivery.service.DataStorage;
import com.galbenix.delivery.ui.listeners.KeepShoppingClickListener;
import com.galbenix.model.ResponseException;
import com.galbenix.task.LoadTermsTask;
import com.galbenix.ui.CustomDialog;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;

import java.util.ArrayList;
import java.util.List;

public class CartScreen extends DefaultDeliveryScreen implements View.OnClickListener {
    /**
     * Kept in the same order as the item views in layout_menu_items, which updateQuantity relies
     * on when it pairs them by index.
     */
    private List<CartMIAdvanced> advancedMenuItems;
    /**
     * Pending changes for the next loadData: null means a plain reload, and a list means those
     * items are sent as updates.
     */
    private List<CartMenuItem> menuItems;
    private Cart cart;
    private CartProvider provider;
    /**
     * Read from the intent extra spelled "addToCard"; when true, the header back button returns to
     * the provider's menu categories.
     */
    private boolean addToCart;
    private boolean fromStartScreen;
    private String subDirectoryId;
    private String subDirectoryName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startLoadData(getString(R.string.loader_dialog_cart));
        setContentResource(R.layout.delivery_cart);
        setDefaultHeader("Cart", false, false);
        
        getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));
    }

    @Override
    protected void updateGUI() {
        // If any of the three loads came back empty, the screen is left as it was.
        if (advancedMenuItems != null && cart != null && provider != null) {
            LinearLayout layoutMenuItams = (LinearLayout) findViewById(R.id.layout_menu_items);
            // Old rows are removed first because updateGUI runs again after every reload.
            layoutMenuItams.removeAllViews();
            for (CartMIAdvanced advancedItem : advancedMenuItems) {
                View viewMenuItem = getViewMenuItem(advancedItem);
                layoutMenuItams.addView(viewMenuItem);
            }

            TextView bUpdateQuantity = (TextView) findViewById(R.id.button_cart_update_quantity);
            bUpdateQuantity.setTextColor(Color.BLACK);
            bUpdateQuantity.setBackgroundDrawable(DrawableSelector.getButtonGrey(this));
            bUpdateQuantity.setVisibility(View.VISIBLE);
            bUpdateQuantity.setOnClickListener(this);
            
            TextView textSubtotal = (TextView) findViewById(R.id.text_cart_subtotal);
            // Two decimals, so a subtotal of 12.5 shows as "$12.50".
            textSubtotal.setText(String.format("$%.2f", cart.getSubTotal()));

            TextView textMinimumOrder = (TextView) findViewById(R.id.text_min_order);
            textMinimumOrder.setText(String.format("The minimun order for this provider is $%.2f", provider.getMinOrder()));

            initConfirmengButton("Check out").setOnClickListener(this);
            initKeepShoppingButton();
            Button bKeepShopping = (Button)findViewById(R.id.default_footer_left_button);
            Button bCheckout = (Button)findViewById(R.id.default_footer_right_button_2);
            
            // Both footer buttons get a 130-pixel width and weight 1, so they share any spare
            // space in the row equally.
            LinearLayout.LayoutParams layoutKeepShopping = new LinearLayout.LayoutParams(130, LinearLayout.LayoutParams.WRAP_CONTENT, 1); 
            layoutKeepShopping.setMargins(10, 0, 0, 0);
            bKeepShopping.setLayoutParams(layoutKeepShopping);
            
            LinearLayout.LayoutParams layoutCheckout = new LinearLayout.LayoutParams(130, LinearLayout.LayoutParams.WRAP_CONTENT, 1); 
            layoutCheckout.setMargins(0, 0, 10, 0);
            bCheckout.setLayoutParams(layoutCheckout);
            
            bKeepShopping.setGravity(Gravity.CENTER);
            bCheckout.setGravity(Gravity.CENTER);
            
            // Pending changes are cleared once the reloaded data is shown, so the next loadData
            // does a plain reload unless a click fills the list again.
            menuItems = null;
            
            // FLAG_ACTIVITY_CLEAR_TOP makes the back button return to an existing
            // MenuCategoriesScreen in the task and drop the screens above it.
            if (this.addToCart) {
                Button bBack = (Button) findViewById(DefaultGeneralActivity.HEADER_LEFT_BUTTON);
                bBack.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CartScreen.this, MenuCategoriesScreen.class);
                        intent.putExtra("providerId", provider.getProviderId());
                        intent.putExtra("providerName", provider.getName());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                        startActivity(intent);
                    }
                });
            }
        }
        
    }

    @Override
    protected void loadData(WebService service) throws ResponseException {
        DataStorage dataStorage = new DataStorage(getApplicationContext());
        // A null list means nothing is pending, so the cart is fetched. Otherwise the changed
        // items are sent, with a quantity of 0 for a removed item.
        if (menuItems == null) {
            service.loadShoppingCart();
        }
        else {
            service.updateItems(menuItems);
        }

        advancedMenuItems = dataStorage.getCartMIAdvanced();

        List<Cart> carts = dataStorage.getCart();
        // Only the first cart and the first provider are used. If the lists are empty, the values
        // from the previous load stay in place.
        if (carts != null && !carts.isEmpty() && carts.get(0) != null) {
            cart = carts.get(0);
        }

        List<CartProvider> providers = dataStorage.getCartProvider();
        if (providers != null && !providers.isEmpty() && providers.get(0) != null) {
            provider = providers.get(0);
        }

        // The extras are read again on every load, so initKeepShoppingButton and the back button
        // always see the launch values.
        addToCart = getIntent().getBooleanExtra("addToCard", false);
        subDirectoryId = getIntent().getStringExtra("subDirectoryId");
        subDirectoryName = getIntent().getStringExtra("subDirectoryName");
        fromStartScreen = getIntent().getBooleanExtra("fromStartScreen", false);
    }

    private void initKeepShoppingButton() {
        Button buttonKeepShopping = (Button) findViewById(R.id.default_footer_left_button);
        buttonKeepShopping.setText("Keep Shopping");
        buttonKeepShopping.setTextColor(Color.BLACK);
        buttonKeepShopping.setBackgroundDrawable(DrawableSelector.getButtonGrey(this));
        buttonKeepShopping.setVisibility(View.VISIBLE);
        
        View.OnClickListener listener;
        // Coming from the start screen, Keep Shopping hands the sub-directory id and name to
        // KeepShoppingClickListener. Otherwise it just finishes this screen and returns to the
        // previous one.
        if(fromStartScreen) {
            listener = new KeepShoppingClickListener(this, subDirectoryId, subDirectoryName);
        }
        else {
            listener = new View.OnClickListener() {
              
              @Override
              public void onClick(View v) {
                  finish();
              }
          };
        }
        
        buttonKeepShopping.setOnClickListener(listener);
    }

    /**
     * Builds one row holding the quantity, name, total price and one single-line label per chosen
     * option. It also wires the row's Remove action.
     */
    private View getViewMenuItem(CartMIAdvanced menuItemAdvanced) {
        final CartMenuItem menuItem = menuItemAdvanced.getMenuItem();
        Log.d("CART_SCREEN", "Create view for menu item: " + menuItem.getName());
        View view = View.inflate(this, R.layout.delivery_cart_item, null);

        TextView tvQuantity = (TextView) view.findViewById(R.id.text_item_quantity);
        TextView tvName = (TextView) view.findViewById(R.id.text_item_name);
        TextView tvPrice = (TextView) view.findViewById(R.id.text_item_price);
        LinearLayout layoutOptions = (LinearLayout) view.findViewById(R.id.layout_item_options);
        TextView tvRemove = (TextView) view.findViewById(R.id.text_item_remove);

        tvQuantity.setText(Integer.toString(menuItem.getQuantity()));
        tvName.setText(menuItem.getName());
        tvPrice.setText(String.format("$%.2f", menuItem.getTotalPrice()));
        
        for(CartMenuChoice option : menuItemAdvanced.getOptions()){
            TextView tvOption = new TextView(this);
            tvOption.setSingleLine(true);
            tvOption.setText(option.getName());
            tvOption.setTextColor(Color.BLACK);
            layoutOptions.addView(tvOption);
        }
        
        // Remove sends only this item, with its quantity set to 0, as the pending update and
        // reloads. The item object is changed in place.
        tvRemove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menuItems = new ArrayList<CartMenuItem>();
                menuItem.setQuantity(0);
                menuItems.add(menuItem);
                startLoadData("Update cart");
            }
        });

        return view;
    }

    /**
     * Pairs child view i with advancedMenuItems entry i, so the two must stay in the same order.
     * Each item's quantity is overwritten in place with the number typed in its row. An empty or
     * non-numeric field makes parseInt throw NumberFormatException.
     */
    public List<CartMenuItem> updateQuantity() {
        List<CartMenuItem> menuItems = new ArrayList<CartMenuItem>();
        LinearLayout layoutMenuItams = (LinearLayout) findViewById(R.id.layout_menu_items);
        for (int i = 0; i < advancedMenuItems.size(); i++) {
            CartMenuItem item = advancedMenuItems.get(i).getMenuItem();
            View menuItemView = layoutMenuItams.getChildAt(i);
            // This is the same text_item_quantity view that getViewMenuItem fills in; here it is
            // cast to EditText so the edited text can be read.
            EditText etQuantity = (EditText) menuItemView.findViewById(R.id.text_item_quantity);

            item.setQuantity(Integer.parseInt(etQuantity.getText().toString()));
            menuItems.add(item);
        }

        return menuItems;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.default_footer_right_button_2) {
            // For example, a subtotal of 8.00 against a minimum of 10.0 shows the dialog. Its
            // message joins the raw double, so it reads "$10.0", not the two-decimal form used in
            // updateGUI.
            if (cart.getSubTotal() < provider.getMinOrder()) {
                messageDialog = new CustomDialog(this, R.style.BrambletonDialogTheme);
                messageDialog.setTitle("");
                messageDialog.setMessage("The minimum order value for this provider is $" + provider.getMinOrder()
                        + ". Please add some more items to you cart.");
                messageDialog.setButton1("OK", new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        
                    }
                });
                messageDialog.show();
            }
            else {
                loadTerms();
            }
        }
        else if(view.getId() == R.id.button_cart_update_quantity) {
            // The edited quantities become the pending update, and the reload sends them through
            // service.updateItems.
            this.menuItems = updateQuantity();
            startLoadData("Update cart");
        }
    }
    
    private void loadTerms(){
        new LoadTermsTask(this).execute();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request code 1 starts the terms load again.
        if(requestCode == 1){
            if(resultCode == RESULT_OK){
                loadTerms();
            }
        }
    }
}
