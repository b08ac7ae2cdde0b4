package com.galbenix.ui.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenix.model.dyncontent.DynamicWebLink;
import com.galbenix.ui.utils.CustomViewStyle;

/**
 * Underlined text link that opens its URL when clicked.
 */
public class MyWebLink extends TextView implements CustomView<DynamicWebLink> {

	private DynamicWebLink dataModel;

	/**
	 * Konstruktor
	 * 
	 * @param context the context
	 */
	public MyWebLink(Context context) {
		super(context);
	}

	/**
	 * Shows the link text underlined and opens the link URL on click.
	 * 
	 * @param dataModel
	 */
	public void setDataModel(DynamicWebLink  dataModel ) {

		this.dataModel = dataModel;

		// The link text is parsed as HTML, so any markup in it takes effect alongside the
		// underline.
		this.setText(Html.fromHtml("<u>" + this.dataModel.getText() + "</u>"));
		this.setTextColor(this.dataModel.getTextColor());
		// Padding here is in raw pixels, not dip.
		this.setPadding(4, 10, 10, 4);
		this.setVisibility(View.VISIBLE);

		this.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// The URL is read and parsed at click time, so the model must still be set then.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(dataModel.getUrl()));
				// setFlags replaces any earlier flags, leaving only CLEAR_TOP.
				browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getContext().startActivity(browserIntent);

			}
		});

	}

	public DynamicWebLink  getDataModel() {
		return this.dataModel;
	}

	/**
	 * Fills the parent width and aligns the link inside the parent layout.
	 */
	public void resize(int width, int height) {

		// The parent must be a LinearLayout, and setDataModel must run first.
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) this
				.getLayoutParams();

		llp.width = LinearLayout.LayoutParams.FILL_PARENT;
		llp.height = LinearLayout.LayoutParams.WRAP_CONTENT;

		llp.gravity = CustomViewStyle.getGravity(this.dataModel.getAlignment());
	}

}
