/*
 * Static helpers that apply styling from dynamic content models to views. initViewStyle reads the
 * DynamicElement behind a CustomView and, when it is a real View, sets its background colour and
 * its gravity through the parent's layout parameters. getGravity turns the model's alignment code
 * into Android gravity flags. initImageLayout places an image either by scale type or by
 * RelativeLayout rules, depending on a placement code.
 */
package com.galbenix.ui.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.dyncontent.DynamicElement;
import com.galbenix.ui.tools.CustomView;

public class CustomViewStyle {
	
	@SuppressWarnings("unchecked")
	public static <T extends DynamicElement> void initViewStyle(CustomView<? extends DynamicElement> customView, Activity activity, int bottomMarginOffset) {
		DynamicElement dynElement = customView.getDataModel();
		
		if(customView instanceof View) {
			View view = (View)customView;
			
			// A background colour of 0 counts as unset, and the current background stays. EditText
			// views are skipped, so they keep their own background.
			if(!(view instanceof EditText) && dynElement.getBackgroundColor() != 0) {
				view.setBackgroundColor(dynElement.getBackgroundColor());
			}
			
			ViewGroup.LayoutParams	lp = view.getLayoutParams();
			
			if(lp instanceof LinearLayout.LayoutParams) {
				LinearLayout.LayoutParams gravityLp = (LinearLayout.LayoutParams)lp;

				gravityLp.gravity = getGravity(dynElement.getAlignment());
				
				// Only LinearLayout children get the extra bottom margin, and it is added to the
				// current value. Each call therefore adds it again: a margin of 10 with an offset
				// of 5 becomes 15, then 20 on a second call.
				gravityLp.bottomMargin += bottomMarginOffset;
			} else if(lp instanceof FrameLayout.LayoutParams) {
				FrameLayout.LayoutParams gravityLp = (FrameLayout.LayoutParams)lp;

				gravityLp.gravity = getGravity(dynElement.getAlignment());
			}
			
			view.setLayoutParams(lp);
		}
		
		if(customView instanceof TextView) {
			TextView view = (TextView)customView;
		}
	}
	
	/**
	 * Alignment 0 gives left, 2 gives right, and 3 gives left with vertical centring. A value of
	 * 1, and any value not listed, gives centre.
	 */
	public static int getGravity(int value) {
		int gravityValue;
		
		switch(value) {
			case 0 : { gravityValue = Gravity.LEFT; break; }
			case 2 : { gravityValue = Gravity.RIGHT; break; }
			case 3 : { gravityValue = Gravity.LEFT | Gravity.CENTER_VERTICAL; break; }
			case 1 : default : { gravityValue = Gravity.CENTER; break; }
		}
		
		return gravityValue;
	}
	
	/**
	 * A HorizontalScrollView is first unwrapped to its first child. Codes below 4 only touch the
	 * scale type, and only 1 changes it, to FIT_XY. Codes 4 and up look up the
	 * image_main_background child, which must have RelativeLayout parameters, and anchor it. For
	 * example, 7 centres it horizontally at the bottom of the parent. Codes 4 and above 13 add no
	 * rule.
	 */
	public static View initImageLayout(View view, int apVal) {
		View imageView;
		if(view instanceof HorizontalScrollView) {
			imageView = ((HorizontalScrollView)view).getChildAt(0);
		} else {
			imageView = view;
		}
		
		if(apVal < 4) {
			if(imageView instanceof ImageView) {
				ImageView imageViewerImage = (ImageView)imageView;
				if(apVal == 1) {
					imageViewerImage.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}
		} else {
			ImageView imageViewerImage = (ImageView)imageView.findViewById(R.id.image_main_background);
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)imageViewerImage.getLayoutParams();
			
			switch(apVal) {
			    case 5: lp.addRule(RelativeLayout.CENTER_IN_PARENT); break;
			    case 6: lp.addRule(RelativeLayout.CENTER_HORIZONTAL); lp.addRule(RelativeLayout.ALIGN_PARENT_TOP); break;
			    case 7: lp.addRule(RelativeLayout.CENTER_HORIZONTAL); lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); break;
			    case 8: lp.addRule(RelativeLayout.CENTER_VERTICAL); lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT); break;
			    case 9: lp.addRule(RelativeLayout.CENTER_VERTICAL); lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); break;
			    case 10: lp.addRule(RelativeLayout.ALIGN_PARENT_TOP); lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT); break;
			    case 11: lp.addRule(RelativeLayout.ALIGN_PARENT_TOP); lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); break;
			    case 12: lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT); break;
			    case 13: lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); break;
			}
			
			imageViewerImage.setLayoutParams(lp);
			imageView = imageViewerImage;
		}
		
		return imageView;
	}
	
}
