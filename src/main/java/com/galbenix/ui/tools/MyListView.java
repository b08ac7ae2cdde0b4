/*
 * Shows a DynamicPageList as a full-width list of rows, each of which opens a linked page when
 * clicked. setDataModel stores the model and installs an inner adapter that is also the click
 * listener. The adapter reads the item list and layout name once, when it is constructed, and maps
 * the name to one of four row layouts. Each getView inflates or reuses a row, stores the item's
 * page uuid in the row's tag, fills the image and text views by element position, and shades the
 * row by parity. A click reads the uuid back from the tag and starts DynamicPageActivity with it.
 */
package com.galbenix.ui.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.dyncontent.DynamicElement;
import com.galbenix.model.dyncontent.DynamicImage;
import com.galbenix.model.dyncontent.DynamicListContent;
import com.galbenix.model.dyncontent.DynamicPageList;
import com.galbenix.model.dyncontent.DynamicParagraph;
import com.galbenix.ui.DynamicPageActivity;
import com.galbenix.ui.utils.ImageLoaderHelper;
import com.galbenix.ui.utils.RelationSizeUtils;

import java.util.List;

/**
 * Egyedi, <b>ListView</b> p&eacute;ld&aacute;nyra szab&oacute;s widget -- A teljes
 * oldal sz&eacute;less&eacute;g&eacute;t bet&ouml;lti ki, a megadott sorokban
 * megjelen&iacute;ti a k&eacute;peket &eacute;s/vagy sz&ouml;vegeket r&ouml;gz&iacute;tett
 * form&aacute;tum szerint.<br>
 * Az elemekre kattint&aacute;s az elemhez
 * tartoz&oacute; azonos&iacute;t&oacute;j&uacute; oldalra ir&aacute;ny&iacute;t &aacute;t (PageUuid).
 */
public class MyListView extends ListView implements CustomView<DynamicPageList> {

	/**
	 * The adapter constructor reads this field, so it must be set before a ListAdapter is created.
	 */
	private DynamicPageList dynModel;

	/**
	 * Konstruktor.
	 * 
	 * @param context
	 *            The context.
	 */
	public MyListView(Context context) {
		super(context);
	}

	public void setDataModel(DynamicPageList dataModel) {

		this.dynModel = dataModel;

		// A transparent cache colour hint stops the list from painting a solid colour behind rows
		// while scrolling, so whatever lies behind the semi-transparent rows stays visible.
		this.setCacheColorHint(Color.TRANSPARENT);
		// Each call builds a fresh adapter from the current model and replaces both the adapter
		// and the click listener.
		ListAdapter adapter = new ListAdapter();
		this.setAdapter(adapter);
		// The same adapter object handles clicks, because it knows how rows store their target
		// page.
		this.setOnItemClickListener(adapter);

	}

	public DynamicPageList getDataModel() {
		return this.dynModel;
	}

	/*
	 * Stretches the list to fill the parent layout.
	 */
	public void resize(int width, int height) {

		// The cast requires the list to sit in a LinearLayout; any other parent's params throw
		// ClassCastException here.
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) this
				.getLayoutParams();

		new RelationSizeUtils(width, height);

		// The width and height arguments do not change the result: the list always fills the
		// parent, and weight 1 gives it a share of leftover space beside other weighted siblings.
		llp.width = LinearLayout.LayoutParams.FILL_PARENT;
		llp.height = LinearLayout.LayoutParams.FILL_PARENT;
		llp.weight = 1;
		this.setLayoutParams(llp);
	}

	/*
	 * Builds the list rows from the page items and opens the linked page on
	 * click.
	 */
	class ListAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {

		/*
		 * the items of the page list
		 */
		private List<DynamicListContent> content;

		// layout resource of a single row
		private int layoutId;

		public ListAdapter() {

			// getCount and getView index this list directly, so its size decides the number of
			// rows.
			content = dynModel.getItems();

			// The layout is chosen once for the whole list, so every row uses the same layout and
			// the same setContent branch.
			layoutId = getLayoutId(dynModel.getLayout());

		}

		public int getCount() {
			return this.content.size();
		}

		/**
		 * Because this returns null, AdapterView.getItemAtPosition yields null; clicks use the row
		 * tag instead of the item.
		 */
		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// All rows share one layout, so a recycled view already has every child view that
			// setContent looks up.
			View v = convertView;

			if (v == null) {

				// With a null root the inflated row gets no layout params from its XML root
				// element.
				v = View.inflate(getContext(), this.layoutId, null);

			}

			DynamicListContent dlc = this.content.get(position);

			/*
			 * the tag holds the uuid of the target page
			 */
			v.setTag(dlc.getPageUuid());

			// The cast assumes the row layout's root is a ViewGroup, so findViewById can reach its
			// children.
			setContent((ViewGroup) v, dlc);

			// The shade is reset on every bind, so a recycled view takes the shade for its new
			// position.
			v.setBackgroundColor(getItemBackground(position));

			return v;

		}

		/**
		 * Maps exact layout names to row layouts; for example, "Layout.1.Image.2.Paragraphs" gives
		 * dynamic_list_item_1. Any other name leaves the id at 0, and a null name throws
		 * NullPointerException at equals.
		 */
		private int getLayoutId(String layout) {

			int id = 0;

			if (layout.equals("Layout.1.Paragraph.Over.2.Paragraphs")) {
				id = R.layout.dynamic_list_item_3;
			} else if (layout.equals("Layout.1.Image.3.Paragraphs")) {
				id = R.layout.dynamic_list_item_2;
			} else if (layout.equals("Layout.1.Image.2.Paragraphs")) {
				id = R.layout.dynamic_list_item_1;
			} else if (layout.equals("Layout.1.Paragraph.Over.1.Paragraph")) {
				id = R.layout.dynamic_list_item_4;
			}

			return id;
		}

		// alternating transparency for even and odd rows
		private int getItemBackground(int pos) {

			int color;

			// For example, positions 0, 2 and 4 get alpha 200, while positions 1 and 3 get alpha
			// 160.
			if (pos % 2 == 0) { // even: about 78% opaque white
				color = Color.argb(200, 255, 255, 255);
			} else { // odd: about 63% opaque white
				color = Color.argb(160, 255, 255, 255);
			}
			return color;
		}

		/*
		 * Fills the row views from the item's elements according to the row
		 * layout.
		 */
		private void setContent(ViewGroup v, DynamicListContent dlc) {

			// Elements are read by index; which index holds the image and which hold paragraphs
			// depends on the row layout.
			List<DynamicElement> elements = dlc.getElements();

			if (layoutId == R.layout.dynamic_list_item_1) {

				// Only this layout checks the element count. With anything other than exactly
				// three elements, the image and both texts are cleared.
				if (elements.size() == 3) {

					ImageView img = (ImageView) v.findViewById(R.id.image_item);

					TextView tv1 = (TextView) v.findViewById(R.id.text_1);
					TextView tv2 = (TextView) v.findViewById(R.id.text_2);

					// A thumbnail URL of four characters or fewer, including an empty one, counts
					// as absent and falls back to element 0. A null thumbnail throws
					// NullPointerException.
					if (dlc.getThumbnailUrl().length() > 4) {
						// the thumbnail takes precedence over the first image element
                        ImageLoaderHelper.displayImage(dlc.getThumbnailUrl(), img);

					} else {

						if (elements.get(0) instanceof DynamicImage) {
                            DynamicImage imgModel = (DynamicImage) elements.get(0);
                            ImageLoaderHelper.displayImage(imgModel.getImageUrl(), img);
						} else {
							// Clearing the drawable keeps a recycled row from showing the previous
							// item's image.
							img.setImageDrawable(null);
						}
					}

					// When the element is not a paragraph, the text view is left as it was.
					if (elements.get(1) instanceof DynamicParagraph) {
						DynamicParagraph p = (DynamicParagraph) elements.get(1);
						tv1.setText(p.getText());
					}

					if (elements.get(2) instanceof DynamicParagraph) {
						DynamicParagraph p = (DynamicParagraph) elements.get(2);
						tv2.setText(p.getText());
					}

				} else {
					((ImageView) v.findViewById(R.id.image_item)).setImageDrawable(null);
					((TextView) v.findViewById(R.id.text_1)).setText("");
					((TextView) v.findViewById(R.id.text_2)).setText("");
				}

			} else if (layoutId == R.layout.dynamic_list_item_2) {

				// Image source at index 0 and paragraphs at indexes 1 to 3. There is no count
				// check here, so fewer than four elements throws IndexOutOfBoundsException.
				ImageView img = (ImageView) v.findViewById(R.id.image_item);

				TextView tv1 = (TextView) v.findViewById(R.id.text_1);
				TextView tv2 = (TextView) v.findViewById(R.id.text_2);
				TextView tv3 = (TextView) v.findViewById(R.id.text_3);

				if (dlc.getThumbnailUrl().length() > 4) {
					ImageLoaderHelper.displayImage(dlc.getThumbnailUrl(), img);
				} else {
					if (elements.get(0) instanceof DynamicImage) {
                        DynamicImage imgModel = (DynamicImage) elements.get(0);
                        ImageLoaderHelper.displayImage(imgModel.getImageUrl(), img);
					} else {
						img.setImageDrawable(null);
					}
				}

				if (elements.get(1) instanceof DynamicParagraph) {
					DynamicParagraph p = (DynamicParagraph) elements.get(1);
					tv1.setText(p.getText());
				}

				if (elements.get(2) instanceof DynamicParagraph) {
					DynamicParagraph p = (DynamicParagraph) elements.get(2);
					tv2.setText(p.getText());
				}

				if (elements.get(3) instanceof DynamicParagraph) {
					DynamicParagraph p = (DynamicParagraph) elements.get(3);
					tv3.setText(p.getText());
				}

			} else if (layoutId == R.layout.dynamic_list_item_3) {

				// Three paragraphs at indexes 0 to 2, with no image.
				TextView tv1 = (TextView) v.findViewById(R.id.text_1);
				TextView tv2 = (TextView) v.findViewById(R.id.text_2);
				TextView tv3 = (TextView) v.findViewById(R.id.text_3);

				if (elements.get(0) instanceof DynamicParagraph) {
					DynamicParagraph p = (DynamicParagraph) elements.get(0);
					tv1.setText(p.getText());
				}

				if (elements.get(1) instanceof DynamicParagraph) {
					DynamicParagraph p = (DynamicParagraph) elements.get(1);
					tv2.setText(p.getText());
				}

				if (elements.get(2) instanceof DynamicParagraph) {
					DynamicParagraph p = (DynamicParagraph) elements.get(2);
					tv3.setText(p.getText());
				}

			} else if (layoutId == R.layout.dynamic_list_item_4) {

				// Two paragraphs at indexes 0 and 1.
				TextView tv1 = (TextView) v.findViewById(R.id.text_1);
				TextView tv2 = (TextView) v.findViewById(R.id.text_2);

				if (elements.get(0) instanceof DynamicParagraph) {
					DynamicParagraph p = (DynamicParagraph) elements.get(0);
					tv1.setText(p.getText());
				}

				if (elements.get(1) instanceof DynamicParagraph) {
					DynamicParagraph p = (DynamicParagraph) elements.get(1);
					tv2.setText(p.getText());
				}
			}
		}

		/*
		 * Opens the page whose uuid is stored in the clicked row's tag.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The uuid comes from the tag set in getView, not from the position; a tag that is not
			// a String throws ClassCastException.
			String pageUuid = (String) view.getTag();

			Intent intent = new Intent(MyListView.this.getContext(),
					DynamicPageActivity.class);

			// The target page uuid travels under the extra key "puuid", alongside the int extra
			// "source" set to 2.
			intent.putExtra("puuid", pageUuid);

			intent.putExtra("source", 2);

			MyListView.this.getContext().startActivity(intent);
		}
	}
}
