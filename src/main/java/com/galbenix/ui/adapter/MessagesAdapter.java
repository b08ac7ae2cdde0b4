/*
 * Binds a MessageBox to a list of rows showing each message's subject and its formatted date. The
 * deletion flag, set from outside, decides whether each row shows its delete icon. The adapter
 * only toggles that icon's visibility and attaches no click handling.
 */
package com.galbenix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.messages.Message;
import com.galbenix.model.messages.MessageBox;
import com.galbenix.utils.DateUtils;

public class MessagesAdapter extends BaseAdapter {

	private Context context;
	private MessageBox messageBox;
	/**
	 * Read only inside getView, so rows already on screen show a change only after they are bound
	 * again, for example after notifyDataSetChanged.
	 */
	private boolean deletionState;
	
	public MessagesAdapter(Context context, MessageBox messageBox) {
		this.context = context;
		this.messageBox = messageBox;
	}
	
	@Override
	public int getCount() {
		return messageBox.size();
	}

	@Override
	public Message getItem(int position) {
		return messageBox.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the hash of the message id, which must not be null.
		return messageBox.get(position).getId().hashCode();
	}

	public void setDeletionState(boolean deletionState) {
		this.deletionState = deletionState;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message msgItem = messageBox.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.message_item, null);
		}
		final View itemDeleteButton = convertView.findViewById(R.id.image_delete_item);
		
		TextView textMsg = (TextView) convertView.findViewById(R.id.text_message);
		TextView textDate = (TextView) convertView.findViewById(R.id.text_date);
		textMsg.setText(msgItem.getSubject());
		textDate.setText(DateUtils.getdateTimeViewTextGeneric(context, msgItem.getDate()));
		
		
		// Both branches set the visibility, so a recycled row never keeps the icon state of the
		// message it showed before.
		if (deletionState == true) {
			itemDeleteButton.setVisibility(View.VISIBLE);
		} else {
			itemDeleteButton.setVisibility(View.GONE);
		}
		

		return convertView;
	}

	public boolean isDeletionState() {
		return deletionState;
	}

}
