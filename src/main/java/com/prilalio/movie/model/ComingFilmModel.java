/*
 * Upcoming films bucketed under titles, once grouped by date and once by month.
 */
package com.prilalio.movie.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ComingFilmModel {

    public List<ComingFilm> filmsGroupByDate;
    public List<ComingFilm> filmsGroupByMonth;

    public static class ComingFilm {
        /**
         * Gson fills title from a "date" key or else from a "month" key, so one class serves both
         * groupings.
         */
        @SerializedName(value = "date", alternate = {"month"})
        public String title;
        public List<Movie> films;
    }
}
