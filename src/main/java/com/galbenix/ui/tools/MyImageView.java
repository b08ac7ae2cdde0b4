/*
 * An ImageView for a DynamicImage layer. setImage paints a drawable as a stretched background, and
 * resize sets the size either on this view or on its RelativeLayout parent. setDataModel must come
 * first: it records whether the layout code is above 4, which picks the view to size. resize then
 * reads the model's width, height and image scale.
 */
package com.galbenix.ui.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galbenix.model.dyncontent.DynamicImage;
import com.galbenix.ui.utils.RelationSizeUtils;

/**
 * View for image layer
 * 
 */
public class MyImageView extends ImageView implements CustomBackground, CustomView<DynamicImage> {

	private final static String LOG_TAG = MyImageView.class.getName(); 

	private DynamicImage dataModel;
	private boolean hasRelativeLayout;

    public MyImageView(Context context) {
        super(context);
    }


    @Override
    public void setDataModel(DynamicImage model) {
        dataModel = model;
        // For layout codes above 4, resize sizes the parent, cast to RelativeLayout, instead of
        // this view.
        hasRelativeLayout = model.getLayout() > 4;
    }

    @Override
    public void setImage(Drawable image) {
    	// The drawable is set as the background, so it stretches to the view's bounds whatever the
    	// scale type.
    	setBackgroundDrawable(image);
        setScaleType(ScaleType.FIT_XY);
    }


    @Override
    public DynamicImage getDataModel() {
        return dataModel;
    }

    /**
     * Sets width and height
     * @param maxWidth - max width constraint
     * @param maxHeight - max height constraint
     */
    public void resize(int maxWidth, int maxHeight) {
    	
    	View mainLayout;

    	if ( ! hasRelativeLayout  )
    		mainLayout = this;
    	else  		
    		mainLayout = (RelativeLayout) getParent();
    	ViewGroup.LayoutParams lp = mainLayout.getLayoutParams();
    	
    	// A scale of 0 is treated as 1 so the division below stays finite. For example, a width of
    	// 300 with scale 2 becomes 150 before it is resolved against maxWidth.
    	double scale = dataModel.getImageScale(getContext());
    	if ( scale == 0)
    		scale = 1;
    	
        // A width and height that are both zero, within isEqual's tolerance, mean the view is
        // sized to its content.
        if (isEqual(dataModel.getWidth(), 0) && isEqual(dataModel.getHeight(), 0)) {
        	lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        	lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;    
        } else {
        	
        	RelationSizeUtils sizeUtils = new RelationSizeUtils(maxWidth, maxHeight);
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            
            lp.width = sizeUtils.getAbsoluteSize(dataModel.getWidth() / scale, RelationSizeUtils.Orientation.HORIZONTAL);
            lp.height = sizeUtils.getAbsoluteSize(dataModel.getHeight() / scale, RelationSizeUtils.Orientation.VERTICAL);       
        } 
        Log.d(LOG_TAG, "Image width: " + lp.width + " height: " + lp.height);
        
        mainLayout.setMinimumWidth(lp.width);
	    mainLayout.setLayoutParams(lp);
       	
    }

    private boolean isEqual(double value1, double value2) {
        // An exact match, or a difference under 1e-7, counts as equal, so a float residue such as
        // 1e-9 still reads as zero.
        return value1 == value2 || Math.abs(value1 - value2) < 1.E-7;
    }
}
