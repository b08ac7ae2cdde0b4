/*
 * Builds a swipeable weather forecast. The constructor starts a WeatherLoaderAsyncTask; when it
 * returns a non-empty list, the list is stored on the DynamicWeather element and a page adapter is
 * installed on the pager. loadUI must run before the task finishes, since updateUI uses the pager
 * found there. Each page shows the average of the day's maximum and minimum temperatures in °F,
 * the description, an icon looked up by a name built from the weather flags, and a date label.
 * Date labels are generated lazily in page order from a shared calendar and cached in weekDays.
 */
package com.galbenix.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.Weather;
import com.galbenix.model.dyncontent.DynamicElement;
import com.galbenix.model.dyncontent.DynamicWeather;
import com.galbenix.webservice.WeatherLoaderAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DynamicWeatherView{

	private Context				context;
	private LayoutInflater			inflater;
	private RelativeLayout.LayoutParams params;
	private List<Weather>			weatherList;
	private ViewPager				mViewPager;
	private DynamicWeather			dynWeather;
	/**
	 * cal is the cursor advanced once for each new date label; lastDayCal caps that advance at six
	 * days from now.
	 */
	Calendar				lastDayCal = Calendar.getInstance();
	Calendar				cal = Calendar.getInstance();
	private List<String>			weekDays;

	public DynamicWeatherView(Context context, DynamicElement elem,String components,RelativeLayout.LayoutParams lp) {
		this.context = context;
		this.params = lp;
		if (elem instanceof DynamicWeather) {
			// onPostExecute calls dynWeather.setWeatherList, so elem must be a DynamicWeather for
			// the load to complete.
			this.dynWeather = (DynamicWeather) elem;
		}

		WeatherLoaderAsyncTask weatherTask = new WeatherLoaderAsyncTask(){

			@Override
			protected void onPostExecute(List<Weather> result) {

				dynWeather.setWeatherList(result);
				weatherList = result;
				// A null or empty result leaves the pager without an adapter.
				if (weatherList != null && weatherList.size() > 0) {
					updateUI();
				}
				super.onPostExecute(result);
			}


		};
		weatherTask.execute((Void) null);
	}

	public View loadUI(){
		LayoutInflater		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View				view = inflator.inflate(R.layout.weather_main, null);
		mViewPager = (ViewPager)view.findViewById(R.id.weather_pager);
		return view;
	}

	private void updateUI(){


		// cal starts one day back so the first label advances it to today. Because the cap is
		// today+6, labels run from today to today+6 and any later pages repeat the today+6 label.
		lastDayCal.setTime(new Date());
		lastDayCal.add(Calendar.DATE, 6);
		cal.setTime(new Date());
		cal.add(Calendar.DATE, -1);

		// Recreated on each update so labels cached from an earlier load are not reused.
		weekDays=new ArrayList<String>(weatherList.size());
		ViewPagerAdapter 			adapter = new ViewPagerAdapter();
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(0);
	}
	private String getNextDate(Weather wthr, int pos){
		String dateString = "";
		// A page re-instantiated after being destroyed reuses its cached label. A new label is
		// appended rather than stored at pos, so pages must first be created in increasing
		// position order for the cache to line up.
		if(weekDays.size() > pos && weekDays.get(pos) != null && weekDays.get(pos) != "") {
			dateString = weekDays.get(pos);
		} else {
			if (cal.getTime().before(lastDayCal.getTime())) {
				cal.add(Calendar.DATE, 1);
			}
			// Formats as abbreviated weekday, abbreviated month, two-digit day and year.
			SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd yyyy");
			dateString = sdf.format(cal.getTime());
			weekDays.add(dateString);
		}
		return dateString;
	}

	public class ViewPagerAdapter extends PagerAdapter {
		private TextView tv_tempValue;
		private TextView tv_tempLable;
		@Override
		public int getCount() {
			return weatherList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((LinearLayout) object);
		}




		@Override
		public Object instantiateItem(ViewGroup container, int pos) {
			String degreesF = "°F";
			Weather dayWeather = weatherList.get(pos);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View viewLayout = inflater.inflate(R.layout.dynamic_weather_item, container,
					false);

			tv_tempValue = (TextView) viewLayout
					.findViewById(R.id.tv_temperatureValue);


			tv_tempLable = (TextView) viewLayout
					.findViewById(R.id.tv_temperatureLabel);
			TextView tv_day_date = (TextView) viewLayout.findViewById(R.id.tv_day_date);

			tv_tempLable.setTypeface(Typeface.createFromAsset(
					context.getAssets(),  
					context.getResources().getString(R.string.custom_font_1)),
					Typeface.BOLD);

			// Both temperatures must parse as integers, or NumberFormatException is thrown.
			// Integer division truncates the average, so 75 and 60 give 67.
			int avgTemp = (Integer.parseInt(dayWeather.getMaximumTemperature())+Integer.parseInt(dayWeather.getMinimumTemperature()))/2;
			tv_tempValue.setText(avgTemp + degreesF);
			tv_tempLable.setText(dayWeather.getDescription());
			ImageView ivTempIcon = (ImageView) viewLayout.findViewById(R.id.img_temp_icon);
			getImage(dayWeather,ivTempIcon);
			tv_day_date.setText("" + getNextDate(dayWeather, pos));




			((ViewPager) container).addView(viewLayout);

			return viewLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			((ViewPager) container).removeView((LinearLayout) object);

		}
	}
	
	private void getImage(Weather wthr,ImageView ivTempIcon){
		
		/*
		 *  The drawable name is the cloud type followed by a suffix for each
		 *  active flag (sun, rain, snow, thunder), with dots and spaces
		 *  replaced by underscores. The icon is hidden if no such drawable exists.
		 */
		String imageName = "";
		
		// getSun, getRain, getSnow and getThunder must be non-null, and a flag counts only when it
		// equals "1". For example, clouds "partly cloudy" with sun and rain set gives "partly
		// cloudy.sun.rain", which becomes "partly_cloudy_sun_rain".
		imageName += wthr.getClouds();
		if(wthr.getSun().equalsIgnoreCase("1"))
			imageName += ".sun";
		if(wthr.getRain().equalsIgnoreCase("1"))
			imageName += ".rain";
		if(wthr.getSnow().equalsIgnoreCase("1"))
			imageName += ".snow";
		if(wthr.getThunder().equalsIgnoreCase("1"))
			imageName += ".thunder";
		
		imageName=imageName.replace(".", "_");
		imageName=imageName.replace(" ", "_");
		
		
		// getIdentifier returns 0 when no drawable has that name. INVISIBLE hides the icon but
		// keeps its space in the layout.
		int resID = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
		if(resID > 0)
			ivTempIcon.setImageResource(resID);
		else
			ivTempIcon.setVisibility(View.INVISIBLE);
		
	}

}
