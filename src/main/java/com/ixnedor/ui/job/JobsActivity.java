/*
 * Lists the jobs of the last used property, lets the user sort them with a spinner and filter them
 * by title, and opens the detail screen for a tapped job. JobsTask shows a progress dialog and
 * asks the client to load job details for the property. It then reads the jobs from local storage
 * and hands them to sortList on the UI thread. sortList, the search box and JobsAdapter share
 * listJobs: sorting rewrites it, filtering builds copies from it, and the adapter only displays
 * whichever list it was last given.
 */
package com.ixnedor.ui.job;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.ixnedor.model.job.JobItem;
import com.ixnedor.storage.CustomStorageImpl;
import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixClientImpl;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.ResponseException;
import com.galbenix.ui.DefaultGeneralActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class JobsActivity extends DefaultGeneralActivity {

	private ListView lvJobs;
	private Spinner categorySpinner;
	private String propertyUuid;
	private ArrayAdapter<String> categoryAdapter;
	private JobsAdapter adapter;
	private GalbenixClient client;
	private CustomStorageImpl storage;
	private List<JobItem> listJobs;
	private Activity mActivity;
	private RelativeLayout rlSpinner;
	private LinearLayout.LayoutParams params;
	/**
	 * Height from resources that the sort row is restored to once the list is scrolled.
	 */
	private int spinnerHeight;
	private LinearLayout ll_jobs_header;
	private EditText etJobSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.jobs_layout);

		tvMainTitle.setText(getString(R.string.Jobs));

		mActivity = this;

		spinnerHeight = (int) getResources().getDimension(R.dimen.spinner_height);

		client = getTC2Application().getClient();
		storage = new CustomStorageImpl(mActivity);

		// Read once from application storage; it must be set before loadData, since the network
		// load and the storage queries all use it.
		propertyUuid = TC2Application.getStorage().getLastPropertyUuid();

		initViews();
		loadData();
		TC2Application.trackScreen("JOBS");
	}

	private void initViews() {
		lvJobs = (ListView) findViewById(R.id.list_jobs);
		categorySpinner = (Spinner) findViewById(R.id.spinner_job);
		rlSpinner = (RelativeLayout) findViewById(R.id.rlJobSpinner);
		etJobSearch = (EditText) findViewById(R.id.etJobSearch);
		etJobSearch.setTypeface(TC2Application.get(getApplicationContext(), "Roboto-Light.ttf"), Typeface.NORMAL);
		ll_jobs_header = (LinearLayout) findViewById(R.id.ll_jobs_header);
		ll_jobs_header.setBackgroundResource(R.drawable.jobs_header_background);
		TextView tv_jobs_header = (TextView) findViewById(R.id.tv_jobs_header);
		tv_jobs_header.setTypeface(TC2Application.get(getApplicationContext(), "Roboto-Light.ttf"),
				Typeface.BOLD);
		TextView category_label = (TextView) findViewById(R.id.category_label);
		category_label.setTypeface(TC2Application.get(getApplicationContext(), "ProximaNovaA-Regular.otf"),
				Typeface.NORMAL);

		adapter = new JobsAdapter(null);
		lvJobs.setAdapter(adapter);

		lvJobs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent jobDesc = new Intent(mActivity, JobDescriptionActivity.class);
				// JobItem is passed as a Parcelable; position indexes whatever list the adapter
				// holds now, so a filtered or sorted view opens the job that was tapped.
				jobDesc.putExtra(JobDescriptionActivity.EXTRAS_JOB_ITEM, (Parcelable) adapter.getItem(position));
				startActivity(jobDesc);
			}
		});

		// Collapse the sort spinner until the list is first scrolled
		rlSpinner.post(new Runnable() {

			@Override
			public void run() {
				// params is kept in a field because the scroll listener below reuses it to restore
				// the height.
				params = (LinearLayout.LayoutParams) rlSpinner.getLayoutParams();
				params.height = 0;
				rlSpinner.setLayoutParams(params);
			}
		});

		lvJobs.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Runs on the first scroll state change only: the listener removes itself, so the
				// row stays expanded afterwards.
				params.height = spinnerHeight;
				rlSpinner.setLayoutParams(params);
				lvJobs.setOnScrollListener(null);
			}
		});

		etJobSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Filters listJobs by a case-insensitive substring match on Col0, e.g. "sales"
				// matches "Sales Associate"; listJobs itself is never changed, so clearing the box
				// shows it again in its current sort order.
				if (!etJobSearch.getText().toString().equalsIgnoreCase("")) {

					List<JobItem> listJobSearch = new ArrayList<JobItem>();
					JobItem jobItem;

					for (int i = 0; i < listJobs.size(); i++) {
						jobItem = listJobs.get(i);
						if (jobItem.getCol0().toLowerCase()
								.contains(etJobSearch.getText().toString().toLowerCase())) {
							listJobSearch.add(listJobs.get(i));
						}
					}
					adapter.refresh(listJobSearch);
				} else {
					adapter.refresh(listJobs);
				}

			}
		});
	}

	private void loadData() {
		showCategorySpinner();
		// The spinner is set up first so onPostExecute can read its selected position.
		new JobsTask().execute();
	}

	private void showCategorySpinner() {
		String[] sortItems = { "Date", "Job Type", "Retailer" };
		categoryAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_dinner, sortItems);
		categoryAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		categorySpinner.setAdapter(categoryAdapter);

		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				sortList(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	class JobsTask extends AsyncTask<String, Void, Void> {

		private List<JobItem> loadedJobs;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(getString(com.galbenix.R.string.loading));
		}

		@Override
		protected Void doInBackground(String... params) {
			client = (GalbenixClientImpl) getTC2Application().getClient();
			// A ResponseException is only logged; the jobs already in local storage are still read
			// and shown.
			try {
				((GalbenixClientImpl) client).loadJobDetails(propertyUuid);
			} catch (ResponseException e) {
				e.printStackTrace();
			}

			// The list is read on the background thread and only assigned to listJobs in
			// onPostExecute on the UI thread.
			loadedJobs = storage.getAllJobsList(propertyUuid, null);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			listJobs = loadedJobs;
			// Reapplies the order the spinner currently shows, which also refreshes the adapter
			// with the new list.
			sortList(categorySpinner.getSelectedItemPosition());
		}
	}

	class JobsAdapter extends BaseAdapter {

		private List<JobItem> list;

		public JobsAdapter(List<JobItem> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// The adapter starts with a null list, which counts as zero rows until refresh is
			// called.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// Rows are recycled: an existing convertView is reused and only its texts and
				// typefaces are reset.
				convertView = getLayoutInflater().inflate(R.layout.job_list_item, null);
			}

			TextView tvJobName = (TextView) convertView.findViewById(R.id.tvJobName);
			TextView tvRetailerName = (TextView) convertView.findViewById(R.id.tvRetailerName);

			tvJobName.setText(list.get(position).getCol0());

			if (list.get(position).getRetailerName() != null) {
				tvRetailerName.setText(list.get(position).getRetailerName() + " | "
						+ list.get(position).getCol3());
			} else {
				tvRetailerName.setText(list.get(position).getCol3());
			}
			tvJobName.setTypeface(
					TC2Application.get(getApplicationContext(), "ProximaNovaA-Regular.otf"),
					Typeface.NORMAL);
			tvRetailerName.setTypeface(
					TC2Application.get(getApplicationContext(), "ProximaNovaA-Regular.otf"),
					Typeface.NORMAL);
			return convertView;
		}

		public void refresh(List<JobItem> list) {
			this.list = list;
			// Holds the given list by reference, so later in-place sorts of listJobs show up here
			// once notifyDataSetChanged is called again.
			notifyDataSetChanged();
		}
	}

	private void sortList(int pos) {
		switch (pos) {
		case 0:
			// Date order is not sorted in memory; the list is fetched again from storage with
			// "Col3" passed as the second argument, replacing listJobs.
			listJobs = storage.getAllJobsList(propertyUuid, "Col3");
			adapter.refresh(listJobs);

			break;
		case 1:

			// Sorts in place by Col0 with String.compareTo, which is case-sensitive, so "Zebra"
			// comes before "apple".
			if (listJobs != null && listJobs.size() > 0) {
				Collections.sort(listJobs, new Comparator<JobItem>() {
					@Override
					public int compare(JobItem job1, JobItem job2) {

						// A null Col0 sorts after every non-null one.
						if (job1.getCol0() != null && job2.getCol0() != null) {
							return job1.getCol0().compareTo(job2.getCol0());
						} else {
							return (job1.getCol0() == null ? 1 : 0) - (job2.getCol0() == null ? 1 : 0);
						}
					}
				});
				adapter.refresh(listJobs);
			}

			break;
		case 2:

			List<JobItem> newList = new ArrayList<JobItem>();

			JobItem jb;

			// Move jobs whose Col5 is "0" to the end of the list
			for (int i = 0; i < listJobs.size(); i++) {
				jb = listJobs.get(i);
				if (jb.getCol5().equalsIgnoreCase("0")) {
					newList.add(jb);
					listJobs.remove(i);
					// Stepping i back after each removal keeps the next element, which shifted
					// down into slot i, from being skipped. For example, Col5 values ["0","0","1"]
					// have both "0" jobs removed and appended, giving ["1","0","0"].
					i--;
				}
			}

			listJobs.addAll(newList);

			if (listJobs != null && listJobs.size() > 0) {
				// Collections.sort is stable, so among jobs with the same retailer name those
				// moved to the end above stay after the others; a null retailer name sorts last,
				// e.g. null versus "B" gives 1 - 0 = 1.
				Collections.sort(listJobs, new Comparator<JobItem>() {
					@Override
					public int compare(JobItem job1, JobItem job2) {

						if (job1.getRetailerName() != null
								&& job2.getRetailerName() != null) {
							return job1.getRetailerName()
									.compareTo(job2.getRetailerName());
						} else {
							return (job1.getRetailerName() == null ? 1 : 0)
									- (job2.getRetailerName() == null ? 1 : 0);
						}
					}
				});
				adapter.refresh(listJobs);
			}

			break;

		default:
			break;
		}

	}

}
