/*
 * Shows a DynamicParagraph as styled text. setDataModel copies the text, colour, padding and text
 * alignment from the model. resize then sets wrap-content size and places the view inside its
 * LinearLayout parent. resize reads dataModel, so setDataModel must run first.
 */
package com.galbenix.ui.tools;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenix.model.Padding;
import com.galbenix.model.dyncontent.DynamicParagraph;
import com.galbenix.ui.utils.CustomViewStyle;

/**
 * The <b>MyParagraph</b> is a TextView subclass to show a simple paragraph of
 * text with special size and style properties.
 */
public class MyParagraphView extends TextView implements
		CustomView<DynamicParagraph> {

	private DynamicParagraph dataModel;

	public MyParagraphView(Context context) {
		super(context);
	}

	public void setDataModel(DynamicParagraph dataModel) {

		this.dataModel = dataModel;

		this.setText(this.dataModel.getText());
		this.setTextColor(this.dataModel.getTextColor());
		this.setSelected(true);

		// padding values are given in dip
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		// Each side is converted from dip to pixels, and the top gets 20 extra dip. For example,
		// top 5 at density 2.0 gives (5+20)*2 = 50 px. The int cast drops fractions, so left 3 at
		// density 1.5 gives 4.5, which becomes 4 px.
		Padding padding = this.dataModel.getPadding();
		this.setPadding(
			(int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, padding.left, metrics),
			(int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, padding.top+20, metrics),
			(int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, padding.right, metrics),
			(int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, padding.bottom, metrics)
		);

		// Text alignment positions the text inside the view. resize separately uses getAlignment
		// to place the view within its parent.
		this.setGravity(CustomViewStyle.getGravity(this.dataModel.getTextAlignment()));

		this.setVisibility(View.VISIBLE);

	}

	public DynamicParagraph getDataModel() {
		return this.dataModel;
	}

	/**
	 * Wraps the paragraph and aligns it inside the parent layout.
	 */
	public void resize(int width, int height) {

		// The cast requires LinearLayout params. They are changed in place and take effect on the
		// next layout pass.
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) this
				.getLayoutParams();

		llp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		llp.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        llp.gravity = CustomViewStyle.getGravity(this.dataModel.getAlignment());
	}

}
