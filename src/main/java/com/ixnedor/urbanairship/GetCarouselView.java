/*
 * Builds a swipeable carousel view from a DynamicCarousel model. Each page becomes a screen-wide
 * column of button rows, paragraphs and images, with left and right arrows laid over it. The pages
 * are placed side by side in a horizontal container inside a CustomHorizontalScrollView, which is
 * wrapped in a vertical layout and returned. DynamicPageActivity.metrics must be set before the
 * call, because every size is taken from it. The last page that names a background URL supplies
 * the image drawn behind the whole carousel. Clicks on buttons named Get Started or Skip start
 * other activities through the application class.
 */
package com.ixnedor.urbanairship;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixnedor.ui.profile.ProfileSettingsActivity;
import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.model.Padding;
import com.galbenix.model.dyncontent.DynamicButton;
import com.galbenix.model.dyncontent.DynamicCarousel;
import com.galbenix.model.dyncontent.DynamicCarouselPage;
import com.galbenix.model.dyncontent.DynamicElement;
import com.galbenix.model.dyncontent.DynamicImage;
import com.galbenix.model.dyncontent.DynamicParagraph;
import com.galbenix.ui.DynamicPageActivity;
import com.galbenix.ui.tools.MyParagraphView;
import com.galbenix.ui.utils.CustomViewStyle;
import com.galbenix.ui.utils.ImageLoaderHelper;
import com.galbenix.utils.CustomHorizontalScrollView;
import com.galbenix.utils.ScalingUtils;

import java.util.List;

public class GetCarouselView {

	protected static final String TAG = "GetCarouselView";

	/**
	 * Requires a DynamicCarousel with at least one page; any other element fails the cast. The
	 * outer layout comes back empty when the first page has no elements.
	 */
	public static View getView(int position, View convertView,
			DynamicElement dynElement) {
		final DynamicCarousel carouselModel = (DynamicCarousel) dynElement;
		String backgroundUrl = null;
		LinearLayout mLinearLayout = new LinearLayout(
				TC2Application.getAppContext());
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);

		// The scroll view is given the page count and the screen width, each page being one screen
		// wide.
		final int noOfCarouselPages = carouselModel.getPages().size();
		final CustomHorizontalScrollView horizontalScrollView = new CustomHorizontalScrollView(
				TC2Application.getAppContext(), noOfCarouselPages, DynamicPageActivity.metrics.widthPixels);
		horizontalScrollView.setFadingEdgeLength(0);
		horizontalScrollView.setHorizontalScrollBarEnabled(false);

		final LinearLayout pagesContainer = new LinearLayout(
				TC2Application.getAppContext());

		// Only the first page is checked; if it is empty, no page is built, even when later pages
		// have content.
		if (!(carouselModel.getPages().get(0).getPage().getElements().isEmpty())) {
			for (int carouselPagesIndex = 0; carouselPagesIndex < noOfCarouselPages; carouselPagesIndex++) {
				final DynamicCarouselPage imageData = carouselModel.getPages()
						.get(carouselPagesIndex);
				final LinearLayout mainVerticalLayout = new LinearLayout(
						TC2Application.getAppContext());
				mainVerticalLayout.setOrientation(LinearLayout.VERTICAL);

				final LinearLayout subLinearLayout = new LinearLayout(
						TC2Application.getAppContext());
				subLinearLayout.setOrientation(LinearLayout.VERTICAL);

				int size = imageData.getPage().getElements().size();
				// Converted from dp to pixels and used as the bottom margin under each button
				// image.
				int contentSpace = getCorrectPixelSize(imageData.getPage()
						.getContentSpacing());

				// Overwritten page by page, so the last page that defines a background wins.
				if (imageData.getPage().getBackgroundURL() != null) {
					backgroundUrl = imageData.getPage().getBackgroundURL();
				}

				// The button branch may advance index, so a single pass can consume several
				// consecutive buttons.
				for (int index = 0; index < size; index++) {
					boolean addBtnView = true;
					List<DynamicElement> DynElementList = imageData.getPage()
							.getElements();
					DynamicElement currentDynElement = DynElementList
							.get(index);

					double height;
					double width;
					// With 2 columns and elements [A, B, C, paragraph], the pass at index 0 puts A
					// and B in a row and moves index to 1. The pass at index 2 puts C alone, since
					// a paragraph follows. The pass at index 3 adds the paragraph.
					if (currentDynElement instanceof DynamicButton) {
						int totalButtonColumns = imageData.getPage()
								.getButtonLayout();
						DynamicButton dynButton = (DynamicButton) currentDynElement;
						LinearLayout mColumnLayout = new LinearLayout(
								TC2Application.getAppContext());
						mColumnLayout.setOrientation(LinearLayout.HORIZONTAL);

						for (int noOfColumns = 0; noOfColumns < totalButtonColumns; noOfColumns++) {
							if (addBtnView) {
								// Model size divided by the image scale; for example, width 640 at
								// scale 2.0 gives 320 px.
								height = (dynButton.getHeight() / dynButton
										.getImageScale(TC2Application
												.getAppContext()));
								width = (dynButton.getWidth() / dynButton
										.getImageScale(TC2Application
												.getAppContext()));

								ImageView imageView = new ImageView(
										TC2Application.getAppContext());
								if (dynButton.getImageUrl() != null) {
									ImageLoaderHelper.displayImageAsBackground(dynButton.getImageUrl(), imageView);
								}
								imageView
										.setLayoutParams(new LinearLayout.LayoutParams(
												(int) width, (int) height));
								imageView
										.setScaleType(ImageView.ScaleType.CENTER_CROP);
								((LinearLayout.LayoutParams) imageView
										.getLayoutParams()).bottomMargin = contentSpace;

								if (dynButton.getDisplayText()
										.equalsIgnoreCase("Get Started")) {

									LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.WRAP_CONTENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									// The negative top margin pulls the Get Started row 80 pixels
									// up into the content above it.
									layoutParams.setMargins(0, -80, 0, 0);
									mColumnLayout.setLayoutParams(layoutParams);

									final String linkUuid = dynButton
											.getLinkUUID();
									imageView.setTag(linkUuid);
									imageView
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													// On a page titled Welcome, and only when the stored
													// profile sign-up flag is true, profile settings
													// opens at position 0. Otherwise the linked dynamic
													// page opens, and the current activity finishes.
													if (imageData.getPage() != null && 
															"Welcome".equalsIgnoreCase(imageData.getPage().getPageTitle()) && 
															TC2Application.getStorage().getProfileSignUpOneTime()){
														Intent intent = new Intent(TC2Application.getCurrentShowingActivity(),ProfileSettingsActivity.class);
														intent.putExtra("POSITION", 0);
														TC2Application.getCurrentShowingActivity().startActivity(intent);		
													}else{
														Log.d(TAG, "@@@@@@@@@ calling DynamicPageActivity with linkuuid="+ linkUuid);
														Intent intent = new Intent(
																TC2Application.getCurrentShowingActivity(),
																DynamicPageActivity.class);
														intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
														intent.putExtra(
																"puuid",
																linkUuid);
														TC2Application.getCurrentShowingActivity()
																.startActivity(
																		intent);
														TC2Application.getCurrentShowingActivity().finish();
													}
												}
											});
								}

								if (dynButton.getDisplayText()
										.equalsIgnoreCase("Skip")) {
									final String linkUuid = dynButton
											.getLinkUUID();
									imageView.setTag(linkUuid);
									imageView
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													// The application context is not an Activity, so
													// FLAG_ACTIVITY_NEW_TASK is needed to start from it;
													// CLEAR_TOP drops the screens above an existing
													// DynamicPageActivity.
													Intent intent = new Intent(
															TC2Application
																	.getAppContext(),
															DynamicPageActivity.class);
													intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
													intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													intent.putExtra(
															"puuid",
															linkUuid);
													TC2Application
															.getAppContext()
															.startActivity(
																	intent);
												}
											});
								}

								mColumnLayout.addView(imageView);
								// Each column adds a button only when the previous column claimed
								// the next element below.
								addBtnView = false;
								// The row takes the next element only when it is a button. When
								// the list ends early or another element follows, addBtnView
								// stays false and the remaining columns add nothing.
								if ((noOfColumns + 1) < totalButtonColumns
										&& (index + 1) < size
										&& DynElementList.get(index + 1) instanceof DynamicButton) {
									index++;
									currentDynElement = DynElementList
											.get(index);
									dynButton = (DynamicButton) currentDynElement;
									addBtnView = true;
								}
							}
						}

						// currentDynElement is now the row's last button, so the paragraph and
						// image checks below do not match it.
						subLinearLayout.addView(mColumnLayout);
					}

					if (currentDynElement instanceof DynamicParagraph) {
						final View textView = getParagraphView(index, null,
								currentDynElement);
						subLinearLayout.addView(textView);
					}

					if (currentDynElement instanceof DynamicImage) {
						DynamicImage dynImage = (DynamicImage) currentDynElement;
						ImageView imageView = new ImageView(
								TC2Application.getAppContext());
						if (dynImage.getImageUrl() != null) {
							ImageLoaderHelper.displayImageAsBackground(dynImage.getImageUrl(), imageView);
						}
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

						// At scale exactly 1.0 the image spans the screen width at half that
						// height; for example, 1080 wide gives 1080x540.
						if (dynImage.getImageScale(TC2Application
								.getAppContext()) == 1.0) {
							imageView
									.setLayoutParams(new LinearLayout.LayoutParams(
											DynamicPageActivity.metrics.widthPixels,
											DynamicPageActivity.metrics.widthPixels / 2));
							subLinearLayout.addView(imageView);
						} else {
							height = (dynImage.getHeight() / dynImage
									.getImageScale(TC2Application
											.getAppContext()));
							width = (dynImage.getWidth() / dynImage
									.getImageScale(TC2Application
											.getAppContext()));

							imageView
									.setLayoutParams(new LinearLayout.LayoutParams(
											(int) width, (int) height));

							// A Tour3 page's top spacer keeps its computed width but has its
							// height forced to 30 px.
							if (imageData.getPage().getPageTitle()
									.equalsIgnoreCase("Tour3")
									&& dynImage.getDisplayText()
											.equalsIgnoreCase("top spacer")) {
								imageView
										.setLayoutParams(new LinearLayout.LayoutParams(
												(int) width, 30));
							}

							subLinearLayout.addView(imageView);
						}
					}
				}

				// Navbar pages lose 44 times the header scale from the screen height; for example,
				// 1920 minus 44 x 1.5 leaves 1854 px.
				if (imageData.getPage().isNavbar()) {
					subLinearLayout
							.setLayoutParams(new LinearLayout.LayoutParams(
									DynamicPageActivity.metrics.widthPixels,
									(int) (DynamicPageActivity.metrics.heightPixels - 44.0 * ScalingUtils.getHeaderScale())));
					mainVerticalLayout
							.setLayoutParams(new LinearLayout.LayoutParams(
									DynamicPageActivity.metrics.widthPixels,
									(int) (DynamicPageActivity.metrics.heightPixels - 44.0 * ScalingUtils.getHeaderScale())));
				} else {
					subLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
									DynamicPageActivity.metrics.widthPixels,
									DynamicPageActivity.metrics.heightPixels));
					mainVerticalLayout
							.setLayoutParams(new LinearLayout.LayoutParams(
									DynamicPageActivity.metrics.widthPixels,
									DynamicPageActivity.metrics.heightPixels));
				}

				pagesContainer.addView(mainVerticalLayout);

				// The page content is added after both arrows, with no positioning rules, so it
				// sits at the top left of this layout.
				final RelativeLayout arrowLayout = new RelativeLayout(
						TC2Application.getAppContext());

				ImageView leftArrow = new ImageView(
						TC2Application.getAppContext());
				ViewGroup.LayoutParams leftArrowLayoutParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				leftArrow.setLayoutParams(leftArrowLayoutParams);
				leftArrow.setImageResource(R.drawable.carousel_arrow_left);

				RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				leftParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				leftParams.leftMargin = 10; 
				arrowLayout.addView(leftArrow, leftParams);

				// The left arrow is hidden on the first page and the right arrow on the last, so a
				// one-page carousel shows neither.
				final int carousalPage = carouselPagesIndex;
				if (carousalPage == 0) {
					leftArrow.setVisibility(View.GONE);
				}

				ImageView rightArrow = new ImageView(
						TC2Application.getAppContext());
				ViewGroup.LayoutParams rightArrowLayoutParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				rightArrow.setLayoutParams(rightArrowLayoutParams);
				rightArrow.setImageResource(R.drawable.carousel_arrow_right);

				RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				rightParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				rightParams.rightMargin = 10; 
				arrowLayout.addView(rightArrow, rightParams);

				if ((carouselPagesIndex + 1) == noOfCarouselPages) 
					rightArrow.setVisibility(View.GONE);

				arrowLayout.addView(subLinearLayout);
				mainVerticalLayout.addView(arrowLayout);
			}

			// The scroll view receives its single child only after every page has been added.
			horizontalScrollView.addView(pagesContainer);
			mLinearLayout.addView(horizontalScrollView);

			// Applied to the scroll view, so one image spans the back of all pages.
			if (backgroundUrl != null)
    			ImageLoaderHelper.displayImageAsBackground(backgroundUrl, horizontalScrollView);
		}

		return mLinearLayout;
	}

	/**
	 * Truncates toward zero; for example, 10 dp at density 2.0 gives 20 px.
	 */
	private static int getCorrectPixelSize(int pixels) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				pixels, DynamicPageActivity.metrics);
	}

	/**
	 * The dp padding is converted with the application's own display metrics rather than
	 * DynamicPageActivity.metrics. The model must carry a non-null Padding.
	 */
	public static View getParagraphView(int position, View convertView,
			DynamicElement dynElement) {
		DynamicParagraph paragraphModel = (DynamicParagraph) dynElement;
		MyParagraphView textView = new MyParagraphView(
				TC2Application.getAppContext());
		textView.setGravity(CustomViewStyle.getGravity(paragraphModel
				.getTextAlignment()));
		textView.setDataModel(paragraphModel);
		textView.setText(paragraphModel.getText());
		DisplayMetrics dm = TC2Application.getAppContext().getResources()
				.getDisplayMetrics();
		Padding padding = paragraphModel.getPadding();
		textView.setPadding(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						padding.left, dm),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						padding.top, dm),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						padding.right, dm),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						padding.bottom, dm));

		return textView;
	}
}
