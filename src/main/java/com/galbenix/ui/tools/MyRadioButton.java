/*
 * Radio button whose button drawable comes from DrawableSelector. Every constructor applies it
 * after super, so it replaces any button drawable set by XML attributes or a style.
 */
package com.galbenix.ui.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.galbenix.ui.DrawableSelector;

/**
 * Radio button using the button drawable supplied by DrawableSelector.
 */
public class MyRadioButton extends RadioButton {


    public MyRadioButton(Context context) {
        super(context);
        setWebServiceDrawable();
    }

    public MyRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWebServiceDrawable();
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebServiceDrawable();
    }

    /**
     * This runs from the constructors, so an override in a subclass runs before that subclass's
     * fields are initialised.
     */
    protected void setWebServiceDrawable() {
        setButtonDrawable(DrawableSelector.getRadioButton(getContext()));
    }
}
