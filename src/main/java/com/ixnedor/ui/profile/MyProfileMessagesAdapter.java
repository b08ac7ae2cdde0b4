/*
 * Presents several child adapters as one sectioned list, each section drawn as a header row
 * followed by that section's rows. addSection puts the title into the headers adapter and the
 * child adapter into the insertion-ordered sections map. getCount, getItem, getItemViewType and
 * getView all walk that map in the same order, subtracting each section's size (its rows plus one
 * header) from the position until the position falls inside a section. Header rows report view
 * type 0 and are disabled, and child view types are shifted past those of earlier sections. The
 * MessageBox list is only held for its getter and setter.
 */
package com.ixnedor.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.fashionoutletsofniagarafalls.R;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.model.messages.MessageBox;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.tools.customfont.CustomTextView;
import com.galbenix.utils.StringUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyProfileMessagesAdapter extends BaseAdapter implements
		SectionIndexer {
	public static final int TYPE_SECTION_HEADER = 0;

	private List<MessageBox> filter_retailers;
	public ArrayAdapter<String> headers = null;
	/**
	 * LinkedHashMap keeps sections in the order added, which the position arithmetic relies on.
	 * Re-adding an existing title replaces its map entry but still appends another header title.
	 */
	public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();

	private Drawable alpha_field_bar;
	private final String mSections = "";

	/**
	 * The context must be an Activity, since header rows are inflated through a cast to Activity.
	 */
	public MyProfileMessagesAdapter(final Context context,
			List<MessageBox> retailers) {

		alpha_field_bar = DrawableSelector.getAlphaFieldBar(context);
		headers = new ArrayAdapter<String>(context,
				R.layout.profile_section_header_r) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = ((Activity) context).getLayoutInflater()
							.inflate(R.layout.profile_section_header_r, null);
					// The background is set only when a header view is first inflated; recycled
					// header views keep it.
					if (alpha_field_bar != null) {
						convertView.setBackgroundDrawable(alpha_field_bar);
					} else {
						convertView
								.setBackgroundDrawable(context.getResources()
										.getDrawable(
												R.drawable.storenamebackground));
					}

				}
				CustomTextView lblSectionTitle = (CustomTextView) convertView
						.findViewById(R.id.section_header_title);
				lblSectionTitle.setText(this.getItem(position));
				return convertView;
			}
		};

		this.filter_retailers = retailers;

	}

	public void addSection(String section, Adapter adapter) {
		headers.add(section);
		sections.put(section, adapter);
	}

	/**
	 * Example: sections of 2 and 3 rows give (2+1)+(3+1) = 7.
	 */
	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections.values())
			total += adapter.getCount() + 1;
		return total;
	}

	/**
	 * With those sections, position 0 is the first title, 2 is the first section's row 1, and 3 is
	 * the second title, since 3 minus size 3 leaves 0. Positions past the end return null.
	 */
	public Object getItem(int position) {
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0)
				return section;
			if (position < size)
				return adapter.getItem(position - 1);

			position -= size;
		}
		return null;
	}

	/**
	 * The starting count of 1 covers header type 0; each child adapter's types follow.
	 */
	public int getViewTypeCount() {
		// assume that headers count as one, then total all sections
		int total = 1;
		for (Adapter adapter : sections.values())
			total += adapter.getViewTypeCount();
		return total;
	}

	/**
	 * Example: if the first section has 2 view types, its rows report 1 plus their own type and
	 * the second section's rows report 3 plus theirs, so no two sections share a type number.
	 * Out-of-range positions give -1.
	 */
	public int getItemViewType(int position) {
		int type = 1;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0)
				return TYPE_SECTION_HEADER;
			if (position < size)
				return type + adapter.getItemViewType(position - 1);

			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Header rows cannot be selected, and the -1 returned for out-of-range positions counts as
	 * enabled.
	 */
	public boolean isEnabled(int position) {
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is handed to whichever adapter claims the position; distinct view types per
	 * section keep the list from recycling a view of another kind into it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0)
				return headers.getView(sectionnum, convertView, parent);
			if (position < size)
				return adapter.getView(position - 1, convertView, parent);

			// otherwise jump into next section
			position -= size;
			sectionnum++;
		}
		return null;
	}

	public List<MessageBox> getFilteredUsersList() {
		return filter_retailers;
	}

	public void setFilteredUsersList(List<MessageBox> filteredUsersList) {
		this.filter_retailers = filteredUsersList;
	}

	/**
	 * Builds one single-character string for each character of mSections.
	 */
	@Override
	public Object[] getSections() {
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		return sections;
	}

	/**
	 * Scans i from the requested section down to 0 and returns the first position whose item is a
	 * DirectoryItem whose first character StringUtils.match pairs with mSections.charAt(i). For i
	 * = 0 it instead tries the digits 0 to 9. If nothing matches it returns 0. Each probe
	 * recomputes getCount and getItem, so the cost grows with sections times rows.
	 */
	@Override
	public int getPositionForSection(int section) {
		// Iterate over the fields to determine the list fields that start with the specific section
		for (int i = section; i >= 0; i--) {
			for (int j = 0; j < this.getCount(); j++) {
				if (i == 0) {
					// For numeric section
					for (int k = 0; k <= 9; k++) {

						if (getItem(j) instanceof DirectoryItem) {
							if (StringUtils.match(String
									.valueOf(((DirectoryItem) getItem(j))
											.getName().charAt(0)), String.valueOf(k)))
								return j;
						}
					}
				} else {
					if (getItem(j) instanceof DirectoryItem) {
						if (StringUtils.match(String
								.valueOf(((DirectoryItem) getItem(j))
										.getName().charAt(0)), String.valueOf(mSections.charAt(i))))
							return j;
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Every position maps to section 0.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

}
