/*
 * Lets the user choose a tip for the current order and stores it on the shared Order before
 * opening the order summary. loadData validates the order through the web service, then fills the
 * charge, percent tips and tip card from DataStorage and the launching intent. updateGUI builds
 * nothing until those fields are set. If the tip card demands a fixed tip, that amount is shown
 * and used. Otherwise the user picks either a spinner entry of whole-percent amounts or a 10, 15
 * or 20 percent radio button, and both paths write into selectedTip, which onClick saves when the
 * footer button is pressed.
 */
package com.galbenix.delivery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.delivery.model.Charge;
import com.galbenix.delivery.model.Order;
import com.galbenix.delivery.model.TipCard;
import com.galbenix.delivery.model.WebService;
import com.galbenix.delivery.service.DataStorage;
import com.galbenix.model.ResponseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TipScreen extends DefaultDeliveryScreen implements View.OnClickListener {

    private Charge charge;
    private double cost;
    private TipCard tipCard;
    private Spinner spinner;
    private RadioButton radioButtonList;
    private RadioButton[] radioButtonPercents;
    private double[] percentTips;
    /**
     * Tip in dollars that onClick writes to the order; it is set by the fixed tip, a spinner
     * selection or a percent radio button, and stays 0.0 if none of these ran.
     */
    private double selectedTip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Tip");
        startLoadData(getString(R.string.loader_dialog_tip));
	}

	@Override
	protected void updateGUI() {
        // updateGUI does nothing until loadData has set all three fields.
        if (tipCard != null && charge != null && percentTips != null) {
            initConfirmengButton("Continue").setOnClickListener(this);

                // A non-zero required tip selects the fixed layout, where the amount cannot be
                // changed; for example, a required tip of 5.0 is shown as "$5.00".
                if (tipCard.getReqTip() != 0.0) {
                    setContentResource(R.layout.delivery_tip_fixed);
                    selectedTip = tipCard.getReqTip();
                    TextView tvTip = (TextView) findViewById(R.id.text_fixed_tip);
                    tvTip.setText(String.format(Locale.US, "$%.2f", selectedTip));
                } else {
                    setContentResource(R.layout.delivery_tip_content);
                    radioButtonList = (RadioButton) findViewById(R.id.radio_button_tip_list);
                    List<String> contentSpinner = getListSpinnerContent();
                    spinner = (Spinner) findViewById(R.id.spinner_tips);
                    spinner.setAdapter(new ArrayAdapter<String> (this, R.layout.delivery_item_spinner, contentSpinner));
                    spinner.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected (AdapterView<?> parent, View view, int position, long id) {
                            // The radio buttons are checked and unchecked by hand, so a spinner
                            // choice clears the percent buttons and marks the list button.
                            uncheckedAllRadioButton();
                            radioButtonList.setChecked(true);
                            String itemText = ((TextView) view).getText().toString();
                            // Relies on the "N% - $X.XX" format built by getListSpinnerContent;
                            // for "15% - $3.75" the text after "$" parses to 3.75.
                            selectedTip = Double.parseDouble(itemText.substring(itemText.indexOf("$") + 1));
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            //nothing do
                        }
                    });

                    // Preselects the 15% entry only if that percent passed the min/max filter;
                    // otherwise no selection is set here.
                    selectSpinnerItemByPercent(contentSpinner, 15);

                    radioButtonPercents = new RadioButton[3];
                    radioButtonPercents[0] = (RadioButton) findViewById(R.id.radio_button_tip_10proc);
                    radioButtonPercents[1] = (RadioButton) findViewById(R.id.radio_button_tip_15proc);
                    radioButtonPercents[2] = (RadioButton) findViewById(R.id.radio_button_tip_20proc);

                    // i and percent advance together, so the three buttons get 10, 15 and 20
                    // percent; with a subtotal of 40.0 the first reads "10% - $4.00", and its tag
                    // holds 4.0 for onClick.
                    for (int i = 0, percent = 10; i < radioButtonPercents.length; ++i, percent+=5) {
                        double tipAmount = getPercentValue(percent);
                        radioButtonPercents[i].setText(percent + "% - $" + String.format(Locale.US, "%.2f", tipAmount));
                        radioButtonPercents[i].setTag(tipAmount);
                        radioButtonPercents[i].setOnClickListener(this);
                    }

                    TextView tvYourCart = (TextView) findViewById(R.id.text_your_cart);
                    // The subtotal is concatenated without formatting, so 40.0 is shown as
                    // "$40.0".
                    tvYourCart.setText("(Your cart total is $" + charge.getSubTotal() + ")");
                }
        }
	}

    @Override
    public void loadData(WebService service) throws ResponseException {
        DataStorage dataStorage = new DataStorage(getApplicationContext());

        Order order = Order.getInstance(getApplicationContext());
        // Validation runs first; a ResponseException propagates before any stored value is read.
        service.loadValidateOrder(order);

        percentTips = dataStorage.getPercentTips();
        charge = dataStorage.getCharge();

        Intent intent = getIntent();
        // cost falls back to 0 when the intent has no "COST" extra.
        cost = intent.getDoubleExtra("COST", 0);
        tipCard = intent.getParcelableExtra("TIP_CARD");
    }

    private double getPercentValue(int percent) {
        double subTotal = charge.getSubTotal();

        // Not rounded here; 15 percent of 40.0 gives 6.0, and callers format the result to two
        // decimals.
        return percent * subTotal / 100;
    }

    private void uncheckedAllRadioButton() {
        radioButtonList.setChecked(false);
        for (int i = 0; i < radioButtonPercents.length; ++i) {
            radioButtonPercents[i].setChecked(false);
        }
    }

    /**
     * Lists every whole percent from 0 to 100 whose rounded amount lies within the card's min and
     * max; a max of 0 caps it at the subtotal, so with a subtotal of 20.0, min 2 and max 0 the
     * list runs from "10% - $2.00" to "100% - $20.00".
     */
    private List<String> getListSpinnerContent() {
        List<String> result = new ArrayList<String>();

        double min = tipCard.getMinTip();
        double max = tipCard.getMaxTip();
        double price = charge.getSubTotal();

        if (max == 0) {
            max = price;
        }

        for (double i = 0; i <= 100; i++) {
            // i only takes whole values, so this rounding leaves it unchanged.
            i = Math.round(i * 100.0) / 100.0;
            double percentValue = (price * i / 100);
            // Rounding to cents before the range check makes the filter use the same value that is
            // displayed.
            percentValue = Math.round(percentValue * 100.0) / 100.0;

            if ((percentValue >= min) && (percentValue <= max)) {
                result.add((int) i + "% - $"+String.format(Locale.US, "%.2f", percentValue));
            }
        }

        return result;
    }

    private void selectSpinnerItemByPercent(List<String> contentSpinner, double percent) {
        for (int i = 0; i < contentSpinner.size(); ++i) {
            String strItem = contentSpinner.get(i);
            // Reads the number before "%", so "15% - $3.00" gives 15.0 and matches exactly.
            double percentItem = Double.parseDouble(strItem.substring(0, strItem.indexOf("%")));
            if (percentItem == percent) {
                spinner.setSelection(i);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A percent button replaces any spinner choice with the amount stored in its tag by
        // updateGUI.
        if ((view.getId() == R.id.radio_button_tip_10proc) ||
                (view.getId() == R.id.radio_button_tip_15proc) ||
                (view.getId() == R.id.radio_button_tip_20proc)) {
            uncheckedAllRadioButton();
            selectedTip =  (Double) view.getTag();
            ((RadioButton) view).setChecked(true);
            Log.d("TIP_SCREEN", "Current select tip = " + selectedTip);
        } else if (view.getId() == R.id.default_footer_right_button_2 ) {
            Log.d("TIP_SCREEN", "Selected tip = $" + selectedTip);

            // The tip is stored on the shared order instance before OrderSummaryScreen opens.
            Order order = Order.getInstance(getApplicationContext());
            order.setTip(selectedTip);

            Intent intent = new Intent(this, OrderSummaryScreen.class);
            startActivity(intent);
        }
	}
}
