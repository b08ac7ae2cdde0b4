/*
 * Shows a horizontally scrolling row of images, one per page of a DynamicCarousel model, and
 * starts a button's action when a page is tapped. The constructor sets the background and the tap
 * listener at once. The listener and the inner adapter only read dataModel later, so setDataModel
 * must run before setAdapter() and before any tap. Image sizes come from static display metrics
 * held by DynamicPageActivity and SplashActivity. Tapping a page whose first element is a
 * DynamicButton casts the Context to DynamicPageActivity.
 */
package com.galbenix.ui.tools;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galbenix.model.dyncontent.DynamicButton;
import com.galbenix.model.dyncontent.DynamicCarousel;
import com.galbenix.model.dyncontent.DynamicCarouselPage;
import com.galbenix.model.dyncontent.DynamicElement;
import com.galbenix.model.dyncontent.DynamicPage;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.DynamicPageActivity;
import com.galbenix.ui.SplashActivity;
import com.galbenix.ui.adapter.DynamicPageConverter;
import com.galbenix.ui.utils.ImageLoaderHelper;

import java.util.ArrayList;

public class MyCarousel extends Gallery implements CustomView<DynamicCarousel> {
    private Context context = null;
    private DynamicCarousel dataModel;
    private String contentParentFrameUUID;
    
    public MyCarousel(Context context, String contentParentFrameUUID) {
        super(context);
        this.context = context;
        this.contentParentFrameUUID = contentParentFrameUUID;
	setWebServiceDrawable();

    }
	
    @Override
    public void setDataModel(DynamicCarousel model) {
        dataModel = model;
    }

    @Override
    public DynamicCarousel getDataModel() {
        return dataModel;
    }
    
    public void resize(int maxWidth, int maxHeight) {
    	
    	// resize ignores maxWidth and maxHeight and sizes the view to its content. The cast
    	// assumes the parent is a LinearLayout, and dataModel must already be set or getAlignment
    	// fails with a NullPointerException.
    	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
    	lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = dataModel.getAlignment();
        setLayoutParams(lp);
    }
    
    
    // Slows down horizontal flings so the carousel moves one page at a time
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
    	// Only the horizontal velocity is divided. For example, a 4000 px/s swipe is passed on as
    	// 1000 px/s, while the vertical velocity is unchanged.
    	return super.onFling(e1, e2, velocityX / 4, velocityY);
    }
    
  
    /**
     * Gives one item per carousel page and uses the position as both item and id. getView builds a
     * new ImageView on each call and never reuses convertView.
     */
    private class CarouselImageAdapter extends BaseAdapter {
        public CarouselImageAdapter() {
        }

        public int getCount() {
            return dataModel.getPages().size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            DynamicCarouselPage imageData  = dataModel.getPages().get(position);
            ImageView imageView = new ImageView(context);
            // With image scale 1, the image takes the screen height minus the window and
            // notification bar adjustments, and is 27 px wider than the screen. Otherwise it is a
            // strip half as tall as the screen is wide, so a 720 px wide screen gives 737 x 360.
            if ( dataModel.getImageScale(context) == 1){
            	int height= (int) (DynamicPageActivity.metrics.heightPixels - DynamicPageActivity.getWindowHeightAdjustment() ) - getHeightAdjustedForNotificationBar();
            	imageView.setLayoutParams(new Gallery.LayoutParams(DynamicPageActivity.metrics.widthPixels + 27, height));
            }
            else{
            	imageView.setLayoutParams(new Gallery.LayoutParams(DynamicPageActivity.metrics.widthPixels + 17, DynamicPageActivity.metrics.widthPixels /2 ));
            }
            // A page with no background URL gets an empty ImageView of the same size.
            if (imageView != null && imageData.getPage().getBackgroundURL() != null ){
            	ImageLoaderHelper.displayImage(imageData.getPage().getBackgroundURL(), imageView);
            }
            
            return imageView;
        }
    }

    public void setAdapter(){
        setAdapter(new CarouselImageAdapter());
    }
    
    
    /**
     * Returns a fixed notification bar height in pixels for each density bucket in
     * SplashActivity.metrics. Densities not listed, such as low, fall back to 48, the same value
     * as high.
     */
    protected int getHeightAdjustedForNotificationBar(){
    	int notificationBarHeight;
    	switch (SplashActivity.metrics.densityDpi) {
    		case DisplayMetrics.DENSITY_MEDIUM:
    			Log.d("display", "medium/default");
    			notificationBarHeight = 25;
    			break;
    		case DisplayMetrics.DENSITY_HIGH:
    			Log.d("display", "high");
    			notificationBarHeight = 48;
    			break;
    		case DisplayMetrics.DENSITY_XHIGH:
    			Log.d("display", "high");
    			notificationBarHeight = 62;
    			break;
    		case DisplayMetrics.DENSITY_XXHIGH:
    			Log.d("display", "high");
    			 notificationBarHeight = 80;
    			break;
    		default:
    			Log.d("display", "Default Density assumed here is XHDPI");
    			notificationBarHeight = 48;
    			break;	
    	}
    	return  notificationBarHeight;
    }

	protected void setWebServiceDrawable(){
		 	setBackgroundDrawable(DrawableSelector.getCarousel(context));
		    setOnItemClickListener(new OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		            // Only a page whose first element is a DynamicButton reacts. Pages with no
		            // elements, or with another element type first, ignore the tap.
		            DynamicCarouselPage imageData  = dataModel.getPages().get(position);
		        	if ( !(imageData.getPage().getElements().isEmpty()) ){
		            	DynamicElement dynElement = imageData.getPage().getElements().get(0);
		            	if (dynElement instanceof DynamicButton) {
		            		DynamicButton dynButton = ((DynamicButton) dynElement);
		            		DynamicPageActivity dynamicPageActivity = (DynamicPageActivity)context;
		            		ArrayList<DynamicPage> pages = dynamicPageActivity.getTC2Application().getAllPropertyPages();
		            		// The converter is built from the activity, all property pages and
		            		// this carousel's parent frame UUID before the static
		            		// startButtonActivity call runs. The instance itself is not stored.
		            		new DynamicPageConverter((DynamicPageActivity) context, null, pages, contentParentFrameUUID );
		            		
		            		DynamicPageConverter.startButtonActivity(dynButton );
		            	}
		           
		            }
		            
		        }
		    });
	}
}
