/*
 * Turns a DynamicPage's elements into Android views as a list adapter, and turns taps on dynamic
 * buttons into activity launches, frame slides or calls to registered listeners. getView first
 * tries a class registered for the element's content type, invoked by reflection, then falls back
 * to a built-in builder per element type; one button row or radio group can cover several
 * consecutive elements. The constructor stores the activity, page, page list and parent frame in
 * static fields that the static button dispatchers read, so dispatch follows the latest converter
 * built. Custom listeners and content-type classes live in static tables where the first
 * registration per key wins.
 */
package com.galbenix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.MailTo;
import android.net.ParseException;
import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.maps.GeoPoint;
import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixStorageImpl;
import com.galbenix.delivery.ui.StartScreen;
import com.galbenix.lang.AuthenticationDetails;
import com.galbenix.lang.User;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.PropertyDetails;
import com.galbenix.model.ResponseException;
import com.galbenix.model.WebService;
import com.galbenix.model.dyncontent.DynamicButton;
import com.galbenix.model.dyncontent.DynamicButtonFrameTarget;
import com.galbenix.model.dyncontent.DynamicCarousel;
import com.galbenix.model.dyncontent.DynamicCarouselPage;
import com.galbenix.model.dyncontent.DynamicCheckbox;
import com.galbenix.model.dyncontent.DynamicChoice;
import com.galbenix.model.dyncontent.DynamicDateTime;
import com.galbenix.model.dyncontent.DynamicElement;
import com.galbenix.model.dyncontent.DynamicFrame;
import com.galbenix.model.dyncontent.DynamicFrameset;
import com.galbenix.model.dyncontent.DynamicGallery;
import com.galbenix.model.dyncontent.DynamicGoogleMap;
import com.galbenix.model.dyncontent.DynamicImage;
import com.galbenix.model.dyncontent.DynamicImageStrip;
import com.galbenix.model.dyncontent.DynamicMovie;
import com.galbenix.model.dyncontent.DynamicPage;
import com.galbenix.model.dyncontent.DynamicPageList;
import com.galbenix.model.dyncontent.DynamicParagraph;
import com.galbenix.model.dyncontent.DynamicPhoneNumber;
import com.galbenix.model.dyncontent.DynamicSpace;
import com.galbenix.model.dyncontent.DynamicTextArea;
import com.galbenix.model.dyncontent.DynamicTextField;
import com.galbenix.model.dyncontent.DynamicUserLogin;
import com.galbenix.model.dyncontent.DynamicWeather;
import com.galbenix.model.dyncontent.DynamicWeb;
import com.galbenix.model.dyncontent.DynamicWebLink;
import com.galbenix.model.dyncontent.DynamicZipcodeForm;
import com.galbenix.model.dyncontent.Property;
import com.galbenix.model.dyncontent.PropertyList;
import com.galbenix.model.messages.Message;
import com.galbenix.model.messages.MessageBox;
import com.galbenix.task.PdfLoaderTask;
import com.galbenix.task.TaskListener;
import com.galbenix.ui.BrowserActivity;
import com.galbenix.ui.CustomDialog;
import com.galbenix.ui.DatetimePickerActivity;
import com.galbenix.ui.DeliveriesActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.DynamicListActivity;
import com.galbenix.ui.DynamicPageActivity;
import com.galbenix.ui.FavoritesActivity;
import com.galbenix.ui.HelpActivity;
import com.galbenix.ui.LobbyPageActivity;
import com.galbenix.ui.ModalWebViewActivity;
import com.galbenix.ui.NewsListActivity;
import com.galbenix.ui.OrdersActivity;
import com.galbenix.ui.PlayVideoActivity;
import com.galbenix.ui.RegistrationActivity;
import com.galbenix.ui.SurveyFeedbackActivity;
import com.galbenix.ui.VisitorsActivity;
import com.galbenix.ui.WeatherActivity;
import com.galbenix.ui.amenities.AmenitiesMenuActivity;
import com.galbenix.ui.amenity.AmenityServiceDetailsActivity;
import com.galbenix.ui.amenity.AmenityServicesActivity;
import com.galbenix.ui.calendars.CalendarActivity;
import com.galbenix.ui.camera.CamerasActivity;
import com.galbenix.ui.dining.DiningMainActivity;
import com.galbenix.ui.directory.DirectoryListActivity;
import com.galbenix.ui.events.screen.EventsScreen;
import com.galbenix.ui.flighttracker.FlightTrackerActivity;
import com.galbenix.ui.flowers.FlowerMainActivity;
import com.galbenix.ui.frame.animation.SlidePage;
import com.galbenix.ui.frame.animation.SlidePage2;
import com.galbenix.ui.frame.history.HistoryFramePage;
import com.galbenix.ui.frame.history.HistoryNode;
import com.galbenix.ui.groups.SocialGroupHomeActivity;
import com.galbenix.ui.groups.SocialGroupsActivity;
import com.galbenix.ui.maps.MapScreen2;
import com.galbenix.ui.messages.MessagesMainActivity;
import com.galbenix.ui.movies.MovieMainActivity;
import com.galbenix.ui.movies.MoviesPosterActivity;
import com.galbenix.ui.parking.ParkingActivity;
import com.galbenix.ui.parking.ParkingAvailabilityActivity;
import com.galbenix.ui.sales.SalesListActivity;
import com.galbenix.ui.tools.FontStock;
import com.galbenix.ui.tools.MyButton;
import com.galbenix.ui.tools.MyCarousel;
import com.galbenix.ui.tools.MyCheckBox;
import com.galbenix.ui.tools.MyEditText;
import com.galbenix.ui.tools.MyGalleryView;
import com.galbenix.ui.tools.MyGoogleMap;
import com.galbenix.ui.tools.MyImageView;
import com.galbenix.ui.tools.MyImageWithZoomView;
import com.galbenix.ui.tools.MyListView;
import com.galbenix.ui.tools.MyMovieView;
import com.galbenix.ui.tools.MyParagraphView;
import com.galbenix.ui.tools.MySpaceView;
import com.galbenix.ui.tools.MySpinner;
import com.galbenix.ui.tools.MyWebLink;
import com.galbenix.ui.tools.MyWebView;
import com.galbenix.ui.utils.CustomViewStyle;
import com.galbenix.ui.utils.ImageLoaderHelper;
import com.galbenix.ui.valet.ValetServicesMainActivity;
import com.galbenix.utils.CustomHorizontalScrollView;
import com.galbenix.utils.LocationUtils;
import com.galbenix.utils.ScalingUtils;
import com.galbenix.webservice.WebServiceStub;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

/**
 * Each getView call renders the element at the given position, but button rows and radio groups
 * also draw the buttons that follow it; getSelectedButtons exposes a count of those buttons, and
 * the two button builders count them differently.
 */
@SuppressWarnings("deprecation")
public class DynamicPageConverter extends BaseAdapter {
	
	/**
	 * Elements shown by the adapter, in page order; set only when the constructor receives a
	 * non-null page, and used for both counting and indexing.
	 */
	private List<DynamicElement> content;
	/**
	 * Reset to 0 at each getView; getButtonView sets it to the number of buttons drawn after the
	 * first one, while getRadioGroupView counts every button it draws.
	 */
	private int selectedButtons;
	/**
	 * Static and overwritten by each constructor, so every converter and the static dispatchers
	 * share the activity of the latest one; startButtonActivityStatic fills it only when it is
	 * still null.
	 */
	public static DynamicPageActivity mContext;
	/**
	 * Static copies of the current page and its sibling pages; the dispatchers use them for screen
	 * tracking, form submission and to check whether a link target is modal.
	 */
	private static DynamicPage page;
	private static ArrayList<DynamicPage> pages;
	private final User user;
	public static MapScreen2 mScreen;
	public static String mContentFrameUUID;
	/**
	 * Frame that link buttons slide their target page into when the target is not modal; an empty
	 * value makes startButtonActivity open a separate activity instead.
	 */
	private static String parentFrameUuid;
	
	/**
	 * Row backgrounds for the property list, created once on first use in getPropertyListView and
	 * alternated by both updatePropertyList methods after rows are hidden or reordered.
	 */
	private Drawable evenCellBackground;
	private Drawable oddCellBackground;
	
	public static boolean isMovieShowHome = true;
	
	/**
	 * Maps a button type to the listener that callCustomListener runs when the type is listed in
	 * the customized_buttons resource; shared by all instances.
	 */
	static Hashtable <Integer, OnDynamicButtonClickListener> buttonActionTable = new Hashtable <Integer,OnDynamicButtonClickListener>();
	/**
	 * Maps a content-type key (1 for buttons up to 22 for carousels, see getCustomContentTypeView)
	 * to the fully qualified class name that getView loads to build that kind of element.
	 */
	static Hashtable <Integer, String> contentTypeTable = new Hashtable <Integer,String>();
	
	/**
	 * Last button model handed to getMyButtonView, overwritten for every button built in a row or
	 * group.
	 */
	public static DynamicButton mButtonModel = null;
	
	private static TC2Application app  = null;
	public static String specialTargetFrameUUID = null;
		
	/**
	 * Besides filling the instance fields, this replaces the shared static activity, page, page
	 * list and parent frame, which is what ties the static button dispatch to this converter. The
	 * user is read from the application object once, here, and is not refreshed later.
	 */
	public DynamicPageConverter(DynamicPageActivity c, DynamicPage page, ArrayList<DynamicPage> pages, String parentFrame) {
		
		mContext = c;
		
		Log.d(getClass().getSimpleName(), "const: contex is null = " + (mContext == null));
		
		if(page != null){
		
			content = page.getElements();
		
		}
		
		DynamicPageConverter.page = page;
		DynamicPageConverter.pages = pages;
		app = mContext.getTC2Application();
		
		user = app.getUser_2();
		
		parentFrameUuid = parentFrame;
	}
	
	/**
	 * Clears every registered button listener, so the next addDynamicButtonAction for a type takes
	 * effect instead of being dropped as a duplicate.
	 */
	public static void resetButtonActions(){
		
		buttonActionTable.clear();
	}
	
	/**
	 * Clears the registered content-type classes; getView then renders every element with the
	 * built-in builders until new classes are added.
	 */
	public static void resetContentTypes(){
		
		contentTypeTable.clear();
	}		
	
	@Override
	public int getCount() {
		return content.size();
	}
	
	@Override
	public DynamicElement getItem(int position) {
		return content.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the element's hashCode widened to long, so it follows however DynamicElement
		// defines hashCode.
		return (long)content.get(position).hashCode();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cleared first so that a non-button element leaves the count at 0; the button builders
		// below overwrite or increment it.
		selectedButtons = 0;
		DynamicElement dynElement = content.get(position); 
		View customView = null;
		String customClassName = "";
		
		// The customized_dyn_content_types resource only acts as a switch here: when it is empty,
		// no custom class is looked up and every element uses the built-in builders.
		String [] customContentTypes = mContext.getResources().getStringArray(R.array.customized_dyn_content_types);
		
		if(customContentTypes.length > 0)
		{
			// Returns the registered class name for this element's kind, or null when none was
			// registered.
			customClassName = getCustomContentTypeView(dynElement);

			if (customClassName!= null && customClassName.length()>0)
			{
				
				// A loading failure is only printed; methods stays null, the loop below is skipped
				// and the built-in view is used.
				Class<?> cls = null; 
                Method[] methods = null; 
                       
                 try {  
                        // customClassName is a fully qualified class name that Class.forName must be
                        // able to load.
                        cls = Class.forName(customClassName);          
                            methods = cls.getDeclaredMethods(); 
                  } catch (ClassNotFoundException e) {  
                        e.printStackTrace();  
                  }         
               
                  // The target class must declare a static getView, since invoke receives a null
                  // instance; the exact signature is fetched with getMethod, and the invocation
                  // runs once for each declared method named getView.
                  for (int i = 0; methods != null && i < methods.length; i++) {  
               
                      if (methods[i].getName().equals("getView")) {  
                    	  Method meth = null;
                          try {     
                        	  // Buttons get the page as a fourth argument, so a custom button
                        	  // class needs getView(int, View, DynamicElement, DynamicPage); every
                        	  // other kind uses the three-argument form.
                        	  if(dynElement instanceof DynamicButton)
                        	  {                        	  
                        	  	meth = cls.getMethod("getView", new Class[] { int.class, View.class, DynamicElement.class, DynamicPage.class});  
                        	  	customView = (View) meth.invoke(null, new Object[] { position, convertView, dynElement, page }); 

                        	  }
                        	  else
                        	  {
                        		  	meth = cls.getMethod("getView", new Class[] { int.class, View.class, DynamicElement.class });  
                        		  	customView = (View) meth.invoke(null, new Object[] { position, convertView, dynElement });    
                        	  }
                              
                          } 
                          catch (NoSuchMethodException e) {  
                                  e.printStackTrace();  
                          } catch (IllegalArgumentException e) {  
                                  e.printStackTrace();  
                          } catch (IllegalAccessException e) {  
                                  e.printStackTrace();  
                          } catch (InvocationTargetException e) {  
                                  e.printStackTrace();  
                          }  
                     }  
                }                        
              
			}
		}
		
		// Reached when no custom class is registered, loading or invoking failed, or the custom
		// getView returned null.
		if(customView == null)
		{
			if (dynElement instanceof DynamicButton) {			// button
				DynamicButton buttonModel = (DynamicButton)dynElement;
				// A button with a group id starts a radio group that also takes the following
				// grouped buttons; an ungrouped button starts a row of up to
				// page.getButtonLayout() buttons.
				if (buttonModel.getGroup() == null) {
					customView = getButtonView(position, convertView);
				} else {
					customView = getRadioGroupView(position, convertView, page.getButtonLayout());
				}
			} else if (dynElement instanceof DynamicImage) {	// image
				customView = getImageView(position, convertView, dynElement);
			} else if (dynElement instanceof DynamicParagraph) {// paragraph
				customView = getParagraphView(position, convertView, dynElement);
			} else if (dynElement instanceof DynamicPhoneNumber) { // phone number
				customView = getPhoneNumberView(position, convertView, dynElement);
			} else if (dynElement instanceof DynamicWebLink) {	// weblink
				customView = getWebLinkView(position, convertView, dynElement);
			} else if (dynElement instanceof DynamicTextField) {	// textfield
				customView = getTextFieldView(position, convertView, dynElement);
			} else if (dynElement instanceof DynamicTextArea) {	// textarea
				customView = getTextAreaView(position, convertView, dynElement);
			} else if (dynElement instanceof DynamicDateTime) {	// date/time
				customView = getDateTimeView(position, convertView, dynElement);
			} else if (dynElement instanceof DynamicCheckbox) {	// checkbox
				customView = getCheckboxView(position, convertView, dynElement);
			} else if (dynElement instanceof DynamicChoice) {	// spinner
				customView = getChoiceView(position, convertView, dynElement);
			} else if (dynElement instanceof PropertyList) {	// property list
				customView = getPropertyListView(position, convertView, dynElement, parent);
			} else if (dynElement instanceof DynamicUserLogin) {	// user login
				customView = getUserLoginView(position, convertView, dynElement, parent);
			} else if (dynElement instanceof DynamicZipcodeForm) {// zipcode form
				customView = getZipcodeFormView(position, convertView, dynElement, parent);
			} else if (dynElement instanceof DynamicFrameset) {
				// A frameset has no view of its own; the parent ViewGroup is handed back as the
				// item view.
				customView = parent;
			} else if (dynElement instanceof DynamicGallery) {
				customView = getGallery(position, convertView, dynElement);
			} else if (dynElement instanceof DynamicGoogleMap) {
				customView = getGoogleMap(position, convertView, dynElement);
			} else if (dynElement instanceof DynamicMovie) {
				customView = getMovie(position, convertView, dynElement);
			} else if (dynElement instanceof DynamicWeb) {
				customView = getWebView(position, convertView, dynElement);
			} else if (dynElement instanceof DynamicImageStrip) {
				customView = getImageStrip(position, convertView, dynElement);
			} else if (dynElement instanceof DynamicSpace) {
				customView = getDynamicSpace(position, convertView, dynElement);
			} else if (dynElement instanceof DynamicPageList) {
				customView = getDynamicList(position, convertView, dynElement);
			}else if (dynElement instanceof DynamicCarousel) {
				customView = getCarouselView(position, convertView, dynElement);
			} 
			else if (dynElement instanceof DynamicWeather) {
				customView = getWeatherStrip(dynElement);
			}	else {
				// Unknown element kinds, including any not listed above, get an invisible
				// placeholder so the adapter never returns null for them.
				customView = new TextView(mContext);
				customView.setVisibility(View.GONE);
			}
		}
		return customView;
	}
	
	
	/**
	 * Builds a vertical block holding the carousel and a row of page-indicator dots beneath it.
	 * When the first carousel page has elements, every page is laid out here inside a paging
	 * horizontal scroll view; otherwise a MyCarousel adapter view shows the pages and is
	 * registered with the activity as the element's delegate.
	 */
	public View getCarouselView(int position, View convertView, DynamicElement dynElement) {
		
			final DynamicCarousel carouselModel = (DynamicCarousel)dynElement;
		
		{	
			String backgroundUrl = null; 
			DynamicCarouselPage carouselPageModel;
		
			LinearLayout mLinearLayout = new LinearLayout(mContext);
			
			mLinearLayout.setOrientation(LinearLayout.VERTICAL);
			
			mLinearLayout.setLayoutParams(
					new LinearLayout.LayoutParams(DynamicPageActivity.metrics.widthPixels,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			
			LinearLayout mDotsLayout = new LinearLayout(mContext);
			mDotsLayout.setGravity(Gravity.CENTER);
			
			
			final int noOfCarouselPages = carouselModel.getPages().size();
		
		
			// The scroll view is told the page count and the screen width, and each page below is
			// sized to that same width, so one page fills the screen at a time.
			CustomHorizontalScrollView horizontalScrollView = new CustomHorizontalScrollView(mContext,noOfCarouselPages , DynamicPageActivity.metrics.widthPixels);
			horizontalScrollView.setFadingEdgeLength(0);
		    horizontalScrollView.setHorizontalScrollBarEnabled(false); // hide the scroll bar
		    
		    
			LinearLayout pagesContainer = new LinearLayout(mContext);		
			
			// Only the first page decides the path: if it has elements, all pages are rendered
			// here, including any that are empty.
			if(!carouselModel.getPages().get(0).getPage().getElements().isEmpty()){
				
				for ( int carouselPagesIndex = 0 ; carouselPagesIndex < noOfCarouselPages ; carouselPagesIndex++ ) {
				
					carouselPageModel = carouselModel.getPages().get(carouselPagesIndex);
					
					carouselPageModel.getPage().getInset();
					
					LinearLayout mainVerticalLayout = new LinearLayout(mContext);
					
					mainVerticalLayout.setOrientation(LinearLayout.VERTICAL);
					
					mainVerticalLayout.setLayoutParams(new LinearLayout.LayoutParams(DynamicPageActivity.metrics.widthPixels,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					
					LinearLayout subLinearLayout = new LinearLayout(mContext);
					subLinearLayout.setOrientation(LinearLayout.VERTICAL);
					
					int size = carouselPageModel.getPage().getElements().size();
					
					// Spacing comes in dp and becomes the bottom margin under each button image.
					int contentSpace = getCorrectPixelSize(carouselPageModel.getPage().getContentSpacing());
					
					// Each page with a background overwrites the previous one, so the last such
					// page's background is applied to the whole scroll view.
					if (carouselPageModel.getPage().getBackgroundURL() != null){
						
						backgroundUrl = carouselPageModel.getPage().getBackgroundURL();
					}
					
					for(int index = 0 ; index < size ; index++) {
						
						boolean addBtnView = true;
						
						List<DynamicElement> DynElementList = carouselPageModel.getPage().getElements();
						
						DynamicElement currentDynElement = DynElementList.get(index);
						
						// Consecutive buttons are packed into rows of getButtonLayout columns. The
						// inner loop advances index itself, so the outer loop resumes after the
						// last button used. Example: 5 buttons with 3 columns give rows of 3 and
						// 2. A row ends early at an element of another kind, which the outer loop
						// then takes.
						if ( currentDynElement instanceof DynamicButton )
						{
						
							double height  = 0.0;
							double width = 0.0;
							
							// The column count for button rows comes from the carousel page, not
							// from the outer page.
							int totalButtonColumns = carouselPageModel.getPage().getButtonLayout();
							
							DynamicButton dynButton = (DynamicButton) currentDynElement;
							
							LinearLayout mColumnLayout = new LinearLayout(mContext);
							mColumnLayout.setOrientation(LinearLayout.HORIZONTAL);
							
							for ( int noOfColumns = 0 ; noOfColumns < totalButtonColumns ; noOfColumns++ ) {
								
								if(addBtnView)
								{
									// Button size is the model's width and height divided by the
									// image scale; for example 300 x 150 at scale 2.0 gives a 150
									// x 75 pixel image.
									height = dynButton.getHeight() / dynButton.getImageScale(mContext);
									width = dynButton.getWidth() / dynButton.getImageScale(mContext);
									
									ImageView imageView = new ImageView(mContext);
									
									if (dynButton.getImageUrl() != null) 
										ImageLoaderHelper.displayImage(dynButton.getImageUrl(), imageView);
								
									imageView.setLayoutParams(new LinearLayout.LayoutParams((int)width , (int)height ));
									imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
									
									((LinearLayout.LayoutParams) imageView.getLayoutParams()).bottomMargin = contentSpace;
									
									mColumnLayout.addView(imageView);
									
									final DynamicButton btnAction = (DynamicButton) currentDynElement;
									
									imageView.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											startButtonActivity(btnAction);
										}
									});
									
									addBtnView = false;
									
									// move on to the next element for the next column, when it is a button
									if(noOfColumns+1 < totalButtonColumns && index+1 < size
											&& DynElementList.get(index+1) instanceof DynamicButton)
									{
										index++;

										currentDynElement = DynElementList.get(index);

										dynButton = (DynamicButton) currentDynElement;
										addBtnView = true;
									}
								}
							}
							subLinearLayout.addView(mColumnLayout);
							
						}
						
						if(currentDynElement instanceof DynamicParagraph)
						{
							View textView = getParagraphView(index, null, currentDynElement);
							subLinearLayout.addView(textView);
						}
						
						if(currentDynElement instanceof DynamicImage)
						{
							double height  = 0.0;
							double width = 0.0;
							
							DynamicImage dynImage = (DynamicImage) currentDynElement;
							
							ImageView imageView = new ImageView(mContext);
							
							if (dynImage.getImageUrl() != null) 
								ImageLoaderHelper.displayImage(dynImage.getImageUrl(), imageView);
							
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							
							// A scale of exactly 1.0 makes the image full screen width and half as
							// tall, e.g. 1080 x 540 on a 1080-pixel-wide screen; other scales use
							// the model's size divided by the scale.
							if(dynImage.getImageScale(mContext) == 1.0)
							{
								imageView.setLayoutParams(new LinearLayout.LayoutParams(DynamicPageActivity.metrics.widthPixels , DynamicPageActivity.metrics.widthPixels / 2 ));
								subLinearLayout.addView(imageView);
							}
							else
							{
						
								height = (dynImage.getHeight() / dynImage.getImageScale(mContext));
								width = (dynImage.getWidth() / dynImage.getImageScale(mContext));

							// Pages without a navigation bar get 44 extra pixels of image height.
							if(!carouselPageModel.getPage().isNavbar())
							{
								height = height + 44;
							}
								imageView.setLayoutParams(new LinearLayout.LayoutParams((int)width , (int)height ));
								subLinearLayout.addView(imageView);
							}
						}
						
					}
					
					mainVerticalLayout.addView(subLinearLayout);
					pagesContainer.addView(mainVerticalLayout);
				}
				
				horizontalScrollView.addView(pagesContainer);
				
				mLinearLayout.addView(horizontalScrollView);
				
				// One dot per page; the first starts dark because the scroll view starts on page
				// 0.
				int mDotsCount = noOfCarouselPages;
				ImageView[] mDotsImage = new ImageView[mDotsCount];
				
				horizontalScrollView.setPadding(0, 4, 0, 5);
				
				if(backgroundUrl!=null)
				{
					ImageLoaderHelper.displayImageAsBackground(backgroundUrl, horizontalScrollView);
				}
				for (int i = 0; i < mDotsCount; i++) {
					mDotsImage[i] = new ImageView(mContext);
					mDotsImage[i].setPadding(2, 0, 2, 0);
					if(i == 0){
						
						mDotsImage[i].setImageResource(R.drawable.dark_gray_shape);
					}else{
						
						mDotsImage[i].setImageResource(R.drawable.light_gray_shape);
					}
					mDotsLayout.addView(mDotsImage[i]);
					
						
				}
				
				
				// On each page change every dot is set light and then the selected page's dot
				// dark, so exactly one dot is dark at a time.
				horizontalScrollView.setOnPageChangeListener(
					new CustomHorizontalScrollView.OnPageChangeListener() {

						@Override
						public void onPageSelected(int position) {
						
							for(int i=0; i <mDotsCount; i++)
							{
								mDotsImage[i].setImageResource(R.drawable.light_gray_shape);
							}
							mDotsImage[position].setImageResource(R.drawable.dark_gray_shape);
							
						}
				});
				
			}else{
				
				// Adapter path: all dots start light and the selection listener below darkens the
				// one for the item MyCarousel reports as selected.
				MyCarousel carousel = new MyCarousel(mContext, parentFrameUuid);
				carousel.setDataModel(carouselModel);
				mContext.putElementDelegate(carouselModel, carousel);
			
				carousel.setAdapter();
			
				int mDotsCount = carousel.getAdapter().getCount();
				ImageView[] mDotsImage = new ImageView[mDotsCount];
			
			
				for (int i = 0; i < mDotsCount; i++) {
					mDotsImage[i] = new ImageView(mContext);
					mDotsImage[i].setPadding(3, 0, 3, 0);
					mDotsImage[i].setImageResource(R.drawable.light_gray_shape);
				
					mDotsLayout.addView(mDotsImage[i]);
					
				}			
			
				carousel.setOnItemSelectedListener(new OnItemSelectedListener() {
			
					public void onItemSelected(AdapterView parent, View view, int pos, long id) {
										
					for(int i=0; i <mDotsCount; i++){
						mDotsImage[i].setImageResource(R.drawable.light_gray_shape);
					}
					mDotsImage[pos].setImageResource(R.drawable.dark_gray_shape);
				
					}
			
					public void onNothingSelected(AdapterView<?> arg0) {
						
					}
				});
			
			
				// At scale 1.0 the dots are hidden and the carousel keeps its own sizing;
				// otherwise it gets the home page width and half that height, with 15 pixels of
				// top and bottom padding.
				if(carouselModel.getImageScale(mContext) == 1.0){
				
					mDotsLayout.setVisibility(View.GONE);
				}
				else
				{
					carousel.setLayoutParams(new ViewGroup.LayoutParams(DynamicPageActivity.homePageWidth, DynamicPageActivity.homePageWidth / 2));
					carousel.setPadding(0, 15, 0, 15);
				}
				mLinearLayout.addView(carousel);		
			}
			// The dot row is added last in both paths, so it always sits below the carousel.
			mLinearLayout.addView(mDotsLayout);
			return mLinearLayout;
		}
	}
	
	/**
	 * Converts dp to pixels with the activity's display metrics and truncates; for example 10 dp
	 * at density 1.5 gives 15 pixels, and 7 dp gives 10.5, truncated to 10.
	 */
	private int getCorrectPixelSize(int pixels){
		return (int) TypedValue.applyDimension(
		        TypedValue.COMPLEX_UNIT_DIP, 
		        pixels, 
		        DynamicPageActivity.metrics);
	}
	
	/**
	 * Builds one row holding up to page.getButtonLayout() consecutive buttons starting at
	 * position; the loop stops early at a non-button or the end of the list. Each button is sized
	 * to the current page dimensions. Example: with 3 columns and buttons at positions 4 and 5
	 * followed by a paragraph, two buttons are drawn, i ends at 2, and selectedButtons becomes 1,
	 * the number of buttons after the first; a lone button leaves 0.
	 */
	public View getButtonView(int position, View convertView) {
		
		Log.d(getClass().getSimpleName(), "getButtonView");
		
		int numberButtonColumns = page.getButtonLayout();
		
		View buttonsTable = View.inflate(mContext, R.layout.dynamic_button_layout, null);
		ViewGroup buttonsRow = (ViewGroup)buttonsTable.findViewById(R.id.buttons_row);
		
		// Optional per-column widths; when present, the row's layout width is replaced on every
		// pass with the width of the column being filled, so the last column used decides it.
		int columnWidths[] = page.getColumnWidths();
		
		DynamicPageActivity.PageDimension pageDimension = mContext.getCurrentPageDimension();
		
		// Content spacing is in dp and becomes a pixel bottom margin under every button in the
		// row.
		int contentSpace = (int) TypedValue.applyDimension(
		        TypedValue.COMPLEX_UNIT_DIP, 
		        page.getContentSpacing(), 
		        mContext.getResources().getDisplayMetrics());
		
		int i = 0;
		// stops at the first element that is not a button
		while(i < numberButtonColumns && position < getCount() && content.get(position) instanceof DynamicButton) {
			
			if (columnWidths != null) {
				buttonsRow.setLayoutParams(new ViewGroup.LayoutParams(columnWidths[i], ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			
			final DynamicButton buttonModel = (DynamicButton)content.get(position);
			
			LinearLayout buttonLayout = new LinearLayout(mContext);				
			
			buttonModel.setDisplayText(buttonModel.getDisplayText());				
			
			// Stores the model on the shared static field before the button is built.
			mButtonModel = buttonModel;
			
			final MyButton button = getMyButtonView(buttonModel);
			//adjust the button size
			button.resize(pageDimension.pageContentWidth, pageDimension.pageHeight);
			buttonLayout.addView(button);

			((LinearLayout.LayoutParams) button.getLayoutParams()).bottomMargin = contentSpace;
			
			buttonsRow.addView(buttonLayout);
			buttonsRow.invalidate();
			
			i++;
			position++;
		}		
		selectedButtons = i-1;
	
		return buttonsTable;
	}

	/**
	 * Like every builder here except getPhoneNumberView, this ignores convertView and makes a new
	 * view.
	 */
	private View getDynamicSpace(int position, View convertView,
			DynamicElement dynElement) {
		DynamicSpace spaceModel = (DynamicSpace)dynElement;
		MySpaceView spaceView = new MySpaceView(mContext);
		spaceView.setDataModel(spaceModel);
		return spaceView;
	}
	
	private View getDynamicList(int position, View convertView,
			DynamicElement dynElement) {
		DynamicPageList listModel = (DynamicPageList)dynElement;
		MyListView listView = new MyListView(mContext);
		listView.setDataModel(listModel);
		return listView;
	}

	/**
	 * Puts consecutive grouped buttons from position onward into one RadioGroup wrapped in a
	 * HorizontalScrollView. The loop continues while the current button has any group id, not only
	 * the first button's id, and stops at a non-button, an ungrouped button or the end of the
	 * list. Example: grouped, grouped, ungrouped button gives two radio buttons and
	 * selectedButtons = 2.
	 */
	public View getRadioGroupView(int position, View convertView, int buttonLayout) {
		
		RadioGroup radioGroupLayout = new RadioGroup(mContext);
	
		DynamicButton buttonModel = (DynamicButton)content.get(position);

		String groupId = buttonModel.getGroup();
		

		// The group id is kept as the RadioGroup's tag.
		radioGroupLayout.setTag(groupId);
		
		// A layout value of 1 stacks the buttons vertically; any other value lines them up
		// horizontally.
		if (buttonLayout == 1) {//specifies vertical orientation
			radioGroupLayout.setOrientation(LinearLayout.VERTICAL);
		} else {
			radioGroupLayout.setOrientation(LinearLayout.HORIZONTAL);
		}
		
		// Add contentspacing factor to avoid touching buttons.
		int contentSpace = (int) TypedValue.applyDimension(
		        TypedValue.COMPLEX_UNIT_DIP, 
		        page.getContentSpacing(), 
		        mContext.getResources().getDisplayMetrics());
		
		DynamicPageActivity.PageDimension pageDimension = mContext.getCurrentPageDimension();
		
		while (buttonModel.getGroup() != null) {
			mButtonModel = buttonModel;
			
			MyButton buttonView = getMyButtonView(buttonModel);
			radioGroupLayout.addView(buttonView);
			//adjust the button size
			buttonView.resize(pageDimension.pageContentWidth, pageDimension.pageHeight);

			Log.d(getClass().getName(), "### Button width:" + pageDimension.pageContentHeight
					+ " height: " + pageDimension.pageHeight);

			// Any failure in setting the margin is ignored and the button keeps its default
			// margin.
			try {
				((LinearLayout.LayoutParams) buttonView.getLayoutParams()).bottomMargin = contentSpace;
			} catch (Exception e) {
			}
			
			
			selectedButtons++;
			
			position++;
			 
			// Moves to the next element; a non-button or the end of the list ends the group here,
			// an ungrouped button ends it at the loop test.
			if (position < getCount()) {
				if (content.get(position) instanceof DynamicButton) {
					buttonModel = (DynamicButton)content.get(position);
				} else {
					break;//last button in the group
				}
			} else {
				break;
			}
		}		
	
		//Wrap the RadioGroup in a HorizontalScrollView so it scrolls if it's too wide
		HorizontalScrollView horizontalScroll = new HorizontalScrollView(mContext);
		horizontalScroll.addView(radioGroupLayout);
		return horizontalScroll;
	}
	
	/**
	 * Creates a MyButton whose tap first records the tap with the web service and then dispatches
	 * through startButtonActivity. Text is set only when the model lacks a normal or selected
	 * image URL, and the tag is the model's uuid or, without one, a shared fallback value.
	 */
	private MyButton getMyButtonView(DynamicButton buttonModel) {
		
		MyButton button = new MyButton(mContext);
		
		String uuid;
		
		// Type 20 buttons report arg1 as their id in the tap record; all other types report their
		// own uuid.
		if(buttonModel.getType() == 20)
		{
			uuid = buttonModel.getArg1();
		}
		else
		{
			uuid = buttonModel.getUuid();
		}
			button.setDataModel(buttonModel);
		
			button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					WebService service = WebServiceStub.getInstance(mContext.getApplicationContext());
					service.recordButtonAction(uuid, Integer.toString(buttonModel.getType()), "", buttonModel.getDisplayText());
					
					startButtonActivity(buttonModel);
				}
			});
		
		// Form submit buttons (type 42) on a third-party API form are flagged so that the
		// dispatchers turn the form into XML for the list screen instead of submitting the page.
		if(mContext.isThirdPartyApiForm() && buttonModel.getType() == 42){
			buttonModel.setInThirdPartyApiForm(true);
		}
		
		// Buttons labelled exactly floor plans or panoramic views never get text set here,
		// whatever images they have.
		if (buttonModel.getDisplayText().equals("floor plans")
				|| buttonModel.getDisplayText().equals("panoramic views")	) {
			// We're dealing with a special button in floor plans/panoramic views
		} else {
			// Set button text when no default images are specified.
			if (buttonModel.getImageUrl() == null
					|| buttonModel.getSelectedImageUrl() == null
					|| buttonModel.getImageUrl().equals("")
					|| buttonModel.getSelectedImageUrl().equals("")) {
				button.setText(buttonModel.getDisplayText());
			}
		}
		
		
		// Buttons without a uuid all get the same tag, the hash code of the application context.
		if(buttonModel.getUuid() == null || buttonModel.getUuid().length() == 0)
		{
			button.setTag(Integer.valueOf(TC2Application.getAppContext().hashCode()));
		}
		else
		{
			button.setTag(buttonModel.getUuid());
		}
		
		applyFont(buttonModel.getFont(), button);
		return button;
	}
	
	/**
	 * Reads a font spec of the form name,size; for example Serif,18 gives typeface Serif at size
	 * 18. A spec without a size part, or with one that does not parse, keeps size 16; a null or
	 * empty spec leaves the view untouched.
	 */
	private void applyFont(String font, TextView textView) {
		if ( !TextUtils.isEmpty(font) ) {
			String[] fontSettings = font.split(",");
			
			int fontSize = 16;
			try {
				fontSize = Integer.parseInt(fontSettings[1].trim());
			} catch ( Exception e ){
				Log.d(getClass().getSimpleName(), "@@ex  = " + e.toString());
			}
			
			FontStock.setTextTypeface(fontSettings[0], textView, mContext);
			FontStock.setTextSize(fontSize, textView);
		}
	}
	
	/**
	 * Value left by the most recent getView call; see the field for how each button builder
	 * counts.
	 */
	public int getSelectedButtons() {
		return selectedButtons;
	}
	
	/**
	 * Inflates the gallery layout, whose root must be a MyGalleryView for the cast to succeed,
	 * then binds the model and the activity.
	 */
	public View getGallery(int position, View convertView, DynamicElement dynElement) {
		
		DynamicGallery galleryModel = (DynamicGallery)dynElement;
		MyGalleryView galleryView = (MyGalleryView)View.inflate(mContext, R.layout.gallery, null);
		galleryView.setDataModel(galleryModel);
		galleryView.setActivityContext(mContext);
		return galleryView;
	}
	
	public View getImageStrip(int positioin, View converView, DynamicElement dynElement) {
		
		DynamicImageStrip imageStrip = (DynamicImageStrip)dynElement;
		AdapterView imageStripView = null;
		
		// Orientation 0 shows the images in a horizontal Gallery and 1 in a vertical ListView,
		// both driven by an ImageStripAdapter over the model's image list and filling the parent.
		if (imageStrip.getOrientation() == 0) {
			imageStripView = new Gallery(mContext);
		} else if (imageStrip.getOrientation() == 1) {
			imageStripView = new ListView(mContext);
		}
				
		imageStripView.setAdapter(new ImageStripAdapter(imageStrip.getImageList(), mContext));
		imageStripView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		return imageStripView;
	}
	
	/**
	 * Weather is built by DynamicWeatherView; the returned view is whatever its loadUI produces.
	 */
	public View getWeatherStrip(DynamicElement dynElement) {
		
		DynamicWeatherView weatherView = new DynamicWeatherView(mContext, dynElement, null, null);
		return weatherView.loadUI();
	}
	
	/**
	 * Creates a map view with the maps_api_key string, zoom level 15 and built-in zoom controls,
	 * then animates to the model's centre.
	 */
	public View getGoogleMap(int position, View currentView, DynamicElement dynElement) {
		
		DynamicGoogleMap mapModel = (DynamicGoogleMap)dynElement;
		MyGoogleMap googleMapView = new MyGoogleMap(mContext, mContext.getString(R.string.maps_api_key));
		googleMapView.setDataModel(mapModel);
		googleMapView.setBuiltInZoomControls(true);
		googleMapView.getController().setZoom(15);
		// GeoPoint takes microdegrees, so each coordinate is multiplied by 1E6 and truncated; for
		// example latitude 40.5 becomes 40500000.
		googleMapView.getController().animateTo(new GeoPoint((int)(mapModel.getCenterLatitude() * 1E6), (int)(mapModel.getCenterLongitude() * 1E6)));
		return googleMapView;
	}
	
	public View getMovie(int position, View currentView, DynamicElement dynElement) {
		
		DynamicMovie movieModel = (DynamicMovie)dynElement;
		MyMovieView movieView = (MyMovieView)View.inflate(mContext, R.layout.movie, null);
		movieView.setMovieContent(movieModel);
		return movieView;
	}
	
	public View getWebView(int position, View currentView, DynamicElement dynElement) {
		
		DynamicWeb webModel = (DynamicWeb)dynElement;
		MyWebView webView = new MyWebView(mContext);
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		webView.setDataModel(webModel);
		
		return webView;
	}

	/**
	 * Returns a zooming image view when the page layout is ImageWithZoom (ignoring case) and this
	 * image is the page's only element. Otherwise a plain MyImageView, wrapped in a
	 * HorizontalScrollView when its scaled width exceeds the display width: a 1200-pixel-wide
	 * model at scale 1.5 needs 800 pixels, so on a 720-pixel display it scrolls.
	 */
	public View getImageView(int position, View convertView, DynamicElement dynElement) {
		
		DynamicImage imageModel = (DynamicImage)dynElement;
		
		View view;
		
		// For zooming the element can only be image
		if (page.getPageLayout().compareToIgnoreCase("ImageWithZoom") == 0 && 1 == page.getElements().size()
				&& dynElement instanceof DynamicImage)
		{
			MyImageView imageView = new MyImageWithZoomView(mContext);
			imageView.setDataModel(imageModel);	
			view = imageView;
		}
		else
		{
			MyImageView imageView = new MyImageView(mContext);
			imageView.setDataModel(imageModel);	
			
			Display display = ((WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			
			double scale = imageModel.getImageScale(mContext);
			
			Log.d(getClass().getSimpleName(), "Image scale: " + scale);
			
			if (imageModel.getWidth() / scale > display.getWidth()) {
				Log.d(getClass().getSimpleName(), "Add horizontal scroll");
				HorizontalScrollView scrollView = new HorizontalScrollView(mContext);
				view = scrollView;
				scrollView.addView(imageView);
			} else {			
				view = imageView;
			}
		}
		
		return view;
	}

	/**
	 * Creates a MyParagraphView aligned by the model's text alignment, with every occurrence of
	 * the word spacer turned into a space. Font and colour are applied only when the activity has
	 * no frameset and the text contains neither Welcome nor spacer; with a frameset, only pages
	 * whose first frame name contains Mall Info get grey text and 5-pixel padding.
	 */
	public View getParagraphView(int position, View convertView, DynamicElement dynElement) {
		
		DynamicParagraph paragraphModel = (DynamicParagraph)dynElement;
		MyParagraphView textView = new MyParagraphView(mContext);
		textView.setGravity(CustomViewStyle.getGravity(paragraphModel.getTextAlignment()));
		textView.setDataModel(paragraphModel);
		
		String spacerStr;
		
		if(paragraphModel.getText().contains("spacer"))
		{
			spacerStr = paragraphModel.getText().replaceAll("spacer", " ");
			
			textView.setText(spacerStr);
		}else{
			textView.setText(paragraphModel.getText());
		}
		
		DynamicFrameset frameset = mContext.getFrameset();
		
		if ( frameset != null ) {
			List<DynamicFrame> frames = frameset.getFrames();
			int totalFrames = frames.size();
			
			if ( totalFrames > 0 ) {
				if (frames.get(0).getFrameName().contains("Mall Info")) {
					textView.setTextColor(mContext.getResources().getColor(R.color.gray));
					textView.setPadding(5, 5, 5, 5);
				}
			}
		} else if(!paragraphModel.getText().contains("Welcome") && !paragraphModel.getText().contains("spacer")) {
			applyFont(paragraphModel.getFont(), textView);
			
			// A zero colour falls back to the dark_purple resource; other values go through
			// FontStock.decToHex and get a leading #, so the result must be six or eight hex
			// digits for Color.parseColor to accept it.
			if ( paragraphModel.getTextColor() != 0 ) {
				textView.setTextColor(Color.parseColor("#" + FontStock.decToHex(paragraphModel.getTextColor())));
			} else {
				textView.setTextColor(mContext.getResources().getColor(R.color.dark_purple));
			}
			
		}	
		return textView;
	}

	/**
	 * Reuses convertView only when it is a TextView. The label and number are joined with a space,
	 * and Linkify turns the number part into a tappable phone link.
	 */
	public View getPhoneNumberView(int position, View convertView, DynamicElement dynElement) {
		
		DynamicPhoneNumber phoneNumberModel = (DynamicPhoneNumber)dynElement;
		TextView textView;
		
		if ( (convertView != null) && (convertView instanceof TextView) ) {
			textView = (TextView)convertView;
		} else {
			textView = (TextView)View.inflate(mContext, R.layout.dynamic_phone_number, null);
		}
		
		textView.setText(phoneNumberModel.getText() + " " + phoneNumberModel.getPhoneNumber());
		textView.setVisibility(View.VISIBLE);
		Linkify.addLinks(textView, Linkify.PHONE_NUMBERS);
				
		return textView;
	}

	public View getWebLinkView(int position, View convertView, DynamicElement dynElement) {
		
		DynamicWebLink webLinkModel = (DynamicWebLink)dynElement;
		MyWebLink textView = new MyWebLink(mContext);
		textView.setDataModel(webLinkModel);
		return textView;
	}

	/**
	 * Builds a single-line field and, when the model asks for prefill, fills it from the matching
	 * field of the user captured in the constructor; unknown tags and fields without prefill start
	 * empty. The view is registered with the activity as the model's delegate.
	 */
	public View getTextFieldView(int position, View convertView, DynamicElement dynElement) {
		
		DynamicTextField textFieldModel = (DynamicTextField)dynElement;
		MyEditText editView = new MyEditText(mContext);
		editView.setDataModel(textFieldModel);
		
		String text = "";
		
		DynamicTextArea.PrefillTag prefillTag = textFieldModel.getPrefillTag();
		
		if ( textFieldModel.isPrefill() &&  prefillTag != null ) {
			switch (prefillTag) {
				case USER_FIRST_NAME:	
					text = user.getFirstname();
					break;
				case USER_LAST_NAME:
					text = user.getLastname();
					break;
				case USER_ADDRESS:
					text = user.getAddress1();
					break;
				case USER_CITY:
					text = user.getCity();
					break;
				case USER_STATE:
					text = user.getState();
					break;
				case USER_EMAIL:
					text = user.getEmail();
					break;
				case USER_PHONE_HOME:
					text = user.getPhoneNumber();
					break;
				case USER_ZIPCODE:
					text = user.getZipcode();
					break;
				default:
					break;
			}
		}
		editView.setText(text);
		
		mContext.putElementDelegate(textFieldModel, editView);
		
		return editView;
	}

	/**
	 * Multi-line, top-aligned, black-text version of the text field; only first and last name
	 * prefill are handled here, and only when a user is present.
	 */
	public View getTextAreaView(int position, View convertView, DynamicElement dynElement) {
		
		DynamicTextArea textAreaModel = (DynamicTextArea)dynElement;
		MyEditText editView = new MyEditText(mContext);
		editView.setSingleLine(false);
		editView.setDataModel(textAreaModel);
		editView.setGravity(Gravity.TOP);
		editView.setTextColor(Color.parseColor("#000000"));
		
		DynamicTextArea.PrefillTag prefillTag = textAreaModel.getPrefillTag();
		
		if ( textAreaModel.isPrefill() && prefillTag != null ) {
			if(prefillTag.equals(DynamicTextArea.PrefillTag.USER_FIRST_NAME))  {
				if(user != null) {
					editView.setText(user.getFirstname());
				}
			} else if(prefillTag.equals(DynamicTextArea.PrefillTag.USER_LAST_NAME)) {
				if(user != null) {
					editView.setText(user.getLastname());
				}
			}		
		}
		mContext.putElementDelegate(textAreaModel, editView);
		editView.setVisibility(View.VISIBLE);

		return editView;
	}

	/**
	 * Shows a button hinting the model's display text, aligned by the model's alignment. A tap
	 * opens DatetimePickerActivity for result code 100 with the title, picker type, minute
	 * interval, default, minimum and maximum dates and the model's uuid; the button itself is
	 * registered as the model's delegate.
	 */
	public View getDateTimeView(int position, View convertView, DynamicElement dynElement) {
		
		final DynamicDateTime datetimeModel = (DynamicDateTime)dynElement;
		LinearLayout view = new LinearLayout(mContext);
		
		final Button button = new MyButton(mContext);
		view.addView(button);
		button.setHint(datetimeModel.getDisplayText());
		
		int alignment = datetimeModel.getAlignment();
		view.setGravity(CustomViewStyle.getGravity(alignment));
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DatetimePickerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				intent.putExtra("title", datetimeModel.getDisplayText());
				
				DynamicDateTime.Type type = datetimeModel.getType();
				
				// A type other than DATE, TIME or DATE_TIME sends no type extra to the picker.
				if ( type.equals(DynamicDateTime.Type.DATE) ) {
					intent.putExtra("type", DatetimePickerActivity.Type.DATE);
				} else if ( type.equals(DynamicDateTime.Type.TIME) ) {
					intent.putExtra("type", DatetimePickerActivity.Type.TIME);
				} else if ( type.equals(DynamicDateTime.Type.DATE_TIME) ) {
					intent.putExtra("type", DatetimePickerActivity.Type.DATE_TIME);
				}
				
				intent.putExtra("intervalMins", datetimeModel.getMinuteInterval());
				intent.putExtra("datetime", datetimeModel.getDefaultDate());
				intent.putExtra("minDatetime", datetimeModel.getMinimumDate());
				intent.putExtra("maxDatetime", datetimeModel.getMaximumDate());
				intent.putExtra("uuid", datetimeModel.getUuid());
				
				mContext.startActivityForResult(intent, 100);
			}
		});
		
		mContext.putElementDelegate(datetimeModel, button);
		
		return view;
	}

	/**
	 * The checkbox starts in the model's default state and is registered as the model's delegate.
	 */
	public View getCheckboxView(int position, View convertView, DynamicElement dynElement) {
		
		DynamicCheckbox checkboxModel = (DynamicCheckbox)dynElement;
		MyCheckBox checkBox = new MyCheckBox(mContext);
		checkBox.setDataModel(checkboxModel);

		checkBox.setChecked(checkboxModel.getDefaultState());
		checkBox.setText(checkboxModel.getDisplayText());
		checkBox.setTextColor(checkboxModel.getTextColor());
	
		mContext.putElementDelegate(checkboxModel, checkBox);
		
		return checkBox;
	}

	/**
	 * The spinner is bound to the choice model and registered as its delegate.
	 */
	public View getChoiceView(int position, View convertView, DynamicElement dynElement) {
		
		DynamicChoice choiceModel = (DynamicChoice)dynElement;
		MySpinner spinner = new MySpinner(mContext);		
		spinner.setDataModel(choiceModel);
		
		mContext.putElementDelegate(choiceModel, spinner);
		
		return spinner;
	}

	/**
	 * Builds the property list with All and Recents tabs inside a ViewSwitcher, a text search and
	 * a nearest-location search. The All tab's rows come from a list with properties that have
	 * details first, and row i in allView belongs to entry i of that list; both updatePropertyList
	 * methods rely on that pairing to hide, show and reorder rows.
	 */
	public View getPropertyListView(int position, View convertView, DynamicElement dynElement, ViewGroup parent) {

		final PropertyList propertyList = (PropertyList)dynElement;
		// The All rows' properties in row order, filled below
		final ArrayList<Property> sortedPropertiesByHasDetails = new ArrayList<Property>();
		
		// Backgrounds are created once per converter and reused by later searches.
		if (evenCellBackground == null)
		{
			evenCellBackground = DrawableSelector.getTableCellBackgroundEven(mContext);
		}

		if (oddCellBackground == null)
		{
			oddCellBackground = DrawableSelector.getTableCellBackgroundOdd(mContext);
		}

		// With a non-null parent, View.inflate attaches the layout to parent and returns parent,
		// so the lookups below search the parent.
		View view = View.inflate(mContext, R.layout.property_list, parent);
		
		final ViewSwitcher switcher = (ViewSwitcher)view.findViewById(R.id.property_list_switcher);
		final View searchNearestView = view.findViewById(R.id.property_list_search_nearest);		
		final TextView searchTextView =	(TextView)view.findViewById(R.id.property_list_search_text);
		final ViewGroup allView = (ViewGroup)view.findViewById(R.id.property_list_all);
		final ViewGroup recentsView = (ViewGroup)view.findViewById(R.id.property_list_recents);
		final RadioGroup radioGroup= (RadioGroup)view.findViewById(R.id.property_list_radio_group);
		
		// showNext flips only when the next view is the requested tab, so checking the tab that is
		// already shown leaves the switcher alone.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.property_list_button_all) {
					if (switcher.getNextView().getId() == R.id.property_list_tab_all) {
						switcher.showNext();
					}
				} else if (checkedId == R.id.property_list_button_recents) {
					if (switcher.getNextView().getId() == R.id.property_list_tab_recents) {
						switcher.showNext();
					}
				}
			}
		});

		// Hide keyboard by default
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);	
		imm.hideSoftInputFromWindow(searchTextView.getWindowToken(), 0);
		
		// Search-button swapping is set up only when both right footer buttons exist.
		View frb = mContext.findViewById(DynamicPageActivity.FOOTER_RIGHT_BUTTON);
		View frb2 = mContext.findViewById(DynamicPageActivity.FOOTER_RIGHT_BUTTON_2);

		if (frb != null && frb2 != null) {
			final View footerRightButton = frb;
			final View footerRightButton2 = frb2;
			// The Search button takes the right footer button's id so it can stand in that slot
			// while the search field has focus.
			final Button searchButton = new MyButton(mContext);
			searchButton.setId(footerRightButton.getId());
			searchButton.setText("Search");
			searchButton.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					String searchString = searchTextView.getText().toString();

					// Searches need at least three characters; for example ab does nothing while
					// abc filters the All tab.
					if (searchString.length() >= 3) {
						InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

						updatePropertyList(allView, sortedPropertiesByHasDetails, searchString);
					
						imm.hideSoftInputFromWindow(searchTextView.getWindowToken(), 0);						
					}
				}
			});

			// While the field has focus the right footer button is replaced by Search and the
			// second one is hidden; losing focus restores both and hides the keyboard.
			searchTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
				public void onFocusChange(View view, boolean hasFocus) {
					InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

					if (!hasFocus) {
						imm.hideSoftInputFromWindow(searchTextView.getWindowToken(), 0);
						mContext.replace(DynamicPageActivity.FOOTER_RIGHT_BUTTON, footerRightButton);
						footerRightButton2.setVisibility(View.VISIBLE);
					} else {
						mContext.replace(DynamicPageActivity.FOOTER_RIGHT_BUTTON, searchButton);
						footerRightButton2.setVisibility(View.GONE);
					}
				}
			});
		}

		searchTextView.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				boolean handled = false;

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String searchString = searchTextView.getText().toString();

					if (searchString.length() >= 3) {
						InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

						updatePropertyList(allView, sortedPropertiesByHasDetails, searchString);
					
						imm.hideSoftInputFromWindow(searchTextView.getWindowToken(), 0);						
					}

					// Returning true consumes the search action even when the text is too short to
					// search.
					handled = true;
				}

				return handled;
			}
		});
		
		// Show recently visited properties
		List<Property> recentProperties = new ArrayList<Property>();
		List<Property> mRecentProperties = new ArrayList<Property>();

		// Recent uuids come from storage in their stored order; those not found in this property
		// list are skipped.
		for (String recentUuid : TC2Application.getStorage().getRecentPropertyUuids()) {
			Property recentProperty = propertyList.get(recentUuid);
			if (recentProperty != null) {
				recentProperties.add(recentProperty);
				mRecentProperties.add(recentProperty);
			}
		}
		
		PropertyListAdapter recentPropertyListAdapter = new PropertyListAdapter(mContext, recentProperties);
		
		// Recent rows are built by their own adapter in the same order as recentProperties.
		for (int i = 0; i < recentProperties.size(); i++) {
			Property property = recentProperties.get(i);
			Drawable background = mContext.getResources().getDrawable(R.drawable.directory_item_background);
			
			View childView= recentPropertyListAdapter.getView(i, null, recentsView);
			recentsView.addView(childView);
		}
		
		
		// Show all properties, sorted by "hasDetails" flag
		List<Property> allProperties = propertyList.getAll();
		
		// Two passes give a stable order with properties that have details first: [A no, B yes, C
		// no] becomes [B, A, C].
		for (Property property: allProperties) {
			if (property.hasDetails()) {
				sortedPropertiesByHasDetails.add(property);
			}
		}
		
		for (Property property: allProperties) {
			if (!property.hasDetails()) {
				sortedPropertiesByHasDetails.add(property);
			}
		}
		
	
		
		PropertyListAdapter allPropertyListAdapter = new PropertyListAdapter(mContext, sortedPropertiesByHasDetails);
		
		
		// Rows come from the sorted adapter, so child i of allView shows entry i of
		// sortedPropertiesByHasDetails.
		for (int i = 0; i < propertyList.size(); i++) {
			
			Property property = propertyList.get(i);
			Drawable background = mContext.getResources().getDrawable(R.drawable.directory_item_background);
			
			View childView = allPropertyListAdapter.getView(i, null, allView);
			allView.addView(childView);
		}
		
		// Maximum distance for location search, read once when the view is built.
		final double distInMeters = TC2Application.getStorage().getApplicationDetails().getLocationDistanceInMeters();
		Log.d(getClass().getSimpleName(), "Maximum property distance (meters): " + distInMeters);

		// Checking All here also fires the change listener, so the switcher starts on the All tab.
		radioGroup.check(R.id.property_list_button_all);

		// Nearest search first looks up the current location; the callback below runs only when a
		// location is found.
		searchNearestView.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				TaskListener<Location> taskSuccessLocation = new TaskListener<Location>() {
					public void onComplete(Location location) {
					
						mContext.dismissProgressDialog();
						
						// Properties at latitude and longitude both 0.0 are hidden; the rest are
						// shown again before distance filtering.
						for(int i =0; i < allView.getChildCount(); i++){
							
							if((sortedPropertiesByHasDetails.get(i).getLatitude() == 0.0 && sortedPropertiesByHasDetails.get(i).getLongitude() == 0.0)){
								allView.getChildAt(i).setVisibility(View.GONE);
							}else{
								allView.getChildAt(i).setVisibility(View.VISIBLE);
							}
						}
						
						double latitude = location.getLatitude();
						double longitude = location.getLongitude();
						
						// Only the tab that is checked when the location arrives is sorted and
						// filtered.
						int checkId = radioGroup.getCheckedRadioButtonId();
						
						if (checkId == R.id.property_list_button_all) {
							updatePropertyList(allView, sortedPropertiesByHasDetails, latitude, longitude, distInMeters);
						} else if (checkId == R.id.property_list_button_recents) {
							updatePropertyList(recentsView, recentProperties, latitude, longitude, distInMeters);
						}
					}
				};
				
				searchLocation(taskSuccessLocation);
			}
		});
		return view;
	}

	/**
	 * Asks LocationUtils for a fix and hands it to the listener. If no provider can be used, a
	 * dialog explains this, with the settings label filled into the message, and offers to open
	 * the system location settings.
	 */
	private void searchLocation(TaskListener<Location> successListener) {

		LocationUtils locationUtils = new LocationUtils(mContext);

		boolean isOk = locationUtils.determineCurrentLocation(successListener, new long[] { 30000L, 60000L });

		if (!isOk) {
			String settingsString = mContext.getString(R.string.location_settings);

			String noProvidersString = mContext.getString(R.string.no_location_providers);
			noProvidersString = String.format(noProvidersString, settingsString);

			CustomDialog dialogNotice = new CustomDialog(mContext);

			dialogNotice.setTitle("No Providers");
			dialogNotice.setMessage(noProvidersString);
			dialogNotice.setButton1(mContext.getResources().getString(R.string.close), null);
			dialogNotice.setButton2(settingsString, new OnClickListener() {
				public void onClick(View view) {
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					mContext.startActivity(intent);
				}
			});

			dialogNotice.show();

		}
	}
	
	/**
	 * Shows row i when its property's name, city or address contains the search text, ignoring
	 * case, and hides it otherwise; null fields never match. Visible rows are then re-striped from
	 * the top, and a toast with the search text appears when nothing matched. Rows must line up
	 * index for index with propertyList.
	 */
	private void updatePropertyList(ViewGroup parent,
			List<Property> propertyList, String searchString) {
		
		String searchStringLowerCase = searchString.toLowerCase();
		boolean noResults = true;

		for (int i = 0; i < propertyList.size(); i++) {
			Property property = propertyList.get(i);
			View childView = parent.getChildAt(i);

			if ((property.getName() != null && property.getName().toLowerCase().contains(searchStringLowerCase))
					|| (property.getCity() != null && property.getCity().toLowerCase().contains(searchStringLowerCase))
					|| (property.getAddress() != null && property.getAddress().toLowerCase().contains(searchStringLowerCase))) {
				childView.setVisibility(View.VISIBLE);
				noResults = false;
			} else {
				childView.setVisibility(View.GONE);
			}
		}

		// Update the cell backgrounds		
		int visibleIndex = 0;
		// Striping counts only visible rows, so the first visible row always gets the odd
		// background even if earlier rows are hidden.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View childView = parent.getChildAt(i);
			if (childView.getVisibility() == View.VISIBLE) {
				if ((visibleIndex % 2) == 0) {
					childView.setBackgroundDrawable(oddCellBackground);
				} else {
					childView.setBackgroundDrawable(evenCellBackground);
				}
				
				visibleIndex++;
			}
		}

		if (noResults) {
			String noResultsString = mContext.getString(R.string.search_by_string_empty);
			noResultsString = String.format(noResultsString, searchString);
			Toast.makeText(mContext, noResultsString, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sorts rows and their properties nearest first, hides rows farther than maxDistInMeters,
	 * re-stripes the visible ones and shows a toast with the distance when none remain. The passed
	 * list is reordered in place along with the views, so later text searches stay aligned with
	 * the rows.
	 */
	private void updatePropertyList(ViewGroup parent, List<Property> propertyList, double latitude, double longitude, double maxDistInMeters) {
		
		double[] distances = new double[propertyList.size()];
		for (int i = 0; i < propertyList.size(); i++) {
			Property property = propertyList.get(i);
			double distance = distance(latitude, longitude, property.getLatitude(), property.getLongitude());

			distances[i] = distance;
		}

		// Sort properties from the nearest to the farthest
		boolean swapped = true;
		
		// Bubble sort that swaps distances, list entries and child views together, so row i keeps
		// matching entry i. Example: [500, 200, 900] swaps the first two into [200, 500, 900]; the
		// next pass makes no swap and the loop ends.
		while (swapped) {
			swapped = false;
			
			for (int i = 0; i < distances.length - 1; i++) {
				if (distances[i] > distances[i + 1]) {
					double d = distances[i];
					distances[i] = distances[i + 1];
					distances[i + 1] = d;

					Property property = propertyList.remove(i);
					propertyList.add(i + 1, property);
					View childView = parent.getChildAt(i);
					parent.removeViewAt(i);
					parent.addView(childView, i + 1);

					swapped = true;
				}
			}
		}

		boolean noResults = true;

		// Hide properties farther than the maximum distance
		int visibleIndex = 0;
		
		// Rows that are already hidden stay hidden; this pass only hides more. With a limit of 400
		// and distances [200, 500, 900], only the first row stays visible.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View childView = parent.getChildAt(i);
			if (distances[i] > maxDistInMeters) {
				childView.setVisibility(View.GONE);
			}

			if (childView.getVisibility() == View.VISIBLE) {
				noResults = false;

				// Reassign property backgrounds after sorting
				if ((visibleIndex % 2) == 0) {
					childView.setBackgroundDrawable(oddCellBackground);
				} else {
					childView.setBackgroundDrawable(evenCellBackground);
				}
				
				visibleIndex++;
			}
		}

		if (noResults) {
			String noResultsString = mContext.getString(R.string.search_by_location_empty);
			noResultsString = String.format(noResultsString, maxDistInMeters);
			Toast.makeText(mContext, noResultsString, Toast.LENGTH_LONG).show();
		}

		Log.i(getClass().getSimpleName(), "Current location: latitude=" + latitude + ", longitude=" + longitude);
		
		for (int i = 0; i < propertyList.size(); i++) {
			Property property = propertyList.get(i);
			Log.i(getClass().getSimpleName(), "Property \"" + property.getName() + "\" location: latitude=" + property.getLatitude() + ", longitude=" + property.getLongitude());
			Log.i(getClass().getSimpleName(), "Distance to \"" + property.getName() + "\": " + distances[i]);
		}
	}
		
	/**
	 * Haversine great-circle distance in meters between two points given in degrees, on a sphere
	 * of radius 6371000 m. Example: one degree of latitude at the same longitude gives about
	 * 111195 m.
	 */
	private double distance(double latitude1, double longitude1, double latitude2, double longitude2) {
		final int R = 6371000; // Radius of the earth in meters
		
		double dLat = Math.toRadians(latitude2 - latitude1);
		double dLon = Math.toRadians(longitude2 - longitude1);
		
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
			Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2)) * 
			Math.sin(dLon / 2) * Math.sin(dLon / 2);
		
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double d = R * c;
		
		return d;
	}
	
	/**
	 * Marks the app as inside a property, opens the lobby with a new list of the property's pages,
	 * also stored on the application, then records the property as the last and a recent one in
	 * storage.
	 */
	public void showHomepage(PropertyDetails propertyDetails) {
		app.setInProperty(true);
		
		String uuid = propertyDetails.getPropertyUuid();

		ArrayList<DynamicPage> pages = new ArrayList<DynamicPage>(propertyDetails.getPages());		
		Intent intent = new Intent(mContext, LobbyPageActivity.class);
		intent.putExtra("pages", pages);
		mContext.getTC2Application().setAllPropertyPages(pages);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		mContext.startActivity(intent);

		TC2Application.getStorage().setLastPropertyUuid(uuid);
		TC2Application.getStorage().addRecentPropertyUuid(uuid);
	}
	
	/**
	 * Inflates the login layout into parent and works on parent's child at index position, which
	 * holds the username, password, remember checkbox and sign-in button. The fields start from
	 * stored credentials, the password only when saving was enabled. Sign-in runs on a new thread
	 * and ends either in the lobby or in an error dialog.
	 */
	public View getUserLoginView(int position, View convertView, DynamicElement dynElement, ViewGroup parent) {
		
		
		final DynamicUserLogin login = (DynamicUserLogin)dynElement;
		
		ViewGroup root = (ViewGroup)View.inflate(mContext, R.layout.login, parent);
		root.setBackgroundColor(Color.TRANSPARENT);
		
		View childView = root.getChildAt(position);

		Button loginButton = (Button)childView.findViewById(R.id.login_content_commit);
		// force change the text on this button:
		loginButton.setText(mContext.getResources().getString(R.string.sign_in_button));
		
		final TextView usernameView = (TextView)childView.findViewById(R.id.login_content_user_edit); 
		// force change the hint on this field
		usernameView.setHint(mContext.getResources().getString(R.string.signin_username));
		
		final TextView passwordView = (TextView)childView.findViewById(R.id.login_content_password_edit);
		// force change the hint on this field
		passwordView.setHint(mContext.getResources().getString(R.string.signin_password));
		
		final MyCheckBox autoCheck = (MyCheckBox)childView.findViewById(R.id.login_content_remember_checkbox);
		
		// The checkbox is sized to 35 times the global image scale in each direction, e.g. 70 at
		// scale 2.
		autoCheck.resize((int)(35* ScalingUtils.getImageScale()), (int)(35 * ScalingUtils.getImageScale()));
		
		usernameView.setText(TC2Application.getStorage().getUsername());
		
		Log.d("setLoginInfo", "Username : " + TC2Application.getStorage().getUsername());
		
		
		if (TC2Application.getStorage().isPasswordSaved()) {
			autoCheck.setChecked(true);
			passwordView.setText(TC2Application.getStorage().getPassword());
		}
		
		loginButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				mContext.showProgressDialog(mContext.getString(R.string.signin_in), mContext.getString(R.string.please_wait));
				// authentication runs off the UI thread
				new Thread() {
					
					@Override
					public void run() {
						try {
							String username = usernameView.getText().toString();
							String password = passwordView.getText().toString();
							// An empty username or password never reaches the server; an alert is
							// shown instead.
							if (username.equalsIgnoreCase("") || password.equalsIgnoreCase("")){
								mContext.dismissProgressDialog();
								mContext.runOnUiThread(new Runnable() {
									public void run() {
										mContext.showMessageDialog(mContext.getResources().getString(R.string.alert), mContext.getResources().getString(R.string.invalid_credentials_message));	
									}
								});
							}
							else {
								
								Log.d("Dynamic:start", (Calendar.getInstance().getTimeInMillis())+"");
								
								// The remember choice is stored before the request, while the
								// credentials themselves are stored only after
								// loadAuthenticationDetails succeeds; a ResponseException skips
								// that and the lobby launch.
								boolean autoLogin = autoCheck.isChecked();
								TC2Application.getStorage().setPasswordSaved(autoLogin);
								
								TC2Application.getStorage().getAuthenticationDetails();
								// The request sends the user's hash from the constructor along
								// with the typed credentials and an empty third argument.
								String hash = user.getHash();
								AuthenticationDetails authDetails = app.getClient().loadAuthenticationDetails(username, password, "", hash);
								
								// mark the first "new" alert message as read
								try{
									List<MessageBox> messages = WebServiceStub.getInstance(mContext).getMessages();
									CheckForReadMessages(messages);
								}catch(ResponseException rex){
									
								}
								TC2Application.getStorage().setLoginInfo(autoLogin, username, password);
										
									
								app.setAllPropertyPages(authDetails.getPages());
								
								HistoryFramePage.getInstance().clear();
								
								Intent intent = new Intent(mContext, LobbyPageActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);			

								mContext.dismissProgressDialog();
								app.setAuthenticated(true);
							
								mContext.startActivity(intent);
									
								Log.d("Dynamic:end", (Calendar.getInstance().getTimeInMillis())+"");
							}		
						}
						catch (final ResponseException exc) {
							mContext.dismissProgressDialog();
							mContext.runOnUiThread(new Runnable() {
								public void run() {
									// This one server message maps to the localized
									// invalid-credentials text; any other message is shown as the
									// server sent it.
									if ( "Invalid Username or Password".equalsIgnoreCase(exc.getSmpkStatusMessage())) {
										mContext.showMessageDialog(mContext.getResources().getString(R.string.error), mContext.getResources().getString(R.string.invalid_credentials_message));
									} else {
										mContext.showMessageDialog(mContext.getResources().getString(R.string.error), exc.getSmpkStatusMessage());
									}
								}
							});
						}						
					}
					
					// marks the first "new" message in the "Alerts" box as read
					private void CheckForReadMessages(List<MessageBox> messages) throws ResponseException {
						String msbid=null, mid=null;
						boolean breakouterloop=false;
						// Finds the first message box named Alerts, ignoring case, and within it
						// the first message with status new; the labelled break leaves both loops
						// there. Only when both ids are found is that message marked read.
						if(messages != null && messages.size() >0){
							main:
							for(int i=0; i < messages.size(); i++){
								MessageBox mb = messages.get(i);
								if(mb.getName().equalsIgnoreCase("Alerts")){
									for(int j=0; j < mb.size(); j++){
										Message m = mb.get(j);
										if(m.getStatus().equalsIgnoreCase("new")){
											msbid = mb.getId();
											mid = m.getId();
											breakouterloop = true;
											break;
										}
									}
								}
								if(breakouterloop){
									break main;
								}
							}
						}
						if(msbid != null && mid != null)
							WebServiceStub.getInstance(mContext).readMessage(msbid, mid);
					}
				}.start();
			}
		});
		return childView;
	}

	/**
	 * Inflates the guest layout into parent, takes parent's child at index position and wires its
	 * continue button. The check runs on a new thread: a five-character zip code is stored on the
	 * user and opens the page named by the form's link uuid, passing the shared page list;
	 * anything else shows a toast.
	 */
	public View getZipcodeFormView(final int position, View convertView, DynamicElement dynElement, ViewGroup parent) {
		
		final DynamicZipcodeForm zipcodeForm = (DynamicZipcodeForm)dynElement;
				
		ViewGroup root = (ViewGroup)View.inflate(mContext, R.layout.guest, parent);
		
		View childView = root.getChildAt(position);

		final TextView zipView = (TextView)childView.findViewById(R.id.guest_content_zip_text);
		zipView.setBackgroundDrawable(DrawableSelector.getButton(mContext));
		Button continueButton = (Button)childView.findViewById(R.id.guest_content_commit);
		continueButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mContext.showProgressDialog(mContext.getResources().getString(R.string.signin_in), mContext.getString(R.string.please_wait));
				new Thread() {
					@Override
					public void run() {
						String zipcode = zipView.getText().toString();
						// Length is the only check, so 12345 or any other five characters pass
						// while 1234 is rejected.
						if(zipcode.length() == 5){
							app.getUser_2().setZipcode(zipcode); 
							Intent intent = new Intent(mContext, DynamicPageActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
							String linkUuid = zipcodeForm.getLinkUuid();
							intent.putExtra("puuid", linkUuid);
							intent.putExtra("pages", pages);
							mContext.dismissProgressDialog();
							
							mContext.startActivity(intent);
						}
						else{
							mContext.runOnUiThread(new Runnable() {
								public void run() {
									mContext.dismissProgressDialog();
									Toast.makeText(mContext,"Please provide a zipcode (a 5-digit number).",Toast.LENGTH_LONG).show();									
								}
							});
						}
					}
				}.start();
			}
		});
		return childView;
	}
	
	/**
	 * Runs a button's action. Types listed in the customized_buttons resource go to the listener
	 * registered in buttonActionTable; the others are handled by the switch below, mostly by
	 * starting an activity from the shared mContext. It reads the static page, pages and
	 * parentFrameUuid of the latest converter.
	 */
	public static void startButtonActivity(DynamicButton button) {
		
		int type = button.getType();
		
		Log.d(DynamicPageConverter.class.getSimpleName(), "@@@@ startButtonActivity Button uuid: " + button.getUuid());
		Log.d(DynamicPageConverter.class.getSimpleName(), "@@@@ startButtonActivity Button type: " + type + " context = " + (mContext == null));
		
		// The current page title is tracked as a screen view before any action runs.
		if ( page != null ) {
			TC2Application.trackScreen(page.getPageTitle());
		}
		
		// Check whether to use custom listener for the event
		if ( isCallForCustomListener(button.getType()) ) {
			Log.d(DynamicPageConverter.class.getSimpleName(), "@@ isCallForCustomListener button type = " + button.getType());
			
			callCustomListener(button);
		} else {
		
			switch (type)
		  	{
				case 0:
				case 1: {
				// LINK Button
					List<DynamicButtonFrameTarget> frameTargetList = TC2Application.getStorage().getButtonFrameTarget(button.getUuid());
					Log.d(DynamicPageConverter.class.getSimpleName(), "@@@@@@@ frameTargetList.size() is " + frameTargetList.size());
					// Link buttons with a stored frame target slide the first target's page into
					// that target's frame; a button in a radio group is first shown as the only
					// selected one in its group.
					if (frameTargetList.size() > 0) {
						if (button.getGroup() != null) {
							// We're dealing with an RadioGroup (at least one of buttons inside was clicked)
							// Only the clicked button is selected
							ViewGroup groupLayout = mContext.findRadioGroup(null, button.getGroup());
							Log.d(DynamicPageConverter.class.getSimpleName(), "@@@@ groupLayout.getChildCount() is " + groupLayout.getChildCount());
							for (int i = 0; i < groupLayout.getChildCount(); i++) {
								MyButton buttonView = (MyButton)groupLayout.getChildAt(i);							
								buttonView.setSelected(buttonView.getDataModel() == button);
							}
						}
											
						HistoryNode historyNode = new HistoryNode();
						DynamicButtonFrameTarget frameTarget = frameTargetList.get(0);
						SlidePage slide = new SlidePage(mContext, frameTarget.getFrameUuid(), frameTarget.getPageUuid());
			
						slide.execute(new HistoryNode[] { historyNode });
			
					} else {
						// Without a frame target the link uuid decides; a missing or empty one
						// does nothing.
						String linkUuid = button.getLinkUUID();
						if (linkUuid != null && !linkUuid.equals("")) {
							boolean nextPageIsModal = false;
							// If several pages share the uuid, the last one's modal flag counts.
							for(DynamicPage page : pages)
							{
								if(page.getPuuid().equals(linkUuid))
								{
									nextPageIsModal = page.isModal();
									Log.d(DynamicPageConverter.class.getSimpleName(), "@@@@ nextPageIsModal is " + nextPageIsModal);
								}
							}
							
							// A non-modal target slides into the parent frame; a modal target, or
							// any target when the parent frame is empty, opens as its own
							// activity.
							if(parentFrameUuid.length() > 0 && !nextPageIsModal)
							{
									SlidePage2 slide = new SlidePage2(mContext, parentFrameUuid, linkUuid, null);
									HistoryNode historyNode = new HistoryNode();			
									slide.execute(new HistoryNode[] { historyNode });
									Log.d(DynamicPageConverter.class.getSimpleName(), "nextPageIsModal is falseHistoryFramePage");
							} else {
								
								DynamicPage dPage = mContext.findPage(linkUuid);	
								
								// A lobby target finishes this activity and brings the lobby
								// activity to the front; other pages open a new
								// DynamicPageActivity for the uuid without animation.
								if(dPage != null && dPage.isLobby()) {
									
									mContext.finish();
									
									Intent intent2 = new Intent(mContext, LobbyPageActivity.class);
									intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									mContext.startActivity(intent2);
								} else {
									Log.d(DynamicPageConverter.class.getSimpleName(), "calling  is DynamicPageActivity");
									Intent intent = new Intent(mContext, DynamicPageActivity.class);
									
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NO_ANIMATION);
									intent.putExtra("puuid", linkUuid);
									mContext.startActivity(intent);
								}
							}
						}
					}
		  		} break;

				case 3: { // AMENITY Button
					String arg1 = button.getArg1();
	
					Intent intent = new Intent(mContext, AmenityServicesActivity.class);
					intent.putExtra("amenityId", arg1);
					mContext.startActivity(intent);
				} break;
					
				case 4: { // SERVICE Button
					String arg1 = button.getArg1();
					String arg2 = button.getArg2();
					
					Intent intent = new Intent(mContext, AmenityServiceDetailsActivity.class);
					
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("amenityId", arg1);
					intent.putExtra("serviceId", arg2);
					mContext.startActivity(intent);
				} break;
		
				case 5: { // PROPERTY SOCIAL LIFE Button
					Intent intent = new Intent(mContext, SocialGroupsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
				} break;
		
				case 6: { // PROPERTY SOCIAL LIFE HOME Button
					String arg1 = button.getArg1();
					
					Intent intent = new Intent(mContext, SocialGroupHomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("socialGroupId", arg1);
					mContext.startActivity(intent);
				} break;
		
				case 8: { // PROPERTY NEWS Button
					
					Intent intent = new Intent(mContext, NewsListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("newsType", "generalNews");
					mContext.startActivity(intent);
				} break;
			
				case 10: { // <- GENERIC CALENDARS
					
					Intent intent = new Intent(mContext, CalendarActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("calendarConfig", "FSR");
					mContext.startActivity(intent);
				} break;
				
				case 11: { // <- CAMERAS BUTTON
					
					Intent intent = new Intent(mContext, CamerasActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
				} break;
			
				case 14: { //Application PDF
					
					String url = button.getArg1();
	
					if((url != null) && ( url.length()!=0) ){
						PdfLoaderTask task = new PdfLoaderTask(mContext);
						// The PDF task gets the URL and a file name built from its hash code: a
						// hash of 12345 gives 12345.pdf, and a negative hash gives a name starting
						// with a minus sign.
						task.execute(new String[] { url, url.hashCode() + ".pdf" });
					}
				} break;
				
				// arg1 picks the handler: a URL ending in .pdf is loaded as a PDF, one starting
				// with mailto: becomes an email draft, and any other opens BrowserActivity; an
				// empty arg1 does nothing.
				case 15: { //Browser Module: Open Link in Web view, PDF or mailto
					
					String url = button.getArg1();
					if((url == null) || (url.length() == 0))
						break;
					
					if(url.endsWith(".pdf")){
						PdfLoaderTask task = new PdfLoaderTask(mContext);
						task.execute(new String[] { url, url.hashCode() + ".pdf" });
					
					}else if(url.startsWith("mailto:")){
						MailTo mt = MailTo.parse(url);
						Intent i = new Intent(android.content.Intent.ACTION_SEND);
						i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						i.setType("text/plain"); 
						// The draft's recipient, subject, cc and body are filled only when the
						// mailto parse returns a result.
						if( mt != null ){
							i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
							i.putExtra(Intent.EXTRA_SUBJECT,  mt.getSubject());
							i.putExtra(Intent.EXTRA_CC,  mt.getCc());
							i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
						}				
						mContext.startActivity(i);
					
					}else{
						Intent intent = new Intent(mContext, BrowserActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("url", url);
						mContext.startActivity(intent);
					}
				} break;
			
				case 17: { //Messages Button
					
					Intent intent =  new Intent(mContext, MessagesMainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					mContext.startActivity(intent);
				} break;
				
				case 18: { //Mail/Delivery Button
				
					Intent intent = new Intent(mContext, DeliveriesActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
				} break;
			
				case 20: { // Movies, Flowers, Dining, Food Delivery Button
				
					Intent intent = null;
					WebService service = WebServiceStub.getInstance(mContext.getApplicationContext());
					
					// arg1 is compared with the movies, flowers, dining and food delivery ids from
					// the web service; no match launches nothing.
					if (button.getArg1().equals(service.getMoviesId())) {
						intent = new Intent(mContext, MovieMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else if (button.getArg1().equals(service.getFlowersId())) {
						intent = new Intent(mContext, FlowerMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else if (button.getArg1().equals(service.getDiningId())) {
						intent = new Intent(mContext, DiningMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else if (button.getArg1().equals(service.getFoodDeliveryUuid())) {
						intent = new Intent(mContext, StartScreen.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
					if (intent != null) {
						mContext.startActivity(intent);
					}
				} break;
				
				case 22: { // Amenities Button

					Intent intent = new Intent(mContext, AmenitiesMenuActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
				} break;
				
				case 23: { // Valet Button
					
					Intent intent = new Intent(mContext, ValetServicesMainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
				} break;
				
				case 25: {
					Intent intent = new Intent(mContext, OrdersActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
				} break;
				
				case 26: {
					Intent intent = new Intent(mContext, FavoritesActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
				} break;
				
				case 28: {
					Intent intent = new Intent(mContext, VisitorsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
				} break;
				
				case 29: {
					// Map and events buttons (29 and 30) first resolve the target frame through
					// setStaticScreensContentFrameUUID, then slide the built screen into that
					// frame and add the history node to the frame history.
					setStaticScreensContentFrameUUID(button);
										
					mScreen = new MapScreen2(mContext, null);		
					HistoryNode historyNode = new HistoryNode();
					SlidePage2 slide2 = new SlidePage2(mContext, mContentFrameUUID, null, mScreen.execute(), 5);
					slide2.execute(new HistoryNode[] { historyNode });
						
					HistoryFramePage.getInstance().add(historyNode);
				}break;
				
				case 30: {
										
					setStaticScreensContentFrameUUID(button);
					
					EventsScreen screen = new EventsScreen(mContext, mContentFrameUUID);
					HistoryNode historyNode = new HistoryNode();
					
					SlidePage2 slide2 = new SlidePage2(mContext, mContentFrameUUID, null, screen.execute(), 5);
					
					slide2.execute(new HistoryNode[] { historyNode });
					HistoryFramePage.getInstance().add(historyNode);
				}break;
				
				case 31: { // Weather Button

					Intent intent = new Intent(mContext, WeatherActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
				}break;
				
				case 32: { // Parking Button
					
					Intent intent = new Intent(mContext, ParkingActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
				}break;	
				
				case 35:{ // Movie Module Button
					
					Intent intent = new Intent(mContext, MoviesPosterActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
				}break;
				
				case 36: { //Directory List Module
					Intent intent = new Intent(mContext, DirectoryListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
				} break;
				
				case 40: { //feedback button type
					Intent feedbackIntent = new Intent(TC2Application.getAppContext(), SurveyFeedbackActivity.class);
					feedbackIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(feedbackIntent);
				}break;
				
				case 42: { // Form submit button
					// arg1 names the data source; surrounding spaces and any carriage returns or
					// line feeds are removed before use.
					String dataSourceUuid = button.getArg1()
							.trim()
							.replace("\r", "")
							.replace("\n", "");
					
					// Ordinary forms submit the current page; forms flagged in getMyButtonView are
					// turned into XML and opened in DynamicListActivity, and nothing happens if
					// the XML comes back null.
					if(!button.isInThirdPartyApiForm()){
						mContext.submitPage(dataSourceUuid, page);
						
					} else{
						String formXml = mContext.prepareXmlForm(dataSourceUuid);
						if(formXml != null) {
							Intent intent = new Intent(mContext, DynamicListActivity.class);
							intent.putExtra("dataSourceUuid", dataSourceUuid);
							intent.putExtra("formXML", formXml);
							mContext.startActivity(intent);
						}
					}
				}break; 
				
				
				case 43: {
					mContext.resetPage();
				} break;
				
				case 50: { //Registration Module Button
					
					Intent intent = new Intent(mContext, RegistrationActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("title", button.getDisplayText());
					intent.putExtra("url", button.getArg1());
					mContext.startActivity(intent);
				}break;
				
				case 51: { //Module Exit Property Button
					mContext.exitProperty();
				}break;
				
				case 53: { // Video module
					if(button.getArg1() != null && !button.getArg1().equalsIgnoreCase("")){
						Intent intent = new Intent(mContext, PlayVideoActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("videoUrl",button.getArg1());
						mContext.startActivity(intent);
					}
				}break;
				 
				case 54: { //Help Module Button

					Intent intent = new Intent(mContext, HelpActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("requestHelp", true);
					mContext.startActivity(intent);
				}break;
				
				case 56: { // Call Module Button
					final String propertyUuid = TC2Application.getStorage().getLastPropertyUuid();
					// Shows a confirmation dialog with the number appended; yes records the tap
					// and starts an ACTION_CALL intent for tel: plus arg1, no records a different
					// action code and closes the dialog.
					mContext.showMessageDialog(mContext.getResources().getString(R.string.call_message_title), mContext.getResources().getString(R.string.call_message_title) + " "+button.getArg1());
					
					mContext.getMessageDialog().setButton1(mContext.getResources().getString(R.string.yes), new OnClickListener() {
						public void onClick(View v) {
							Log.d(DynamicPageConverter.class.getSimpleName(), "Phone Number: " + button.getArg1());	
						
							WebService service = WebServiceStub.getInstance(mContext.getApplicationContext());
							service.recordButtonAction(propertyUuid, "", "2", button.getArg1());
						
							mContext.dismissMessageDialog();
							Uri phoneNumber = Uri.parse("tel:" + button.getArg1());
							Log.d(DynamicPageConverter.class.getSimpleName(), "on Click call phone: " + phoneNumber.getPath());
							Intent intentCall = new Intent(Intent.ACTION_CALL, phoneNumber);
							intentCall.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
							mContext.startActivity(intentCall);
						}
					});
				
					mContext.getMessageDialog().setButton2(mContext.getResources().getString(R.string.no), new OnClickListener() {
						public void onClick(View v) {
							WebService service = WebServiceStub.getInstance(mContext.getApplicationContext());
							service.recordButtonAction(propertyUuid, "", "3", button.getArg1());
							mContext.dismissMessageDialog();
						}
					});
				} break;
				
				case 57:{ // Sales Module Button
					Intent intent = new Intent(mContext, SalesListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
				}break;
				
				// Types 59, 60 and 62 all open arg1 in ModalWebViewActivity.
				case 59: // Fall Through
				case 60: // Fall Through
				case 62: {
                	Intent intent = new Intent(mContext, ModalWebViewActivity.class);
				    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("url", button.getArg1());
					mContext.startActivity(intent);			
				} break;
				
				case 61: { //mailto Module Button
					MailTo mt = null;
					Intent i = new Intent(android.content.Intent.ACTION_SEND);
					i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					i.setType("text/plain");
					
					// MailTo.parse throws ParseException for text that is not a mailto URI; the
					// error is logged and arg1 is then used as the plain recipient address.
					try {
						mt = MailTo.parse(button.getArg1());
					} catch(ParseException ex) {
						Log.d(DynamicPageConverter.class.getSimpleName(), "Type 61 button arg1 exception: " + button.getArg1() + " " + ex.getMessage());
					}

					if( mt != null ){
						i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
						i.putExtra(Intent.EXTRA_SUBJECT,  mt.getSubject());
						i.putExtra(Intent.EXTRA_CC,  mt.getCc());
						i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
					} else {
						i.putExtra(Intent.EXTRA_EMAIL, new String[]{button.getArg1()});
					}
					mContext.startActivity(i);	
				} break; 
				
				case 63: { // Type 63 - custom list view for a third-party data source given in arg1
					Intent intent = new Intent(mContext, DynamicListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("dataSourceUuid", button.getArg1());
					mContext.startActivity(intent);
				} break; 
				
				case 67:{ // <- NON-FSR CALENDARS
					Intent intent = new Intent(mContext, CalendarActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("calendarConfig", "NON_FSR");
					mContext.startActivity(intent);
				} break;
				
				case 75:{ // Flight Tracker Button
					// arg1 is compared lowercased: 1 opens the flight tracker, 3 opens parking
					// availability, and any other value does nothing.
					String arg1 = button.getArg1().toLowerCase();
				
					if (arg1.equals("1")) {//flight tracker
						Intent trackerIntent = new Intent(TC2Application.getAppContext(), FlightTrackerActivity.class);
						trackerIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						mContext.startActivity(trackerIntent);
					} else if (arg1.equals("3")) { // Parking Availability Button
						Intent intent = new Intent(mContext, ParkingAvailabilityActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(intent);
					}
				}
			}
		}	
	}
	
	/**
	 * Helper for static activities
	 * @param activity
	 * @param button
	 */
	public static void startButtonActivityStatic(DynamicPageActivity activity, DynamicButton button) {
		
		Log.d(DynamicPageConverter.class.getSimpleName(), "startButtonActivityStatic: activity = " + (activity == null));
		
		// Adopts the given activity only when no converter has set mContext yet; an existing one
		// is kept and used for several launches below.
		if ( mContext == null ) {
			mContext = activity;
		}		
				
		// Custom handling here is decided by isCallForMenuListener, which reads customized_buttons
		// through the application context rather than mContext.
		int type = button.getType();
		
		Log.d(DynamicPageConverter.class.getSimpleName(), "@@@@ startButtonActivityStatic Button uuid: " + button.getUuid());
		Log.d(DynamicPageConverter.class.getSimpleName(), "@@@@ startButtonActivityStatic Button type: " + type);
	
		if ( page != null ) {
			TC2Application.trackScreen(page.getPageTitle());
		}
		
		// Check whether to use custom listener for the event
		if ( isCallForMenuListener(button.getType()) ) {
			Log.d(DynamicPageConverter.class.getSimpleName(), "@@ isCallForMenuListener button type = " + button.getType());
			
			callCustomListener(button);
		} else {
	
			switch (type)
		  	{
				case 0:
				case 1: {
				// LINK Button
					GalbenixStorage storage = new GalbenixStorageImpl(TC2Application.getAppContext());
      
					// This path uses its own storage instance and, for a button without a uuid,
					// goes straight to the link uuid.
					boolean hasUuid = false;
					List<DynamicButtonFrameTarget> frameTargetList = null;
					
					if (button.getUuid() != null) {
						hasUuid = true;
						frameTargetList = storage.getButtonFrameTarget(button.getUuid());
						Log.d("xxx", "frameTargetList.size() is " + frameTargetList.size());
					}
					
					if (hasUuid && frameTargetList.size() > 0) {
						if (button.getGroup() != null) {
							// We're dealing with an RadioGroup (at least one of buttons inside was clicked)
							// Only the clicked button is selected
							ViewGroup groupLayout = mContext.findRadioGroup(null, button.getGroup());
							Log.d(activity.getClass().getSimpleName(), "@@@@@@ groupLayout.getChildCount() is " + groupLayout.getChildCount());
							for (int i = 0; i < groupLayout.getChildCount(); i++) {
								MyButton buttonView = (MyButton)groupLayout.getChildAt(i);							
								buttonView.setSelected(buttonView.getDataModel() == button);
							}
						}
											
						HistoryNode historyNode = new HistoryNode();
						DynamicButtonFrameTarget frameTarget = frameTargetList.get(0);
						Log.d("xxx", "frame uuid="+frameTarget.getFrameUuid()+", fram pageUUId="+frameTarget.getPageUuid());
						SlidePage slide = new SlidePage(mContext, frameTarget.getFrameUuid(), frameTarget.getPageUuid());
			
						slide.execute(new HistoryNode[] { historyNode });
			
					} else {
						String linkUuid = button.getLinkUUID();
						if (linkUuid != null && !linkUuid.equals("")) {
							
							// When no converter has supplied pages, the last property's pages are
							// loaded from storage.
							if(pages == null){
								pages = storage.getPropertyDetails(storage.getLastPropertyUuid()).getPages();							
							}
							
							boolean nextPageIsModal = false;
							for(DynamicPage page : pages)
							{
								if(page.getPuuid().equals(linkUuid))
								{
									nextPageIsModal = page.isModal();
								}
							}
							DynamicPage dPage = mContext.findPage(linkUuid);
							// Slides into the parent frame only when a parent frame is set, the
							// target is not modal and mContext.findPage does not know the uuid;
							// otherwise an activity is opened.
							if(parentFrameUuid != null && parentFrameUuid.length() > 0 && !nextPageIsModal && dPage == null)
							{
									SlidePage2 slide = new SlidePage2(mContext, parentFrameUuid, linkUuid, null);
									HistoryNode historyNode = new HistoryNode();			
									slide.execute(new HistoryNode[] { historyNode });
							} 
							else {
			  			
								// A lobby target opens a DynamicPageActivity for the uuid with
								// CLEAR_TOP and no animation, rather than the lobby activity used
								// by startButtonActivity.
								if ( dPage != null && dPage.isLobby()) {
				  				Intent intent = new Intent(mContext, DynamicPageActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NO_ANIMATION);
								intent.putExtra("puuid", linkUuid);
								mContext.startActivity(intent);
				
						} else {
								// From a page titled Welcome, the one-time profile sign-up flag
								// sends the user to the initial profile settings screen instead of
								// the linked page.
								if(page != null && "Welcome".equalsIgnoreCase(page.getPageTitle())  && TC2Application.getStorage().getProfileSignUpOneTime()){
									Log.d(DynamicPageConverter.class.getSimpleName(), "@@@@@@@@@ startbuttonactivity static");
									app.startInitialProfileSettingsActivity();
								}else{
									Log.d(DynamicPageConverter.class.getSimpleName(), "@@@@@@@@@ calling  is DynamicPageStaticActivity with linkuuid="+linkUuid);
									Intent intent = new Intent(mContext, DynamicPageActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
									intent.putExtra("puuid", linkUuid);
									
									// CLEAR_TOP is added only when leaving the Welcome page.
									if(page != null && "Welcome".equalsIgnoreCase(page.getPageTitle())){
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									}
									
									mContext.startActivity(intent);
								}
							}
							}
						}
					}
				} break;

				case 3: { // AMENITY Button
					
					String arg1 = button.getArg1();
	
					// Most launches in this method build the intent from the given activity's
					// application context and start it from that activity.
					Intent intent = new Intent(activity.getApplicationContext(), AmenityServicesActivity.class);
					intent.putExtra("amenityId", arg1);
					activity.startActivity(intent);
				} break;
					
				case 4: { // SERVICE Button
					
					String arg1 = button.getArg1();
					String arg2 = button.getArg2();
					
					Intent intent = new Intent(activity.getApplicationContext(), AmenityServiceDetailsActivity.class);
					
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("amenityId", arg1);
					intent.putExtra("serviceId", arg2);
					activity.startActivity(intent);
				} break;
		
				case 5: { // PROPERTY SOCIAL LIFE Button
					
					Intent intent = new Intent(activity.getApplicationContext(), SocialGroupsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
				} break;
		
				case 6: { // PROPERTY SOCIAL LIFE HOME Button
					
					String arg1 = button.getArg1();
					
					Intent intent = new Intent(new Intent(activity.getApplicationContext(), SocialGroupHomeActivity.class));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("socialGroupId", arg1);
					activity.startActivity(intent);
				} break;
		
				case 8: { // PROPERTY NEWS Button
					Intent intent = new Intent(activity.getApplicationContext(), NewsListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("newsType", "generalNews");
					activity.startActivity(intent);
				} break;
			
				case 10: { // FSR CALENDAR
					Intent intent = new Intent(activity.getApplicationContext(), CalendarActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("calendarConfig", "FSR");
					activity.startActivity(intent);
				} break;
				
				case 11: { // CAMERAS BUTTON
					Intent intent = new Intent(activity.getApplicationContext(), CamerasActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
				} break;
				
				case 14: { // Application PDF
					String url = button.getArg1();
					if((url != null) && ( url.length()!=0) ){
						PdfLoaderTask task = new PdfLoaderTask(mContext);
						task.execute(new String[] { url, url.hashCode() + ".pdf" });
					}
				} break;
				
				case 15: { //Browser Module: Open Link in Web view, PDF or mailto
					String url = button.getArg1();
					if((url == null) || (url.length() == 0))
						break;
					
					if(url.endsWith(".pdf")){
						PdfLoaderTask task = new PdfLoaderTask(mContext);
						task.execute(new String[] { url, url.hashCode() + ".pdf" });
									
					}else if(url.startsWith("mailto:")){
						MailTo mt = MailTo.parse(url);
						Intent i = new Intent(android.content.Intent.ACTION_SEND);
						i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						i.setType("text/plain"); 
						if( mt != null ){
							i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
							i.putExtra(Intent.EXTRA_SUBJECT,  mt.getSubject());
							i.putExtra(Intent.EXTRA_CC,  mt.getCc());
							i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
						}				
						activity.startActivity(i);	
					
					}else{
						Intent intent = new Intent(activity.getApplicationContext(), BrowserActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("url", url);
						activity.startActivity(intent);
					}
				} break;
			
				// Messages and deliveries start without CLEAR_TOP here, unlike in
				// startButtonActivity.
				case 17: { //Messages Button
					Intent intent =  new Intent(activity.getApplicationContext(), MessagesMainActivity.class);
					activity.startActivity(intent);
				} break;
				
				case 18: { //Mail/Delivery Button
					Intent intent = new Intent(activity.getApplicationContext(), DeliveriesActivity.class);
					activity.startActivity(intent);
				} break;
			
				case 20: { // Movies, Flowers, Dining, Food Delivery Button
					Intent intent = null;
					WebService service = WebServiceStub.getInstance(activity.getApplicationContext());
					if (button.getArg1().equals(service.getMoviesId())) {
						intent = new Intent(activity.getApplicationContext(), MovieMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else if (button.getArg1().equals(service.getFlowersId())) {
						intent = new Intent(activity.getApplicationContext(), FlowerMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else if (button.getArg1().equals(service.getDiningId())) {
						intent = new Intent(activity.getApplicationContext(), DiningMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else if (button.getArg1().equals(service.getFoodDeliveryUuid())) {
						intent = new Intent(activity.getApplicationContext(), StartScreen.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
				
					if (intent != null) {
						activity.startActivity(intent);
					}
				} break;
				
				case 22: { // Amenities Button
					Intent intent = new Intent(activity.getApplicationContext(), AmenitiesMenuActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
				} break;
				
				case 23: { // Valet Button
					Intent intent = new Intent(activity.getApplicationContext(), ValetServicesMainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
				} break;
				
				case 25: { // Order Module
					Intent intent = new Intent(activity.getApplicationContext(), OrdersActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
				} break;
				
				case 26: { // Favorites Module
					Intent intent = new Intent(activity.getApplicationContext(), FavoritesActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
				} break;
				
				case 28: { //Visitor Module - Type 28
					Intent intent = new Intent(activity.getApplicationContext(), VisitorsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
				} break;
				
				case 29: { // Map module
				
					setStaticScreensContentFrameUUID(button);
										
					mScreen = new MapScreen2(mContext, null);		
					HistoryNode historyNode = new HistoryNode();
					SlidePage2 slide2 = new SlidePage2(mContext, mContentFrameUUID, null, mScreen.execute(), 5);
					slide2.execute(new HistoryNode[] { historyNode });
						
					HistoryFramePage.getInstance().add(historyNode);
				}break;
				
				case 30: { //Events 
					
					setStaticScreensContentFrameUUID(button);
					
					EventsScreen screen = new EventsScreen(mContext, mContentFrameUUID);
					HistoryNode historyNode = new HistoryNode();
					
					SlidePage2 slide2 = new SlidePage2(mContext, mContentFrameUUID, null, screen.execute(), 5);
					
					slide2.execute(new HistoryNode[] { historyNode });
					HistoryFramePage.getInstance().add(historyNode);
				}break;
				
				case 31: { // Weather Button
					Intent intent = new Intent(activity.getApplicationContext(), WeatherActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
				}break;
				
				case 32: { // Parking Button
					Intent intent = new Intent(activity.getApplicationContext(), ParkingActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
				}break;
				
				case 35: { // Movie Module Button
					Intent intent = new Intent(activity.getApplicationContext(), MoviesPosterActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
				}break;
				
				case 36: { //Directory List Module - Type 36
					Intent intent = new Intent(activity.getApplicationContext(), DirectoryListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
				} break;
				
				case 40: { //feedback button type
					Intent feedbackIntent = new Intent(TC2Application.getAppContext(), SurveyFeedbackActivity.class);
					feedbackIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(feedbackIntent);
				} break;
				
				case 42: { // Form submit button
					String dataSourceUuid = button.getArg1()
							.trim()
							.replace("\r", "")
							.replace("\n", "");
					
					if(!button.isInThirdPartyApiForm()){
						mContext.submitPage(dataSourceUuid, page);
					} else { 
						String formXml = mContext.prepareXmlForm(dataSourceUuid);
						if(formXml != null) {
							Intent intent = new Intent(activity.getApplicationContext(), DynamicListActivity.class);
							intent.putExtra("dataSourceUuid", dataSourceUuid);
							intent.putExtra("formXML", formXml);
							activity.startActivity(intent);
						}
					}
				}break; 
				
				case 43: { //reset page
					mContext.resetPage();
				} break;
				
				case 50: { //Registration Module Button
					Intent intent = new Intent(activity.getApplicationContext(), RegistrationActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("title", button.getDisplayText());
					intent.putExtra("url", button.getArg1());
					activity.startActivity(intent);
				}break;
				
				case 51: { //Module Exit Property Button
					mContext.exitProperty();
				}break;
				 
				case 53: { // Video module
					if(button.getArg1() != null && !button.getArg1().equalsIgnoreCase("")){
						Intent intent = new Intent(activity.getApplicationContext(), PlayVideoActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("videoUrl",button.getArg1());
						activity.startActivity(intent);
					}
				} break;
				
				case 54: { //Help Module Button
					Intent intent = new Intent(activity.getApplicationContext(), HelpActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("requestHelp", true);
					activity.startActivity(intent);
				}break;
				
				case 56: { // Call Module Button
					final String propertyUuid = TC2Application.getStorage().getLastPropertyUuid();
					
					// The number is appended to the message with no separating space, unlike in
					// startButtonActivity.
					mContext.showMessageDialog(activity.getResources().getString(R.string.call_message_title), activity.getResources().getString(R.string.call_message_title) + button.getArg1());
					mContext.getMessageDialog().setButton1(activity.getResources().getString(R.string.yes), new OnClickListener() {
						public void onClick(View v) {
							Log.d(DynamicPageConverter.class.getSimpleName(), "Phone Number: " + button.getArg1());	
						
							WebService service = WebServiceStub.getInstance(activity);
							service.recordButtonAction(propertyUuid, "", "2", button.getArg1());
						
							mContext.dismissMessageDialog();
							Uri phoneNumber = Uri.parse("tel:" + button.getArg1());
							Log.d(DynamicPageConverter.class.getSimpleName(), "on Click call phone: " + phoneNumber.getPath());
							Intent intentCall = new Intent(Intent.ACTION_CALL, phoneNumber);
							intentCall.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
							activity.startActivity(intentCall);
						}
					});
					mContext.getMessageDialog().setButton2(activity.getResources().getString(R.string.no), new OnClickListener() {
						public void onClick(View v) {
							WebService service = WebServiceStub.getInstance(activity.getApplicationContext());
							service.recordButtonAction(propertyUuid, "", "3", button.getArg1());
							mContext.dismissMessageDialog();
						}
					});
				}break;
				
				case 57:{ // Sales Module Button
					Intent intent = new Intent(mContext, SalesListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
				}break;
				
				case 59: // Modal web view
				case 60: // Fall through
				case 62: {
					Intent intent = new Intent(activity.getApplicationContext(), ModalWebViewActivity.class);
					intent.putExtra("url", button.getArg1());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);			
				} break;
				
				case 61: { //mailto Module Button
					MailTo mt = null;
					Intent i = new Intent(android.content.Intent.ACTION_SEND);
					i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					i.setType("text/plain");
					
					try {
						mt = MailTo.parse(button.getArg1());
					} catch(ParseException ex) {
						Log.d(DynamicPageConverter.class.getSimpleName(), "Type 61 button arg1 exception: " + button.getArg1() + " " + ex.getMessage());
					}

					if( mt != null ){
						i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
						i.putExtra(Intent.EXTRA_SUBJECT,  mt.getSubject());
						i.putExtra(Intent.EXTRA_CC,  mt.getCc());
						i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
					} else {
						i.putExtra(Intent.EXTRA_EMAIL, new String[]{button.getArg1()});
					}
					activity.startActivity(i);	
				} break; 
				
				// The list screen starts without CLEAR_TOP here, unlike in startButtonActivity.
				case 63: { // Type 63 - custom list view for a third-party data source
					Intent intent = new Intent(activity.getApplicationContext(), DynamicListActivity.class);
					intent.putExtra("dataSourceUuid", button.getArg1());
					activity.startActivity(intent);
				} break; 
				
				case 67: { // <- NON-FSR CALENDARS
					Intent intent = new Intent(activity.getApplicationContext(), CalendarActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
					intent.putExtra("calendarConfig", "NON_FSR");
					activity.startActivity(intent);
				} break; 
				
				case 75: {// Flight Tracker Button
					String arg1 = button.getArg1().toLowerCase();
					
					if (arg1.equals("1")) {//flight tracker
						Intent trackerIntent = new Intent(TC2Application.getAppContext(), FlightTrackerActivity.class);
						trackerIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						mContext.startActivity(trackerIntent);
					} else if (arg1.equals("3")) { // Parking Availability Button
						Intent intent = new Intent(mContext, ParkingAvailabilityActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(intent);
					}
				}
			}
		}	
	}
	
	/**
	 * Check whether custom listener needs to be called for custom action corresponding to Event type
	 * 
	 * @param type
	 * @return true if custom event should be triggered by the parent activity, otherwise false
	 */
	private static boolean isCallForCustomListener(int type) {
		
		// Matches the type's decimal string exactly against the customized_buttons entries: type
		// 42 matches 42 but not 042 or a space-padded 42.
		boolean res = false;
		String []customIds = mContext.getResources().getStringArray(R.array.customized_buttons);
		
		for ( int i = 0; i < customIds.length; i++){
			
			if ( customIds[i].equals(String.valueOf(type)) ) {
				res = true;
				break;
			}
		}
		
		return res;
	}
	
	/**
	 * Check whether custom listener needs to be called for custom menu action corresponding to Event type
	 * 
	 * @param type
	 * @return true if custom event should be triggered by the parent activity, otherwise false
	 */
	private static boolean isCallForMenuListener(int type) {
		
		// Same test as isCallForCustomListener, but the resource is read through the application
		// context, so this check does not need mContext.
		boolean res = false;
		String []customIds = TC2Application.getAppContext().getResources().getStringArray(R.array.customized_buttons);
		
		for ( int i = 0; i < customIds.length; i++){
			
			if ( customIds[i].equals(String.valueOf(type)) ) {
				res = true;
				break;
			}
		}
		
		return res;
	}
	
	/**
	 * Call custom listener for the button's type
	 * 
	 * @param button
	 */
	public static void callCustomListener(DynamicButton button) {
					
		// Runs the listener registered for the button's type; a type listed in the resource but
		// never registered is only logged.
		if(buttonActionTable.containsKey(button.getType())) {
			
			OnDynamicButtonClickListener listener = buttonActionTable.get(button.getType());
			listener.onDynamicButtonClick(button);
			Log.d(DynamicPageConverter.class.getSimpleName(), "@@@ callCustomListener button type=" + button.getType());
			
		} else {
			Log.d(DynamicPageConverter.class.getSimpleName(), "@@@ callCustomListener button type=" + button.getType() + " not found!");	
		}
		
	}
	
	
	public static void addDynamicButtonAction(Integer key, OnDynamicButtonClickListener listener) {
		
		// The first listener for a type wins; later ones are logged and dropped until
		// resetButtonActions runs.
		if(buttonActionTable.containsKey(key)) {
			Log.d(DynamicPageConverter.class.getSimpleName(), "@@@ addDynamicButtonAction button type=" + key + " already exists");
			
		} else {
			
			buttonActionTable.put(key, listener);
			Log.d(DynamicPageConverter.class.getSimpleName(), "@@@ addDynamicButtonAction button type=" + key);
		}
		
	}
	
	/**
	 * Returns custom class corresponding to Content Type for the Dynamic Page
	 * 
	 * @param dynElement
	 * @return
	 */
	public static String getCustomContentTypeView(DynamicElement dynElement) {
			
			// -9999 remains when the element matches none of the kinds listed below,
			// DynamicWeather for example, or when the resource array is empty.
			int elementKey = -9999;
			
			String []customDTs = mContext.getResources().getStringArray(R.array.customized_dyn_content_types);
			// The body picks the same key on every pass, so the array's length only matters when
			// it is empty; some branches break at once and the rest repeat the same assignment.
			for (int i=0; i<customDTs.length; i++){
				
				if (dynElement instanceof DynamicButton) {			// button
					elementKey = 1;
					break;
				} else if (dynElement instanceof DynamicImage) {	// image
					elementKey = 2;
					break;
				} else if (dynElement instanceof DynamicParagraph) {// paragraph
					elementKey = 3;
					break;
				} else if (dynElement instanceof DynamicPhoneNumber) { // phone number
					elementKey = 4;
					break;
				} else if (dynElement instanceof DynamicWebLink) {	// weblink
					elementKey = 5;
					break;
				} else if (dynElement instanceof DynamicTextField) {	// textfield
					elementKey = 6;
					break;
				} else if (dynElement instanceof DynamicTextArea) {	// textarea
					elementKey = 7;
				} else if (dynElement instanceof DynamicDateTime) {	// date/time
					elementKey = 8;
				} else if (dynElement instanceof DynamicCheckbox) {	// checkbox
					elementKey = 9;
				} else if (dynElement instanceof DynamicChoice) {	// spinner
					elementKey = 10;
				} else if (dynElement instanceof PropertyList) {	// property list
					elementKey = 11;
				} else if (dynElement instanceof DynamicUserLogin) {	// user login
					elementKey = 12;
				} else if (dynElement instanceof DynamicZipcodeForm) {// zipcode form
					elementKey = 13;
				} else if (dynElement instanceof DynamicFrameset) {
					elementKey = 14;
				} else if (dynElement instanceof DynamicGallery) {
					elementKey = 15;
				} else if (dynElement instanceof DynamicGoogleMap) {
					elementKey = 16;
				} else if (dynElement instanceof DynamicMovie) {
					elementKey = 17;
				} else if (dynElement instanceof DynamicWeb) {							
					elementKey = 18;
				} else if (dynElement instanceof DynamicImageStrip) {
					elementKey = 19;
				} else if (dynElement instanceof DynamicSpace) {
					elementKey = 20;
				} else if (dynElement instanceof DynamicPageList) {
					elementKey = 21;
				}else if (dynElement instanceof DynamicCarousel) {			// carousel
					elementKey = 22;
					break;
				}
			}

			// Returns null when no class is registered for the key.
			return contentTypeTable.get(elementKey);
		}
	
	/**
	 * Add custom content type corresponding to passed key and content type
	 * 
	 * @param key
	 * @param className
	 */
	public static void addDynamicContentTypeAction(Integer key, String className) {
		
		// The first class name for a key wins; later ones are logged and ignored until
		// resetContentTypes runs.
		if(contentTypeTable.containsKey(key)) {
			Log.d(DynamicPageConverter.class.getSimpleName(), "@@@ addDynamicContentTypeAction key =" + key + " already exists");
			
		} else {
			contentTypeTable.put(key, className);
			Log.d(DynamicPageConverter.class.getSimpleName(), "@@@ addDynamicContentTypeAction key =" + key);
		}
		
	}

	
/**
 * Sets mContentFrameUUID to the frame of the first stored frame target for this button, first
 * marking it as the only selected button in its radio group, as the link case does; a button with
 * no uuid or no targets falls back to parentFrameUuid.
 */
private static void setStaticScreensContentFrameUUID(DynamicButton button) {
		
		String buttonUuid = button.getUuid();
		
		if (buttonUuid != null) {
			GalbenixStorage storage = new GalbenixStorageImpl(mContext);
			List<DynamicButtonFrameTarget> frameTargetList = storage.getButtonFrameTarget(buttonUuid);
			
			if (frameTargetList.size() > 0) {
				if (button.getGroup() != null) {
					// We're dealing with an RadioGroup (at least one of buttons inside was clicked)
					// Only the clicked button is selected
					ViewGroup groupLayout = mContext.findRadioGroup(null, button.getGroup());
					for (int i = 0; i < groupLayout.getChildCount(); i++) {
						MyButton buttonView = (MyButton)groupLayout.getChildAt(i);							
						buttonView.setSelected(buttonView.getDataModel() == button);
					}
				}
									
				DynamicButtonFrameTarget frameTarget = frameTargetList.get(0);					
				mContentFrameUUID = frameTarget.getFrameUuid();
					
			} else {
				mContentFrameUUID = parentFrameUuid;
			}
		} else {
			mContentFrameUUID = parentFrameUuid;
		}
	}
	
}
