/*
 * Builds a horizontal radio-button row for a choice element of a dynamic page and records the
 * user's pick, all through static state that every call shares. getView loads the property's
 * dynamic pages from its database to remember the page holding the element and captures the
 * current activity. It then creates one radio button per option, with fixed-size spacer views
 * between them. Picks are kept in a map keyed by group tag, and fetchDynamicButton later turns
 * that map into a button's first argument. Each getView call overwrites the remembered model,
 * page, activity and group, while picks build up across groups.
 */
package com.ixnedor.ui.tools;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.fashionoutletsofniagarafalls.R;
import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixStorageImpl;
import com.galbenix.model.dyncontent.DynamicButton;
import com.galbenix.model.dyncontent.DynamicChoice;
import com.galbenix.model.dyncontent.DynamicChoiceOption;
import com.galbenix.model.dyncontent.DynamicElement;
import com.galbenix.model.dyncontent.DynamicPage;
import com.galbenix.ui.DynamicPageActivity;
import com.galbenix.ui.tools.MyRadioButton;
import com.galbenix.webservice.TC2DBUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomRadioGroupView extends LinearLayout {
	
	private static RadioGroup radioContainer;
	private static DynamicButton buttonModel;
	
	private static DynamicChoice model;
	// RadioGroup data<radiogroup tag, selected element>
	private final static Map<String, DynamicChoiceOption> rgData = new HashMap<String, DynamicChoiceOption>();
	/**
	 * Maps each choice model that was built to its radio group, so the view for an element can be
	 * found later.
	 */
	private final static Map<DynamicElement, View> elementDelegates = new HashMap<DynamicElement, View>();
	private static DynamicPage feedbackPage;
	private static List<DynamicPage> dynamicPages;
	private static Activity feedbackActivity;

	public CustomRadioGroupView(Context context) {
		super(context);
	}

	/**
	 * index and convertView are not used; a new layout is built on every call.
	 */
	public static View getView(final int index, View convertView, DynamicElement dynamicElement) {
		
		// Fetch the database we need to query in for the
		// current property
		final SQLiteDatabase db = TC2Application.getStorage().getDatabase(
				GalbenixStorageImpl.DBType.PROPERTY_DETAILS.filename
						.replace("?", TC2Application.getStorage()
								.getLastPropertyUuid()));
		
		// The cast expects a DynamicChoice; any other element type throws ClassCastException.
		model = (DynamicChoice) dynamicElement;

		// The finally block closes the database even if loading the pages throws; feedbackPage
		// keeps its earlier value when no page's puuid matches the element's page uuid.
		try {
			dynamicPages = (ArrayList) TC2DBUtils.getFilledDynamicPages(db);

			for (int i = 0; i < dynamicPages.size(); i++) {
				if (dynamicPages.get(i).getPuuid()
						.equals(model.getPageUuid())) {
					feedbackPage = dynamicPages.get(i);
					break;
				}
			}
		} finally {
			if (db != null && db.isOpen())
				db.close();
		}

		feedbackActivity = TC2Application.getCurrentShowingActivity();

		LinearLayout mLinearLayout = new LinearLayout(TC2Application.getAppContext());
		mLinearLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mLinearLayout.setGravity(Gravity.CENTER);

		// Requiring at least one option also keeps the divisions below from dividing by zero; with
		// no options, an empty centered layout is returned and no delegate is registered.
		if (model.getOptions().size() > 0) {
			radioContainer =  new RadioGroup(TC2Application.getAppContext());
			radioContainer.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			radioContainer.setGravity(Gravity.CENTER);
			radioContainer.setTag(model.getUuid());
			radioContainer.setOrientation(LinearLayout.HORIZONTAL);
			
			MyRadioButton radios[] = new MyRadioButton[model.getOptions().size()];
			
			// The screen width is divided by the option count twice: at 1080 px with 3 options,
			// radioLeft is 360 and radioSpace is 120, and the group gets 240 px of bottom padding.
			int radioLeft = DynamicPageActivity.metrics.widthPixels/radios.length;
			final int radioSpace = radioLeft/radios.length;
			
			View firstBlank = new View(TC2Application.getAppContext());
			firstBlank.setLayoutParams(new LayoutParams(radioSpace,radioSpace));
			
			radioContainer.setPadding(0, 0, 0, radioSpace*2);
			
			radioContainer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup rg, int checkedId) {
					// The id is resolved within the group itself, whichever activity was shown last.
					MyRadioButton rb = (MyRadioButton) rg.findViewById(checkedId);
					// The key is the model uuid set as the group tag, and the value is the option
					// held in the button's tag, so a new pick in the same group replaces the
					// earlier one.
					rgData.put(rg.getTag().toString(), (DynamicChoiceOption) rb.getTag());
				}
			});
			
			// Children are one leading spacer, then a spacer, a button and a spacer for each
			// option, giving 1 + 3n children for n options.
			radioContainer.addView(firstBlank);
			
			for (int i = 0; i < radios.length; i++) {
				View blankArea = new View(TC2Application.getAppContext());
				blankArea.setLayoutParams(new LayoutParams(radioSpace,radioSpace));
				radioContainer.addView(blankArea);
				
				radios[i] = new MyRadioButton(TC2Application.getAppContext());
				radios[i].setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
				
				
				radios[i].setGravity(Gravity.CENTER_VERTICAL);
				// The option object itself is the tag that the change listener reads back.
				radios[i].setTag(model.getOptions().get(i));
				StateListDrawable mState = new StateListDrawable();

				// StateListDrawable uses the first state set that matches, so with the unchecked
				// entry first, an unchecked button shows the off image even while pressed.
				mState.addState(
						new int[] { -android.R.attr.state_checked },
						TC2Application.getAppContext().getResources()
								.getDrawable(R.drawable.default_radio_button_off));
				mState.addState(
						new int[] { android.R.attr.state_pressed },
						TC2Application.getAppContext().getResources()
								.getDrawable(R.drawable.default_radio_button_on));
				mState.addState(
						new int[] { android.R.attr.state_checked },
						TC2Application.getAppContext().getResources()
								.getDrawable(R.drawable.default_radio_button_on));
				
				radios[i].setButtonDrawable(mState);
				
				radioContainer.addView(radios[i]);
				
				View innerArea = new View(TC2Application.getAppContext());
				innerArea.setLayoutParams(new LayoutParams(radioSpace,radioSpace));
				radioContainer.addView(innerArea);
				
			}
			
			mLinearLayout.addView(radioContainer);
			
			elementDelegates.put(model, radioContainer);
		}

		return mLinearLayout;
	}
	
	/**
	 * Makes one line per recorded group, "tag:choiceUuid,text,uuid" and a newline, in map order;
	 * with no picks, arg1 is an empty string. A new DynamicButton is made on each call and also
	 * kept in the static field.
	 */
	public static DynamicButton fetchDynamicButton() { 	
		
		String buttonResult = "";
		Iterator<Map.Entry<String, DynamicChoiceOption>> it = rgData.entrySet().iterator();

		Set<String> keySet = rgData.keySet();
		// The key array and the iterator walk the same unchanged HashMap in the same order, so
		// keys[keysCounter] is the current entry's key.
		Object[] keys = keySet.toArray();
		int keysCounter = 0;

		if (keys != null && keys.length > 0) {
			while (it.hasNext()) {
				Map.Entry pairs = (Map.Entry) it.next();
				buttonResult += keys[keysCounter].toString() + ":"
						+ rgData.get(pairs.getKey().toString()).getChoiceUuid()
						+ "," + rgData.get(pairs.getKey().toString()).getText()
						+ "," + rgData.get(pairs.getKey().toString()).getUuid()
						+ "\n";
				keysCounter++;
			}
		}
		
        buttonModel = new DynamicButton();
		buttonModel.setArg1(buttonResult);

		return buttonModel;

	}

	/**
	 * Returns the activity captured by the latest getView call, or null before any call.
	 */
	public static Activity getFeedbackActivity() {
		return feedbackActivity;
	}
	
	/**
	 * The page found by a getView call; it stays null until some call finds a match.
	 */
	public static DynamicPage getFeedbackPage() {
		return feedbackPage;
	}
	
	public static Map<DynamicElement, View> getElementDelegates() {
		return elementDelegates;
	}
}
