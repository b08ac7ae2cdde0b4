package com.galbenix.ui.maps;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.salesandevets.SalesItem;
import com.galbenix.ui.ModalWebViewActivity;

import java.util.List;

/**
 * The Class MapAdapter.
 */
public class MapAdapter extends BaseAdapter {

  /** The maps. */
  private List<SalesItem> maps;
  
  /** The context. */
  private Context context;

  /**
   * Instantiates a new map adapter.
   *
   * @param context
   *            the context
   * @param maps
   *            the maps
   */
  public MapAdapter(final Context context, final List<SalesItem> maps) {

    this.maps = maps;
    this.context = context;
  }

  /* (non-Javadoc)
   * @see android.widget.Adapter#getCount()
   */
  @Override
  public int getCount() {

    return maps.size();
  }

  /* (non-Javadoc)
   * @see android.widget.Adapter#getItem(int)
   */
  @Override
  public Object getItem(final int position) {

    return null;
  }

  /* (non-Javadoc)
   * @see android.widget.Adapter#getItemId(int)
   */
  @Override
  public long getItemId(final int position) {

    return 0;
  }

  /* (non-Javadoc)
   * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
   */
  @Override
  public View getView(final int position, final View convertView,
      final ViewGroup parent) {

    View view;
    if (convertView != null) {
      view = convertView;
    } else {
      // A new row is inflated only when the list has no recycled view to reuse.
      view = View.inflate(context, R.layout.map_list, null);
    }
    SalesItem data = maps.get(position);
    ImageView imageStore = (ImageView) view.findViewById(R.id.map);
    TextView storeName = (TextView) view.findViewById(R.id.map_name);
    // Names containing "|" are trimmed to whatever follows the first "|"; other names are shown
    // whole. For example, "3|Food court" shows "Food court", and "A|B|C" shows "B|C".
    if (data.getName().contains("|")) {
      storeName.setText(data.getName()
          .substring(data.getName().indexOf("|") + 1));
    } else {
      storeName.setText(data.getName());
    }
    imageStore.setVisibility(View.VISIBLE);
    // One listener is shared by the image, the name and the whole row. onClick tells them apart by
    // view id.
    OnClickListenerMap listener = new OnClickListenerMap(data);
    imageStore.setOnClickListener(listener);
    storeName.setOnClickListener(listener);
    view.setOnClickListener(listener);
    return view;
  }

  /**
   * Click listener that opens the map's description URL when the map
   * image is clicked.
   */
  private class OnClickListenerMap implements View.OnClickListener {
    
    /** The map. */
    private SalesItem map;

    /**
     * Instantiates a new on click listener map.
     *
     * @param map
     *            the map
     */
    public OnClickListenerMap(final SalesItem map) {

      super();
      this.map = map;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View view) {

      // Only a click on the map image opens the web view. Clicks on the name or the row itself do
      // nothing.
      if (view.getId() != R.id.map_name) {
        if (view.getId() == R.id.map) {
          Log.d("ON_CLICK_LISTENER_MAP", "Click on item.");
          Intent intent = new Intent(context, ModalWebViewActivity.class);
          // If ModalWebViewActivity is already in the task, the activities above it are cleared
          // instead of a second copy being stacked.
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          // The item's description is handed over as the "url" extra.
          intent.putExtra("url", map.getDescription());
          context.startActivity(intent);
        }
      }
    }

  }
}
