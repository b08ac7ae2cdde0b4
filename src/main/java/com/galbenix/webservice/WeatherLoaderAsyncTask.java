package com.galbenix.webservice;

import android.os.AsyncTask;

import com.galbenix.TC2Application;
import com.galbenix.model.ResponseException;
import com.galbenix.model.Weather;

import java.util.List;

/**
 * Loads the weather of the last property in the background, as WeatherActivity's loader does.
 * The result is null when the server reports an error.
 */
public class WeatherLoaderAsyncTask extends AsyncTask<Void, Void, List<Weather>> {

	@Override
	protected List<Weather> doInBackground(Void... v) {
		TC2Application app = (TC2Application) TC2Application.getAppContext();
		try {
			return app.getClient().loadWeather(TC2Application.getStorage().getLastPropertyUuid());
		} catch (ResponseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
