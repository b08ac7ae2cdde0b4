/*
 * A multi-line text field driven by a DynamicTextArea model. Each constructor picks the background
 * once: a drawable found by name in the app package, or the DrawableSelector default. setDataModel
 * applies the length limit, hint, text color and visibility. resize then sizes the field from the
 * model's own width and height and pins it to the top, so setDataModel must run before resize.
 */
package com.galbenix.ui.tools;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galbenix.model.dyncontent.DynamicTextArea;
import com.galbenix.ui.DrawableSelector;

public class MyEditText extends EditText implements CustomView<DynamicTextArea> {
    
    private DynamicTextArea dataModel;
    
    
    public MyEditText(Context context) {
        super(context);
        setWebServiceDrawable();
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebServiceDrawable();
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWebServiceDrawable();
    }

	// Uses the app's "my_edit_text_bg" drawable when present, otherwise the selector default
	protected void setWebServiceDrawable(){
		// getIdentifier returns 0 when the package has no drawable of that name, and 0 selects the
		// DrawableSelector fallback.
		int myEditTextBackgroundID = getResources().getIdentifier(
				  "my_edit_text_bg", "drawable", getContext().getPackageName());
	    if ( myEditTextBackgroundID  != 0){
	    	setBackgroundResource(myEditTextBackgroundID);
	    } else {
	    	setBackgroundDrawable(DrawableSelector.getEdit(getContext()));
	    }
	}
    
    @Override
    public void setDataModel(DynamicTextArea model) {
        dataModel = model;
        // A max length of zero or less keeps any existing filters and adds no limit. A positive
        // value such as 200 replaces the whole filter array with a single 200-character limit.
        if (dataModel.getMaxLength() > 0) {
            setFilters(new InputFilter[] {new InputFilter.LengthFilter(dataModel.getMaxLength()) });
        }
        setHint(dataModel.getPrompt());
        setSingleLine(false);
        setTextColor(dataModel.getTextColor());
        setVisibility(View.VISIBLE);
    }

    @Override
    public DynamicTextArea getDataModel() {
        return dataModel;
    }
    
    public void resize(int maxWidth, int maxHeight) {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
        // maxWidth and maxHeight are ignored here. The model turns its own size into pixels using
        // the display metrics, and the cast assumes a LinearLayout parent.
        lp.width = dataModel.getWidth(dm);
        lp.height = dataModel.getHeight(dm);
        lp.gravity = Gravity.TOP;
        setLayoutParams(lp);
    }
}
