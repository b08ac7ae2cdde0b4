/*
 * Menu item detail screen. It reads item, subcategory and provider ids from the intent, looks up
 * the item map in DataStorage, and shows the item, a quantity spinner and a choice panel. Adding
 * to the cart runs AddItem in the background, which calls the web service to add the item
 * (clearing the cart first on a retry) and then reloads the cart. Items with an alcohol warning
 * first go through WarningScreen and are added only on RESULT_OK. A status code "55" failure
 * offers to clear the cart; onDialogFinished handles that answer by running AddItem again with
 * clearing on.
 */
package com.galbenix.delivery.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.delivery.model.MenuItem;
import com.galbenix.delivery.model.MenuItemMap;
import com.galbenix.delivery.model.ResultAdding;
import com.galbenix.delivery.model.WebService;
import com.galbenix.delivery.service.DataStorage;
import com.galbenix.delivery.ui.listeners.CartClickListener;
import com.galbenix.model.ResponseException;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.utils.ImageLoaderHelper;

public class FoodDetailsScreen extends DefaultGeneralActivity{
  private MenuItemMap      menuItemMap;
  private String           menuSubCategoryId;
  private String           menuSubCategoryName;
  private String           providerId;
  private String           menuItemId;
  private MenuItem         menuItem;
  private Spinner spinnerQuantity;

  private FoodParamsAdapter choiceAdapter;

  @Override
  public void onCreate( Bundle savedInstanceState ){
    super.onCreate( savedInstanceState );
    setFooterResource(R.layout.default_footer);
    getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    // loadExtras must run before initCartButton and the DataStorage lookup, because both use the
    // ids it sets.
    loadExtras();
    setBackButton( HEADER_LEFT_BUTTON );
    setHomeButton( HEADER_RIGHT_BUTTON );
    initCartButton();
    DataStorage storage = new DataStorage(getApplicationContext());
    menuItemMap = storage.getMenuItemMap(menuSubCategoryId, menuItemId);
    menuItem = menuItemMap.getMenuItem();
    // If the map has no item, the title is not set and updateGUI fills nothing.
    if (menuItem != null) {
      setTitle(menuItem.getName());
    }
    // The content layout must be set before updateGUI, which looks up views in it.
    setContentResource(R.layout.delivery_food_details);
    updateGUI();
  }

  private void loadExtras(){
    Intent intent = getIntent();
    menuItemId          = intent.getStringExtra("menuItemId");
    menuSubCategoryId   = intent.getStringExtra("menuSubCategoryId");
    menuSubCategoryName = intent.getStringExtra("menuSubCategoryName");
    providerId          = intent.getStringExtra("providerId");

  }

  protected void updateGUI(){
    if(menuItem != null){

      ImageView ivFood = (ImageView) findViewById(R.id.image_food);
      TextView tvName  = (TextView) findViewById(R.id.text_name);
      TextView tvPrice = (TextView) findViewById(R.id.text_price);
      TextView tvDescription = (TextView) findViewById(R.id.text_description);
      spinnerQuantity = (Spinner) findViewById(R.id.spinner_quantity);

      // Spinner entries come from getArrayQuantity, and AddItem later parses the selected entry as
      // the quantity.
      ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.delivery_item_spinner, getArrayQuantity());
      spinnerQuantity.setAdapter(adapter);

      if(menuItem.getImageUrl()!=null) {
        ImageLoaderHelper.displayImage(menuItem.getImageUrl(), ivFood);
      }
      // Price is shown with two decimals in bold, e.g. 7.5 becomes "$7.50".
      CharSequence styleText =  Html.fromHtml(String.format("Base Price:<b> $%.2f</b>", menuItem.getPrice()));

      tvName.setText(menuItem.getName());
      tvPrice.setText(styleText);
      tvDescription.setText(menuItem.getDescription());

      LinearLayout vChoices = (LinearLayout) findViewById(R.id.layout_choices);
      choiceAdapter = new FoodParamsAdapter(this, menuItemMap);

      // The FoodParamsAdapter panel also supplies, through getSelectedItems, the option string
      // sent with the add request.
      vChoices.addView( choiceAdapter.getChoicePanel() );

      View buttonAddToCart = findViewById(R.id.button_add_to_cart);
      buttonAddToCart.setOnClickListener( new View.OnClickListener(){
        @Override
        public void onClick( View view ){
          if (menuItem.isAlcoholWarning()) {
            showAlcoholWarningBeforeAddToCart();
          } else {
            addToCart();
          }
        }
      });
    }
  }

  private void showAlcoholWarningBeforeAddToCart() {
    Intent intent = new Intent(this, WarningScreen.class);
    intent.putExtra("message", getString(R.string.alcohol_warning));
    // Request code 1 is the one onActivityResult checks for.
    startActivityForResult(intent, 1);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only an OK result from the warning screen adds the item; any other result adds nothing.
    if (requestCode == 1 && resultCode == RESULT_OK) {
      addToCart();
    }
  }

  private void addToCart(){
    new AddItem().execute();
  }

  public void initCartButton(){
    Button buttonCart = (Button) findViewById(R.id.default_footer_right_button_2);
    buttonCart.setText("Cart");
    buttonCart.setWidth(100);
    buttonCart.setTextColor(Color.BLACK);
    buttonCart.setBackgroundDrawable(DrawableSelector.getButtonGrey(this));
    buttonCart.setVisibility(View.VISIBLE);
    buttonCart.setOnClickListener(new CartClickListener( FoodDetailsScreen.this, menuSubCategoryId, menuSubCategoryName));
  }

  private String[] getArrayQuantity(){
    int minQuantity = menuItem.getMinQuantity();
    int maxQuantity = menuItem.getMaxQuantity();

    // One entry per quantity from min to max, inclusive. Example: min 1 and max 4 give
    // ["1","2","3","4"]; min equal to max gives a single entry.
    String[] arrayQuantity = new String[maxQuantity - minQuantity + 1];
    int i = 0;
    for(; minQuantity <= maxQuantity; minQuantity++){
      arrayQuantity[i] = Integer.toString(minQuantity);
      i++;
    }
    return arrayQuantity;
  }

  @Override
  public void onDialogFinished(DialogInterface dialog, int buttonId){
    // Dialog id 2 matches the id passed to showChoiceDialog for the cart conflict. Button 3 clears
    // the cart and retries through AddItem(true); button 2 only dismisses.
    if(dialogId == 2) {
      if (buttonId == 3) {
        dismissMessageDialog();
        AddItem addItem = new AddItem(true);
        addItem.execute();
      } else if (buttonId == 2) {
        dismissMessageDialog();
      }
    }
  }

  class AddItem extends AsyncTask<Void, Void, Boolean>{
    private WebService service;
    private String menuItemNote;
    private int quantity;

    private ResultAdding response;
    /**
     * When true, the cart is cleared before adding. Only the conflict retry in onDialogFinished
     * sets it.
     */
    private boolean isClearOld = false;

    private Exception exception;

    public AddItem(){
    }

    public AddItem(boolean isClearOld){
      this.isClearOld = isClearOld;
    }

    @Override
    public void onPreExecute(){
      TC2Application appContext = (TC2Application) getApplicationContext();
      service = appContext.getWebService();
      // The note and quantity are read on the UI thread before the work starts. The quantity is
      // parsed from the selected spinner view's text, e.g. "3" becomes 3.
      menuItemNote = ((EditText) findViewById(R.id.edit_text_spec_instruction)).getText().toString();
      TextView tvQuantity = (TextView) spinnerQuantity.getSelectedView();
      String textItem = tvQuantity.getText().toString();
      quantity = Integer.parseInt(textItem);
      showProgressDialog("Adding item to cart");
    }

    @Override
    public Boolean doInBackground(Void... parms){
      try{
        String checkedOption = choiceAdapter.getSelectedItems();
        /* Disconnected */
        if (service == null) {
          Log.d("FOOD_DETAILS_SCREEN", "service == null");
          throw new Exception("Disconnected service");
        }
        if(isClearOld) {
          // Clearing happens before the add, so the new item becomes the cart's only provider's
          // item.
          service.clearShoppingCart();
        }
        response = service.addShoppingCart(providerId, menuItem.getInternalId(), quantity, menuItemNote, checkedOption);
        // The cart is reloaded after adding so stored cart data reflects the new item.
        service.loadShoppingCart();
      } catch(Exception e){
        e.printStackTrace();
        exception = e;
        return  false;
      }
    return true;
    }

    @Override
    public void onPostExecute(Boolean result){
      dismissProgressDialog();
      if(result == false && exception != null) {
        if (exception instanceof ResponseException) {
          ResponseException responseException = (ResponseException) exception;
          // Code "55" is the case the dialog text describes: items from another provider are
          // already in the cart. It opens choice dialog 2, which onDialogFinished handles.
          if (responseException.getSmpkStatusCode().equals("55")) {
            showChoiceDialog("", "You already have items in your cart from another provider." +
                    " \nDo you want to clear the cart and add this item?", 2);
          } else {
            showMessageDialog("", responseException.getSmpkStatusMessage());
          }

        } else {
          // Non-server failures, such as the disconnected-service exception, show the exception
          // message.
          showMessageDialog("", exception.getMessage());
        }

      } else if(response != null){
        // On success, Keep Shopping finishes this screen and Show Cart goes through
        // CartClickListener.
        showChoiceDialog("", "Your item was added to the cart", 1);
        CartClickListener cartListener = new CartClickListener( FoodDetailsScreen.this, true, menuSubCategoryId, menuSubCategoryName);
        messageDialog.setButton1("Keep Shopping", new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            finish();
          }
        });
        messageDialog.setButton2("Show Cart", cartListener);

        /** Save address delivery */
        DataStorage dataStorage = new DataStorage(getApplicationContext());
        // The delivery address is saved only after an add succeeds.
        dataStorage.saveAddressDelivery();
      }
    }
  }
}
