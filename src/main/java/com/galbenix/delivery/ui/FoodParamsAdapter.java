/*
 * Builds an option-picking form for one menu item from a map of option groups to their choices,
 * and reads the user's picks back as a pipe-separated id string. getChoicePanel must be called
 * first. It walks params, adds a header and an options block per group, and records each block in
 * layoutOptionList in that same order. onClick keeps radio rows exclusive within their block and
 * toggles checkbox rows. getSelectedItems pairs layoutOptionList entries with params.keySet() by
 * index, so it relies on the key set iterating in the same order as the entry set used to build
 * the panel.
 */
package com.galbenix.delivery.ui;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.delivery.model.MenuItemMap;
import com.galbenix.delivery.model.MenuItemOptionGroup;
import com.galbenix.delivery.model.MenuItemOptionGroupChoice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FoodParamsAdapter implements View.OnClickListener {

    private Context context;
    private MenuItemMap params;
    /**
     * Option blocks in the order getChoicePanel added them; getSelectedItems matches index i here
     * with the i-th group key.
     */
    private List<LinearLayout> layoutOptionList;

    public FoodParamsAdapter(Context context, MenuItemMap params) {
        this.context = context;
        this.params = params;
        this.layoutOptionList = new ArrayList<LinearLayout>();
    }

    /**
     * Returns a vertical column in which each group contributes a header view followed by its
     * options block, and each block is also appended to layoutOptionList.
     */
    public View getChoicePanel() {
        Log.d("FOOD_PARAMS_ADAPTER", "Menu item id: " + params.getMenuItem().getMenuItemId() + " name " + params.getMenuItem().getName());
        LinearLayout view = new LinearLayout(context);
        view.setLayoutParams(new RadioGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));
        view.setOrientation(LinearLayout.VERTICAL);
        for (Map.Entry<MenuItemOptionGroup, List<MenuItemOptionGroupChoice>> entry : params.entrySet()) {
            View viewHeader = getViewHeader(entry.getKey());            
            LinearLayout viewOption = getViewOptions(entry.getKey(), entry.getValue());
            view.addView(viewHeader);
            view.addView(viewOption);
            layoutOptionList.add(viewOption);
        }
        // An empty map adds no rows, so a blank TextView is inserted and the caller gets a panel
        // with one child instead of none.
        if (view.getChildCount() == 0) {
            view.addView(new TextView(context));
        }
        return view;
    }

    /**
     * Добавит заголовок
     */
    private View getViewHeader(MenuItemOptionGroup optionGroup) {
        Log.d("FOOD_PARAMS_ADAPTER", "Option group id: " + optionGroup.getOptionGroupId() + " name " + optionGroup.getName());
        View view = View.inflate(context, R.layout.delivery_food_details_header_param,null);
        TextView tvTitleOption = (TextView) view.findViewById(R.id.text_title_param);
        tvTitleOption.setText(optionGroup.getName());
        tvTitleOption.setId(optionGroup.getOptionGroupId().hashCode());
        return view;
    }

    /**
     * Добавлю список доступных опций для текущей опции блюда
     */
    private LinearLayout getViewOptions(MenuItemOptionGroup option, List<MenuItemOptionGroupChoice> choices) {
        LinearLayout view = new LinearLayout(context);
        view.setLayoutParams(new RadioGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));
        view.setOrientation(LinearLayout.VERTICAL);
        for (MenuItemOptionGroupChoice choice : choices) {
            // Null entries in the choice list are skipped and produce no row.
            if (choice != null) {
                View viewItem;
                // Groups allowing more than one pick get checkbox rows, and a maximum of 1 or less
                // gives radio rows: maxSelection 3 gives checkboxes, 1 gives radios.
                if (option.getMaxSelection() > 1) {
                    viewItem = getViewCheckItem(choice);
                } else {
                    viewItem = getViewRadioItem(choice);
                }
                // The row's id is the choice's internal id parsed as an int, so a non-numeric
                // internal id makes Integer.parseInt throw NumberFormatException and stops
                // building the panel.
                viewItem.setId(Integer.parseInt(choice.getInternalId()));
                view.addView(viewItem);
            }
        }
        return view;
    }

    /**
     * Генерирую элемент с RadioButton
     */
    private View getViewRadioItem(MenuItemOptionGroupChoice choice) {
        Log.d("FOOD_PARAMS_ADAPTER", "Add RadioButton choice name " + choice.getName());
        View view = View.inflate(context, R.layout.delivery_food_details_radio_item, null);
        RadioButton radioButton = (RadioButton) view.findViewById(R.id.radio_button_choice);
        radioButton.setId(choice.getOptionGroupId().hashCode());
        // The tag holds the choice's internal id, which getSelectedItems reads back from checked
        // buttons to build its result.
        radioButton.setTag(choice.getInternalId());
        TextView tvChoiceName = (TextView) view.findViewById(R.id.text_choice);
        // A non-zero price is appended after two spaces in dollar format, so a name "Cheese" with
        // price 1.5 shows "Cheese  $1.50"; a zero price shows the name alone.
        if(choice.getPrice() != 0) {
            tvChoiceName.setText(choice.getName()+"  "+String.format("$%.2f", choice.getPrice()));
        } else {
            tvChoiceName.setText(choice.getName());            
        }        
        // onClick switches on this row tag, and since the listener sits on the whole row, a click
        // anywhere on the row reaches the button through it.
        view.setTag("radio_row");
        view.setOnClickListener(this);
        return view;
    }

    /**
     * Генерирую элемент с <b>CheckBox</b>
     */
    private View getViewCheckItem(MenuItemOptionGroupChoice choice) {
        Log.d("FOOD_PARAMS_ADAPTER", "Add CheckBox choice name " + choice.getName());
        View view = View.inflate(context, R.layout.delivery_food_details_check_item, null);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_choice);
        checkBox.setId(choice.getOptionGroupId().hashCode());
        checkBox.setTag(choice.getInternalId());
        TextView tvChoiceName = (TextView) view.findViewById(R.id.text_choice);
        if(choice.getPrice() != 0) {
            tvChoiceName.setText(choice.getName()+"  "+String.format("$%.2f", choice.getPrice()));
        } else {
            tvChoiceName.setText(choice.getName());
        }
        view.setTag("check_row");
        view.setOnClickListener(this);
        return view;
    }

    /**
     * Handles clicks on whole rows. For a radio row it clears every radio in the row's parent
     * block, then checks this row's first child, so exactly one radio in a group ends up checked.
     * For a check row it flips the first child's state. Both branches cast child 0, so the
     * inflated layouts must keep the button as the first child.
     */
    public void onClick(View view) {
        if (view.getTag().equals("radio_row")) {
            LinearLayout parent = (LinearLayout) view.getParent();
            uncheckedAllRadioButton(parent);
            RadioButton radioButton = (RadioButton) ((LinearLayout) view).getChildAt(0);
            radioButton.setChecked(true);
        } else if (view.getTag().equals("check_row")) {
            CheckBox checkBox = (CheckBox) ((LinearLayout) view).getChildAt(0);
            checkBox.setChecked(!checkBox.isChecked());
        }
    }

    /**
     * Вернет идентификаторы выбранных пользователем в форме опций
     *
     * @return Строку, в которой эти идентификаторы разделены стандартным {@code |}
     */
    public String getSelectedItems() throws Exception {
        StringBuilder result = new StringBuilder();
        MenuItemOptionGroup[] optionsGroup = new MenuItemOptionGroup[params.size()];
        params.keySet().toArray(optionsGroup);
        for (int i = 0; i < layoutOptionList.size(); i++) {
            LinearLayout layoutOptions = layoutOptionList.get(i);
            MenuItemOptionGroup selectedOption = optionsGroup[i];
            int count = layoutOptions.getChildCount();
            int selectedItems = 0;
            int minSelected = selectedOption.getMinSelection();
            int maxSelected = selectedOption.getMaxSelection();
            for (int j = 0; j < count; j++) {
                // Each row's first child is read as a CompoundButton, which covers both
                // RadioButton and CheckBox rows.
                CompoundButton viewChecked = (CompoundButton) ((LinearLayout) layoutOptions.getChildAt(j)).getChildAt(0);
                if (viewChecked.isChecked()) {
                    result.append((String) viewChecked.getTag());
                    result.append("|");
                    selectedItems++;
                }
            }

            if (selectedItems < minSelected) {
                throw new Exception("You must make " + minSelected + " selection from " + selectedOption.getName());
            } else if(selectedItems > maxSelected){
                throw new Exception("You can choose not more than " + maxSelected + " additional options for " + selectedOption.getName());
            }
        }
        // Drops the trailing separator, so picks "12" and "7" build "12|7|" and return "12|7".
        // With no picks the builder is empty and an empty string is returned.
        int sizeString = result.length();
        if (sizeString > 1) {
            result.setLength(sizeString - 1);
        }
        return result.toString();
    }

    /**
     * Unchecks the radio button at position 0 of every row in the block; every row must be a
     * LinearLayout starting with a RadioButton or the casts fail.
     */
    private void uncheckedAllRadioButton(LinearLayout parent) {
        int countRows = parent.getChildCount();
        for (int i = 0; i < countRows; i++) {
            LinearLayout viewRow = (LinearLayout) parent.getChildAt(i);
            RadioButton radioButton = (RadioButton) viewRow.getChildAt(0);
            radioButton.setChecked(false);
        }
    }
}
