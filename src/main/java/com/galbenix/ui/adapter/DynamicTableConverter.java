/*
 * Builds an Android list adapter that turns each DynamicTable row of a dynamic page into a view
 * and sends button taps to other screens according to the button type. getView first asks
 * getCustomContentTypeView for a class registered in the static tableContentTypeTable and calls
 * that class's static getView by reflection. When no class is registered, or the call fails,
 * getView picks a built-in builder from the row's content type: button rows, carousels, images, a
 * search bar, a posts view or a paragraph. Taps reach startButtonActivity, which hands types
 * listed in the customized_buttons resource to listeners in the static actionTable and handles the
 * other types in a switch. The static fields are shared by every instance, and each constructor
 * call replaces mContext, so a maintainer should register listeners and custom classes before
 * views are built and clear them with the reset methods.
 */
package com.galbenix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.MailTo;
import android.net.ParseException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixStorageImpl;
import com.galbenix.delivery.ui.StartScreen;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.Padding;
import com.galbenix.model.TablePadding;
import com.galbenix.model.WebService;
import com.galbenix.model.dyncontent.DynamicButton;
import com.galbenix.model.dyncontent.DynamicButtonFrameTarget;
import com.galbenix.model.dyncontent.DynamicCarousel;
import com.galbenix.model.dyncontent.DynamicCarouselPage;
import com.galbenix.model.dyncontent.DynamicCheckbox;
import com.galbenix.model.dyncontent.DynamicChoice;
import com.galbenix.model.dyncontent.DynamicColumn;
import com.galbenix.model.dyncontent.DynamicDateTime;
import com.galbenix.model.dyncontent.DynamicElement;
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
import com.galbenix.model.dyncontent.DynamicTable;
import com.galbenix.model.dyncontent.DynamicTableButton;
import com.galbenix.model.dyncontent.DynamicTextArea;
import com.galbenix.model.dyncontent.DynamicTextField;
import com.galbenix.model.dyncontent.DynamicUserLogin;
import com.galbenix.model.dyncontent.DynamicWeb;
import com.galbenix.model.dyncontent.DynamicWebLink;
import com.galbenix.model.dyncontent.DynamicZipcodeForm;
import com.galbenix.model.dyncontent.PropertyList;
import com.galbenix.model.movies.Movie;
import com.galbenix.model.movies.MovingPictureShow;
import com.galbenix.task.PdfLoaderTask;
import com.galbenix.ui.BrowserActivity;
import com.galbenix.ui.DeliveriesActivity;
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
import com.galbenix.ui.tools.MyCarousel;
import com.galbenix.ui.tools.MyImageView;
import com.galbenix.ui.tools.MyImageWithZoomView;
import com.galbenix.ui.tools.MyTableButton;
import com.galbenix.ui.utils.CustomViewStyle;
import com.galbenix.ui.utils.ImageLoaderHelper;
import com.galbenix.ui.valet.ValetServicesMainActivity;
import com.galbenix.utils.CustomHorizontalScrollView;
import com.galbenix.utils.ScalingUtils;
import com.galbenix.utils.StringUtils;
import com.galbenix.webservice.WebServiceStub;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

/**
 * Adapter with one item per DynamicTable in mTableContent; getItem and getCount read that list
 * directly, so the list must not change while a list view is bound to this adapter.
 */
public class DynamicTableConverter extends BaseAdapter {

	/**
	 * Holds the MapScreen2 built by the most recent tap on a type 29 button; it stays null until
	 * such a tap happens.
	 */
	public static MapScreen2 mScreen;
	/**
	 * Static, so each new converter replaces it; the static helpers and every existing instance
	 * then use the activity of the converter constructed last.
	 */
	public static DynamicPageActivity mContext;
	public static boolean isMovieShowHome = true;

	/**
	 * Target frame for the map and events screens; setStaticScreensContentFrameUUID fills it just
	 * before types 29 and 30 read it.
	 */
	private String mContentFrameUUID;
	private DynamicPage mDynamicPage;
	private List<DynamicTable> mTableContent;
	/**
	 * Frame that holds this page. Link buttons without frame targets slide into it when it is
	 * non-empty, and it is the fallback target frame; startButtonActivity calls length() on it, so
	 * it must be non-null when such a button is tapped.
	 */
	private String parentFrameUuid;

	/**
	 * Button type mapped to its custom click listener, shared by all instances;
	 * addTableButtonAction keeps the first listener registered for a type.
	 */
	static Hashtable<Integer, OnTableButtonClickListener> actionTable = new Hashtable<Integer, OnTableButtonClickListener>();
	/**
	 * Element kind number, as computed by getCustomContentTypeView, mapped to the fully qualified
	 * name of a class whose static getView builds the view for that kind.
	 */
	static Hashtable<Integer, String> tableContentTypeTable = new Hashtable<Integer, String>();

	/**
	 * The button model handled last by getButtonView, including the "NULL_BUTTON" placeholder used
	 * for a column with no element.
	 */
	public static DynamicTableButton mButtonModel = null;
	/**
	 * getView resets this to 0 and getImageView sets it to the number of image columns minus one.
	 */
	private int selectedButtons;
	public static String specialTargetFrameUUID = null;

	/**
	 * Besides storing the page data, this overwrites the static mContext, which changes the
	 * activity used by every other converter instance.
	 */
	public DynamicTableConverter(DynamicPageActivity c,
			DynamicPage dynamicPage, List<DynamicTable> tableContent,
			String parentFrameUuid) {
		mContext = c;
		mTableContent = tableContent;
		mDynamicPage = dynamicPage;
		this.parentFrameUuid = parentFrameUuid;

	}

	/**
	 * Returns null when no listener is registered for the type.
	 */
	public static OnTableButtonClickListener getButtonAction(int key) {
		return actionTable.get(key);
	}

	/**
	 * Clears the listeners for all instances, because the table is static.
	 */
	public static void resetButtonActions() {
		actionTable.clear();
	}

	/**
	 * Clears every registered custom view class, so getView falls back to the built-in builders
	 * until new classes are registered.
	 */
	public static void resetTableContentTypes() {
		tableContentTypeTable.clear();

	}

	@Override
	public int getCount() {
		return mTableContent.size();
	}

	public DynamicTable getItem(int position) {
		return mTableContent.get(position);
	}

	public long getItemId(int position) {
		// The id comes from the table's hashCode, so two tables that hash alike get the same id.
		return mTableContent.get(position).hashCode();
	}

	/**
	 * The built-in builders create a fresh view on each call and ignore convertView; only a custom
	 * getView receives it.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reset on every call, so the value left by getImageView describes only the row built
		// last.
		selectedButtons = 0;
		View customView = null;
		Class<?> reflectionClass = null;
		Method[] methodList = null;
		DynamicTable dynElement = mTableContent.get(position);

		// A registered custom class may supply the view through a static getView method
		if (mContext.getResources().getStringArray(
				R.array.customized_dyn_content_types).length > 0) {
			// Returns null or an empty name when nothing is registered for the element's kind, and
			// the reflective path is then skipped.
			String customClassName = getCustomContentTypeView(dynElement);

			if (customClassName != null && customClassName.length() > 0) {
				try {
					// If the class cannot be loaded, methodList stays null, the loop below does
					// not run and the built-in builders are used.
					reflectionClass = Class.forName(customClassName);
					methodList = reflectionClass.getDeclaredMethods();
				} catch (ClassNotFoundException e1) {
					e1.printStackTrace();
				}
				// The signature lookup and call run once for each declared method named getView,
				// so a class with several getView overloads is called that many times and the last
				// result is kept.
				for (int i = 0; methodList != null && i < methodList.length; i++) {
					if (methodList[i].getName()
							.equals("getView")) {
						try {
							Method m;
							// The argument list depends on the element. A DynamicTableButton gets
							// (position, convertView, element, page); a table whose content type
							// is exactly "Button" (case-sensitive) also gets the full table list;
							// any other element gets only the first three. The call passes null as
							// the receiver, so the method must be static.
							if (dynElement instanceof DynamicTableButton) {
								m = reflectionClass
										.getMethod(
												"getView",
												new Class[] { int.class,
														View.class,
														DynamicElement.class,
														DynamicPage.class });
								customView = (View) m.invoke(null, position,
										convertView, dynElement, mDynamicPage);
							} else if (dynElement instanceof DynamicTable
									&& dynElement.getContentType().equals(
											"Button")) {
								m = reflectionClass.getMethod(
										"getView",
										new Class[] { int.class, View.class,
												DynamicElement.class,
												DynamicPage.class, List.class });
								customView = (View) m.invoke(null, position,
										convertView, dynElement, mDynamicPage,
										mTableContent);
							} else {
								m = reflectionClass.getMethod(
										"getView",
										new Class[] { int.class, View.class,
												DynamicElement.class });
								customView = (View) m.invoke(null, position,
										convertView, dynElement);
							}

						} catch (NoSuchMethodException e) {
							// Reflection failures are only printed; customView keeps its value,
							// and when it is still null the built-in builders below take over.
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
		if (customView == null) {
			// Content types are compared ignoring case, and a null type matches nothing here, so
			// it ends in the final getButtonView branch.
			if ("Button".equalsIgnoreCase(dynElement
					.getContentType())) {
				customView = getButtonView(position, convertView);
			} else if ("Carousel"
					.equalsIgnoreCase(dynElement.getContentType())) {
				customView = getCarouselView(position, convertView, dynElement);
			} else if ("Image"
					.equalsIgnoreCase(dynElement.getContentType())) {
				customView = getImageView(position, convertView,
						dynElement.getImage());
			} else if ("SuperSearch"
					.equalsIgnoreCase(dynElement.getContentType())) {
				customView = getSuperSearchView(position, convertView,
						dynElement);
			} else if ("Facebook"
					.equalsIgnoreCase(dynElement.getContentType())) {
				// Reads the first column's background image, so a row of this type needs at least
				// one column.
				String backgroundImageUrl = dynElement.getCols().get(0)
						.getBackgroundImageUrl();
				customView = getFaceBookView(position, backgroundImageUrl);
			} else if ("Paragraph"
					.equalsIgnoreCase(dynElement.getContentType())) {
				customView = getParagraphView(dynElement);
			} else {
				// Any content type not named above is drawn as a button row.
				customView = getButtonView(position, convertView);
			}
		}

		return customView;
	}

	/**
	 * Maps the element's class to a fixed kind number, testing the classes in the order written
	 * and stopping at the first match. The surrounding loop over the resource array only repeats
	 * the same tests, so it matters only that the array is non-empty: when it is empty, or no test
	 * matches, the key stays -9999 and the lookup finds a class only if one was registered under
	 * that key. For example, a DynamicTable whose content type contains "Button" gives 24.
	 */
	public static String getCustomContentTypeView(DynamicElement dynElement) {
		String[] customDTs = mContext.getResources().getStringArray(
				R.array.customized_dyn_content_types);
		int elementKey = -9999;
		for (int i = 0; i < customDTs.length; i++) {
			if (dynElement instanceof DynamicButton) {
				elementKey = 1;
				break;
			} else if (dynElement instanceof DynamicImage) {
				elementKey = 2;
				break;
			} else if (dynElement instanceof DynamicParagraph) {
				elementKey = 3;
				break;
			} else if (dynElement instanceof DynamicPhoneNumber) {
				elementKey = 4;
				break;
			} else if (dynElement instanceof DynamicWebLink) {
				elementKey = 5;
				break;
			} else if (dynElement instanceof DynamicTextField) {
				elementKey = 6;
				break;
			} else if (dynElement instanceof DynamicTextArea) {
				elementKey = 7;
				break;
			} else if (dynElement instanceof DynamicDateTime) {
				elementKey = 8;
				break;
			} else if (dynElement instanceof DynamicCheckbox) {
				elementKey = 9;
				break;
			} else if (dynElement instanceof DynamicChoice) {
				elementKey = 10;
				break;
			} else if (dynElement instanceof PropertyList) {
				elementKey = 11;
				break;
			} else if (dynElement instanceof DynamicUserLogin) {
				elementKey = 12;
				break;
			} else if (dynElement instanceof DynamicZipcodeForm) {
				elementKey = 13;
				break;
			} else if (dynElement instanceof DynamicFrameset) {
				elementKey = 14;
				break;
			} else if (dynElement instanceof DynamicGallery) {
				elementKey = 15;
				break;
			} else if (dynElement instanceof DynamicGoogleMap) {
				elementKey = 16;
				break;
			} else if (dynElement instanceof DynamicMovie) {
				elementKey = 17;
				break;
			} else if (dynElement instanceof DynamicWeb) {
				elementKey = 18;
				break;
			} else if (dynElement instanceof DynamicImageStrip) {
				elementKey = 19;
				break;
			} else if (dynElement instanceof DynamicSpace) {
				elementKey = 20;
				break;
			} else if (dynElement instanceof DynamicPageList) {
				elementKey = 21;
				break;
			} else if (dynElement instanceof DynamicCarousel) {
				elementKey = 22;
				break;
			} else if (dynElement instanceof DynamicTable
					&& ((DynamicTable) dynElement).getContentType().contains(
							"Button")) {
				elementKey = 24;
				break;
			}

		}

		// Hashtable.get returns null for a key that has no registration, which callers treat as
		// "no custom view".
		return tableContentTypeTable.get(elementKey);
	}

	/**
	 * The first class registered for a key stays; later calls with the same key only log.
	 * Hashtable accepts no null key or value, so passing null throws a NullPointerException.
	 */
	public static void addDynamicContentTypeAction(Integer key, String className) {

		if (tableContentTypeTable.containsKey(key)) {
			Log.d("DynamicTableConverter",
					"@@@ addDynamicContentTypeAction key =" + key
							+ " already exists");
		} else {
			tableContentTypeTable.put(key, className);
			Log.d("DynamicTableConverter",
					"@@@ addDynamicContentTypeAction key =" + key);
		}
	}

	/**
	 * Expects the table's first element to be a DynamicCarousel. If the carousel's first page has
	 * elements, the pages are built by hand inside a paging horizontal scroll view, each page a
	 * vertical stack of button rows and images. Otherwise a MyCarousel widget bound to the model
	 * is used. In both cases a dots layout is added below and the vertical container is returned.
	 */
	public View getCarouselView(int position, View convertView,
			DynamicElement dynElement) {

		DynamicTable table = (DynamicTable) dynElement;
		final DynamicCarousel carouselModel = (DynamicCarousel) table
				.getElements().get(0);

		LinearLayout mLinearLayout = new LinearLayout(mContext);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				DynamicPageActivity.homePageWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mLinearLayout.setLayoutParams(params2);

		LinearLayout mDotsLayout = new LinearLayout(mContext);
		mDotsLayout.setGravity(Gravity.CENTER);

		// The page count and the page width are both passed to the custom scroll view.
		final int noOfCarouselPages = carouselModel.getPages().size();

		final CustomHorizontalScrollView horizontalScrollView = new CustomHorizontalScrollView(
				mContext, noOfCarouselPages,
				DynamicPageActivity.homePageWidth);
		horizontalScrollView.setFadingEdgeLength(0);
		horizontalScrollView.setHorizontalScrollBarEnabled(false);

		LinearLayout pagesContainer = new LinearLayout(mContext);

		// Only the first page decides the mode, so a carousel whose first page is empty uses
		// MyCarousel even if later pages have elements. get(0) requires at least one page.
		if (!carouselModel.getPages().get(0).getPage().getElements().isEmpty()) {

			for (int carouselPagesIndex = 0; carouselPagesIndex < noOfCarouselPages; carouselPagesIndex++) {

				final DynamicCarouselPage imageData = carouselModel.getPages()
						.get(carouselPagesIndex);

				imageData.getPage().getInset();

				LinearLayout mainVerticalLayout = new LinearLayout(mContext);
				mainVerticalLayout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(
						DynamicPageActivity.homePageWidth,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				mainVerticalLayout.setLayoutParams(mainParams);

				LinearLayout subLinearLayout = new LinearLayout(mContext);
				subLinearLayout.setOrientation(LinearLayout.VERTICAL);
				int size = imageData.getPage().getElements().size();
				int tableContentSpace = 0;

				// Page spacing is given in dp; the pixel value becomes the bottom margin under
				// each button image.
				tableContentSpace = getCorrectPixelSize(imageData.getPage()
						.getContentSpacing());

				// i indexes the page's elements, and the button branches below can advance it past
				// elements they pack into the same row.
				for (int i = 0; i < size; i++) {
					boolean addBtnView = true;

					List<DynamicElement> DynElementList = imageData.getPage()
							.getElements();
					DynamicElement currentDynElement = DynElementList.get(i);
					TablePadding rowPadding = null;
					TablePadding colPadding = null;
					LinearLayout mColumnLayout = null;
					int totalButtonColumns = 0;

					double height, width;

					// Padding comes from the adapter row at position, not from the carousel page,
					// and the column is looked up by element index i, so the row needs a column
					// for every index i reaches.
					rowPadding = setTableMargins(mTableContent.get(position)
							.getRow().getRowMargin());
					colPadding = setTableMargins(mTableContent.get(position)
							.getCols().get(i).getRowMargin());

					if (currentDynElement instanceof DynamicTableButton) {

						totalButtonColumns = imageData.getPage()
								.getButtonLayout();
						DynamicTableButton dynButton = (DynamicTableButton) currentDynElement;
						mColumnLayout = new LinearLayout(mContext);
						mColumnLayout.setOrientation(LinearLayout.HORIZONTAL);

						// Packs up to getButtonLayout() consecutive buttons into one horizontal
						// row by advancing the outer index i from inside this loop. With a layout
						// of 3 and five buttons, i runs 0..2 for the first row and 3..4 for the
						// second; the outer i++ then ends the loop. A row ends early at an element
						// of another class, which the outer loop then takes.
						for (int j = 0; j < totalButtonColumns; j++) {

							if (addBtnView) {
								// Model sizes are divided by the image scale and truncated; for
								// example, a 300 by 120 button at scale 2.0 becomes a 150 by 60
								// pixel image.
								height = dynButton.getHeight()
										/ dynButton.getImageScale(mContext);
								width = dynButton.getWidth()
										/ dynButton.getImageScale(mContext);
								ImageView imageView = new ImageView(mContext);
								if (dynButton.getImageUrl() != null) {
									ImageLoaderHelper.displayImage(
											dynButton.getImageUrl(), imageView);
								}
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
										(int) width, (int) height);
								imageView.setLayoutParams(lp);
								imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								// This is the same params object that was just attached, so
								// changing its bottom margin changes the view's layout.
								lp = (LinearLayout.LayoutParams) imageView
										.getLayoutParams();
								lp.bottomMargin = tableContentSpace;
								mColumnLayout.addView(imageView);

								// Copied into a final local because currentDynElement moves on as
								// i advances; each image's listener keeps the button it was drawn
								// for.
								final DynamicTableButton btnAction = (DynamicTableButton) currentDynElement;
								imageView
										.setOnClickListener(new android.view.View.OnClickListener() {

											@Override
											public void onClick(View arg0) {

												startButtonActivity(btnAction);

											}
										});
								addBtnView = false;
								// When the row is full, the list ends or the next element has
								// another class, addBtnView stays false and the remaining j passes
								// add nothing.
								if (j + 1 < totalButtonColumns && i + 1 < size
										&& DynElementList.get(i + 1) instanceof DynamicTableButton) {
									currentDynElement = DynElementList
											.get(++i);
									dynButton = (DynamicTableButton) currentDynElement;
									addBtnView = true;
								}
							}
						}
						// Padding is set again for each element drawn, so the page keeps the
						// padding of the last element handled.
						subLinearLayout
								.setPadding((int) colPadding.left,
										(int) rowPadding.top,
										(int) colPadding.right,
										(int) rowPadding.bottom);
						subLinearLayout.addView(mColumnLayout);
					}

					// Same row packing as above, for DynamicButton elements; their taps go to the
					// static dispatcher in DynamicPageConverter rather than to this instance.
					if (currentDynElement instanceof DynamicButton) {

						totalButtonColumns = imageData.getPage()
								.getButtonLayout();
						DynamicButton dynButton = (DynamicButton) currentDynElement;
						mColumnLayout = new LinearLayout(mContext);
						mColumnLayout.setOrientation(LinearLayout.HORIZONTAL);

						for (int j = 0; j < totalButtonColumns; j++) {

							if (addBtnView) {
								height = dynButton.getHeight()
										/ dynButton.getImageScale(mContext);
								width = dynButton.getWidth()
										/ dynButton.getImageScale(mContext);
								ImageView imageView = new ImageView(mContext);
								if (dynButton.getImageUrl() != null) {
									ImageLoaderHelper.displayImage(
											dynButton.getImageUrl(), imageView);
								}
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
										(int) width, (int) height);
								imageView.setLayoutParams(lp);
								imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								lp = (LinearLayout.LayoutParams) imageView
										.getLayoutParams();
								lp.bottomMargin = tableContentSpace;
								mColumnLayout.addView(imageView);

								final DynamicButton btnAction = (DynamicButton) currentDynElement;
								imageView
										.setOnClickListener(new android.view.View.OnClickListener() {

											@Override
											public void onClick(View arg0) {

												DynamicPageConverter.startButtonActivity(btnAction);

											}
										});
								addBtnView = false;
								if (j + 1 < totalButtonColumns && i + 1 < size
										&& DynElementList.get(i + 1) instanceof DynamicButton) {
									currentDynElement = DynElementList
											.get(++i);
									dynButton = (DynamicButton) currentDynElement;
									addBtnView = true;
								}
							}
						}
						subLinearLayout
								.setPadding((int) colPadding.left,
										(int) rowPadding.top,
										(int) colPadding.right,
										(int) rowPadding.bottom);
						subLinearLayout.addView(mColumnLayout);
					}

					if (currentDynElement instanceof DynamicImage) {
						final DynamicImage dynImage = (DynamicImage) currentDynElement;
						ImageView imageView = new ImageView(mContext);
						if (dynImage.getImageUrl() != null) {
							ImageLoaderHelper.displayImage(dynImage
									.getImageUrl(), imageView);
						}
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						// Images span the full screen width with a height of half the width plus
						// 20 pixels; on a 1080-pixel-wide screen that is 1080 by 560.
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								DynamicPageActivity.metrics.widthPixels,
								DynamicPageActivity.metrics.widthPixels / 2 + 20);

						imageView.setLayoutParams(lp);

						subLinearLayout
								.setPadding((int) colPadding.left,
										(int) rowPadding.top,
										(int) colPadding.right,
										(int) rowPadding.bottom);
						subLinearLayout.addView(imageView);
					}
				}

				mainVerticalLayout.addView(subLinearLayout);
				pagesContainer.addView(mainVerticalLayout);
			}

			// All pages sit side by side in one horizontal container inside the scroll view.
			horizontalScrollView.addView(pagesContainer);
			mLinearLayout.addView(horizontalScrollView);

			final int mDotsCount = noOfCarouselPages;
			final ImageView[] mDotsImage = new ImageView[mDotsCount];

			horizontalScrollView
					.setBackgroundColor(Color.parseColor("#E9E9E9"));
			horizontalScrollView
					.setOnPageChangeListener(new CustomHorizontalScrollView.OnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {
							if (mTableContent.isEmpty()) {
								for (int i = 0; i < mDotsCount; i++) {
									mDotsImage[i]
											.setImageResource(R.drawable.dark_gray_shape);
								}

								mDotsImage[position]
										.setImageResource(R.drawable.light_gray_shape);
							}
						}
					});

		} else {
			// The model is set and the widget registered with the activity as the model's delegate
			// before setAdapter; getAdapter().getCount() below reads the adapter set up here.
			MyCarousel carousel = new MyCarousel(mContext, parentFrameUuid);

			carousel.setDataModel(carouselModel);
			mContext.putElementDelegate(carouselModel, carousel);
			carousel.setAdapter();
			// Padding comes from the adapter row at position and its first column.
			final TablePadding rowPadding = setTableMargins(mTableContent.get(
					position).getRow().getRowMargin());
			final TablePadding colPadding = setTableMargins(mTableContent.get(
					position).getCols().get(0).getRowMargin());

			final int mDotsCount = carousel.getAdapter().getCount();
			final ImageView[] mDotsImage = new ImageView[mDotsCount];

			carousel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View arg1,
						int pos, long id) {
					if (mTableContent.isEmpty()) {
						for (int i = 0; i < mDotsCount; i++) {
							mDotsImage[i]
									.setImageResource(R.drawable.light_gray_shape);
						}

						mDotsImage[pos]
								.setImageResource(R.drawable.dark_gray_shape);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});

			// At an image scale of exactly 1 the dots are hidden and the carousel keeps its
			// default size. Otherwise it is sized to screen width by half that width, for example
			// 1080 by 540, and padded.
			if (carouselModel.getImageScale(mContext) == 1) {
				mDotsLayout.setVisibility(View.GONE);
			} else {
				carousel.setLayoutParams(new ViewGroup.LayoutParams(
						DynamicPageActivity.metrics.widthPixels,
						DynamicPageActivity.metrics.widthPixels / 2));
				carousel.setPadding((int) colPadding.left,
						(int) rowPadding.top, (int) colPadding.right,
						(int) rowPadding.bottom);

			}

			mLinearLayout.addView(carousel);

			if (!mTableContent.isEmpty()) {
			}

		}

		// Added in both modes, after the carousel content.
		mLinearLayout.addView(mDotsLayout);

		return mLinearLayout;
	}

	/**
	 * Treats the value as dp and converts it with the activity's display metrics, truncating the
	 * result; 10 at density 2.0 gives 20 pixels.
	 */
	private int getCorrectPixelSize(int pixels) {
		float correctValue_float = TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						Float.valueOf(pixels),
						DynamicPageActivity.metrics);
		return (int) correctValue_float;
	}

	/**
	 * Lays out the row's columns side by side in one RelativeLayout, with each column's background
	 * image under a MyTableButton built from the element at the same index. A column whose display
	 * text is "MOVIES" becomes an image flipper and a type 79 button becomes an animated sales
	 * view. The layout goes into the buttons_row of the inflated dynamic_button_layout, and the
	 * inflated root is returned.
	 */
	public View getButtonView(int position, View convertView) {

		View buttonsTable = null;
		ViewGroup buttonsRow = null;
		// Columns and elements are counted separately; a column with no element at its index gets
		// a placeholder model and no button.
		int numberButtonColumns = mTableContent.get(position).getCols().size();
		int numberButtonElements = mTableContent.get(position).getElements()
				.size();

		buttonsTable = View.inflate(mContext, R.layout.dynamic_button_layout,
				null);
		buttonsRow = (ViewGroup) buttonsTable.findViewById(R.id.buttons_row);
		((TableLayout) buttonsTable).setColumnStretchable(
				numberButtonElements, true);

		// Supplies the content width used to size full-width and fractional columns.
		DynamicPageActivity.PageDimension pageDimension = mContext.getCurrentPageDimension();
		RelativeLayout buttonTableLayout = new RelativeLayout(mContext);

		int lastItemsId = 0;

		// places each button over its column background image
		for (int i = 0; i < numberButtonColumns && position < getCount(); i++) {

			// Row and column margin strings are parsed by setTableMargins.
			TablePadding rowPadding = setTableMargins(mTableContent
					.get(position).getRow().getRowMargin());

			TablePadding colPadding = setTableMargins(mTableContent
					.get(position).getCols().get(i).getRowMargin());

			buttonTableLayout
					.setBackgroundColor(mContext.getResources().getColor(
							R.color.margin_color));

			ImageView iv = new ImageView(mContext);

			// Widths and heights are parsed as doubles, so non-numeric strings throw
			// NumberFormatException. A width of exactly 1.0 takes the whole content width, a width
			// below 1 is a fraction of it (0.5 of 720 gives 360), and a larger width is an
			// absolute size multiplied by the global image scale (200 at scale 1.5 gives 300). The
			// height is always multiplied by that scale.
			float width = (float) Double.parseDouble(mTableContent
					.get(position).getCols().get(i).getColWidth());

			float height = (float) Double.parseDouble(mTableContent
					.get(position).getRow().getRowHeight());

			if (width == 1.0) {
				width = pageDimension.pageContentWidth;
			} else {
				if (width < 1.0) {
					width = width * pageDimension.pageContentWidth;
				} else {

					width = (float) (width * ScalingUtils.getImageScale());
				}
			}

			int paramWidth = (int) width;

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					paramWidth, //
					(int) (height * ScalingUtils.getImageScale()));

			// Each column after the first is placed to the right of the view whose id was recorded
			// in lastItemsId on the previous pass.
			if (i > 0) {

				params.addRule(RelativeLayout.RIGHT_OF, lastItemsId);
			}

			DynamicTable table = mTableContent.get(position);
			MyTableButton button = null;
			DynamicTableButton buttonModel;

			try { // dynamic button

				// An index past the end of the element list throws IndexOutOfBoundsException,
				// which the catch below turns into a placeholder model.
				buttonModel = (DynamicTableButton) table.getElements().get(i);
				buttonModel.setDisplayText(buttonModel.getDisplayText());
				mButtonModel = buttonModel;
				button = getMyButtonView(buttonModel);
				// Applies the row's text colour and font to the button.
				setTextProperties(button, table);

				
			} catch (IndexOutOfBoundsException e) { // static button
				// dummy DynamicTableButton
				buttonModel = new DynamicTableButton();

				// The placeholder text keeps getDisplayText non-null for the "MOVIES" check below.
				buttonModel.setDisplayText("NULL_BUTTON");
				mButtonModel = buttonModel;
			}

			String backgroundImageUrl = mTableContent.get(position).getCols()
					.get(i).getBackgroundImageUrl();
			// The "MOVIES" text is matched ignoring case.
			if (buttonModel.getDisplayText().equalsIgnoreCase("MOVIES")) {
				ViewFlipper viewFlipper = new ViewFlipper(mContext);

				viewFlipper.setLayoutParams(params);
				ImageLoaderHelper.displayImageAsBackground(backgroundImageUrl,
						viewFlipper);

				String uuid;
				// For type 20 the id reported to the web service is arg1; for other types it is
				// the button's uuid, as in getMyButtonView.
				if (buttonModel.getType() == 20) {
					uuid = buttonModel.getArg1();
				} else {
					uuid = buttonModel.getUuid();
				}

				// Reads the stored movies of the property used last.
				GalbenixStorage storage = new GalbenixStorageImpl(mContext);
				MovingPictureShow movingPicture = storage
						.getPropertyMovies(storage.getLastPropertyUuid());

				Movie mov = new Movie();
				mov.setPhotos(buttonModel.getImageUrl());

				List<Movie> list = movingPicture.getAllMovies();

				// With no movies stored, the row is returned without its buttons.
				if (list == null || list.isEmpty())
					return buttonsTable;

				List<Movie> randomList = new ArrayList<Movie>();
				Random rand = new Random();

				// Five movies are drawn at random with replacement, so the same movie can appear
				// more than once; from a list of 2, at least three picks repeat.
				for (int k = 0; k < 5; k++) {
					int n = rand.nextInt(list.size());
					randomList.add(list.get(n));
				}

				// The button's own image goes first, giving six frames in all.
				randomList.add(0, mov);

				for (int m = 0; m < randomList.size(); m++) {
					MyImageView imv = new MyImageView(mContext);
					params = new RelativeLayout.LayoutParams((int) width,
							(int) (height * ScalingUtils.getImageScale()));

					imv.setLayoutParams(params);
					if (randomList.get(m).getPhotos() != null) {
						ImageLoaderHelper.displayImageAsBackground(randomList
								.get(m).getPhotos(), imv);
					}
					viewFlipper.addView(imv);
				}

				final DynamicTableButton flipperButtonModel = buttonModel;

				viewFlipper.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						WebService serv = WebServiceStub
								.getInstance(mContext.getApplicationContext());
						// Records the tap with the web service before opening the button's target.
						serv.recordButtonAction(uuid,
								Integer.toString(flipperButtonModel.getType()), "",
								flipperButtonModel.getDisplayText());
						startButtonActivity(flipperButtonModel);

					}
				});

				// Frames cross-fade and change every 4000 ms.
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(
						TC2Application.getAppContext(), android.R.anim.fade_in));
				viewFlipper
						.setOutAnimation(AnimationUtils.loadAnimation(
								TC2Application.getAppContext(),
								android.R.anim.fade_out));
				viewFlipper.startFlipping();
				viewFlipper.setFlipInterval(4000);
				buttonTableLayout.addView(viewFlipper);
				buttonTableLayout.invalidate();

			} else {

				// Type 79 columns are built by AnimatedSalesView from the column background and
				// the layout params.
				if (buttonModel.getType() == 79) {
					View animatedSalesView = getAnimatedSalesItem(
							backgroundImageUrl, buttonModel, params);
					animatedSalesView.setLayoutParams(params);
					buttonTableLayout.addView(animatedSalesView);
				} else {
					// The background image is loaded only for a non-empty URL; the button is added
					// after the image with the same params, so it is drawn on top of it.
					if (backgroundImageUrl != null
							&& backgroundImageUrl.length() > 0) {
						ImageLoaderHelper.displayImage(backgroundImageUrl, iv);
					}
					buttonTableLayout.addView(iv, params);
					if (button != null) {
						buttonTableLayout.addView(button, params);
					}
				}
			}

			Random r = new Random();
			// The suffix ranges from 1 to 999, so the id ranges from hashCode()+1 to
			// hashCode()+999.
			int randomSuffix = r.nextInt(999) + 1;

			iv.setId(hashCode() + randomSuffix);
			lastItemsId = iv.getId();
		}

		// The outer padding always comes from the first table in the adapter, not the row at
		// position.
		TablePadding colPadding = setTableMargins(mTableContent.get(0)
				.getCols().get(0).getRowMargin());

		TablePadding rowPadding = setTableMargins(mTableContent.get(0).getRow()
				.getRowMargin());

		buttonsRow.addView(buttonTableLayout);
		// dp values become pixels, then 1 is added horizontally and 7 taken off vertically; at 320
		// dpi a left margin of 5 gives 11 and a top margin of 10 gives 13.
		buttonsRow.setPadding(
				(int) convertDpToPixel(colPadding.left) + 1,
				(int) convertDpToPixel(rowPadding.top) - 7,
				(int) convertDpToPixel(colPadding.right) + 1,
				(int) convertDpToPixel(rowPadding.bottom) - 7);
		buttonsRow.invalidate();
		return buttonsTable;
	}

	/**
	 * Builds an AnimatedSalesView for the button and returns the view made by its loadUI.
	 */
	private View getAnimatedSalesItem(String backgroundImageUrl,
			DynamicTableButton buttonModel, RelativeLayout.LayoutParams params) {
		AnimatedSalesView animView = new AnimatedSalesView(mContext,
				buttonModel, backgroundImageUrl, params);
		return animView.loadUI();

	}

	/**
	 * Puts one posts view per column, each with the same background URL and sized by the same
	 * width rules as getButtonView. The RelativeLayout holding them is returned directly rather
	 * than the inflated table layout.
	 */
	public View getFaceBookView(int position, String backgroundUrl) {

		View buttonsTable = null;
		int numberButtonColumns = mTableContent.get(position).getCols().size();

		buttonsTable = View.inflate(mContext, R.layout.dynamic_button_layout,
				null);
		ViewGroup buttonsRow = (ViewGroup) buttonsTable
				.findViewById(R.id.buttons_row);
		((TableLayout) buttonsTable).setColumnStretchable(numberButtonColumns,
				true);

		DynamicPageActivity.PageDimension pageDimension = mContext.getCurrentPageDimension();

		RelativeLayout buttonTableLayout = new RelativeLayout(mContext);

		int lastItemsId = 0;
		for (int i = 0; i < numberButtonColumns && position < getCount(); i++) {

			TablePadding rowPadding = setTableMargins(mTableContent
					.get(position).getRow().getRowMargin());

			TablePadding colPadding = setTableMargins(mTableContent
					.get(position).getCols().get(i).getRowMargin());

			buttonTableLayout
					.setBackgroundColor(mContext.getResources().getColor(
							R.color.margin_color));

			ImageView iv = new ImageView(mContext);

			float width = (float) Double.parseDouble(mTableContent
					.get(position).getCols().get(i).getColWidth());

			float height = (float) Double.parseDouble(mTableContent
					.get(position).getRow().getRowHeight());

			if (width == 1.0) {
				width = pageDimension.pageContentWidth;
			} else {
				if (width < 1.0) {
					width = width * pageDimension.pageContentWidth;
				} else {
					width = (float) (width * ScalingUtils.getImageScale());
				}
			}
			int paramWidth = (int) width;

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					paramWidth, //
					(int) (height * ScalingUtils.getImageScale()));
			if (i > 0) {

				params.addRule(RelativeLayout.RIGHT_OF, lastItemsId);
			}

			FaceBookPostsView fbpostsView = new FaceBookPostsView(mContext,
					backgroundUrl);

			View v = fbpostsView.loadUI(mContext);

			v.setLayoutParams(params);

			Random r = new Random();
			int randomSuffix = r.nextInt(999) + 1;

			v.setId(hashCode() + randomSuffix);
			lastItemsId = v.getId();

			// Padding is set for each column, so the last column's margins are the ones kept.
			buttonTableLayout
					.setPadding((int) colPadding.left,
							(int) rowPadding.top, (int) colPadding.right,
							(int) rowPadding.bottom);

			buttonTableLayout.addView(v);

		}

		return buttonTableLayout;
	}

	/**
	 * Expects the table to carry a paragraph. Padding is converted from dp, alignment maps to a
	 * gravity through CustomViewStyle, and the row's colour and font are applied last.
	 */
	private View getParagraphView(DynamicTable table) {
		DynamicParagraph paragraph = table.getParagraph();

		TextView textView = new TextView(mContext);
		textView.setText(paragraph.getText());

		Padding padding = paragraph.getPadding();
		textView.setPadding(getCorrectPixelSize(padding.left),
				getCorrectPixelSize(padding.top),
				getCorrectPixelSize(padding.right),
				getCorrectPixelSize(padding.bottom));

		textView.setGravity(CustomViewStyle.getGravity(paragraph
				.getTextAlignment()));

		setTextProperties(textView, table);

		return textView;
	}

	/**
	 * A text colour of 0 counts as unset and leaves the default colour; a non-empty font string
	 * gives both the size, in sp, and the typeface.
	 */
	private TextView setTextProperties(TextView textView, DynamicTable table) {
		if (table.getTextColor() != 0) {
			textView.setTextColor(table.getTextColor());
		}

		if (!TextUtils.isEmpty(table.getFont())) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, StringUtils
					.parseFontSize(table.getFont()));
			textView.setTypeface(StringUtils.parseTypeface(mContext,
					table.getFont()));
		}
		return textView;
	}

	/**
	 * Builds a MyTableButton for the model, tagged with the model's uuid. A tap records the action
	 * with the web service, reporting arg1 as the id for type 20 and the uuid otherwise, and then
	 * runs startButtonActivity.
	 */
	private MyTableButton getMyButtonView(DynamicTableButton buttonModel) {
		String uuid;
		MyTableButton button = new MyTableButton(mContext);
		if (buttonModel.getType() == 20) {
			uuid = buttonModel.getArg1();
		} else {
			uuid = buttonModel.getUuid();
		}
		button.setDataModel(buttonModel);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WebService serv = WebServiceStub.getInstance(mContext
						.getApplicationContext());
				serv.recordButtonAction(uuid,
						Integer.toString(buttonModel.getType()), "",
						buttonModel.getDisplayText());
				startButtonActivity(buttonModel);

			}
		});

		button.setText(buttonModel.getDisplayText());
		button.setTag(buttonModel.getUuid());
		return button;
	}

	/**
	 * Always called with the row's image, so the cast below holds. Each column shows the same
	 * image model, sized by the same width rules as getButtonView. Views get ids hashCode()+i,
	 * which lastItemsId repeats so the next column can sit to the right of the view just added.
	 */
	public View getImageView(int position, View convertView,
							 DynamicElement dynElement) {

		View buttonsTable = null;
		ViewGroup buttonsRow = null;
		int numberButtonColumns = mTableContent.get(position).getCols().size();

		buttonsTable = View.inflate(mContext, R.layout.dynamic_button_layout,
				null);
		buttonsRow = (ViewGroup) buttonsTable.findViewById(R.id.buttons_row);
		((TableLayout) buttonsTable).setColumnStretchable(numberButtonColumns,
				true);

		DynamicPageActivity.PageDimension pageDimension = mContext.getCurrentPageDimension();

		RelativeLayout buttonTableLayout = new RelativeLayout(mContext);
		int iCounter = 0;
		int lastItemsId = 0;
		for (int i = 0; i < numberButtonColumns && position < getCount(); i++) {

			buttonTableLayout
					.setBackgroundColor(mContext.getResources().getColor(
							R.color.margin_color));

			ImageView iv = new ImageView(mContext);

			float width = (float) Double.parseDouble(mTableContent
					.get(position).getCols().get(i).getColWidth());

			float height = (float) Double.parseDouble(mTableContent
					.get(position).getRow().getRowHeight());

			if (width == 1.0) {
				width = pageDimension.pageContentWidth;
			} else {
				if (width < 1.0) {
					width = width * pageDimension.pageContentWidth;
				} else {
					width = (float) (width * ScalingUtils.getImageScale());
				}
			}
			int paramWidth = (int) width;

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					paramWidth, //
					(int) (height * ScalingUtils.getImageScale()));
			if (i > 0) {

				params.addRule(RelativeLayout.RIGHT_OF, lastItemsId);
			}

			DynamicImage imageModel = (DynamicImage) dynElement;
			MyImageView imageView = null;

			// On an "ImageWithZoom" page that has exactly one element, the zoomable view is used;
			// other pages with that layout get the plain image view.
			if (mDynamicPage.getPageLayout().compareToIgnoreCase("ImageWithZoom") == 0) {
				if (1 == mDynamicPage.getElements().size() && dynElement instanceof DynamicImage) {
					imageView = new MyImageWithZoomView(mContext);
					imageView.setDataModel(imageModel);
				} else {
					imageView = new MyImageView(mContext);
					imageView.setDataModel(imageModel);
				}
				buttonTableLayout.addView(imageView, params);
				imageView.setId(hashCode() + i);
			} else {
				imageView = new MyImageView(mContext);
				imageView.setDataModel(imageModel);
				Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				double scale = imageModel.getImageScale(mContext);
				Log.d("DynamicTableConverter", "Image scale: " + scale);
				// An image whose width divided by its scale exceeds the display width is wrapped
				// in a horizontal scroll view; 1600 at scale 1 on a 1080-pixel display scrolls. A
				// scale of 0 skips the test and the image is added unwrapped.
				if (scale != 0.0 && imageModel.getWidth() / scale > display.getWidth()) {
					Log.d("DynamicTableConverter", "Add horizontal scroll");
					HorizontalScrollView horizontalScroll = new HorizontalScrollView(mContext);
					horizontalScroll.addView(imageView);
					buttonTableLayout.addView(horizontalScroll, params);
					horizontalScroll.setId(hashCode() + i);
				} else {
					buttonTableLayout.addView(imageView, params);
					imageView.setId(hashCode() + i);
				}
			}
			// The image is loaded as the view's background, whether or not the view was wrapped.
			ImageLoaderHelper.displayImageAsBackground(imageModel.getImageUrl(), imageView);

			Random r = new Random();
			int randomSuffix = r.nextInt(999) + 1;

			iv.setId(hashCode() + randomSuffix);
			lastItemsId = hashCode() + i;

			iCounter++;
		}

		buttonsRow.addView(buttonTableLayout);
		buttonsRow.invalidate();

		// With three image columns, selectedButtons ends as 2.
		selectedButtons = iCounter - 1;
		return buttonsTable;
	}

	/**
	 * Reports the page title for screen tracking, then sends the button's type to a registered
	 * custom listener when the type is listed in customized_buttons, or else to the built-in
	 * switch. Types with no case do nothing.
	 */
	public void startButtonActivity(DynamicTableButton button) {

		final int type = button.getType();

		Log.d("DynamicTableConverter",
				"@@@@ startButtonActivity Button uuid: " + button.getUuid());
		Log.d("DynamicTableConverter", "@@@@ startButtonActivity Button type: " + type);
		if (mDynamicPage != null) {
			TC2Application.trackScreen(mDynamicPage.getPageTitle());
		}
		if (isCallForCustomListener(button.getType())) {
			Log.d("DynamicTableConverter", "@@ isCallForCustomListener button type = " + button.getType());
			callCustomListener(button);
		} else {
			switch (type) {
				case 0:
				// Types 0 and 1 navigate. If storage holds frame targets for the button, the
				// group's selection is updated and the first target's page slides into its frame.
				// Otherwise a non-empty link uuid opens that page: in the parent frame when it is
				// set, otherwise by a new activity.
				case 1: {

					// Defines animation source and target screens
					GalbenixStorage db = TC2Application.getStorage();
					List<DynamicButtonFrameTarget> frameTargetList = db
							.getButtonFrameTarget(button.getUuid());
					Log.d(getClass().getSimpleName(), "frameTargetList.size() is " + frameTargetList.size());
					if (frameTargetList.size() > 0) {
						// Defines button group selected
						String button_group = button.getGroup();
						if (button_group != null) {
							// Every child of the group is cast to MyTableButton, and the tapped
							// one is found by identity with the model.
							ViewGroup groupLayout = mContext.findRadioGroup(null, button_group);
							Log.d(getClass().getSimpleName(), "groupLayout.getChildCount() is " + groupLayout.getChildCount());
							for (int i = 0; i < groupLayout.getChildCount(); i++) {
								MyTableButton buttonView = (MyTableButton) groupLayout.getChildAt(i);
								if (buttonView.getDataModel() == button) {
									buttonView.setSelected(true);
								} else {
									buttonView.setSelected(false);
								}
							}
						}

						HistoryNode historyNode = new HistoryNode();
						DynamicButtonFrameTarget frameTarget = frameTargetList.get(0);
						SlidePage slide = new SlidePage(mContext,
								frameTarget.getFrameUuid(), frameTarget.getPageUuid());
						slide.execute(historyNode);
					} else {
						String nextPageUUID = button.getLinkUUID();
						if (nextPageUUID != null && !nextPageUUID.equals("")) {
							boolean nextPageIsModal = false;

							// nextPageIsModal is false here, so only an empty parent frame uuid
							// reaches the branch that starts an activity.
							if (parentFrameUuid.length() > 0 && !nextPageIsModal) {
								SlidePage2 slide = new SlidePage2(mContext, parentFrameUuid, nextPageUUID, null);
								HistoryNode historyNode = new HistoryNode();
								slide.execute(historyNode);

								Log.d(getClass().getSimpleName(),
										"nextPageIsModal is false" + "HistoryFramePage" );
							} else {
								// Uses mDynamicPage, so a page must be set on this path; a title
								// of "Welcome" in any case finishes this activity and brings the
								// lobby to the front.
								if (mDynamicPage.getPageTitle().equalsIgnoreCase(
										"Welcome")) {
									Log.d("DynamicTableConverter",
											"@@@@@@@@@ welcome=" + nextPageUUID);
									mContext.finish();
									Intent intent2 = new Intent(mContext,
											LobbyPageActivity.class);
									intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									mContext.startActivity(intent2);
								} else {
									Log.d("DynamicTableConverter",
											"@@@@@@@@@ calling DynamicPageActivity with linkuuid=" + nextPageUUID);
									Intent intent = new Intent(mContext,
											DynamicPageActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
									// The next page's uuid travels in the "puuid" extra.
									intent.putExtra("puuid", nextPageUUID);
									mContext.startActivity(intent);
								}
							}
						}
					}
					break;
				}

				case 3: {
					String amenityId = button.getArg1();
					Intent intent = new Intent(mContext, AmenityServicesActivity.class);
					intent.putExtra("amenityId", amenityId);
					mContext.startActivity(intent);
					break;
				}

				case 4: {
					// arg1 carries the amenity id and arg2 the service id.
					String amenityIdDetails = button.getArg1();
					String serviceId = button.getArg2();
					Intent intent = new Intent(mContext,
							AmenityServiceDetailsActivity.class);
					intent.putExtra("amenityId",
							amenityIdDetails);
					intent.putExtra("serviceId", serviceId);
					mContext.startActivity(intent);
					break;
				}

				case 5: {
					Intent intent = new Intent(mContext,
							SocialGroupsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
					break;
				}

				case 6: {
					String socialGroupId = button.getArg1();
					Intent intent = new Intent(mContext,
							SocialGroupHomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("socialGroupId", socialGroupId);
					mContext.startActivity(intent);
					break;
				}

				case 8: {
					Intent intent = new Intent(mContext, NewsListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("newsType", "generalNews");
					mContext.startActivity(intent);
					break;
				}

				case 10: {
					Intent intent = new Intent(mContext, CalendarActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("calendarConfig", "FSR");
					mContext.startActivity(intent);
					break;

				}

				case 11: {
					Intent intent = new Intent(mContext,
							CamerasActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
					break;
				}

				case 14: {
					// A null or empty URL does nothing; otherwise the file is saved as the URL's
					// hash code plus ".pdf", so a hash of -12345 gives "-12345.pdf".
					String reqUrl = button.getArg1();
					if (reqUrl != null && reqUrl.length() != 0) {
						PdfLoaderTask pdfTask = new PdfLoaderTask(mContext);
						pdfTask.execute(reqUrl, reqUrl.hashCode() + ".pdf");
					}
					break;
				}

				case 15: {
					// PDF links are downloaded, mailto links open a mail client, others open in the browser
					String url = button.getArg1();
					if (url != null && url.length() != 0) {
						if (url.endsWith(".pdf")) {
							PdfLoaderTask pdfTask = new PdfLoaderTask(mContext);
							pdfTask.execute(url, url.hashCode() + ".pdf");
						} else if (url.startsWith("mailto:")) {
							// The startsWith check above ensures the text has the mailto scheme
							// before it is parsed.
							MailTo mt = MailTo.parse(url);
							Intent mailIntent = new Intent(Intent.ACTION_SEND);
							mailIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							mailIntent.setType("text/plain");
							if (mt != null) {
								mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { mt
										.getTo() });
								mailIntent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
								mailIntent.putExtra(Intent.EXTRA_CC, mt.getCc());
								mailIntent.putExtra(Intent.EXTRA_TEXT, mt.getBody());
							}
							mContext.startActivity(mailIntent);
						} else {
							Intent browserIntent = new Intent(mContext, BrowserActivity.class);
							browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							browserIntent.putExtra("url", url);
							mContext.startActivity(browserIntent);
						}
					}
					break;
				}

				case 17: {
					Intent intent = new Intent(mContext,
							MessagesMainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
					break;
				}

				case 18: {
					Intent intent = new Intent(mContext, DeliveriesActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
					break;
				}

				case 20: {
					// arg1 names the module to open
					Intent intent = null;
					WebService serv = WebServiceStub.getInstance(mContext.getApplicationContext());
					// arg1 is compared with the ids supplied by the web service stub; when none
					// matches, no screen opens.
					if (button.getArg1().equals(serv.getMoviesId())) {
						intent = new Intent(mContext, MovieMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else if (button.getArg1().equals(serv.getFlowersId())) {
						intent = new Intent(mContext, FlowerMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else if (button.getArg1().equals(serv.getDiningId())) {
						intent = new Intent(mContext, DiningMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else if (button.getArg1().equals(serv.getFoodDeliveryUuid())) {
						intent = new Intent(mContext, StartScreen.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
					if (intent != null) {
						mContext.startActivity(intent);
					}
					break;
				}

				case 22: {
					Intent intent = new Intent(mContext, AmenitiesMenuActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
					break;
				}

				case 23: {
					Intent intent = new Intent(mContext, ValetServicesMainActivity.class);
					mContext.startActivity(intent);
					break;
				}

				case 25: {
					Intent intent = new Intent(mContext, OrdersActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
					break;
				}

				case 26: {
					Intent intent = new Intent(mContext, FavoritesActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
					break;
				}

				case 28: {
					Intent intent = new Intent(mContext, VisitorsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
					break;
				}

				case 29: {

					// Must run first, because the slide below reads mContentFrameUUID.
					setStaticScreensContentFrameUUID(button);

					mScreen = new MapScreen2(mContext, null);
					HistoryNode historyNode = new HistoryNode();
					SlidePage2 slide2 = new SlidePage2(
							mContext,
							mContentFrameUUID,
							null,
							mScreen.execute(),
							5);
					// The slide runs before its history node is added to the shared frame history.
					slide2.execute(historyNode);
					HistoryFramePage.getInstance().add(historyNode);
					break;
				}

				case 30: {
					// Sets the frame the events screen is built for and slid into.
					setStaticScreensContentFrameUUID(button);

					EventsScreen mEventsScreen = new EventsScreen(mContext,
							mContentFrameUUID);

					HistoryNode historyNodeForEvents = new HistoryNode();
					SlidePage2 slideEvents = new SlidePage2(
							mContext,
							mContentFrameUUID,
							null,
							mEventsScreen.execute(),
							5);
					slideEvents.execute(historyNodeForEvents);
					HistoryFramePage.getInstance().add(historyNodeForEvents);
					break;
				}

				case 31: {
					Intent intent = new Intent(mContext, WeatherActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
					break;
				}

				case 32: {
					Intent intent = new Intent(mContext, ParkingActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
					break;
				}

				case 35: {
					Intent intent = new Intent(mContext, MoviesPosterActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
					break;
				}

				case 36: {
					Intent intent = new Intent(mContext,
							DirectoryListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
					break;
				}

				case 40: {

					Intent feedbackIntent = new Intent(
							TC2Application.getAppContext(),
							SurveyFeedbackActivity.class);
					feedbackIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(feedbackIntent);
					break;
				}

				case 42: {
					// Surrounding spaces and every CR and LF are removed, so " abc\r\n" becomes
					// "abc".
					String dataSourceUuid = button.getArg1().trim()
							.replace("\r", "").replace("\n", "");
					if (!button.isInThirdPartyApiForm()) {
						// Submits form
						mContext.submitPage(dataSourceUuid, mDynamicPage);
					} else {
						// Starts form
						String formXML = mContext
								.prepareXmlForm(dataSourceUuid);
						// When no form XML can be prepared, nothing is started.
						if (formXML != null) {
							Intent intent = new Intent(mContext,
									DynamicListActivity.class);
							intent.putExtra("dataSourceUuid", dataSourceUuid);
							intent.putExtra("formXML", formXML);
							mContext.startActivity(intent);
						}
					}

					break;
				}

				case 43:
					mContext.resetPage();

					break;

				case 50: {
					Intent regIntent = new Intent(mContext,
							RegistrationActivity.class);
					regIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					regIntent.putExtra("title", button.getDisplayText());
					regIntent.putExtra("url", button.getArg1());
					mContext.startActivity(regIntent);
					break;
				}

				case 51: {
					mContext.exitProperty();
					break;
				}

				case 53:
					if (button.getArg1() != null && !button.getArg1().equalsIgnoreCase("")) {
						Intent youtubeIntent = new Intent(mContext, PlayVideoActivity.class);
						youtubeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						youtubeIntent.putExtra("videoUrl", button.getArg1());
						mContext.startActivity(youtubeIntent);
					}
					break;

				case 54: {
					Intent intent = new Intent(mContext, HelpActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("requestHelp", true);
					mContext.startActivity(intent);
					break;
				}

				case 56: {

					// The property id is read once and reused by both dialog buttons.
					String propertyUuid = TC2Application.getStorage().getLastPropertyUuid();
					// record call request
					mContext.showMessageDialog(mContext.getResources().getString(
							R.string.call_message_title), mContext.getResources()
							.getString(R.string.call_message_title) + button.getArg1());
					// Choosing yes records the action with "2", closes the dialog and dials arg1
					// through ACTION_CALL, which needs the CALL_PHONE permission; choosing no
					// records "3" and only closes the dialog.
					mContext.getMessageDialog().setButton1(
							mContext.getResources().getString(R.string.yes),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Log.d("DynamicTableConverter", "Phone Number: " + button.getArg1());
									WebService serv = WebServiceStub.getInstance(mContext.getApplicationContext());
									serv.recordButtonAction(propertyUuid, "", "2", button.getArg1());
									mContext.dismissMessageDialog();
									Uri number = Uri.parse("tel:" + button.getArg1());
									Log.d("DynamicTableConverter","on Click call phone: " + number.getPath());
									Intent callIntent = new Intent(Intent.ACTION_CALL, number);
									callIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									mContext.startActivity(callIntent);
								}
							});
					// record call cancel
					mContext.getMessageDialog().setButton2(
							mContext.getResources().getString(R.string.no),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									WebService serv = WebServiceStub.getInstance(mContext.getApplicationContext());
									serv.recordButtonAction(propertyUuid, "", "3", button.getArg1());
									mContext.dismissMessageDialog();
								}
							});

					break;
				}

				case 57: {

					Intent intent = new Intent(mContext, SalesListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
					break;

				}

				case 59:
				case 60:
				// Types 59, 60 and 62 all open arg1 in the modal web view.
				case 62: {
					Intent playStoreIntent = new Intent(mContext,
							ModalWebViewActivity.class);
					playStoreIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					playStoreIntent.putExtra("url", button.getArg1());
					mContext.startActivity(playStoreIntent);

					break;
				}

				case 61: {
					MailTo mt = null;
					Intent mailIntent = new Intent(Intent.ACTION_SEND);
					mailIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					mailIntent.setType("text/plain");
					// A parse failure is only logged; mt stays null and the whole arg1 string
					// becomes the single recipient.
					try {
						mt = MailTo.parse(button.getArg1());
					} catch (ParseException e) {
						Log.d("DynamicTableConverter",
								"Type 61 button arg1 exception: "
										+ button.getArg1() + " "
										+ e.getMessage());

					}
					if (mt != null) {
						mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { mt
								.getTo() });
						mailIntent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
						mailIntent.putExtra(Intent.EXTRA_CC, mt.getCc());
						mailIntent.putExtra(Intent.EXTRA_TEXT, mt.getBody());
					} else {
						mailIntent.putExtra(Intent.EXTRA_EMAIL,
								new String[] { button.getArg1() });
					}

					mContext.startActivity(mailIntent);

					break;
				}

				case 63: {
					Intent intent_ds = new Intent(mContext,
							DynamicListActivity.class);
					intent_ds.putExtra("dataSourceUuid", button.getArg1());
					mContext.startActivity(intent_ds);
					break;
				}

				case 67: {
					Intent intent = new Intent(mContext, CalendarActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("calendarConfig", "NON_FSR");
					mContext.startActivity(intent);
					break;

				}

				case 75: {
					// arg1: 1 opens the flight tracker, 3 the parking availability
					String func = button.getArg1().toLowerCase();

					if (func.equals("1")) {
						final Intent flightTrackerIntent = new Intent(
								TC2Application.getAppContext(),
								FlightTrackerActivity.class);
						flightTrackerIntent
								.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						mContext.startActivity(flightTrackerIntent);
					} else if (func
							.equals("3")) {
						Intent intent = new Intent(mContext,
								ParkingAvailabilityActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(intent);
					}

					break;
				}

				default:
					break;
			}

		}
	}

	/**
	 * Compares the decimal form of the type with each entry of customized_buttons, so type 7
	 * matches "7" but not "07".
	 */
	private boolean isCallForCustomListener(int buttonType) {
		boolean isCall = false;
		String[] customIds = mContext.getResources().getStringArray(R.array.customized_buttons);
		for (int k = 0; k < customIds.length; k++) {

			if (customIds[k].equals(String.valueOf(buttonType))) {
				isCall = true;
				break;
			}
		}
		return isCall;
	}

	/**
	 * A type that is listed in customized_buttons but has no listener in actionTable does nothing.
	 */
	public static void callCustomListener(DynamicTableButton button) {
		Log.d("DynamicTableConverter", "@@@ callCustomListener button type="
				+ button.getType());
		if (actionTable.containsKey(button.getType())) {
			OnTableButtonClickListener action = actionTable
					.get(button.getType());
			action.onTableButtonClick(button);
		}

	}

	/**
	 * The first listener registered for a type stays; later ones are only logged. Hashtable
	 * accepts no null key or value, so null throws a NullPointerException.
	 */
	public static void addTableButtonAction(Integer key,
			OnTableButtonClickListener action) {
		if (actionTable.containsKey(key)) {
			Log.d("DynamicTableConverter",
					"@@@ addDynamicButtonAction button type=" + key
							+ " already exists");
		} else {
			actionTable.put(key, action);
			Log.d("DynamicTableConverter",
					"@@@ addDynamicButtonAction button type=" + key);
		}

	}

	/**
	 * Picks the frame for the static screens: the first stored frame target of the button, after
	 * updating the selection in the button's group, or the parent frame when the button has no
	 * uuid or no targets.
	 */
	private void setStaticScreensContentFrameUUID(DynamicTableButton tableButton) {

		String buttonUuid = tableButton.getUuid();
		if (buttonUuid != null) {
			GalbenixStorage storage = new GalbenixStorageImpl(mContext);
			List<DynamicButtonFrameTarget> frameTargetList = storage
					.getButtonFrameTarget(buttonUuid);
			if (frameTargetList.size() > 0) {
				// Defines button group selected
				String button_group = tableButton.getGroup();
				if (button_group != null) {
					ViewGroup groupLayout = mContext.findRadioGroup(null, button_group);
					for (int i = 0; i < groupLayout.getChildCount(); i++) {
						MyTableButton buttonView = (MyTableButton) groupLayout.getChildAt(i);
						if (buttonView.getDataModel() == tableButton) {
							buttonView.setSelected(true);
						} else {
							buttonView.setSelected(false);
						}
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

	/**
	 * Inflates the search bar layout; the position, view and element arguments are not read.
	 */
	private View getSuperSearchView(int position, View convertView,
			DynamicElement dynElement) {

		return View.inflate(mContext, R.layout.search_bar, null);
	}

	/**
	 * Scales by densityDpi / 160 with no rounding, using the application's display metrics; 10 dp
	 * at 480 dpi gives 30 pixels.
	 */
	public static float convertDpToPixel(float dp) {
		Resources resources = TC2Application.getAppContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * Strings longer than 8 characters are handed to TablePadding to parse; null or any string of
	 * 8 characters or fewer gives zero padding on all four sides.
	 */
	public TablePadding setTableMargins(String mRowMargin) {

		TablePadding buttonPadding;
		if (mRowMargin != null && mRowMargin.length() > 8) {
			buttonPadding = new TablePadding(mRowMargin);
		} else {
			buttonPadding = new TablePadding(0, 0, 0, 0);
		}
		return buttonPadding;
	}
}
