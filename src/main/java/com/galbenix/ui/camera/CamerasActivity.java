/*
 * Lists the current user's web cameras. It uses the UserDetails held in the application storage
 * and, when none is held, runs a LoadUserTask and fills the list once that task yields a non-null
 * result. updateGUI turns the camera array into parallel name labels and puts a CamerasAdapter on
 * the content view, which serves as the ListView. onDestroy cancels the load task if it is still
 * running.
 */
package com.galbenix.ui.camera;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.galbenix.R;
import com.galbenix.lang.UserDetails;
import com.galbenix.model.WebCamera;
import com.galbenix.task.LoadUserTask;
import com.galbenix.task.TaskListener;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.adapter.CamerasAdapter;

import java.util.Arrays;
import java.util.List;

public class CamerasActivity extends DefaultGeneralActivity
{
  private LoadUserTask task;

  @Override
  protected void onCreate(Bundle icicle)
  {
    super.onCreate(icicle);

    // The dynamic_page content must be a ListView, since getListView casts the content view to
    // one.
    setContentResource(R.layout.dynamic_page);
    getContent().setBackgroundDrawable(
        DrawableSelector.getStaticBackground(this));
    setDefaultHeader("", true, true);
    initGUI();
    loadData();
    showAdvertisement();
  }

  private void loadData ()
  {
    UserDetails userDetails = getTC2Application()
        .getStorage().getUserDetails();

    if (userDetails == null)
    {
      task = new LoadUserTask(this, new TaskListener<UserDetails>()
      {
        public void onComplete(UserDetails result)
        {
          // A null result leaves the list without an adapter, so it stays empty.
          if (result != null)
            updateGUI(result);
        }
      });
      task.execute();
    }
    else
    {
      updateGUI(userDetails);
    }
  }

  private void initGUI ()
  {
    setTitle("Cameras");
    setBackButton(HEADER_LEFT_BUTTON);
    setHomeButton(HEADER_RIGHT_BUTTON);
  }

  private void updateGUI(UserDetails result)
  {
    // Arrays.asList gives a fixed-size list view of the array, and labels[i] holds the name of
    // cameras.get(i), so both share the same indices.
    List<WebCamera> cameras = Arrays.asList(result.getCameras());
    String[] labels = new String[cameras.size()];

    for (int i = 0; i < labels.length; i++)
      labels[i] = cameras.get(i).getName();

    CamerasAdapter adapter = new CamerasAdapter
        (this, R.layout.dynamic_page_button, R.id.dynamic_page_button, cameras, labels);

    getListView().setAdapter(adapter);
  }

  private ListView getListView()
  {
    return (ListView) getContent();
  }

  @Override
  protected void onDestroy()
  { if (task != null)
    {
      // Only a task still in RUNNING is cancelled; a finished or never-started task is left as it
      // is.
      if (task.getStatus().equals(AsyncTask.Status.RUNNING))
        task.cancel(true);
    }
    super.onDestroy();
  }
}
