/*
 * Binds cart entries to order rows showing quantity, name and total price. Each row's three text
 * views are kept in a holder stored in the row's tag, so recycled rows skip the lookups.
 */
package com.galbenix.delivery.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.delivery.model.CartMenuItem;

import java.util.List;

public class OrderAdapter extends BaseAdapter {

    private List<CartMenuItem> listOrder;
    private Context context;

    public OrderAdapter(Context context, List<CartMenuItem> listOrder) {
        this.listOrder = listOrder;
        this.context = context;
    }

    public int getCount() {
        return listOrder.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        HolderView holderView;
        if (view == null) {
            view = View.inflate(context, R.layout.delivery_item_order, null);
            holderView = new HolderView();
            holderView.tvQuantity = (TextView) view.findViewById(R.id.text_quantity);
            holderView.tvName = (TextView) view.findViewById(R.id.text_name);
            holderView.tvPrice = (TextView) view.findViewById(R.id.text_price);

            view.setTag(holderView);
        } else {
            // The tag is cast to HolderView without a check, so every recycled row passed in must
            // come from this adapter.
            holderView = (HolderView) view.getTag();
        }
        CartMenuItem menuItem = listOrder.get(position);
        // Concatenating with an empty string turns the quantity into text, so 2 becomes "2".
        holderView.tvQuantity.setText("" + menuItem.getQuantity());
        holderView.tvName.setText(menuItem.getName());
        // Shows the entry's total price with two decimals, so 12.5 becomes "$12.50".
        holderView.tvPrice.setText(String.format("$%.2f", menuItem.getTotalPrice()));
        return view;
    }

    protected static class HolderView {
        TextView tvQuantity;
        TextView tvName;
        TextView tvPrice;
    }
}
