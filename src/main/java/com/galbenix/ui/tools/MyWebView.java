/*
 * Shows a web page described by a DynamicWeb model. setDataModel stores the model, turns on
 * JavaScript and zoom, keeps link navigation inside this view and starts loading the model's URL.
 * resize then sizes the view from the model's width and height within the space it is given, so
 * setDataModel must run before resize.
 */
package com.galbenix.ui.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galbenix.model.dyncontent.DynamicWeb;
import com.galbenix.ui.utils.RelationSizeUtils;

public class MyWebView extends WebView implements CustomView<DynamicWeb> {
	private DynamicWeb dataModel;
	
	public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void setDataModel(DynamicWeb dataModel) {
    	this.dataModel = dataModel;
    	
    	WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        setWebViewClient(new InsideWebViewClient());
        setVerticalScrollbarOverlay(true);
        
        loadUrl(dataModel.getUrl());
        
    }
    
    @Override
    public DynamicWeb getDataModel() {
    	return dataModel;
    }
    
	@Override
	public void resize(int maxWidth, int maxHeight) {
		// The view must already have layout parameters from a parent. They are changed in place
		// and then set again so that the new size takes effect.
		ViewGroup.LayoutParams lp = getLayoutParams();
		
		RelationSizeUtils sizeUtils = new RelationSizeUtils(maxWidth, maxHeight);
		
		lp.width = sizeUtils.getAbsoluteSize(dataModel.getWidth(), RelationSizeUtils.Orientation.HORIZONTAL);
		lp.height = sizeUtils.getAbsoluteSize(dataModel.getHeight(), RelationSizeUtils.Orientation.VERTICAL);
		
		setLayoutParams(lp);
	}

    /**
     * Loads every clicked link in this same view and returns true, so navigation does not leave
     * for another app.
     */
    private class InsideWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	view.loadUrl(url);
            return true;
        }
    }
}
