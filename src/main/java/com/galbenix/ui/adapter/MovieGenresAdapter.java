/*
 * Lists movie genres, with each row showing the genre name and a count of its movies. Tapping a
 * row opens MoviesActivity with the zip code and date given to the constructor, plus the tapped
 * genre.
 */
package com.galbenix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.movies.MovieGenre;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.movies.MoviesActivity;

import java.util.List;

public class MovieGenresAdapter extends BaseAdapter {
    private Context mContext;
    private List<MovieGenre> content;
    /**
     * The date and zip code are fixed for the life of the adapter and sent unchanged with every
     * row's tap.
     */
    private long date;
    private String zipcode;

    public MovieGenresAdapter(Context c, List<MovieGenre> content, String zipcode, long date) {
        mContext = c;
        this.content = content;
        this.zipcode = zipcode;
        this.date = date;
    }

    public int getCount() {
        return content.size();
    }

    public MovieGenre getItem(int position) {
        return content.get(position);
    }

    public long getItemId(int position) {
        return content.get(position).hashCode();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final MovieGenre genre = content.get(position);
        LinearLayout item;

        // The list-item background is set only on first inflation; recycled rows already have it.
        if (convertView == null) { // if it's not recycled, initialize some attributes
            item = (LinearLayout) View.inflate(mContext, R.layout.movie_genres_item, null);
            item.setBackgroundDrawable(DrawableSelector.getVendorListItem(mContext));
        } else {
            item = (LinearLayout) convertView;
        }

        TextView v = (TextView) item.findViewById(R.id.movie_genres_item_name);
        v.setText(genre.getName());

        v = (TextView) item.findViewById(R.id.movie_genres_item_movie_count);
        int movieCount = genre.getMovieCount();
        // The plural is chosen from the count: 1 gives "1 movie", while 0 gives "0 movies" and 5
        // gives "5 movies".
        v.setText(movieCount + " movie" + (movieCount == 1 ? "" : "s"));

        // Only the row gets a listener here, and no child views are given their own.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MoviesActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // MoviesActivity receives these under the keys "zip", "date" and "genre"; the
                // genre goes whole, so MovieGenre has to be one of the types putExtra accepts.
                intent.putExtra("zip", zipcode);
                intent.putExtra("date", date);
                intent.putExtra("genre", genre);

                mContext.startActivity(intent);
            }
        });

        return item;
    }
}
