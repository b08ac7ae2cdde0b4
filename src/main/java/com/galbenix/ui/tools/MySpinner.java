/*
 * Presents a DynamicChoice's options in a spinner with a DrawableSelector background. setDataModel
 * builds an ArrayAdapter over the options, recolours the selected view's text, and selects the
 * option whose uuid matches the default. resize sets the width from the model in dip, or wraps the
 * content when no width is given.
 */
package com.galbenix.ui.tools;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.dyncontent.DynamicChoice;
import com.galbenix.model.dyncontent.DynamicChoiceOption;
import com.galbenix.ui.DrawableSelector;

/**
 * Spinner showing the options of a choice element.
 */
public class MySpinner extends Spinner implements CustomView<DynamicChoice> {

	private DynamicChoice dataModel;

	public MySpinner(Context context) {
		super(context);
		setWebServiceDrawable();
	}

	public MySpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWebServiceDrawable();
	}

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebServiceDrawable();
	}

	protected void setWebServiceDrawable() {
		// Set in every constructor, so it overrides any background given in XML.
		setBackgroundDrawable(DrawableSelector.getSpinnerBackground(getContext()));
	}

	/**
	 * Fills the spinner with the options of the choice and selects its default
	 * option.
	 * 
	 * @param choiceModel
	 */
	public void setDataModel(final DynamicChoice choiceModel) {
		
		this.dataModel = choiceModel;

		// ArrayAdapter renders each option's toString into the spinner_front layout for the closed
		// spinner.
		final ArrayAdapter<DynamicChoiceOption> adapter =
				new ArrayAdapter<DynamicChoiceOption>(this.getContext(),
						R.layout.spinner_front, choiceModel.getOptions());

		// Open dropdown rows use the platform layout instead of spinner_front.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		this.setAdapter(adapter);

		this.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> choice, View view,
					int pos, long id) {

				DynamicChoiceOption option =
						(DynamicChoiceOption) choice.getItemAtPosition(pos);

				// apply the configured text color to the selected view
				if (choiceModel.getTextColor() != 0) {
					TextView tv = (TextView) view;
   	                tv.setTextColor(choiceModel.getTextColor());
				}

			}

			public void onNothingSelected(AdapterView<?> choice) {
            	// do nothing
			}
		});
		
		
		// select the option matching the default option uuid
		for( int opti = 0; opti < adapter.getCount(); opti++ ) {
            // The loop stops at the first match. If no uuid matches, the spinner keeps its initial
            // selection. An option with a null uuid throws NullPointerException, while a null
            // default never matches.
            DynamicChoiceOption choiceOptionModel = adapter.getItem(opti);
			
			String defaultOptionUuid = choiceModel.getDefaultOptionUuid();
			if( choiceOptionModel.getUuid().equals(defaultOptionUuid) ) {
				this.setSelection(opti);
				
				break;
			}
		}
	}

	public DynamicChoice getDataModel() {
		return this.dataModel;
	}

	/**
	 * Sets the width from the model (in dip), or wraps the content when none
	 * is given.
	 */
	public void resize(int width, int height) {

        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) this.getLayoutParams();

		System.runFinalization();
		System.gc();
	
		
		// A width of 0 means wrap content. For example, 120 dip at density 1.5 gives 180 px. The
		// height is never changed, and the params are edited in place.
		if( this.dataModel.getWidth() != 0 ) {

            Resources r = this.getContext().getResources();
            float px = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    this.dataModel.getWidth(),
                    r.getDisplayMetrics()
            );

            llp.width = (int) px;
        }
        else {
            llp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
	}
}
