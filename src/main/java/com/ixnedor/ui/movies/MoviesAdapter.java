/*
 * Supplies list rows for movies, each with a poster, a bold title, a rating and running time line,
 * and a genre. The constructor sorts the movie list by title and loads three typefaces once.
 * getView then inflates or recycles a row, keeps its views in a ViewHolder stored as the view tag,
 * and fills them from the movie at that position. getRatingImage maps a rating string to a
 * drawable and takes no part in row binding.
 */
package com.ixnedor.ui.movies;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.galbenix.TC2Application;
import com.galbenix.model.movies.Movie;
import com.galbenix.model.movies.MovieTheater;
import com.galbenix.model.movies.ShowTimeList;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.utils.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MoviesAdapter extends BaseAdapter {
    private Context context;
    private List<Movie> movies;
    private Typeface customTF;
    private Typeface customTFBold;
    private Typeface customTFBoldCondensed;


    public MoviesAdapter(Context context, List<Movie> movies, ShowTimeList showTimeList, Map<Integer, MovieTheater> theaters, ArrayList<MovieTheater> theaterslist) {
        super();
        this.movies = movies;
        this.context = context;
        // Collections.sort reorders the given list itself, not a copy, so the caller's list ends
        // up in title order and getItem positions follow that order.
        Collections.sort(this.movies, new MoviesTitleComparator());
        // Each font is looked up once here and applied to new rows in getView: regular for genre,
        // bold for title, and bold condensed for the runtime line.
        customTF = TC2Application.get(this.context, this.context.getString(R.string.custom_font_2));
        customTFBold = TC2Application.get(this.context, this.context.getString(R.string.custom_font_2_bold));
        customTFBoldCondensed = TC2Application.get(this.context, this.context.getString(R.string.custom_font_2_condensed));
    }

    public int getCount() {
        return movies.size();
    }

    public Object getItem(int location) {
        return movies.get(location);
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        // A row is inflated and its views looked up only when there is no view to recycle; a
        // recycled view already carries its holder as the tag set on an earlier call.
        if (convertView == null) {
            if (getCount() == 0) {
                return vi;
            }
            vi = View.inflate(context, R.layout.item_movies, null);
            holder = new ViewHolder();

            //set ImageView
            holder.ivPoster = (ImageView) vi.findViewById(R.id.imageMovies);
            //set TextViews
            if (holder.tvTitle == null) {
                holder.tvTitle = (TextView) vi.findViewById(R.id.text_movie_name);
                holder.tvTitle.setTypeface(customTFBold);
            }
            if (holder.tvRuntime == null) {
                holder.tvRuntime = (TextView) vi.findViewById(R.id.text_runtime);
                holder.tvRuntime.setTypeface(customTFBoldCondensed);
            }
            if (holder.tvGenre == null) {
                holder.tvGenre = (TextView) vi.findViewById(R.id.text_genre);
                holder.tvGenre.setTypeface(customTF);
            }
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        Movie movie = movies.get(position);

        //Poster
        if (movie.getPhotos() != null) {
            // When photos are present they go through the image loader; otherwise the no-image
            // drawable is set, which also replaces a poster left on a recycled row.
            ImageLoaderHelper.displayImage(movie.getPhotos(), holder.ivPoster);
        } else {
            holder.ivPoster.setImageDrawable(DrawableSelector.getMovieNoImage(context));
        }
        //Title
        holder.tvTitle.setText(movie.getTitle());
        //Runtime
        holder.tvRuntime.setText(movie.getRating() + " | " + movie.getRunningTime());
        //Genre
        holder.tvGenre.setText(movie.getGenre());

        //Set holder to view
        vi.setTag(holder);

        return vi;
    }
    /**
     * Matches the rating exactly and case-sensitively against five codes, so "PG-13" gives the
     * PG-13 drawable while "pg-13" or "Unrated" give null; rating must not be null, since equals
     * is called on it.
     */
    public Drawable getRatingImage(String rating){
        Resources res = context.getResources();
        if (rating.equals("R")){
            return res.getDrawable(R.drawable.movies_rating_r);
        } else if (rating.equals("NC-17")){
            return res.getDrawable(R.drawable.movies_rating_nc_17);
        } else if (rating.equals("PG-13")){
            return res.getDrawable(R.drawable.movies_rating_pg_13);
        } else if (rating.equals("PG")){
            return res.getDrawable(R.drawable.movies_rating_pg);
        } else if (rating.equals("G")){
            return res.getDrawable(R.drawable.movies_rating_g);
        }else {
            return null;
        }
    }

    /**
     * Holds a row's four views so that recycled rows skip findViewById.
     */
    protected static class ViewHolder {
        ImageView ivPoster;
        TextView tvTitle, tvRuntime, tvGenre;
    }

    /**
     * Orders by title ignoring case, so "avatar" and "Avatar" compare equal and keep their
     * relative order under the stable Collections.sort; titles must not be null.
     */
    private class MoviesTitleComparator implements Comparator<Movie> {
        public int compare(Movie a, Movie b) {
            return String.CASE_INSENSITIVE_ORDER.compare(a.getTitle(), b.getTitle());
        }
    }
}
