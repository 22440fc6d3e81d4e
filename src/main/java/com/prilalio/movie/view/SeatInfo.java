/*
 * Plain data for a seat map: grid bounds plus seats grouped by row, each with labels, status, type
 * and grid position.
 */
package com.prilalio.movie.view;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class SeatInfo {

    public int colMax;// 列
    public int rowMax;// 行
    public List<List<Seat>> seats;

    @Keep
    public static class Seat {
        public String id;
        public String seatRow;// 排坐
        public String seatCol;// 列坐
        public int status;
        public int type;
        /**
         * Grid position that SeatView uses to place and hit-test the seat.
         */
        public int row;
        public int col;
    }
}
