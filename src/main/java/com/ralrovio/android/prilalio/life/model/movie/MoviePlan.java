/*
 * Showtime schedule for a movie: dates contain plans, and each plan lists the suppliers that sell
 * it along with their prices.
 */
package com.ralrovio.android.prilalio.life.model.movie;

import prilalio.common.model.BaseModel;

import java.util.List;

public class MoviePlan extends BaseModel {
    public List<MovieDate> movieDate;
    public String type;
    public String pic;

    public static class MovieDate {
        public String date;
        public String val;
        public List<Plan> plan;
    }

    /**
     * A single showing; canBuy starts true, while isFull and isExpire start false until the data
     * sets them.
     */
    public static class Plan {
        public String startTime;
        public String endTime;
        public String hallName;
        public String language;
        public String screenType;
        public List<Supplier> suppliers;
        public float minPrice;
        public boolean canBuy = true;
        public boolean isFull;
        public boolean isExpire;
    }

    /**
     * A seller for one showing, with the ids needed to book it and its user price.
     */
    public static class Supplier extends BaseModel {

        public String cinemaId;
        public String filmId;
        public String hallId;
        /**
         * 影院放映的编码，影院用
         */
        public String code;
        public String showId;
        public float userPrice;
    }

}
