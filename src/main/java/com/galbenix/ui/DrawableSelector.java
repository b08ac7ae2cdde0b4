/*
 * Turns graphics stored by numeric index in GalbenixStorage into Android drawables and color lists
 * for UI elements. Every public getter goes through getStorage, which keeps one storage instance.
 * Each getter then does one of three things: it returns a single indexed drawable, it builds a
 * StateListDrawable or ColorStateList whose entries are checked in the order they were added, or
 * it picks one of four indices by the screen density cached in getDensity. applyButtonStyle
 * combines two builders: it gives a TextView the background from getButton and the text colors
 * from getButtonTextColor, which read the same indices 13, 12 and 23, so background and text
 * change state together. getButtonSearch is the only method that can fall back to a resource
 * bundled with the app instead of storage.
 */
package com.galbenix.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.utils.ScalingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that build drawables and colors from graphics held in GalbenixStorage, addressed
 * by numeric index. Both the storage and the screen density are looked up once and kept in static
 * fields for the life of the process.
 */
public class DrawableSelector {

	/**
	 * Cached storage instance. It is null until the first successful getStorage call and is only
	 * assigned while it is still null.
	 */
	private static GalbenixStorage storage;

	
	/**
	 * Platform state attribute ids used as state specs below. An entry matches when every listed
	 * id is present in the view's state. A negated id such as -STATE_ENABLED matches only when
	 * that state is absent, which is how the disabled entries are expressed.
	 */
	private static int STATE_CHECKED	    = android.R.attr.state_checked;
	private static int STATE_ENABLED        = android.R.attr.state_enabled;
	private static int STATE_SELECTED       = android.R.attr.state_selected;
	private static int STATE_FOCUSED        = android.R.attr.state_focused;
	private static int STATE_PRESSED        = android.R.attr.state_pressed;
	private static int STATE_WINDOW_FOCUSED = android.R.attr.state_window_focused;
	
    /**
     * Returns GalbenixStorage instance
     * created to prevent multiple storage instantiation
     * 
     * @param context
     * @return instanceof GalbenixStorage
     */
	private static final GalbenixStorage getStorage(Context context) {
		
		// The context argument is not read. The instance comes from the application class on first
		// use. If that call yields null, the field stays null and the lookup is repeated on the
		// next call.
		if(storage == null) {
			
			storage = TC2Application.getStorage();
		}
		
		return storage;
	}
	
	/**
	 * Single-index getters like this one return whatever getGraphicsDrawable yields for a fixed
	 * index, with no state or density handling. Each call asks storage again, so whether callers
	 * share one Drawable object depends on GalbenixStorage.
	 */
	public static final Drawable getAmenitySlotAvailable(Context context) {
		
		return getStorage(context).getGraphicsDrawable(1);
	}
	
	public static final Drawable getAmenitySlotButton(Context context) {
		
		return getStorage(context).getGraphicsDrawable(2);
	}
	
	public static final Drawable getAmenitySlotMyreservation(Context context) {
		
		return getStorage(context).getGraphicsDrawable(3);
	}
	
	public static final Drawable getAmenitySlotUnavailable(Context context) {
		
		return getStorage(context).getGraphicsDrawable(4);
	}
	
	public static final Drawable getAmenitySlotUnavailableReason(Context context) {
		
		return getStorage(context).getGraphicsDrawable(5);
	}
	
	/**
	 * Return common window background
	 */
	public static final Drawable getWindowBackground(Context context) {
		
		return getStorage(context).getGraphicsDrawable(6);
	}

	/**
	 * Return common static background
	 */
	public static final Drawable getStaticBackground(Context context) {
		
		// Index 180 lies outside the run 1 to 7 used by the neighbouring backgrounds. Every screen
		// that calls this getter reads the same index, so changing it changes all of them.
		return getStorage(context).getGraphicsDrawable(180);
	}

	public static final Drawable getDialogBackground(Context context) {
		
		return getStorage(context).getGraphicsDrawable(7);
	}

	/**
	 * Reads the color table, not the drawable table, with the same index 7 as getDialogBackground.
	 * The result stays an Integer, so a null from storage reaches the caller unchanged instead of
	 * failing on unboxing.
	 */
	public static final Integer getDialogTextColor(Context context) {
		
		Integer argbEnabled = getStorage(context).getGraphicsColor(7);

		return argbEnabled;
	}

	public static final Drawable getButtonAdvertisement(Context context) {
		
		StateListDrawable buttonBackDrawable = new StateListDrawable();
		
		Drawable drawableEnabled  = getStorage(context).getGraphicsDrawable(8);
		Drawable drawableSelected = getStorage(context).getGraphicsDrawable(9);
		
		// Order matters: StateListDrawable uses the first entry whose spec matches. The empty spec
		// matches every state, so it must stay last or it would hide the focused and pressed
		// entries. Example: a pressed view matches the second entry and shows index 9.
		buttonBackDrawable.addState(new int[] { STATE_FOCUSED }, drawableSelected);
		buttonBackDrawable.addState(new int[] { STATE_PRESSED }, drawableSelected);
		buttonBackDrawable.addState(new int[] { }, drawableEnabled);

		return buttonBackDrawable;
	}	

	/**
	 * Cached densityDpi of the default display; 0 means it has not been measured yet.
	 */
	private static int density = 0;
	
	protected static int getDensity(Context context) {

		// Measures once and reuses the value for the life of the process, so later display or
		// configuration changes are not picked up. If the measured value were 0, the cache would
		// stay empty and the measurement would repeat on every call. The context is used only on
		// that first measurement.
		if(density == 0) {
			
			Display display = ((WindowManager) context.getSystemService(
							   Context.WINDOW_SERVICE)).getDefaultDisplay(); 
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);

			// densityDpi is the platform's dots-per-inch bucket, such as 160, 240, 320 or 480. The
			// density switches below match these values exactly.
			density = outMetrics.densityDpi; 			
		}
		
		return density;
	}

	public static final Drawable getButtonBack(Context context) {
		
		int enableId;
		int selectedId;
		
		StateListDrawable buttonBackDrawable = new StateListDrawable();
		
		// This uses a threshold rather than an exact match: a density of 240, 320 or 640 picks 176
		// and 177, while 160 or 213 picks 10 and 11.
		if(getDensity(context) >= 240) {
		
			enableId = 176;
			selectedId = 177;
		}
		else {
			
			enableId = 10;
			selectedId = 11;			
		}
			
		Drawable drawableEnabled  = getStorage(context).getGraphicsDrawable(enableId);
		Drawable drawableSelected = getStorage(context).getGraphicsDrawable(selectedId);
		
		buttonBackDrawable.addState(new int[] { STATE_FOCUSED }, drawableSelected);
		buttonBackDrawable.addState(new int[] { STATE_PRESSED }, drawableSelected);
		buttonBackDrawable.addState(new int[] { }, drawableEnabled);

		return buttonBackDrawable;
	}	
	/**
	 * This method to be used to apply button styling
	 * for all button/textview types
	 */
	public static final void applyButtonStyle(TextView buttonTextView) {
		
		// The view's own context is all that is needed to reach the cached storage and density.
		Context context = buttonTextView.getContext();
		
		// Apply button Background
		buttonTextView.setBackgroundDrawable(getButton(context));

		// Apply colors to button test
		buttonTextView.setTextColor(getButtonTextColor(context));		
	
		// Set button text size
		if(ScalingUtils.getScaledTextSize() == 0) {
		
			// A scaled size of 0 is treated as unset. The literal 20 then goes through
			// TextView.setTextSize(float), which reads it as scaled pixels.
			buttonTextView.setTextSize(20); 
		}
		else {
			
			// getScaledTextSize is called a second time here, so the zero test above only covers
			// this value if both calls return the same result.
			buttonTextView.setTextSize(ScalingUtils.getScaledTextSize());
		}
	}

	public static final Drawable getButton(Context context) {
		
		StateListDrawable buttonBackDrawable = new StateListDrawable();
		
		Drawable drawableEnabled  = getStorage(context).getGraphicsDrawable(13);
		Drawable drawableDisabled = getStorage(context).getGraphicsDrawable(12);
		Drawable drawableSelected = getStorage(context).getGraphicsDrawable(23);
		
		// The checked entry comes before the disabled one, so a view that is both checked and
		// disabled shows 23, not 12. Example: a disabled, pressed view fails STATE_CHECKED,
		// matches -STATE_ENABLED and shows 12. An enabled, pressed view fails both and then
		// matches STATE_PRESSED, showing 23.
		buttonBackDrawable.addState(new int[] { STATE_CHECKED }, drawableSelected);
        buttonBackDrawable.addState(new int[] { -STATE_ENABLED }, drawableDisabled);
        
		buttonBackDrawable.addState(new int[] { STATE_PRESSED }, drawableSelected);
		buttonBackDrawable.addState(new int[] { STATE_SELECTED }, drawableSelected);
		buttonBackDrawable.addState(new int[] { STATE_FOCUSED }, drawableSelected);
		// Catch-all entry for an enabled, unchecked view with none of the listed states; it shows
		// index 13.
		buttonBackDrawable.addState(new int[] { }, drawableEnabled);

		return buttonBackDrawable;
	}
	
	public static final Drawable getSpinnerBackground(Context context) {

		return getStorage(context).getGraphicsDrawable(181);
	}
	
	/**
	 * Builds parallel lists of states and colors and adds an entry only when its color exists in
	 * storage, so the two lists always have the same length. Indices 13, 12 and 23 match
	 * getButton's enabled, disabled and selected drawables.
	 */
	private static final ColorStateList getButtonTextColor(Context context) {
		
		List<int[]> states = new ArrayList<int[]>(); 
		List<Integer> colors = new ArrayList<Integer>(); 
		
		Integer argbEnabled = getStorage(context).getGraphicsColor(13);
		Integer argbDisabled = getStorage(context).getGraphicsColor(12);
		Integer argbSelected = getStorage(context).getGraphicsColor(23);
		
		// Disabled is added first here, while getButton tests checked first. A checked, disabled
		// view therefore gets the disabled color but the selected background.
		if(argbDisabled != null) {
		
			states.add(new int[] { -STATE_ENABLED });
			colors.add(argbDisabled);
		}
		
		// Checked, pressed, selected and focused share one color but are added as four separate
		// entries. A single spec listing all four ids would match only when all four states are
		// present at once.
		if(argbSelected != null) {
			
			states.add(new int[] { STATE_CHECKED });
			colors.add(argbSelected);
			
			states.add(new int[] { STATE_PRESSED });
			colors.add(argbSelected);
			
			states.add(new int[] { STATE_SELECTED });
			colors.add(argbSelected);
			
			states.add(new int[] { STATE_FOCUSED });
			colors.add(argbSelected);
		}
		
		// Added last as the catch-all. Example: if storage has colors for 13 and 23 but not 12,
		// the list holds five entries. A disabled, idle view then matches nothing until the empty
		// spec and shows the enabled color.
		if(argbEnabled != null) {
			
			states.add(new int[] { });
			colors.add(argbEnabled);
		}
		
		// Unboxes into the int array that ColorStateList needs. No null can reach this loop,
		// because every add above is guarded by a null check.
		int colorsArr[] = new int[colors.size()];
		
		for(int i=0; i<colorsArr.length; i++) {
			
			colorsArr[i] = colors.get(i);
		}
		
		// toArray with a zero-length array returns an int[][] sized to the list, with one row per
		// color, in the same order as colorsArr.
		ColorStateList buttonColors = new ColorStateList(states.toArray(new int[0][]), colorsArr);

		return buttonColors;
	}
	
	public static final Drawable getToggleButton(Context context) {
		
		StateListDrawable buttonBackDrawable = new StateListDrawable();
		
		Drawable drawableEnabled  = getStorage(context).getGraphicsDrawable(13);
		Drawable drawableDisabled = getStorage(context).getGraphicsDrawable(12);
		Drawable drawableSelected = getStorage(context).getGraphicsDrawable(23);
				
		// Focused is tested before checked, so a focused, checked toggle shows 23. A checked
		// toggle that is not focused shows index 12, the drawable getButton uses for disabled.
		// There is no disabled entry, so a disabled, unchecked toggle shows 13.
		buttonBackDrawable.addState(new int[] { STATE_FOCUSED }, drawableSelected);
		buttonBackDrawable.addState(new int[] { STATE_CHECKED }, drawableDisabled);
		
		buttonBackDrawable.addState(new int[] { }, drawableEnabled);

		return buttonBackDrawable;
	}	
	
	/**
	 * Unlike the other getters, the index comes from the caller and is passed straight to storage
	 * without any check.
	 */
	public static final Drawable getValetIcon(Context context, int pictureId) {
		
		return getStorage(context).getGraphicsDrawable(pictureId);
	}
	
	/**
	 * Index 54 for the header; the footer getter below reads 53.
	 */
	public static Drawable getHeader(Context context) {
		
		return getStorage(context).getGraphicsDrawable(54);
	}
	
	public static Drawable getFooter(Context context) {
		
		return getStorage(context).getGraphicsDrawable(53);
	}
		
	/**
	 * Settings, help and home share a three-state pattern with separate enabled and selected
	 * indices. Index 24 here is also what getButtonSearch returns when property graphics exist.
	 */
	public static Drawable getButtonSettings(Context context) {
		
		StateListDrawable buttonBackDrawable = new StateListDrawable();
		
		Drawable drawableEnabled  = getStorage(context).getGraphicsDrawable(24);
		Drawable drawableSelected = getStorage(context).getGraphicsDrawable(25);
		
		buttonBackDrawable.addState(new int[] { STATE_FOCUSED }, drawableSelected);
		buttonBackDrawable.addState(new int[] { STATE_PRESSED }, drawableSelected);
		buttonBackDrawable.addState(new int[] { STATE_SELECTED }, drawableSelected);
		buttonBackDrawable.addState(new int[] { }, drawableEnabled);

		return buttonBackDrawable;
	}	
				
	/**
	 * Uses 14 and 15, tested in the same focused, pressed, selected order as getButtonSettings.
	 */
	public static Drawable getButtonHelp(Context context) {
		
		StateListDrawable buttonBackDrawable = new StateListDrawable();
		
		Drawable drawableEnabled  = getStorage(context).getGraphicsDrawable(14);
		Drawable drawableSelected = getStorage(context).getGraphicsDrawable(15);
		
		buttonBackDrawable.addState(new int[] { STATE_FOCUSED }, drawableSelected);
		buttonBackDrawable.addState(new int[] { STATE_PRESSED }, drawableSelected);
		buttonBackDrawable.addState(new int[] { STATE_SELECTED }, drawableSelected);
		buttonBackDrawable.addState(new int[] { }, drawableEnabled);

		return buttonBackDrawable;
	}	
	
	public static Drawable getButtonHome(Context context) {
		
		int enableId;
		int selectedId;
		
		StateListDrawable buttonBackDrawable = new StateListDrawable();
		
		// Same threshold as getButtonBack: 240 and above picks 178 and 179, lower densities pick
		// 16 and 17.
		if(getDensity(context) >= 240) {
		
			enableId = 178;
			selectedId = 179;
			
		}
		else {
			
			enableId = 16;
			selectedId = 17;				
		}
		
		Drawable drawableEnabled  = getStorage(context).getGraphicsDrawable(enableId);
		Drawable drawableSelected = getStorage(context).getGraphicsDrawable(selectedId);
		
		buttonBackDrawable.addState(new int[] { STATE_FOCUSED }, drawableSelected);
		buttonBackDrawable.addState(new int[] { STATE_PRESSED }, drawableSelected);
		buttonBackDrawable.addState(new int[] { STATE_SELECTED }, drawableSelected);
		buttonBackDrawable.addState(new int[] { }, drawableEnabled);

		return buttonBackDrawable;
	}	
	
	/**
	 * The four navigation arrows are plain lookups with no pressed state: previous week 22,
	 * previous day 21, next day 19, next week 20.
	 */
	public static Drawable getButtonPreviousWeek(Context context) {
		
		return getStorage(context).getGraphicsDrawable(22);
	}
	
	public static Drawable getButtonPreviousDay(Context context) {
		
		return getStorage(context).getGraphicsDrawable(21);
		
	}

	public static Drawable getButtonNextDay(Context context) {

		return getStorage(context).getGraphicsDrawable(19);
	}

	public static Drawable getButtonNextWeek(Context context) {

		return getStorage(context).getGraphicsDrawable(20);
	}

	/**
	 * Each card getter pairs an enabled index with the next index up for its focused, pressed or
	 * selected look: 36 and 37 here, then 38 and 39, 40 and 41, and 42 and 43 below.
	 */
	public static final Drawable getCardAmericanExpress(Context context) {
		
		StateListDrawable drawableList = new StateListDrawable();
		
		Drawable drawableEnabled  = getStorage(context).getGraphicsDrawable(36);
		Drawable drawableSelected = getStorage(context).getGraphicsDrawable(37);

		drawableList.addState(new int[] { STATE_FOCUSED }, drawableSelected);
		drawableList.addState(new int[] { STATE_PRESSED }, drawableSelected);
		drawableList.addState(new int[] { STATE_SELECTED }, drawableSelected);
		
		drawableList.addState(new int[] { }, drawableEnabled);

		return drawableList;
	}

	public static final Drawable getCardDiscover(Context context) {
		
		StateListDrawable drawableList = new StateListDrawable();
		
		Drawable drawableEnabled  = getStorage(context).getGraphicsDrawable(38);
		Drawable drawableSelected = getStorage(context).getGraphicsDrawable(39);

		drawableList.addState(new int[] { STATE_FOCUSED }, drawableSelected);
		drawableList.addState(new int[] { STATE_PRESSED }, drawableSelected);
		drawableList.addState(new int[] { STATE_SELECTED }, drawableSelected);
		
		drawableList.addState(new int[] { }, drawableEnabled);

		return drawableList;
	}
	
	public static final Drawable getCardMasterCard(Context context) {
		
		StateListDrawable drawableList = new StateListDrawable();
		
		Drawable drawableEnabled  = getStorage(context).getGraphicsDrawable(40);
		Drawable drawableSelected = getStorage(context).getGraphicsDrawable(41);

		drawableList.addState(new int[] { STATE_FOCUSED }, drawableSelected);
		drawableList.addState(new int[] { STATE_PRESSED }, drawableSelected);
		drawableList.addState(new int[] { STATE_SELECTED }, drawableSelected);

		drawableList.addState(new int[] { }, drawableEnabled);

		return drawableList;
	}

	public static final Drawable getCardVisa(Context context) {
		
		StateListDrawable drawableList = new StateListDrawable();
		
		Drawable drawableEnabled  = getStorage(context).getGraphicsDrawable(42);
		Drawable drawableSelected = getStorage(context).getGraphicsDrawable(43);

		drawableList.addState(new int[] { STATE_FOCUSED }, drawableSelected);
		drawableList.addState(new int[] { STATE_PRESSED }, drawableSelected);
		drawableList.addState(new int[] { STATE_SELECTED }, drawableSelected);

		drawableList.addState(new int[] { }, drawableEnabled);

		return drawableList;
	}

	public static final Drawable getCheckbox(Context context) {
		
		StateListDrawable drawableList = new StateListDrawable();
		
		Drawable drawableOnEnabled  = getStorage(context).getGraphicsDrawable(46);
		Drawable drawableOnSelected = getStorage(context).getGraphicsDrawable(47);

		Drawable drawableOffEnabled  = getStorage(context).getGraphicsDrawable(44);
		Drawable drawableOffSelected = getStorage(context).getGraphicsDrawable(45);
		
		// Two-state specs come first because an entry needs every listed state. If plain pressed
		// were tested first, a pressed checked box would show the off image. Example: checked and
		// focused matches the third entry and shows 47. Focused alone skips the first three
		// entries and matches STATE_FOCUSED, showing 45.
		drawableList.addState(new int[] { STATE_PRESSED,    STATE_CHECKED }, drawableOnSelected);
		drawableList.addState(new int[] { STATE_SELECTED,   STATE_CHECKED }, drawableOnSelected);
		drawableList.addState(new int[] { STATE_FOCUSED,    STATE_CHECKED }, drawableOnSelected);

		drawableList.addState(new int[] { STATE_PRESSED }, drawableOffSelected);
		drawableList.addState(new int[] { STATE_SELECTED }, drawableOffSelected);
		drawableList.addState(new int[] { STATE_FOCUSED }, drawableOffSelected);

		// A checked box with no interaction state shows 46. The empty spec then covers an
		// unchecked, idle box with 44.
		drawableList.addState(new int[] { STATE_CHECKED }, drawableOnEnabled);
		
		drawableList.addState(new int[] { }, drawableOffEnabled);

		return drawableList;
	}
	
	/**
	 * Same entry order as getCheckbox, with indices 75 to 78: 77 checked, 78 checked and touched,
	 * 75 unchecked, 76 unchecked and touched.
	 */
	public static final Drawable getRadioButton(Context context) {
		
		StateListDrawable drawableList = new StateListDrawable();
		
		Drawable drawableOnEnabled  = getStorage(context).getGraphicsDrawable(77);
		Drawable drawableOnSelected = getStorage(context).getGraphicsDrawable(78);

		Drawable drawableOffEnabled  = getStorage(context).getGraphicsDrawable(75);
		Drawable drawableOffSelected = getStorage(context).getGraphicsDrawable(76);
		
		drawableList.addState(new int[] { STATE_PRESSED,    STATE_CHECKED }, drawableOnSelected);
		drawableList.addState(new int[] { STATE_SELECTED,   STATE_CHECKED }, drawableOnSelected);
		drawableList.addState(new int[] { STATE_FOCUSED,    STATE_CHECKED }, drawableOnSelected);

		drawableList.addState(new int[] { STATE_PRESSED }, drawableOffSelected);
		drawableList.addState(new int[] { STATE_SELECTED }, drawableOffSelected);
		drawableList.addState(new int[] { STATE_FOCUSED }, drawableOffSelected);

		drawableList.addState(new int[] { STATE_CHECKED }, drawableOnEnabled);
		
		drawableList.addState(new int[] { }, drawableOffEnabled);

		return drawableList;
	}
		
	public static final Drawable getLoader(Context context) {
		
		AnimationDrawable drawable = new AnimationDrawable(); 

		// Twelve frames of 100 ms each give one 1200 ms cycle through indices 57 to 68, in order.
		int duration = 100;
		
		drawable.addFrame(getStorage(context).getGraphicsDrawable(57), duration);
		drawable.addFrame(getStorage(context).getGraphicsDrawable(58), duration);
		drawable.addFrame(getStorage(context).getGraphicsDrawable(59), duration);
		drawable.addFrame(getStorage(context).getGraphicsDrawable(60), duration);
		drawable.addFrame(getStorage(context).getGraphicsDrawable(61), duration);
		drawable.addFrame(getStorage(context).getGraphicsDrawable(62), duration);
		
		drawable.addFrame(getStorage(context).getGraphicsDrawable(63), duration);
		drawable.addFrame(getStorage(context).getGraphicsDrawable(64), duration);
		drawable.addFrame(getStorage(context).getGraphicsDrawable(65), duration);
		
		drawable.addFrame(getStorage(context).getGraphicsDrawable(66), duration);
		drawable.addFrame(getStorage(context).getGraphicsDrawable(67), duration);
		drawable.addFrame(getStorage(context).getGraphicsDrawable(68), duration);

		// The animation repeats until stopped instead of ending on the last frame.
		drawable.setOneShot(false);

		// Shows frame 0 before the animation is started, so the drawable has content the first
		// time it is drawn.
		drawable.selectDrawable(0);

		return drawable;
	}
	
	/**
	 * Flower getters use consecutive indices: all colors 157, then azure 158 through tangerine
	 * 163. No-image uses 164 and price range uses 165.
	 */
	public static final Drawable getFlowerAllColors(Context context) {
		
		return getStorage(context).getGraphicsDrawable(157);
	}

	public static final Drawable getFlowerColorAzure(Context context) {

		return getStorage(context).getGraphicsDrawable(158);
	}

	public static final Drawable getFlowerColorBlanc(Context context) {

		return getStorage(context).getGraphicsDrawable(159);
	}

	public static final Drawable getFlowerColorPlum(Context context) {

		return getStorage(context).getGraphicsDrawable(160);
	}

	public static final Drawable getFlowerColorProfusion(Context context) {

		return getStorage(context).getGraphicsDrawable(161);
	}

	public static final Drawable getFlowerColorRouge(Context context) {

		return getStorage(context).getGraphicsDrawable(162);
	}

	public static final Drawable getFlowerColorTangerine(Context context) {

		return getStorage(context).getGraphicsDrawable(163);
	}
	
	public static final Drawable getSocialGroupsLeftButton(Context context) {
		
		StateListDrawable drawableList = new StateListDrawable();
		
		Drawable drawableEnabled  = getStorage(context).getGraphicsDrawable(80);
		Drawable drawableSelected = getStorage(context).getGraphicsDrawable(81);

		// Checked is tested first, so a checked segment shows 81 even when idle; an unchecked,
		// idle segment shows 80. The right button repeats this pattern with 82 and 83.
		drawableList.addState(new int[] { STATE_CHECKED }, drawableSelected);
		drawableList.addState(new int[] { STATE_FOCUSED }, drawableSelected);
		drawableList.addState(new int[] { STATE_PRESSED }, drawableSelected);
		drawableList.addState(new int[] { STATE_SELECTED }, drawableSelected);
		
		drawableList.addState(new int[] { }, drawableEnabled);

		return drawableList;
	}
	
	public static final Drawable getSocialGroupsRightButton(Context context) {
		
		StateListDrawable drawableList = new StateListDrawable();
		
		Drawable drawableEnabled  = getStorage(context).getGraphicsDrawable(82);
		Drawable drawableSelected = getStorage(context).getGraphicsDrawable(83);

		drawableList.addState(new int[] { STATE_CHECKED }, drawableSelected);
		drawableList.addState(new int[] { STATE_FOCUSED }, drawableSelected);
		drawableList.addState(new int[] { STATE_PRESSED }, drawableSelected);
		drawableList.addState(new int[] { STATE_SELECTED }, drawableSelected);

		drawableList.addState(new int[] { }, drawableEnabled);

		return drawableList;
	}	
	
	public static Drawable getFlowerPriceRange(Context context) {
		
		return getStorage(context).getGraphicsDrawable(165);
	}
	
	/**
	 * Movie graphics use 69 for no image, 70 for rating and 71 for the ticket type label.
	 */
	public static Drawable getMovieNoImage(Context context) {
		
		return getStorage(context).getGraphicsDrawable(69);
	}
	
	public static Drawable getMovieRating(Context context) {
		
		return getStorage(context).getGraphicsDrawable(70);
	}
	
	public static final Drawable getEdit(Context context) {
		
		return getStorage(context).getGraphicsDrawable(52);
	}

	public static final Drawable getMovieTicketTypeLabel(Context context) {
		
		return getStorage(context).getGraphicsDrawable(71);
	}
	
	public static final Drawable getFlowerNoImage(Context context) {
		
		return getStorage(context).getGraphicsDrawable(164);
	}

	/**
	 * Document icons: folder 50, PDF 51.
	 */
	public static final Drawable getDocsFolder(Context context) {
		
		return getStorage(context).getGraphicsDrawable(50);
	}
	
	public static final Drawable getDocsPdf(Context context) {
		
		return getStorage(context).getGraphicsDrawable(51);
	}
	
	/**
	 * Web camera graphics: 167 background, 168 no image, 169 title.
	 */
	public static final Drawable getWebCameraNoImage(Context context) {
		
		return getStorage(context).getGraphicsDrawable(168);
	}

	public static final Drawable getWebCameraTitle(Context context) {
		
		return getStorage(context).getGraphicsDrawable(169);
	}
	
	public static final Drawable getWebCameraBackground(Context context) {
		
		return getStorage(context).getGraphicsDrawable(167);
	}
	
	/**
	 * Picture frame graphics use the adjacent indices 72 for background, 73 for border and 74 for
	 * no image.
	 */
	public static final Drawable getPictureFrameBackground(Context context) {
		
		return getStorage(context).getGraphicsDrawable(72);
	}
	
	public static final Drawable getPictureFrameBorder(Context context) {
		
		return getStorage(context).getGraphicsDrawable(73);
	}
	
	public static final Drawable getPictureFrameNoImage(Context context) {

		return getStorage(context).getGraphicsDrawable(74);
	}
	
	public static final Drawable getSecurityCodeBackground(Context context) {

		return getStorage(context).getGraphicsDrawable(79);
	}
	
	public static final Drawable getVendorListItem(Context context) {
		
		return getStorage(context).getGraphicsDrawable(166);
	}
	
	/**
	 * The default list item and its icon use the adjacent indices 48 and 49.
	 */
	public static final Drawable getDefaultListItem(Context context) {
		
		return getStorage(context).getGraphicsDrawable(48);
	}

	public static final Drawable getDefaultListItemIcon(Context context) {
		
		return getStorage(context).getGraphicsDrawable(49);
	}
	public static final Drawable getButtonNext(Context context) {
		
		return getStorage(context).getGraphicsDrawable(18);
	}
	
	/**
	 * Fixed index 85. Whatever storage holds there is returned, with no fallback.
	 */
	public static Drawable getTransparent(Context context) {
		
		return getStorage(context).getGraphicsDrawable(85);
	}

	/**
	 * Even table cells use 170; the odd-cell getter below uses 171.
	 */
	public static Drawable getTableCellBackgroundEven(Context context) {
		
		return getStorage(context).getGraphicsDrawable(170);
	}
	
	public static Drawable getTableCellBackgroundOdd(Context context) {
		
		return getStorage(context).getGraphicsDrawable(171);
	}
	
	public static Drawable getUpdateMessageBackground(Context context) {
		
		return getStorage(context).getGraphicsDrawable(172);
	}
	
	/**
	 * Same enabled and selected pattern with 174 and 175. The density-dependent back and home
	 * buttons use the neighbouring indices 176 to 179.
	 */
	public static Drawable getButtonGrey(Context context) {
		
		StateListDrawable buttonBackDrawable = new StateListDrawable();
		
		Drawable drawableEnabled  	= getStorage(context).getGraphicsDrawable(174);
		Drawable drawableSelected 	= getStorage(context).getGraphicsDrawable(175);
		
		buttonBackDrawable.addState(new int[] { STATE_FOCUSED }, drawableSelected);
		buttonBackDrawable.addState(new int[] { STATE_PRESSED }, drawableSelected);
		buttonBackDrawable.addState(new int[] { STATE_SELECTED }, drawableSelected);
		
		buttonBackDrawable.addState(new int[] { }, drawableEnabled);
	
		return buttonBackDrawable;
	}
	
	public static Drawable getCarousel(Context context) {

		return getStorage(context).getGraphicsDrawable(182);
	}
	/**
	 * This method returns search button icon.
	 * Returned icon depends on last property status
	 * 
	 * @param context
	 * @return
	 */
	public static final Drawable getButtonSearch(Context context) {
		
		GalbenixStorage storage = getStorage(context);
		
		Drawable drawable;
		
		// The UUID is checked for null before existPropertyGraphics is called. That call receives
		// the result of a second getLastPropertyUuid call, not this local copy.
		String propertyUUID = storage.getLastPropertyUuid();
		
		if(propertyUUID != null && storage.existPropertyGraphics(storage.getLastPropertyUuid())) {
			
			// Index 24 is the same drawable getButtonSettings uses for its enabled state.
			drawable = getStorage(context).getGraphicsDrawable(24);
		}
		else {

			// Falls back to the icon bundled with the app when no property UUID is recorded or
			// storage holds no graphics for it. This branch is the only one in the class that does
			// not read from storage.
			drawable = context.getResources().getDrawable(R.drawable.home_icon);
		}
		
		return drawable;
	}	

	public static final Drawable getDirectionsButton(Context context) {
		
		Drawable drawable = null;
		
		// Matches density exactly against 160, 240, 320 and 480, the platform's medium to
		// extra-extra-high buckets. Any other value, for example 213 or 640, takes the default
		// branch, which repeats the 160 index 401.
		switch(getDensity(context)) {
		
		case 160:
		
			drawable = getStorage(context).getGraphicsDrawable(401);
			break;
		
		case 240:
			drawable = getStorage(context).getGraphicsDrawable(402);
			break;
		
		case 320:
			drawable = getStorage(context).getGraphicsDrawable(403);
			break;
			
		case 480:
			drawable = getStorage(context).getGraphicsDrawable(404);	
			break;
			
		default:
			drawable = getStorage(context).getGraphicsDrawable(401);
			break;			
		}

		return drawable;
	}
	
	/**
	 * Bell icon uses 405 to 408 by density, and 405 for unmatched values.
	 */
	public static final Drawable getIconBell(Context context) {
		
		Drawable drawable = null;
		
		switch(getDensity(context)) {
		
		case 160:
			drawable = getStorage(context).getGraphicsDrawable(405);
			break;
		
		case 240:
			drawable = getStorage(context).getGraphicsDrawable(406);
			break;
			
		case 320:
			drawable = getStorage(context).getGraphicsDrawable(407);
			break;
			
		case 480:
			drawable = getStorage(context).getGraphicsDrawable(408);	
			break;
			
		default:
			drawable = getStorage(context).getGraphicsDrawable(405);
			break;			
		}

		return drawable;
	}
	public static final Drawable getIconEscalator(Context context) {
		
		Drawable drawable = null;
		
		// 160 picks 409 and 480 picks 412. A 400 dpi screen matches no case and also gets 409.
		switch(getDensity(context)) {
		
		case 160:
			drawable = getStorage(context).getGraphicsDrawable(409);
			break;
			
		case 240:
			drawable = getStorage(context).getGraphicsDrawable(410);
			break;
		
		case 320:
			drawable = getStorage(context).getGraphicsDrawable(411);
			break;
			
		case 480:
			drawable = getStorage(context).getGraphicsDrawable(412);	
			break;
			
		default:
			drawable = getStorage(context).getGraphicsDrawable(409);
			break;			
		}

		return drawable;
	}

	public static final Drawable getIconRestrooms(Context context) {
		
		Drawable drawable = null;
		
		// Restroom icon uses 413 to 416, with the 160 index as the default.
		switch(getDensity(context)) {
		
		case 160:
			drawable = getStorage(context).getGraphicsDrawable(413);
			break;
			
		case 240:
			drawable = getStorage(context).getGraphicsDrawable(414);
			break;
		
		case 320:
			drawable = getStorage(context).getGraphicsDrawable(415);
			break;
			
		case 480:
			drawable = getStorage(context).getGraphicsDrawable(416);	
			break;
			
		default:
			drawable = getStorage(context).getGraphicsDrawable(413);
			break;			
		}

		return drawable;
	}
	
	public static final Drawable getMapLevelSelector(Context context) {
		
		Drawable drawable = null;
		
		// Map level selector uses 421 to 424, with the same exact-match rule and 421 as the
		// default.
		switch(getDensity(context)) {
		
		case 160:
			drawable = getStorage(context).getGraphicsDrawable(421);
			break;
			
		case 240:
			drawable = getStorage(context).getGraphicsDrawable(422);
			break;
		
		case 320:
			drawable = getStorage(context).getGraphicsDrawable(423);
			break;
			
		case 480:
			drawable = getStorage(context).getGraphicsDrawable(424);	
			break;
			
		default:
			drawable = getStorage(context).getGraphicsDrawable(421);
			break;			
		}

		return drawable;
	}
	
	
	public static final Drawable getFindAStoreButton(Context context) {
		
		Drawable drawable = null;
		
		// Find-a-store button uses 425 to 428, with 425 for 160 and for unmatched densities.
		switch(getDensity(context)) {
		
		case 160:
			drawable = getStorage(context).getGraphicsDrawable(425);
			break;
		
		case 240:
			drawable = getStorage(context).getGraphicsDrawable(426);
			break;
		
		case 320:
			drawable = getStorage(context).getGraphicsDrawable(427);
			break;

		case 480:
			drawable = getStorage(context).getGraphicsDrawable(428);	
			break;
			
		default:
			drawable = getStorage(context).getGraphicsDrawable(425);
			break;			
		}

		return drawable;
	}
	
	public static final Drawable getFilterByCategory(Context context) {
		
		Drawable drawable = null;
		
		// Category filter uses 509 to 512 under the same exact-match rule.
		switch(getDensity(context)) {
		
		case 160:
			drawable = getStorage(context).getGraphicsDrawable(509);
			break;
		
		case 240:
			drawable = getStorage(context).getGraphicsDrawable(510);
			break;
			
		case 320:
			drawable = getStorage(context).getGraphicsDrawable(511);
			break;
			
		case 480:
			drawable = getStorage(context).getGraphicsDrawable(512);	
			break;
			
		default:
			drawable = getStorage(context).getGraphicsDrawable(509);
			break;			
		}

		return drawable;
	}
	
	
	public static final Drawable getAlphaFieldBar(Context context) {
		
		Drawable drawable = null;
		
		// Alpha field bar uses 529 to 532; unmatched densities get 529.
		switch(getDensity(context)) {
		
		case 160:
		
			drawable = getStorage(context).getGraphicsDrawable(529);
			break;
		
		case 240:
			drawable = getStorage(context).getGraphicsDrawable(530);
			break;
			
		case 320:
			drawable = getStorage(context).getGraphicsDrawable(531);
			break;
			
		case 480:
			drawable = getStorage(context).getGraphicsDrawable(532);	
			break;
			
		default:
			drawable = getStorage(context).getGraphicsDrawable(529);
			break;			
		}

		return drawable;
	}

	public static final Drawable getEventsDirectoryBackground(Context context) {
		
		Drawable drawable = null;
		
		// Densities 160, 240, 320 and 480 map to 601, 602, 607 and 608; any other density uses
		// 601.
		switch(getDensity(context)) {
		
		case 160:
		
			drawable = getStorage(context).getGraphicsDrawable(601);
			break;
		
		case 240:
			drawable = getStorage(context).getGraphicsDrawable(602);
			break;
			
		case 320:
			drawable = getStorage(context).getGraphicsDrawable(607);
			break;
			
		case 480:
			drawable = getStorage(context).getGraphicsDrawable(608);	
			break;
			
		default:
			drawable = getStorage(context).getGraphicsDrawable(601);
			break;			
		}

		return drawable;
	}
	public static final Drawable getTableCellSeperator(Context context) {
		
		Drawable drawable = null;
		
		// Table cell separator uses 617 to 620, with the same fallback to the 160 index.
		switch(getDensity(context)) {
		
		case 160:
		
			drawable = getStorage(context).getGraphicsDrawable(617);
			break;
		
		case 240:
			drawable = getStorage(context).getGraphicsDrawable(618);
			break;
			
		case 320:
			drawable = getStorage(context).getGraphicsDrawable(619);
			break;
			
		case 480:
			drawable = getStorage(context).getGraphicsDrawable(620);	
			break;
			
		default:
			drawable = getStorage(context).getGraphicsDrawable(617);
			break;			
		}

		return drawable;
	}
	
	
	public static final Drawable getPropertyArrow(Context context) {
		
		Drawable drawable = null;
		
		// Property arrow uses 717 to 720; for example, 320 picks 719.
		switch(getDensity(context)) {
		
		case 160:
		
			drawable = getStorage(context).getGraphicsDrawable(717);
			break;
		
		case 240:
			drawable = getStorage(context).getGraphicsDrawable(718);
			break;
			
		case 320:
			drawable = getStorage(context).getGraphicsDrawable(719);
			break;
			
		case 480:
			drawable = getStorage(context).getGraphicsDrawable(720);	
			break;
			
		default:
			drawable = getStorage(context).getGraphicsDrawable(717);
			break;			
		}

		return drawable;
	}

	public static final Drawable getSaveLocationButton(Context context) {
		
		Drawable drawable = null;
		
		// Save-location button uses 801 to 804, the start of a block running to 832 in the getters
		// that follow.
		switch(getDensity(context)) {
		
		case 160:
		
			drawable = getStorage(context).getGraphicsDrawable(801);
			break;
		
		case 240:
			drawable = getStorage(context).getGraphicsDrawable(802);
			break;
			
		case 320:
			drawable = getStorage(context).getGraphicsDrawable(803);
			break;
			
		case 480:
			drawable = getStorage(context).getGraphicsDrawable(804);	
			break;
			
		default:
			drawable = getStorage(context).getGraphicsDrawable(801);
			break;			
		}

		return drawable;
	}

	public static final Drawable getTakePhotoButton(Context context) {
		
		Drawable drawable = null;
		
		// Take-photo button uses 805 to 808.
		switch(getDensity(context)) {
		
		case 160:
			drawable = getStorage(context).getGraphicsDrawable(805);
			break;
		
		case 240:
			drawable = getStorage(context).getGraphicsDrawable(806);
			break;
			
		case 320:
			drawable = getStorage(context).getGraphicsDrawable(807);
			break;
			
		case 480:
			drawable = getStorage(context).getGraphicsDrawable(808);	
			break;
			
		default:
			drawable = getStorage(context).getGraphicsDrawable(805);
			break;			
		}

		return drawable;
	}
	
	public static final Drawable getPlayButton(Context context) {
		
		Drawable drawable = null;
		
		// Play button uses 809 to 812. There is no state list here, so switching to the disabled
		// image is done by calling getPlayButtonDisabled instead.
		switch(getDensity(context)) {
		
		case 160:
			drawable = getStorage(context).getGraphicsDrawable(809);
			break;
		
		case 240:
			drawable = getStorage(context).getGraphicsDrawable(810);
			break;
			
		case 320:
			drawable = getStorage(context).getGraphicsDrawable(811);
			break;
			
		case 480:
			drawable = getStorage(context).getGraphicsDrawable(812);	
			break;
			
		default:
			drawable = getStorage(context).getGraphicsDrawable(809);
			break;			
		}

		return drawable;
	}

	public static final Drawable getPlayButtonDisabled(Context context) {
		
		Drawable drawable = null;
		
		// Disabled play image uses 813 to 816, the four indices after the play button's.
		switch(getDensity(context)) {
		
		case 160:
			drawable = getStorage(context).getGraphicsDrawable(813);
			break;
			
		case 240:
			drawable = getStorage(context).getGraphicsDrawable(814);
			break;
		
		case 320:
			drawable = getStorage(context).getGraphicsDrawable(815);
			break;
			
		case 480:
			drawable = getStorage(context).getGraphicsDrawable(816);	
			break;
			
		default:
			drawable = getStorage(context).getGraphicsDrawable(813);
			break;			
		}

		return drawable;
	}

	public static final Drawable getDeleteButton(Context context) {
		
		Drawable drawable = null;
		
		// Delete button uses 817 to 820; its disabled form comes from a separate getter, as with
		// play.
		switch(getDensity(context)) {
		
		case 160:
			drawable = getStorage(context).getGraphicsDrawable(817);
			break;
		
		case 240:
			drawable = getStorage(context).getGraphicsDrawable(818);
			break;
			
		case 320:
			drawable = getStorage(context).getGraphicsDrawable(819);
			break;
			
		case 480:
			drawable = getStorage(context).getGraphicsDrawable(820);	
			break;
			
		default:
			drawable = getStorage(context).getGraphicsDrawable(817);
			break;			
		}

		return drawable;
	}
	
	
	public static final Drawable getDeleteButtonDisabled(Context context) {
		
		Drawable drawable = null;
		
		// Disabled delete image uses 821 to 824.
		switch(getDensity(context)) {
		
		case 160:
			drawable = getStorage(context).getGraphicsDrawable(821);
			break;
		
		case 240:
			drawable = getStorage(context).getGraphicsDrawable(822);
			break;
		
		case 320:
			drawable = getStorage(context).getGraphicsDrawable(823);
			break;

		case 480:
			drawable = getStorage(context).getGraphicsDrawable(824);	
			break;
			
		default:
			drawable = getStorage(context).getGraphicsDrawable(821);
			break;			
		}

		return drawable;
	}
	
	
	public static final Drawable getRecordButton(Context context) {
		
		Drawable drawable = null;
		
		// Record button uses 825 to 828; 240 picks 826.
		switch(getDensity(context)) {
		
		case 160:
			drawable = getStorage(context).getGraphicsDrawable(825);
			break;
		
		case 240:
			drawable = getStorage(context).getGraphicsDrawable(826);
			break;
		
		case 320:
			drawable = getStorage(context).getGraphicsDrawable(827);
			break;

		case 480:
			drawable = getStorage(context).getGraphicsDrawable(828);	
			break;
			
		default:
			drawable = getStorage(context).getGraphicsDrawable(825);
			break;			
		}

		return drawable;
	}

	public static final Drawable getStopButton(Context context) {
		
		Drawable drawable = null;
		
		// Stop button uses 829 to 832, the last group in this block.
		switch(getDensity(context)) {
		
		case 160:
			drawable = getStorage(context).getGraphicsDrawable(829);
			break;
			
		case 240:
			drawable = getStorage(context).getGraphicsDrawable(830);
			break;
		
		case 320:
			drawable = getStorage(context).getGraphicsDrawable(831);
			break;

		case 480:
			drawable = getStorage(context).getGraphicsDrawable(832);	
			break;
			
		default:
			drawable = getStorage(context).getGraphicsDrawable(829);
			break;			
		}

		return drawable;
	}	
	
	public static final Drawable getInfoBackground(Context context) {
		
		Drawable drawable = null;
		
		// Info background uses 901 to 904, the start of a block running to 944 in the getters that
		// follow.
		switch(getDensity(context)) {
		
		case 160:
			drawable = getStorage(context).getGraphicsDrawable(901);
			break;
		
		case 240:
			drawable = getStorage(context).getGraphicsDrawable(902);
			break;
		
		case 320:
			drawable = getStorage(context).getGraphicsDrawable(903);
			break;

		case 480:
			drawable = getStorage(context).getGraphicsDrawable(904);	
			break;
			
		default:
			drawable = getStorage(context).getGraphicsDrawable(901);
			break;			
		}

		return drawable;
	}	
	
	public static final Drawable getWeatherWeelyBackground(Context context) {
		
		Drawable drawable = null;
		
		// Weekly weather background uses 905 to 908.
		switch(getDensity(context)) {
		
		case 160:
			drawable = getStorage(context).getGraphicsDrawable(905);
			break;
		
		case 240:
			drawable = getStorage(context).getGraphicsDrawable(906);
			break;
		
		case 320:
			drawable = getStorage(context).getGraphicsDrawable(907);
			break;
			
		case 480:
			drawable = getStorage(context).getGraphicsDrawable(908);	
			break;
			
		default:
			drawable = getStorage(context).getGraphicsDrawable(905);
			break;			
		}

		return drawable;
	}
	
	public static final Drawable getThunderButton(Context context) {
		
		Drawable drawable = null;
		
		// Thunder image uses 909 to 912; unmatched densities get 909.
		switch(getDensity(context)) {
		
		case 160:
			drawable = getStorage(context).getGraphicsDrawable(909);
			break;
			
		case 240:
			drawable = getStorage(context).getGraphicsDrawable(910);
			break;
		
		case 320:
			drawable = getStorage(context).getGraphicsDrawable(911);
			break;

		case 480:
			drawable = getStorage(context).getGraphicsDrawable(912);	
			break;
			
		default:
			drawable = getStorage(context).getGraphicsDrawable(909);
			break;			
		}

		return drawable;
	}	
	
	public static final Drawable getSunnyIcon(Context context) {
		
		Drawable drawable = null;
		
		// Sunny icon uses 913 to 916.
		switch(getDensity(context)) {
		
		case 160:
			drawable = getStorage(context).getGraphicsDrawable(913);
			break;
			
		case 240:
			drawable = getStorage(context).getGraphicsDrawable(914);
			break;
		
		case 320:
			drawable = getStorage(context).getGraphicsDrawable(915);
			break;

		case 480:
			drawable = getStorage(context).getGraphicsDrawable(916);	
			break;
			
		default:
			drawable = getStorage(context).getGraphicsDrawable(913);
			break;			
		}

		return drawable;
	}	
	
	public static final Drawable getSnowIcon(Context context) {
		
		Drawable drawable = null;
		
		// Snow icon uses 917 to 920; 320 picks 919.
		switch(getDensity(context)) {
		
		case 160:
			drawable = getStorage(context).getGraphicsDrawable(917);
			break;
			
		case 240:
			drawable = getStorage(context).getGraphicsDrawable(918);
			break;
			
		case 320:
			drawable = getStorage(context).getGraphicsDrawable(919);
			break;
			
		case 480:
			drawable = getStorage(context).getGraphicsDrawable(920);	
			break;
			
		default:
			drawable = getStorage(context).getGraphicsDrawable(917);
			break;			
		}

		return drawable;
	}
	
	public static final Drawable getRainingButton(Context context) {
		
		Drawable drawable = null;
		
		// Rain image uses 921 to 924.
		switch(getDensity(context)) {
		
		case 160:
			drawable = getStorage(context).getGraphicsDrawable(921);
			break;
			
		case 240:
			drawable = getStorage(context).getGraphicsDrawable(922);
			break;
			
		case 320:
			drawable = getStorage(context).getGraphicsDrawable(923);
			break;
			
		case 480:
			drawable = getStorage(context).getGraphicsDrawable(924);	
			break;
			
		default:
			drawable = getStorage(context).getGraphicsDrawable(921);
			break;			
		}

		return drawable;
	}	
	
	public static final Drawable getPartlyCloudyButton(Context context) {
		
		Drawable drawable = null;
		
		// Partly cloudy image uses 925 to 928.
		switch(getDensity(context)) {
		
		case 160:
			drawable = getStorage(context).getGraphicsDrawable(925);
			break;
			
		case 240:
			drawable = getStorage(context).getGraphicsDrawable(926);
			break;
			
		case 320:
			drawable = getStorage(context).getGraphicsDrawable(927);
			break;
			
		case 480:
			drawable = getStorage(context).getGraphicsDrawable(928);	
			break;
			
		default:
			drawable = getStorage(context).getGraphicsDrawable(925);
			break;			
		}

		return drawable;
	}	
	
	public static final Drawable getMostlyCloudyButton(Context context) {
		
		Drawable drawable = null;
		
		// Mostly cloudy image uses 929 to 932; 480 picks 932.
		switch(getDensity(context)) {
		
		case 160:
			drawable = getStorage(context).getGraphicsDrawable(929);
			break;
		
		case 240:
			drawable = getStorage(context).getGraphicsDrawable(930);
			break;
			
		case 320:
			drawable = getStorage(context).getGraphicsDrawable(931);
			break;
			
		case 480:
			drawable = getStorage(context).getGraphicsDrawable(932);	
			break;
			
		default:
			drawable = getStorage(context).getGraphicsDrawable(929);
			break;			
		}

		return drawable;
	}	
	public static final Drawable getMostlyClearButton(Context context) {
		
		Drawable drawable = null;
		
		// Mostly clear image uses 933 to 936.
		switch(getDensity(context)) {
		
		case 160:
			drawable = getStorage(context).getGraphicsDrawable(933);
			break;
			
		case 240:
			drawable = getStorage(context).getGraphicsDrawable(934);
			break;
		
		case 320:
			drawable = getStorage(context).getGraphicsDrawable(935);
			break;

		case 480:
			drawable = getStorage(context).getGraphicsDrawable(936);	
			break;
			
		default:
			drawable = getStorage(context).getGraphicsDrawable(933);
			break;			
		}

		return drawable;
	}
	
	public static final Drawable getTransparentIcon(Context context) {
		
		Drawable drawable = null;
		
		// Transparent icon uses 937 to 940. It is separate from getTransparent, which reads the
		// fixed index 85 regardless of density.
		switch(getDensity(context)) {
		
		case 160:
			drawable = getStorage(context).getGraphicsDrawable(937);
			break;
			
		case 240:
			drawable = getStorage(context).getGraphicsDrawable(938);
			break;
			
		case 320:
			drawable = getStorage(context).getGraphicsDrawable(939);
			break;
			
		case 480:
			drawable = getStorage(context).getGraphicsDrawable(940);	
			break;
			
		default:
			drawable = getStorage(context).getGraphicsDrawable(937);
			break;			
		}

		return drawable;
	}	
	
	public static final Drawable getCloudyIcon(Context context) {
		
		Drawable drawable = null;
		
		// Cloudy icon uses 941 to 944, the last group; densities other than the four listed get
		// 941.
		switch(getDensity(context)) {
		
		case 160:
			drawable = getStorage(context).getGraphicsDrawable(941);
			break;
			
		case 240:
			drawable = getStorage(context).getGraphicsDrawable(942);
			break;
			
		case 320:
			drawable = getStorage(context).getGraphicsDrawable(943);
			break;
			
		case 480:
			drawable = getStorage(context).getGraphicsDrawable(944);	
			break;
			
		default:
			drawable = getStorage(context).getGraphicsDrawable(941);
			break;			
		}

		return drawable;
	}	
	
}
