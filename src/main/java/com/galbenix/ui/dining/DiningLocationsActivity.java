/*
 * Runs a three-level location picker, area then city then neighborhood, where each level is a new
 * instance of this activity told apart by its "area" and "city" extras. On every resume it makes
 * sure the web service's dining-locations database is loaded, loading it in LoadDatabaseTask under
 * a progress dialog when needed, and then updateGUI picks the level to list. Tapping an area or
 * city starts the next level with the choices so far. Tapping a neighborhood passes area, city and
 * neighborhood to DiningMainActivity. A single WebService instance, taken in onCreate, serves
 * every lookup.
 */
package com.galbenix.ui.dining;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galbenix.R;
import com.galbenix.model.ResponseException;
import com.galbenix.model.WebService;
import com.galbenix.model.dining.Area;
import com.galbenix.model.dining.City;
import com.galbenix.model.dining.Neighborhood;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.adapter.DiningAreasAdapter;
import com.galbenix.ui.adapter.DiningCitiesAdapter;
import com.galbenix.ui.adapter.DiningNeighborhoodsAdapter;
import com.galbenix.webservice.WebServiceStub;

import java.util.List;

public class DiningLocationsActivity extends DefaultGeneralActivity
{
  /**
   * Fetched once in onCreate so onResume, the list builders and the load task all query the same
   * service.
   */
  private WebService webService;
  private Area       area;
  private City       city;
  private boolean    isExtrasLoaded;

  @Override
  protected void onCreate (Bundle icicle)
  {
    super.onCreate(icicle);

    webService = WebServiceStub.getInstance(getApplicationContext());
    setContentResource(R.layout.dining_location_list);
    initGUI();
    isExtrasLoaded = loadExtras();
  }

  @Override
  protected void onResume ()
  {
    super.onResume();

    // Checked on each resume, so once the database is loaded a return to this screen just rebuilds
    // the list.
    if (webService.isDiningLocationsDatabaseLoaded())
      updateGUI();
    else
      new LoadDatabaseTask().execute(new Void[0]);
  }

  private boolean loadExtras ()
  {
    Intent intent = getIntent();

    if (intent != null)
    {
      // Either extra is null when absent, and that null is what tells updateGUI which level to
      // show.
      area = intent.getParcelableExtra("area");
      city = intent.getParcelableExtra("city");
    }

    // Every path returns true, so isExtrasLoaded is true after onCreate.
    return true;
  }

  private void initGUI ()
  {
    setDefaultHeader("", true, true);
    getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));
  }

  private void updateGUI ()
  {
    if (isExtrasLoaded)
    {
      // City is tested first because a city-level screen also carries its area; extras {area,
      // city} list neighborhoods, {area} lists cities and none lists areas.
      if (city != null)
      {
        setTitle("Select Neighborhood");
        updateNeighborhoods();
      }
      else
      { if (area != null)
        {
          setTitle("Select City");
          updateCities();
        }
        else
        {
          setTitle("Select Area");
          updateAreas();
        }
      }
    }
  }

  private void updateAreas ()
  {
    List<Area> areas = webService.getDiningAreas();
    DiningAreasAdapter adapter = new DiningAreasAdapter(this, areas);
    ListView list = getListView();

    list.setAdapter(adapter);
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      { Intent intent = new Intent(DiningLocationsActivity.this, DiningLocationsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The tapped Area becomes the only extra, so the new instance lists that area's cities.
        intent.putExtra("area", (Area)parent.getAdapter().getItem(position));
        startActivity(intent);
      }
    });
  }

  private void updateCities ()
  {
    // Reached only when area is non-null, because updateGUI calls this only in that branch.
    List<City> cities = webService.getDiningCities(area.getId());
    DiningCitiesAdapter adapter = new DiningCitiesAdapter(this, cities);
    ListView list = getListView();

    list.setAdapter(adapter);
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      { Intent intent = new Intent(DiningLocationsActivity.this, DiningLocationsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The area is passed along with the city because the neighborhood level needs both ids.
        intent.putExtra("area", area);
        intent.putExtra("city", (City)parent.getAdapter().getItem(position));
        startActivity(intent);
      }
    });
  }

  private void updateNeighborhoods ()
  {
    // Both ids are required, which holds because this runs only when city is set and every city
    // screen is started with its area.
    List<Neighborhood> neighborhoods = webService.getDiningNeighborhoods(area.getId(), city.getId());
    DiningNeighborhoodsAdapter adapter = new DiningNeighborhoodsAdapter(this, neighborhoods);
    ListView list = getListView();

    list.setAdapter(adapter);
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      { Neighborhood neighborhood = (Neighborhood)parent.getAdapter().getItem(position);
        // Unlike the other levels, this leaves the picker and passes all three choices to the
        // dining main screen.
        Intent intent = new Intent(DiningLocationsActivity.this, DiningMainActivity.class);
        intent.putExtra("area", area);
        intent.putExtra("city", city);
        intent.putExtra("neighborhood", neighborhood);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
      }
    });
  }

  private ListView getListView ()
  { return (ListView)getContent();
  }

  private class LoadDatabaseTask extends AsyncTask<Void, Void, String>
  {
    @Override
    protected void onPreExecute ()
    { super.onPreExecute();
      showProgressDialog("Getting Locations Info");
    }

    @Override
    protected String doInBackground (Void... params)
    { String message = null;
      try
      { webService.loadDiningLocationsDatabase();
      }
      catch (ResponseException e)
      { message = e.getSmpkStatusMessage();
      }
      return message;
    }

    @Override
    protected void onPostExecute (String result)
    { super.onPostExecute(result);
      // On failure the list is left unfilled and only the error dialog is shown; the next resume
      // tries the load again if the database is still not loaded.
      if (result == null)
      { updateGUI();
        dismissProgressDialog();
      }
      else
      { dismissProgressDialog();
        showMessageDialog(getResources().getString(R.string.error), result);
      }
    }
  }
}
