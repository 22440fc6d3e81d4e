/*
 * View callbacks for loading movies: start, success, error, and delivery of the loaded list.
 */
package com.ralrovio.android.prilalio.life.ui.movie;

import com.ralrovio.android.prilalio.life.model.Movie;

import java.util.List;

public interface IMovieView {

    void onLoadStrat();

    void onSuccess();

    void onError();

    void setMoives(List<Movie> moives);

}
