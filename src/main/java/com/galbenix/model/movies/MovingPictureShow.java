/*
 * Groups listing data: movies and theaters keyed by integer id, a merged showtime list and a
 * separate theater list. getAllMovies flattens the movie map into a fresh list.
 */
package com.galbenix.model.movies;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MovingPictureShow {
	private Map<Integer, Movie> movies;
	private Map<Integer, MovieTheater> theaters;
	private ShowTimeList show;
	private ArrayList<MovieTheater> list;

	public MovingPictureShow() {

	}

	public void setMovies(Map<Integer, Movie> movies) {
		this.movies = movies;
	}

	public Map<Integer, MovieTheater> getTheaters() {
		return theaters;
	}

	public void setTheaters(Map<Integer, MovieTheater> theaters) {
		this.theaters = theaters;
	}

	public ShowTimeList getShow() {
		return show;
	}

	public void setShow(ShowTimeList show) {
		this.show = show;
	}

	public void setTheatersList(ArrayList<MovieTheater> theaters) {
		this.list = theaters;
	}

	public ArrayList<MovieTheater> getTheatersList() {
		return list;
	}

	public List<Movie> getAllMovies() {
		List<Movie> allMovies;
		// With no movie map set, returns an empty list (presized to 10) instead of null, so
		// callers can iterate without a null check.
		if (movies == null) {
			allMovies = new ArrayList<Movie>(10);
		} else {
			// Values go into a new list, so changing the result leaves the map alone; order
			// follows the map's iteration order.
			allMovies = new ArrayList<Movie>(movies.size());
			for (Map.Entry<Integer, Movie> movie : movies.entrySet()) {
				allMovies.add(movie.getValue());
			}
		}
		return allMovies;
	}
}
