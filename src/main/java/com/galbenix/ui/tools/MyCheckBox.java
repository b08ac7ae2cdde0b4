/*
 * A CheckBox bound to a DynamicCheckbox model. Every constructor takes its button image from
 * DrawableSelector. resize applies the given maximum width and height exactly, plus the model's
 * alignment once a model is set.
 */
package com.galbenix.ui.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.galbenix.model.dyncontent.DynamicCheckbox;
import com.galbenix.ui.DrawableSelector;

public class MyCheckBox extends CheckBox implements CustomView<DynamicCheckbox> {
    private DynamicCheckbox dataModel;

    public MyCheckBox(Context context) {
        super(context);
        setWebServiceDrawable();
    }

    public MyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
		setWebServiceDrawable();
    }

    public MyCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		setWebServiceDrawable();
    }

    /**
     * Runs from each constructor, so the selector's check drawable replaces the platform default
     * before the view is first drawn.
     */
    protected void setWebServiceDrawable(){
		DrawableSelector.getCheckbox(getContext());
		setButtonDrawable(DrawableSelector.getCheckbox(getContext()));
	}

    @Override
    public void setDataModel(DynamicCheckbox model) {
        dataModel = model;
    }

    @Override
    public DynamicCheckbox getDataModel() {
        return dataModel;
    }

    public void resize(int maxWidth, int maxHeight) {
    	// The cast assumes the parent is a LinearLayout. When no model has been set yet, the
    	// gravity is left as it was and only the size changes.
    	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
    	lp.width = maxWidth;
    	lp.height = maxHeight;
    	if (getDataModel() != null) {
    		lp.gravity = getDataModel().getAlignment();
    	}
    	setLayoutParams(lp);
    }
}
