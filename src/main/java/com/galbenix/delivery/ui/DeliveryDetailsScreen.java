/*
 * Delivery-details step of checkout. It loads checkout payment data, then shows the delivery
 * address, a fixed TODAY/ASAP schedule and a spinner of payment types. loadData runs in the
 * background and fills address, payments, tipCards, validCards and cost from DataStorage.
 * updateGUI builds the views from those fields on the UI thread. On Continue, onClick checks the
 * phone number and the payment's maximum, writes the choices into the shared Order and starts the
 * next screen.
 */
package com.galbenix.delivery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.delivery.model.Address;
import com.galbenix.delivery.model.Cart;
import com.galbenix.delivery.model.Order;
import com.galbenix.delivery.model.Payment;
import com.galbenix.delivery.model.TipCard;
import com.galbenix.delivery.model.WebService;
import com.galbenix.delivery.service.DataStorage;
import com.galbenix.delivery.utils.ValidatorPayment;
import com.galbenix.lang.AuthenticationDetails;
import com.galbenix.lang.User;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.ResponseException;
import com.galbenix.model.payment.PaymentMethod;
import com.galbenix.ui.DrawableSelector;

import java.util.List;

/**
 * Collects the contact phone and payment type. "cc" goes on to PaymentScreen; other methods go to
 * TipScreen when they take a tip, else to OrderSummaryScreen.
 */
public class DeliveryDetailsScreen extends DefaultDeliveryScreen implements View.OnClickListener {

  private Address         address;
  private List<Payment>   payments;
  /**
   * Cards that ValidatorPayment accepts for this cost. When it is null, loadData removes the "cc"
   * payment option.
   */
  private PaymentMethod[] validCards;
  private List<TipCard>   tipCards;

  private Spinner spinnerPayments;
  /**
   * Subtotal of the first cart entry. It is used for the payment maximum check and passed on to
   * the next screen.
   */
  private double  cost;

  private TextView sheduleDayView;
  private TextView sheduleTimeView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentResource(R.layout.delivery_details);
    setTitle("Delivery Details");
    startLoadData(getString(R.string.loader_dialog_delivery_details));
  }

  @Override
  protected void updateGUI() {
    // Leaves the views unfilled when loading gave no payments or no address. In that case the
    // Continue button is not set up either.
    if (payments == null || payments.size() < 1 ||  address == null) return;

    TextView tvAddress1 = (TextView) findViewById(R.id.text_address1);
    TextView tvAddress2 = (TextView) findViewById(R.id.text_address2);
    TextView tvZipcode  = (TextView) findViewById(R.id.text_zipcode);

    tvAddress1.setText("Address 1: " + address.getAddress1());
    tvAddress2.setText("Address 2: " + address.getAddress2());
    tvZipcode.setText("Zipcode: " + address.getZipcode());


    sheduleDayView = (TextView) findViewById(R.id.shedule_day);
    sheduleTimeView = (TextView) findViewById(R.id.shedule_time);
    sheduleDayView.setBackgroundDrawable(DrawableSelector.getButton(this));
    sheduleTimeView.setBackgroundDrawable(DrawableSelector.getButton(this));
    sheduleDayView.setText("TODAY");
    sheduleTimeView.setText("ASAP");

    spinnerPayments = (Spinner) findViewById(R.id.spinner_payment_type);
    spinnerPayments.setPrompt("Payment Methods");

    // Spinner positions match indices in payments; onClick relies on this to map the selection
    // back to a Payment.
    String[] paymentNames = new String[payments.size()];

    for(int i=0;i<paymentNames.length;i++){
      paymentNames[i] = payments.get(i).toString();
    }

    spinnerPayments.setAdapter(new ArrayAdapter(this, R.layout.delivery_item_spinner, paymentNames));

    initConfirmengButton("Continue").setOnClickListener(this);
  }

  @Override
  protected void loadData(WebService service) throws ResponseException {
    /** getting data */
    service.loadCheckoutPayment("", "", "");
    /** set data */
    DataStorage dataStorage = new DataStorage(getApplicationContext());
    // Runs on the worker thread. If the stored delivery address has an empty first line or
    // zipcode, all three address fields are replaced from the logged-in user's profile.
    address = dataStorage.getAddressDelivery();
    if(address.getAddress1().equals("") || address.getZipcode().equals("")){
      TC2Application applicationContext = (TC2Application) getApplicationContext();
      GalbenixStorage storage = TC2Application.getStorage();
      AuthenticationDetails authDetale = storage.getAuthenticationDetails();
      User user = authDetale.getUser();
      address.setAddress1(user.getAddress1());
      address.setAddress2(user.getAddress2());
      address.setZipcode(user.getZipcode());
    }
    payments     = dataStorage.getTypePayment();
    PaymentMethod[] userCards = dataStorage.getPaymentMethods();
    tipCards     = dataStorage.getTipCards();
    // Only the first cart entry's subtotal is taken as the order cost.
    cost         = dataStorage.getCart().get(0).getSubTotal();

    validCards = ValidatorPayment.getValidCatd(userCards, tipCards, cost);
    Log.d("DELIVERY_DETAILS_SCREEN", "Total cost: " + cost);
    // With no valid card, the first payment whose method is "cc" is dropped so card payment cannot
    // be chosen. Example: methods [cash, cc, check] give indexCC 1 and leave [cash, check]. If no
    // "cc" entry exists, the list is unchanged.
    if(validCards == null) {
      int indexCC = -1;
      for (int i = 0; i < payments.size(); i++) {
        if (payments.get(i).getMethod().equals("cc")) {
          indexCC = i;
          break;
        }
      }
      Log.d("DELIVERY_DETAILS_SCREEN", "Remove payment: " + indexCC);
      if (indexCC != -1) {
        payments.remove(indexCC);
      }
    }
  }

  @Override
  public void onClick(View view) {

    if (view.getId() == R.id.default_footer_right_button_2) {
      EditText etPhone = (EditText) findViewById(R.id.edit_text_phone);
      String number = etPhone.getText().toString();
      // The phone is checked first; on failure no Order field is written and no screen starts.
      if (isValidNumber(number) == false) {
        showMessageDialog("", "Please enter a valid contact phone number");
        return;
      }

      int selectedPosition = spinnerPayments.getSelectedItemPosition();
      // The spinner position indexes payments directly, in the order built by updateGUI.
      Payment currentPayment = payments.get(selectedPosition);

      // A max of 0 means no limit. Example: with max 50, a cost of 62.40 is rejected and a cost of
      // 40 passes.
      if (currentPayment.getMax() != 0 && currentPayment.getMax() < this.cost) {
        showMessageDialog("", "This order is too expensive for this type of payment. Max value: $" + currentPayment.getMax());
        return;
      }

      Intent intent = null;
      Log.d("DELIVERY_DETAILS_SCREEN", "Selected ");
      if (currentPayment.getMethod().equals("cc")) {
        // Tip cards are copied into an array so they can travel as an intent extra alongside
        // validCards.
        TipCard[] arrayTipCard = new TipCard[tipCards.size()];
        tipCards.toArray( arrayTipCard );
        intent = new Intent(this, PaymentScreen.class);
        intent.putExtra("cost", this.cost);
        intent.putExtra("payments_card", validCards);
        intent.putExtra("tip_cards", arrayTipCard);
      } else if (!currentPayment.isTip()) {
        intent = new Intent(this, OrderSummaryScreen.class);
      } else {
        // A payment that takes a tip asks for it first, within no card's limits
        TipCard tipCard = new TipCard();
        tipCard.setTip(true);
        intent = new Intent(this, TipScreen.class);
        intent.putExtra("COST", this.cost);
        intent.putExtra("TIP_CARD", tipCard);
      }
      /** Fill data to save to Order */
      Order order = Order.getInstance(getApplicationContext());
      order.setAddress1(address.getAddress1());
      order.setAddress2(address.getAddress2());
      order.setZipcode(address.getZipcode());
      order.setPhone(etPhone.getText().toString());
      order.setPaymentType(currentPayment.getMethod());
      // Schedule values are whatever the two text views show, which updateGUI sets to TODAY and
      // ASAP.
      order.setDeliveryDate(sheduleDayView.getText().toString());
      order.setDeliveryTime(sheduleTimeView.getText().toString());

      startActivity(intent);
    }
  }

  /**
   * We assume that us number is 10 lengths
   * International number is 11 lengths
   */
  private boolean isValidNumber(String number) {
    // Only the length and the first character are checked. "5551234567" (10, not starting with 1)
    // passes, and "15551234567" (11, starting with 1) passes. "1555123456" (10, starting with 1)
    // fails, as does any 11-character number that does not start with 1.
    int lengthNumber = number.length();
    /** If lentgth lower than 10 -> is invalid number */
    if (lengthNumber < 10) {
      return false;
    }

    /** Validate with us and international format */
    /** If first digit number is 1 => international*/
    if (number.charAt(0) == '1') {
      return lengthNumber == 11;
    } else if (lengthNumber == 10) {
      return true;
    }

    return false;
  }
}
