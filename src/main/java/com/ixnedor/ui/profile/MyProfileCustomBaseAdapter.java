/*
 * Flattens several sub-adapters into one list in which each section is a header row followed by
 * that section's rows. The section titles sit in an ArrayAdapter, and the adapters sit in an
 * insertion-ordered map; addSection fills both, so the two stay in the same order. Every position
 * method walks the sections in that order, subtracting each section's size (its item count plus
 * one) until the position falls inside a section. Header rows use view type 0 and are disabled,
 * and each sub-adapter's view types are shifted by a running offset. A separately supplied object
 * list is stored and exposed but never read by the position methods.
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
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.tools.customfont.CustomTextView;
import com.galbenix.utils.StringUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyProfileCustomBaseAdapter extends BaseAdapter implements SectionIndexer {
	public static final int TYPE_SECTION_HEADER = 0;
	public ArrayAdapter<String> headers = null;
	/**
	 * Iteration order matches insertion order. Re-adding an existing name replaces the map entry
	 * but still appends another header title.
	 */
	public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
	private final String mSections = "";
	private List<Object> filter_retailers;
	private Drawable alpha_field_bar;
	
	
	public MyProfileCustomBaseAdapter(final Context context, final List<Object> mList) {
		// May be null, in which case header views fall back to the storenamebackground drawable.
		this.alpha_field_bar=DrawableSelector.getAlphaFieldBar(context);
		headers = new ArrayAdapter<String>(context, R.layout.profile_section_header_r) {
			
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				if (convertView == null) {
					// The background is set only when a view is first inflated, and the cast
					// requires the context to be an Activity.
					convertView = ((Activity) context).getLayoutInflater()
							.inflate(R.layout.profile_section_header_r, null);
					if(alpha_field_bar!=null){
						convertView.setBackgroundDrawable(alpha_field_bar);
					}
					else{
						convertView.setBackgroundDrawable(context.getResources().getDrawable(
								R.drawable.storenamebackground));
					}
				}
				CustomTextView tvTitle = (CustomTextView) convertView
						.findViewById(R.id.section_header_title);
				tvTitle.setText(getItem(position));
				return convertView;
			}
		};
		filter_retailers=mList;
	}

	/**
	 * Each call adds one header row plus all of the adapter's rows to the flattened list.
	 */
	public void addSection(String section, Adapter adapter) {
		headers.add(section);
		sections.put(section, adapter);
	}

	@Override
	public int getCount() {
		// total together all sections, plus one for each section header
		int total = 0;
		// Example: sections holding 3 and 0 items give 4 + 1 = 5 rows.
		for (Adapter adapter : sections.values())
			total += adapter.getCount() + 1;
		return total;
	}

	@Override
	public Object getItem(int position) {
		// Trace with sections A (2 items) and B (3 items) at position 4: A has size 3, 4 is not
		// below 3, so the position becomes 1; in B, 1 < 4 gives B's item 0. A position past the
		// end returns null.
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			// check if position inside this section
			if (position == 0)
				return section;
			if (position < size)
				return adapter.getItem(position - 1);

			// otherwise jump into next section
			position -= size;
		}
		return null;
	}

	@Override
	public int getViewTypeCount() {
		// assume that headers count as one, then total all sections
		int total = 1;
		// Example: A with one view type and B with two gives 4 types: 0 for headers, 1 for A, and
		// 2–3 for B.
		for (Adapter adapter : sections.values())
			total += adapter.getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// Starts just after the header type and advances by each section's type count, so types
		// from different sections never collide; an out-of-range position returns -1.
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

	@Override
	public boolean isEnabled(int position) {
		// A position out of range yields -1 and therefore counts as enabled.
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0)
				return (headers.getView(sectionnum, convertView, parent));
			if (position < size)
				return (adapter.getView(position - 1, convertView, parent));

			position -= size;
			sectionnum++;
		}
		return (null);
	}

	public List<Object> getFilteredUsersList() {
		return filter_retailers;
	}

	public void setFilteredUsersList(List<Object> filteredUsersList) {
		this.filter_retailers = filteredUsersList;
	}
	
	@Override
	public Object[] getSections() {
		// Get an array of section letters for the fast scroller
		String[] sectionsArr = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++) {
			sectionsArr[i] = String.valueOf(mSections.charAt(i));
		}
	    return sectionsArr;
	}

	@Override
	public int getPositionForSection(int section) {
		// If there is no item for current section, previous section will be selected
		for (int i = section; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {
				if (i == 0) {
					// For numeric section
					for (int k = 0; k <= 9; k++) {
						if (getItem(j) instanceof DirectoryItem) {
							if (StringUtils.match(String.valueOf(((DirectoryItem)getItem(j)).getName().charAt(0)), String.valueOf(k)))
								return j;
						}
					}
				} else {
					if (getItem(j) instanceof DirectoryItem) {
						if (StringUtils.match(String.valueOf(((DirectoryItem)getItem(j)).getName().charAt(0)), String.valueOf(mSections.charAt(i)))) {
							return j;
						}
					}
				}
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

}
