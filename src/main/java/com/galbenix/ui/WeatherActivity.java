package com.galbenix.ui;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.ResponseException;
import com.galbenix.model.Weather;

import java.util.List;

public class WeatherActivity extends DefaultGeneralActivity {
	private List<Weather> weatherList;
	private RelativeLayout background;
	private TableLayout bottomLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Init GUI
		setContentResource(R.layout.weather);
		setHeaderResource(R.layout.default_header);
		getHeader().setBackgroundDrawable(DrawableSelector.getHeader(this));
		setBackButton(HEADER_LEFT_BUTTON);
		setHomeButton(HEADER_RIGHT_BUTTON);

		//Load weather service
		WeatherLoader wl=new WeatherLoader();
        // The result is applied in onPostExecute on the main thread, which runs only after
        // onCreate has finished setting up the background views.
        wl.execute();
        background = (RelativeLayout) findViewById(R.id.relativeLayout1);
        if (DrawableSelector.getInfoBackground(this) != null) {
			background.setBackgroundDrawable(DrawableSelector.getInfoBackground(this));
		}

		// Change background for weekly forecast
		bottomLayout = (TableLayout) findViewById(R.id.bottom_table_layout_weather);
		if (DrawableSelector.getWeatherWeelyBackground(this) != null) {
			bottomLayout.setBackgroundDrawable(DrawableSelector.getWeatherWeelyBackground(this));

		}
	}

	/**
	 *  Fills the views with the loaded weather, this method is called from the inner class WeatherLoader
	 */
	public void updateGUI() {

		// A null or empty list leaves the layout untouched.
		if(weatherList != null && weatherList.size() > 0){

			// Display weekly forecast.this is a table layout with days of the week, min and max temp and icon images
			for (Weather tempWeather : weatherList) {
                Log.i("WEATHER_SCREEN", tempWeather.getDay() + " " + tempWeather.getClouds() + " " + tempWeather.getMaximumTemperature() + " " + tempWeather.getMinimumTemperature());
			}

			// Temperatures are shown as received with this unit appended; nothing is converted.
			String scale = "\u00b0F";
			Weather weatherToday = weatherList.get(0); // Take first element of the list for today's weather
			TextView dash_weather_today = (TextView) this.findViewById(R.id.separate_today_temp);
			TextView min_weather_today = (TextView) this.findViewById(R.id.min_today_temp);
			TextView max_weather_today = (TextView) this.findViewById(R.id.max_today_temp);
			TextView description_weather_today = (TextView) this.findViewById(R.id.description_weather_today);
			RelativeLayout imageWeatherToday = (RelativeLayout)this.findViewById(R.id.layout_images_today_weather);
			// Scale 1.0 keeps today's icons at their intrinsic size.
			createWeatherImage(imageWeatherToday, weatherToday, 1.0);

			//Assign the corresponding values to the TextViews for today
			dash_weather_today.setText(" / ");
			min_weather_today.setText(weatherToday.getMinimumTemperature() + scale);
			max_weather_today.setText(weatherToday.getMaximumTemperature() + scale);
			description_weather_today.setText(weatherToday.getDescription());

			//Table that stores all the information for the rest of days
			TableRow dayOfWeekTable = (TableRow) this.findViewById(R.id.day_of_week_table_weather);
			final TableRow minTempTable = (TableRow) this.findViewById(R.id.min_temp_table_weather);
			final TableRow maxTempTable = (TableRow) this.findViewById(R.id.max_temp_table_weather);
			TableRow imageWeatherTable = (TableRow) this.findViewById(R.id.image_table_weather);
			TableRow dividerLineTable = (TableRow) this.findViewById(R.id.divider_line);

			// Add rest of weather
			for (int i = 1; i < weatherList.size(); i++) {
				Weather weatherTemp = weatherList.get(i); //Take the weekly weather information out of the weatherList
				RelativeLayout imageWeatherTemp = createWeatherImage(weatherTemp);

				//Image of the weather
				TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
				imageWeatherTemp.setLayoutParams(params);
				imageWeatherTable.addView(imageWeatherTemp); // Add the images to the table

				//Day of the week
				TextView weekDay = new TextView(this);
				// Weight 1.0 gives every cell equal width, so each day's text, divider and image
				// cells line up as one column; this params object is shared by the three text
				// views.
				TableRow.LayoutParams textParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
				weekDay.setLayoutParams(textParams);
				weekDay.setTextColor(Color.WHITE);
				weekDay.setTextSize(15);
				weekDay.setGravity(Gravity.CENTER_HORIZONTAL);
				// Day names need at least three characters, otherwise substring throws; "Monday"
				// becomes "MON". Uppercasing uses the default locale.
				weekDay.setText(weatherTemp.getDay().substring(0,3).toUpperCase());
				dayOfWeekTable.addView(weekDay);

				//Maximum temperature
				TextView maximumTemperature = new TextView(this);
				maximumTemperature.setLayoutParams(textParams);
				maximumTemperature.setText(weatherTemp.getMaximumTemperature() + scale);
				maximumTemperature.setTextColor(Color.WHITE);
				maximumTemperature.setGravity(Gravity.CENTER_HORIZONTAL);
				maxTempTable.addView(maximumTemperature);

				// Divider line between maximum and minimum temperature
				TextView alignText = new TextView(this);
				// Two pixels high with 10-pixel side margins; these are raw pixels, not
				// density-independent units.
				TableRow.LayoutParams paramsLineTable = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, 2, 1.0f);
				paramsLineTable.leftMargin = 10;
				paramsLineTable.rightMargin = 10;
				alignText.setLayoutParams(paramsLineTable);
				alignText.setBackgroundColor(Color.WHITE);
				alignText.setGravity(Gravity.CENTER_HORIZONTAL);
				dividerLineTable.addView(alignText);

				//minimum Temperature
				TextView minimumTemperature = new TextView(this);
				minimumTemperature.setLayoutParams(textParams);
				minimumTemperature.setText(weatherTemp.getMinimumTemperature() + scale);
				minimumTemperature.setTextColor(Color.WHITE);
				minimumTemperature.setGravity(Gravity.CENTER_HORIZONTAL);
				minTempTable.addView(minimumTemperature);
			}
		}
	}

	/**
	 * Loads the weather icons depending on properties of weekly forecast (only for the rest of the days of the week)
	 * @param weatherElement
	 * @return layout
	 */
	public RelativeLayout createWeatherImage(Weather weatherElement){
		// Icons for the following days are drawn at half their intrinsic size.
		RelativeLayout layout = new RelativeLayout(this);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		return createWeatherImage(layout, weatherElement, 2.0);
	}

	/**
	 * Loads the weather icons depending on properties of weather forecast or weekly forecast
	 * @param layout The layout the icons are added to
	 * @param weatherElement Is the weather information
	 * @param scale Is the scale of the weather icon images
	 * @return the given layout
	 */
	public RelativeLayout createWeatherImage(RelativeLayout layout, Weather weatherElement, double scale) {
		final Resources res = getResources();
		ImageView imageSun = new ImageView(this);
		ImageView imageRain = new ImageView(this);
		ImageView imageSnow = new ImageView(this);
		ImageView imageThunder = new ImageView(this);
		ImageView imageClouds = new ImageView(this);

		// A DrawableSelector icon takes precedence; the bundled resource is only the fallback.
		if (DrawableSelector.getSunnyIcon(this) != null) {
			imageSun.setImageDrawable(DrawableSelector.getSunnyIcon(this));
		} else {
			imageSun.setImageDrawable(res.getDrawable(R.drawable.sunny_icon));
		}

		// A "0" value selects the transparent icon, so this layer draws nothing; the value must be
		// non-null or equals() throws.
		if (weatherElement.getRain().equals("0")) {
			if (DrawableSelector.getTransparentIcon(this) != null) {
				imageRain.setImageDrawable(DrawableSelector.getTransparentIcon(this));
			} else {
				imageRain.setImageDrawable(res.getDrawable(R.drawable.transparat_icon));
			}
		} else {
			if (DrawableSelector.getRainingButton(this) != null) {
				imageRain.setImageDrawable(DrawableSelector.getRainingButton(this));
			} else {
				imageRain.setImageDrawable(res.getDrawable(R.drawable.raining_button));
			}
		}

		if (weatherElement.getSnow().equals("0")) {
			if (DrawableSelector.getTransparentIcon(this) != null){
				imageSnow.setImageDrawable(DrawableSelector.getTransparentIcon(this));
			} else {
				imageSnow.setImageDrawable(res.getDrawable(R.drawable.transparat_icon));
			}
		}  else {
			if (DrawableSelector.getSnowIcon(this) != null){
				imageSnow.setImageDrawable(DrawableSelector.getSnowIcon(this));
			} else {
				imageSnow.setImageDrawable(res.getDrawable(R.drawable.snow_icon));
			}

		}

		if (weatherElement.getThunder().equals("0")) {
			if (DrawableSelector.getTransparentIcon(this) != null) {
				imageThunder.setImageDrawable(DrawableSelector.getTransparentIcon(this));
			} else {
				imageThunder.setImageDrawable(res.getDrawable(R.drawable.transparat_icon));
			}
		} else {
			if (DrawableSelector.getThunderButton(this) != null) {
				imageThunder.setImageDrawable(DrawableSelector.getThunderButton(this));
			} else {
				imageThunder.setImageDrawable(res.getDrawable(R.drawable.thunder_button));
			}
		}

		// A clouds value matching none of the branches leaves this image without a drawable, which
		// scaleImage then skips.
		String clouds = weatherElement.getClouds();
		if (clouds.equals("cloudy")) {
			if (DrawableSelector.getCloudyIcon(this) != null) {
				imageClouds.setImageDrawable(DrawableSelector.getCloudyIcon(this));
			} else {
				imageClouds.setImageDrawable(res.getDrawable(R.drawable.cloudy_button));
			}
		}else if (clouds.equals("full clear")){
			if (DrawableSelector.getTransparentIcon(this) != null) {
				imageClouds.setImageDrawable(DrawableSelector.getTransparentIcon(this));
			} else {
				imageClouds.setImageDrawable(res.getDrawable(R.drawable.transparat_icon));
			}
		}else if (clouds.equals("mostly clear")){
			if (DrawableSelector.getMostlyClearButton(this) != null) {
				imageClouds.setImageDrawable(DrawableSelector.getMostlyClearButton(this));
			} else {
				imageClouds.setImageDrawable(res.getDrawable(R.drawable.mostly_clear_button));
			}
		}else if (clouds.equals("mostly cloudy")){
			if (DrawableSelector.getMostlyCloudyButton(this) != null) {
				imageClouds.setImageDrawable(DrawableSelector.getMostlyCloudyButton(this));
			} else {
				imageClouds.setImageDrawable(res.getDrawable(R.drawable.mostly_cloudy_button));
			}
		}else if (clouds.equals("partly cloudy")){
			if (DrawableSelector.getPartlyCloudyButton(this) != null) {
				imageClouds.setImageDrawable(DrawableSelector.getPartlyCloudyButton(this));
			} else {
				imageClouds.setImageDrawable(res.getDrawable(R.drawable.partly_cloudy_button));
			}
		}
		// The views get no layout rules, so all five stack in the same corner; the sun is always
		// drawn and the other layers overlay it.
		layout.addView(imageSun);
		layout.addView(imageRain);
		layout.addView(imageSnow);
		layout.addView(imageThunder);
		layout.addView(imageClouds);
		scaleImage(imageSun, scale);
		scaleImage(imageRain, scale);
		scaleImage(imageSnow, scale);
		scaleImage(imageThunder, scale);
		scaleImage(imageClouds, scale);
		return layout;
	}

	/**
	 * Scale to fit the icon images.
	 * @param image is the image that need to be scaled
	 * @param scaleFactor is a divison factor that will be applied to scale the image
	 * @return the given image
	 */
	private ImageView scaleImage(ImageView image, double scaleFactor) {
		if(image != null && image.getDrawable() != null){
			Log.d("WEATHER_SCREEN", "Current size image: " + image.getWidth() + " " + image.getDrawable().getIntrinsicHeight());
			image.setAdjustViewBounds(true);
			// Max sizes take effect only with adjustViewBounds on; the cast truncates, so a 45px
			// icon at scale 2.0 is capped at 22px.
			image.setMaxHeight((int) (image.getDrawable().getIntrinsicHeight() / scaleFactor));
			image.setMaxWidth((int) (image.getDrawable().getIntrinsicWidth() / scaleFactor));
		}
		return image;
	}

	/**
	 * Loads the weather forecast in the background and updates the GUI when done
	 */
	private class WeatherLoader extends AsyncTask<Void,Void,Void>{
		/**
		 * Set in the background and read in onPostExecute, where dialogs can be shown.
		 */
		private ResponseException ex;

		protected void onPreExecute() {
			showProgressDialog("Please wait..");
		}

		protected Void doInBackground(Void... v) {
			GalbenixClient client = getTC2Application().getClient();
			try{
				// The list is written here off the main thread and read in onPostExecute; only
				// ResponseException is caught, so any other exception escapes the task.
				weatherList = client.loadWeather(getTC2Application().getStorage().getLastPropertyUuid());
			}catch(ResponseException e){
				this.ex = e;
			}
			return null;
		}

		protected void onPostExecute(Void v) {
			dismissProgressDialog();
			// The error dialog's OK button closes the screen instead of leaving an empty forecast.
			if (ex != null) {
				showMessageDialog("Error", ex.getSmpkStatusMessage());
				getMessageDialog().setButton1("OK", new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dismissMessageDialog();
						finish();
					}
				});
			} else if (weatherList != null) {
				updateGUI();
			}
		}
	}
}
