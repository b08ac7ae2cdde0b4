/*
 * Shows the valet services offered to the user as a list. Services come from the user details
 * cached in application storage; when none are cached, a LoadUserTask fetches them and its
 * listener fills the list on completion. onDestroy cancels that task if it is still running.
 */
package com.galbenix.ui.valet;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galbenix.R;
import com.galbenix.lang.UserDetails;
import com.galbenix.model.valet.ValetService;
import com.galbenix.task.LoadUserTask;
import com.galbenix.task.TaskListener;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.adapter.ValetServicesAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * This activity is list with valet services.
 */
public class ValetServicesMainActivity extends DefaultGeneralActivity {

	private LoadUserTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentResource(R.layout.vendor_list);

		initGUI();
		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));
		updateGUI();
	}

	private void initGUI() {
		setDefaultHeader("Valet Services", true, true);
	}

	private void updateGUI() {
		UserDetails user = getTC2Application().getStorage().getUserDetails();
		if (user != null) {
			update(Arrays.asList(user.getValetServices()));
		} else {
			// user details not cached yet, load them first
			task = new LoadUserTask(this, new TaskListener<UserDetails>() {
				@Override
				public void onComplete(UserDetails result) {
					// A null result leaves the list without an adapter, so nothing is shown.
					if (result != null) {
						update(Arrays.asList(result.getValetServices()));
					}
				}
			});
			task.execute();
		}
	}

	/**
	 * Replaces any previous adapter, so a second call simply redraws the list with the new
	 * services.
	 */
	private void update(List<ValetService> services) {
		ListAdapter adapter = new ValetServicesAdapter(this, services);
		ListView listView = getListView();
		listView.setAdapter(adapter);
	}

	private ListView getListView() {
		return (ListView) getContent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a running task is cancelled; the task field stays null when the details were
		// already cached.
		if (task != null && task.getStatus().equals(AsyncTask.Status.RUNNING)) {
			task.cancel(true);
		}
	}
}
