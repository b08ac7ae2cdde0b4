/*
 * Shows parking availability per terminal by loading data in the background and then building one
 * card per terminal, with one row per parking lot. onCreate sets up the title and layout, then
 * starts an AsyncTask. The task asks the client to load availability into shared storage while a
 * non-cancelable progress dialog is shown. Back on the UI thread it reports the error, or reads
 * every terminal from storage and calls updateGUI. updateGUI needs mParentLayout and mTypeface
 * from initGUI and mStorage from loadData, so those must run before the task completes. onStart
 * and onStop open and close a screen-time analytics event when analytics is enabled.
 */
package com.galbenix.ui.parking;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.ResponseException;
import com.galbenix.model.parking.Lot;
import com.galbenix.model.parking.Terminal;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.GeneralActivity;
import com.dorvofen.analytics.PwAnalyticsModule;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ParkingAvailabilityActivity extends DefaultGeneralActivity {

	private List<Terminal> mTerminalList;
	GeneralActivity mActivity;
	private LinearLayout mParentLayout;
	private GalbenixStorage mStorage;
	private Typeface mTypeface;
	/**
	 * These three arrays run in parallel and are indexed by terminal id minus one. Id 1 takes the
	 * first logo, strip and background, and id 11 takes the last. Any other id keeps the layout's
	 * defaults.
	 */
	private final int [] mTerminalLogos = {
			  R.drawable.dfw_valet_parking_logo,
			  R.drawable.terminal_parking_logo,
			  R.drawable.terminal_parking_logo,
			  R.drawable.terminal_parking_logo,
			  R.drawable.terminal_parking_logo,
			  R.drawable.terminal_parking_logo,
			  R.drawable.express_parking_logo,
			  R.drawable.express_parking_logo,
			  R.drawable.remote_parking_logo,
			  R.drawable.remote_parking_logo,
			  R.drawable.express_parking_logo};
	private final int [] mTerminalStrip = {
			  R.drawable.blue_strip,
			  R.drawable.green_strip,
			  R.drawable.green_strip,
			  R.drawable.green_strip,
			  R.drawable.green_strip,
			  R.drawable.green_strip,
			  R.drawable.red_strip,
			  R.drawable.red_strip,
			  R.drawable.yellow_strip,
			  R.drawable.yellow_strip,
			  R.drawable.red_strip};
	private final int [] mTerminalBackground = {
			  R.drawable.dfw_valet_parking_bg,
			  R.drawable.terminal_parking_bg,
			  R.drawable.terminal_parking_bg,
			  R.drawable.terminal_parking_bg,
			  R.drawable.terminal_parking_bg,
			  R.drawable.terminal_parking_bg,
			  R.drawable.express_parking_bg,
			  R.drawable.express_parking_bg,
			  R.drawable.remote_parking_bg,
			  R.drawable.remote_parking_bg,
			  R.drawable.express_parking_bg};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		initGUI();
		loadData();
	}
	
	private void updateGUI() {
		if(mTerminalList != null && !mTerminalList.isEmpty()) {
			LinearLayout.LayoutParams terminalLp;
			LayoutInflater inflater;
			int px;
			for(int i=0; i<mTerminalList.size(); i++){
				// Converts 15 dip to pixels for the current screen density, for example 30 px at
				// density 2.0. This becomes the bottom margin that separates the cards.
				px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
				terminalLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				terminalLp.setMargins(0,0,0,px);
				inflater = mActivity.getLayoutInflater();
				// The card is inflated with no parent, so its layout params come from terminalLp
				// when it is added to mParentLayout.
				LinearLayout view = (LinearLayout) inflater.inflate(R.layout.item_parking_terminal, null);
				ImageView image = (ImageView) view.findViewById(R.id.terminal_image);
				TextView terminalName = (TextView) view.findViewById(R.id.terminal_name);
				TextView lastUpdateTime = (TextView) view.findViewById(R.id.last_update);
				LinearLayout tableLayout = (LinearLayout) view.findViewById(R.id.table_layout);
				LinearLayout tableRow1 = (LinearLayout) view.findViewById(R.id.tableRow1);
				Terminal terminalBean = mTerminalList.get(i);
				terminalName.setTypeface(mTypeface);
				lastUpdateTime.setTypeface(mTypeface);
				TextView tvLocation = (TextView) view.findViewById(R.id.tvLocation);
				tvLocation.setTypeface(mTypeface);
				TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);
				tvStatus.setTypeface(mTypeface);
				TextView tvRate = (TextView) view.findViewById(R.id.tvRate);
				tvRate.setTypeface(mTypeface);
				// Both branches set the same name text.
				if (terminalBean.getName().length() == 1){
					terminalName.setText(terminalBean.getName());
				}else{
					terminalName.setText(terminalBean.getName());
				}
				// The id is range-checked before indexing, because id 0 or id 12 would fall
				// outside the eleven-entry arrays.
				if (terminalBean.getId() <= mTerminalLogos.length && terminalBean.getId() > 0){
					image.setImageResource(mTerminalLogos[terminalBean.getId()-1]);
					view.setBackgroundResource(mTerminalBackground[terminalBean.getId()-1]);
					tableRow1.setBackgroundResource(mTerminalStrip[terminalBean.getId()-1]);
				}
				// Lots are looked up by terminal id in the storage that the background task
				// filled.
				List<Lot> terminalLots = mStorage.getParkingAvailabilityForTerminal(terminalBean.getId());
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if(terminalLots != null && terminalLots.size() > 0){
					for(int j = 0; j< terminalLots.size(); j++){
						inflater = mActivity.getLayoutInflater();
						LinearLayout tableRow = (LinearLayout) inflater.inflate(R.layout.item_parking_availability_info_row, null);
						TextView location = (TextView) tableRow.findViewById(R.id.location);
						TextView status = (TextView) tableRow.findViewById(R.id.status);
						TextView rate = (TextView) tableRow.findViewById(R.id.rate);
						location.setTypeface(mTypeface);
						status.setTypeface(mTypeface);
						rate.setTypeface(mTypeface);
						Lot lot = terminalLots.get(j);
						location.setText(lot.getLotID());
						status.setText(lot.getStatus());
						rate.setText(lot.getRateString());
						tableLayout.addView(tableRow, params);
					}
					// The last-update label is taken from the last lot only. A terminal with no
					// lots, or a null date, keeps the label's layout text.
					String dateString = terminalLots.get(terminalLots.size() - 1).getDateUpdated();
					if (dateString != null)
						lastUpdateTime.setText(dateConverstion( dateString));
				}
				mParentLayout.addView(view, terminalLp);
			}
		}
	}
	
	/**
	 * Parses a "MM-dd-yyyy HH:mm" string and reformats it as a weekday plus clock time. If parsing
	 * fails, the exception is printed and null is returned to the caller's setText.
	 */
	private String dateConverstion(String dateString) {
		String formatedDate = null;
		// SimpleDateFormat uses the default locale and time zone, and a new instance is built on
		// each call.
		SimpleDateFormat sourceFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm");
		Date date;
		try {
			date = sourceFormat.parse(dateString);
			formatedDate = (String) DateFormat.format("E hh:mm A", date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formatedDate;
	}
	
	
	private void initGUI() {
		tvMainTitle.setText(R.string.parking_availability_header);
		this.setContentResource(R.layout.parking_availability);
		mParentLayout = (LinearLayout) findViewById(R.id.terminals_layout);
		mTypeface = TC2Application.get(
				TC2Application.getAppContext(), "fonts/avenirltstd-light.otf");
		((TextView) findViewById(R.id.tvParkingAvailability)).setTypeface(mTypeface);
	}
	
	/**
	 * mStorage is assigned before the task starts so that onPostExecute and updateGUI can read
	 * from it.
	 */
	private void loadData(){
		GalbenixClient client = mActivity.getTC2Application().getClient();
		mStorage = client.getStorage();
		
		new ParkingAvailabilityTask(mActivity).execute();
	}
	
	/**
	 * doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on the UI
	 * thread. The ex field carries a failure from the worker thread to the UI thread.
	 */
	private class ParkingAvailabilityTask extends AsyncTask<String, Void, Void> {
		private GeneralActivity mContext;
		private Exception ex;
		
		public ParkingAvailabilityTask(GeneralActivity context){
			mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mContext.showProgressDialog(getResources().getString(R.string.please_wait));
			mContext.setProgressDialogCancelable(false);

		}
		
		@Override
		protected Void doInBackground(String... params) {
			GalbenixClient client = mContext.getTC2Application().getClient();
			try {
				client.loadParkingAvailability();
			} catch (ResponseException e) {
				ex = e;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(ex!= null){
				mContext.dismissProgressDialog();
				// Concatenating with an empty string turns a null message into the text "null".
				mContext.showMessageDialog(getResources().getString(R.string.error), ""+ex.getMessage());
			}else{
				// A null or empty terminal list is treated as a download failure and reported with
				// a fixed message.
				mTerminalList = mStorage.getAllTerminals();
				if(mTerminalList != null && !mTerminalList.isEmpty()) {
					updateGUI();
					mContext.dismissProgressDialog();
				} else {
					mContext.dismissProgressDialog();
					mContext.showMessageDialog(getResources().getString(R.string.error), "Error to download the Terminal List");
				}				
			}
		}
	}
	@Override
    protected void onStart(){
    	super.onStart();
    	// The start and end calls use the same event name, which pairs the timed event across
    	// onStart and onStop.
    	if(TC2Application.isMaaSAnalyticsEnabled()){
        	PwAnalyticsModule.startTimedEvent(TC2Application.getAppContext(), "User Screen Time Parking availability");
        }
    }
    @Override
    protected void onStop(){
    	super.onStop();
    	if(TC2Application.isMaaSAnalyticsEnabled()){
        	PwAnalyticsModule.endTimedEvent(TC2Application.getAppContext(), "User Screen Time Parking availability");
        }
    }
}
