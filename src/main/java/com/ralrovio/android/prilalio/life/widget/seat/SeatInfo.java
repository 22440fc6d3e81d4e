/*
 * Public-field data holder for a seat map: rows of Seat records plus grid bounds, read directly by
 * SeatView.
 */
package com.ralrovio.android.prilalio.life.widget.seat;

import java.util.List;

public class SeatInfo {
    public List<List<Seat>> seats;
    public int rowMax, colMax;

    @SuppressWarnings("unused")
    public static class Seat {

        public int type;
        public String seatRow;
        public int status;
        public int col;
        public String seatCol;
        public String id;
        public int row;
    }
}
