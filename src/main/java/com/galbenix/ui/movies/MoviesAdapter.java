/*
 * Backs the movie list screen by sorting the given movies by title, case-insensitively, and
 * binding each one to a recycled row with poster, title, running time, genre, rating badge and a
 * buy-online label. The adapter is also the list's item click listener, so getView and onItemClick
 * index the same sorted list and a row's position maps to the movie it shows. A click opens
 * StaticMovieDetailsActivity with that movie, its showtimes from the ShowTimeList and the first
 * theater of theaterlist.
 */
package com.galbenix.ui.movies;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenix.R;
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

public class MoviesAdapter extends BaseAdapter implements android.widget.AdapterView.OnItemClickListener {
    
    private List<Movie> movies;
    private ShowTimeList showTimeList;
    private ArrayList<MovieTheater> theaterlist;
    private Context context;
    private Map<Integer, MovieTheater> theaters;
    
    public MoviesAdapter(Context context, List<Movie> movies, ShowTimeList showTimeList, Map<Integer, MovieTheater> theaters, ArrayList<MovieTheater> theaterlist) {
        super();
        this.movies = movies;
        this.context = context;
        this.theaters = theaters;
        this.showTimeList = showTimeList;
        // Sorts the caller's list in place, since the field holds the same reference; getView and
        // onItemClick both index this order, so they agree on positions.
        Collections.sort(this.movies, new MoviesTitleComparator());
        this.theaterlist = theaterlist;
    }
    
    public int getCount() {
        return movies.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = convertView;
        if (view == null) {
            // With no movies there is nothing to bind, so no row is built and null is returned.
            if (getCount() == 0) {
                return view;
            }
            // Builds a new row and caches its child views in a ViewHolder; the holder is attached
            // as the tag further down so a recycled row skips these lookups.
            view = View.inflate(context, R.layout.item_movies, null);
            holder = new ViewHolder();
            holder.layoutMovie = (LinearLayout) view.findViewById(R.id.item_movies_layout);
            holder.ivPoster = (ImageView) view.findViewById(R.id.imageMovies);
            holder.tvTitle = (TextView) view.findViewById(R.id.text_movie_name);
            holder.ivRating = (ImageView) view.findViewById(R.id.image_rating);
            holder.tvRuntime = (TextView) view.findViewById(R.id.text_runtime);
            holder.tvGenre = (TextView) view.findViewById(R.id.text_genre);
            holder.tvBuyOnline = (TextView) view.findViewById(R.id.text_buy_online);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Movie movie = movies.get(position);
        // The placeholder is set first so a recycled row does not show the previous movie's poster
        // while the new one loads, or when this movie has no photos.
        holder.ivPoster.setImageDrawable(DrawableSelector.getMovieNoImage(context));
        if(movie.getPhotos() != null) {
        	ImageLoaderHelper.displayImage(movie.getPhotos(), holder.ivPoster);
        }
        holder.tvTitle.setText(movie.getTitle());
        holder.tvRuntime.setText(movie.getRunningTime());
        holder.tvGenre.setText(movie.getGenre());
        // Buy-online visibility depends only on the first theater's ticket URL, so every row gets
        // the same value; an empty URL hides the label but keeps its space, because INVISIBLE is
        // used rather than GONE.
        if(theaterlist != null && theaterlist.size() > 0){
        	String onlineUrl = theaterlist.get(0).getTicketUrl();
        	
        	if(onlineUrl != null && onlineUrl.length() > 0){
        		holder.tvBuyOnline.setVisibility(View.VISIBLE);
        	} else {
        		holder.tvBuyOnline.setVisibility(View.INVISIBLE);
        	}
        }
        	
        // An unknown rating gets null back, and then the badge is not set.
        Drawable imageRating = getRatingImage(movie.getRating());
        if(imageRating !=null) {
        	holder.ivRating.setImageDrawable(imageRating);
        }
        view.setTag(holder);
        return view;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Movie movie = movies.get(position);
        Intent i = new Intent(context, StaticMovieDetailsActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("movie", movie);
        // Passes only this movie's showtimes, plus the first theater in the list when there is one.
        i.putParcelableArrayListExtra("time", (ArrayList)showTimeList.getMovieTimeByMovieId(movie.getMovieId()));
        if (theaterlist != null && theaterlist.size() > 0) {
            i.putExtra("theater", theaterlist.get(0));
        }
        context.startActivity(i);
    }
    
    /**
     * Maps a rating by exact, case-sensitive match to one of five badge drawables: "PG-13" gets
     * its own badge, while "pg-13" or "Unrated" falls through to null.
     */
    public Drawable getRatingImage(String rating) {
    	Resources res = context.getResources();
    	return 
    		rating.equals("R")  ? res.getDrawable(R.drawable.movies_rating_r) :
    		rating.equals("NC-17")  ? res.getDrawable(R.drawable.movies_rating_nc_17) :
    		rating.equals("PG-13")  ? res.getDrawable(R.drawable.movies_rating_pg_13) :
    		rating.equals("PG")  ? res.getDrawable(R.drawable.movies_rating_pg) :
    		rating.equals("G")  ? res.getDrawable(R.drawable.movies_rating_g) :
    		null;	
    }

    /**
     * Caches a row's child views so they are looked up once per inflated row instead of on every
     * bind.
     */
    protected static class ViewHolder {
        LinearLayout layoutMovie;
        TextView tvTitle;
        TextView tvRuntime;
        TextView tvGenre;
        TextView tvBuyOnline;
        ImageView ivPoster;
        ImageView ivRating;
    }
    
    private class MoviesTitleComparator implements Comparator<Movie> {

        @Override
        public int compare(Movie m1, Movie m2) {
            // Using String.CASE_INSENSITIVE_ORDER, "alien" and "Alien" compare equal and "avatar"
            // sorts before "Batman".
            return String.CASE_INSENSITIVE_ORDER.compare(m1.getTitle(), m2.getTitle());
        }
        
    }

}
