/*
 * Renders payment methods from a fixed array as rows, each with an icon and an "ending in" text
 * built from the last four digits. The adapter only displays rows and has no click handling.
 */
package com.galbenix.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.payment.PaymentMethod;
import com.galbenix.ui.DrawableSelector;

public class PaymentMethodsAdapter extends BaseAdapter {

	private Context mContext;
	private PaymentMethod[] content;
	
	public PaymentMethodsAdapter(Context c, PaymentMethod[] content) {
		mContext = c;
		this.content = content;
	}

	public int getCount() {
		return content.length;
	}

	public PaymentMethod getItem(int position) {
		return content[position];
	}

	public long getItemId(int position) {
		// The row id is derived from the payment UUID's hash, so it follows the method rather than
		// its place in the array.
		return content[position].getPaymentUUID().hashCode();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PaymentMethod paymentMethod = content[position];
		ViewGroup view;
		if(convertView == null){
			view = (ViewGroup) View.inflate(mContext, R.layout.payment_method, null);
		} else {
			view = (ViewGroup) convertView;
		}
		
		ImageView imageView = (ImageView) view.findViewById(R.id.payment_method_image);
		Drawable icon = paymentMethod.getIcon(mContext);
		// When there is no icon, a transparent drawable is set rather than leaving the image
		// untouched. This keeps a recycled row from showing the previous method's icon.
		if(icon != null){
			imageView.setImageDrawable(icon);
		} else {
			imageView.setImageDrawable(DrawableSelector.getTransparent(mContext));
		}
		
		TextView textView = (TextView) view.findViewById(R.id.payment_method_text);
		// For example, last four "4242" shows "ending in 4242".
		textView.setText("ending in " + paymentMethod.getLastfour());
		
		return view;
	}

}
