/*
 * Fetches the movie list for a city and reports it to an attached movie view. getMovies marks the
 * start of loading and runs the lookup as a task tagged with the shared caller. On success it
 * either hands the list to the view and then signals success, or signals an error when the list is
 * empty. A failed lookup also ends in an error, and detachView cancels the pending tasks.
 */
package com.ralrovio.android.prilalio.life.presenter;

import android.os.Bundle;

import com.ralrovio.android.prilalio.life.model.Movie;
import com.ralrovio.android.prilalio.life.ui.movie.IMovieView;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.mcxiaoke.next.task.Failure;
import com.mcxiaoke.next.task.Success;
import com.mcxiaoke.next.task.TaskBuilder;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 电影列表的Presenter
 */
public class MoviePresenter extends Presenter {
	private IMovieView movieView;
	public void attachView(IMovieView movieView){
		this.movieView = movieView;
	}
	public void detachView(){
		cancleTask();
	}
	public void getMovies(final String cityId){
		movieView.onLoadStrat();
		TaskBuilder.create(new Callable<List<Movie>>() {
			@Override
			public List<Movie> call() throws Exception {
				return Movie.getMovies(cityId);
			}
		}).success(new Success<List<Movie>>() {
			@Override
			public void onSuccess(List<Movie> movies, Bundle bundle) {
				if(ListUtils.isEmpty(movies)){
					movieView.onError();
				}else{
					movieView.setMoives(movies);
					movieView.onSuccess();
				}
			}
		}).failure(new Failure() {
			@Override
			public void onFailure(Throwable throwable, Bundle bundle) {
				movieView.onError();
			}
		}).with(mCaller).start();
	}

}
