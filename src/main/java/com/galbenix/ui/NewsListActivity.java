/*
 * Lists news items or events chosen by the "newsType" extra, and uses the "socialGroupId" extra
 * for group lists. updateListView fills the data list from cached user details, from a
 * LoadUserTask when nothing is cached, or from the web service. update then binds each item to a
 * row. Tapping a row opens NewsPreviewActivity with the item's title, long description and, for
 * general news, its file id. An empty list shows a message dialog, and closing that dialog closes
 * the screen.
 */
package com.galbenix.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.galbenix.TC2Application;
import com.galbenix.lang.UserDetails;
import com.galbenix.model.GeneralNews;
import com.galbenix.model.GeneralNewsDateComparator;
import com.galbenix.model.News;
import com.galbenix.model.WebService;
import com.galbenix.task.LoadUserTask;
import com.galbenix.task.TaskListener;
import com.galbenix.webservice.WebServiceStub;

import java.util.Arrays;
import java.util.List;

public class NewsListActivity extends DefaultListActivity<News> {

	private String newsType;
	private int socialGroupId;

	private List<? extends News> data;

	private LoadUserTask task;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		// This runs before super.onCreate; the overridden initContent and updateListView read
		// newsType without a null check.
		loadExtras();

		super.onCreate(savedInstanceState);

		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));

	}

	protected boolean loadExtras() {

		Intent intent = getIntent();

		if (intent != null) {

			newsType = intent.getStringExtra("newsType");
			socialGroupId = intent.getIntExtra("socialGroupId", -1);
			
		}

		// True only when both extras were present; -1 is the default that marks a missing group
		// id.
		return newsType != null && socialGroupId != -1;
	}

	@Override
	protected void initContent() {

		super.initContent();

		if (newsType.equals("generalNews")) {

			setTitle("News");

		} else if (newsType.equals("socialGroupNews")) {

			setTitle("News");

		} else if (newsType.equals("socialGroupEvents")) {

			setTitle("Events");

		}

	}

	protected News getItem(int index) {
		return data.get(index);
	}

	protected int getItemCount() {
		return data.size();
	}

	@Override
	protected void updateListView(final ViewGroup listView) {

		final WebService service = WebServiceStub.getInstance(getApplicationContext());

		if (newsType.equals("generalNews")) {

			getTC2Application();
			UserDetails userDetails = TC2Application.getStorage().getUserDetails();
			
			if(userDetails!=null){
				
				GeneralNews[] news = userDetails.getNews();
				
				// Sorts the array in place; Arrays.asList then wraps that same array as a
				// fixed-size list.
				Arrays.sort(news, new GeneralNewsDateComparator());
				
				data = Arrays.asList(news);
				
				update(listView);
				
			}else{
				
				// With no cached user details, the list is filled later in onComplete; a null
				// result there leaves the list unchanged.
				task = new LoadUserTask(this, new TaskListener<UserDetails>() {
					
					@Override
					public void onComplete(final UserDetails userDetails) {
						if(userDetails!=null){
							
							GeneralNews[] news = userDetails.getNews();
							
							Arrays.sort(news, new GeneralNewsDateComparator());
							
							data = Arrays.asList(news);
							
							update(listView);
							
						}
						
					}
				});
				
				task.execute();
				
			}

		} else if (newsType.equals("socialGroupNews")) {

			// Group news and events are fetched on the calling thread, unlike the general news
			// path.
			data = service.getSocialGroupNews(socialGroupId);
			
			update(listView);

		} else if (newsType.equals("socialGroupEvents")) {

			data = service.getSocialGroupEvents(socialGroupId);
			
			update(listView);

		}

	}
	
	private void update(final ViewGroup listView) {

		if (getItemCount() == 0) {
			showMessageDialog("No data", "No news available", 5);
		}

		for (int i = 0; i < getItemCount(); i++) {

			final News item = getItem(i);

			View rowView = getRowView(i);

			// Casting null to Integer selects the Integer overload of setRightIcon.
			setRightIcon(rowView, (Integer) null);

			setRowTitle(rowView, item.getTitle());
			setRowMessage(rowView, item.getShortDescription());

			// The listener captures this iteration's item. It is set on both the title and the
			// whole row, so a tap on either opens the preview with the extras NewsPreviewActivity
			// reads.
			View.OnClickListener l = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NewsListActivity.this, NewsPreviewActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("newsTitle", item.getTitle());
					intent.putExtra("newsText", item.getLongDescription());
					// if the item is a general news
					if (item instanceof GeneralNews) {
						intent.putExtra("fileId", ((GeneralNews) item).getFilename());
					}
					startActivity(intent);
				}

			};
			
			getRowTitle(rowView).setOnClickListener(l);
			rowView.setOnClickListener(l);

		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Only a running user load is cancelled; cancel(true) also interrupts its worker thread.
		if(task!=null && task.getStatus().equals(AsyncTask.Status.RUNNING)){
			
			task.cancel(true);
			
		}
		
	}

	@Override
	public void onDialogFinished(DialogInterface dialog, int which) {

		// Id 5 is the one update passes with its empty-list message, so closing that dialog
		// finishes the screen; any other dialog goes to the base handler.
		if (dialogId == 5) {
			finish();
		} else {
			super.onDialogFinished(dialog, which);
		}

	}

}
