/*
 * Shows one button per display string through ArrayAdapter. A tap opens CameraDetailsActivity with
 * the WebCamera at the same position. The text array and the cameras list are matched only by
 * index, so they must be in the same order, and the cameras list must be at least as long as the
 * text array.
 */
package com.galbenix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.galbenix.R;
import com.galbenix.model.WebCamera;
import com.galbenix.ui.camera.CameraDetailsActivity;

import java.util.List;

public class CamerasAdapter extends ArrayAdapter<String> {

	private List<WebCamera> cameras;

	public CamerasAdapter(Context context, int buttonResId,
			int buttonTextResId, List<WebCamera> cameras,
			String[] displayText) {
		super(context, buttonResId, buttonTextResId, displayText);
		this.cameras = cameras;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// ArrayAdapter inflates or reuses the row and sets the text of buttonTextResId from
		// displayText at this position.
		View view = super.getView(position, convertView, parent);
		View buttonView = view.findViewById(R.id.dynamic_page_button);
		buttonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera is looked up when the tap happens, using the position captured for
				// this bind.
				final WebCamera clickedCamera = cameras.get(position);
				Intent i = new Intent(getContext(), CameraDetailsActivity.class);
				// With FLAG_ACTIVITY_CLEAR_TOP, if CameraDetailsActivity is already in the task,
				// the activities above it are finished and that activity receives this intent
				// instead of a new copy being stacked.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("camera", clickedCamera);
				getContext().startActivity(i);
			}
		});
		return view;
	}
}
