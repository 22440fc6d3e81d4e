/*
 * Describes one run between from and to, with start, end and sale times, duration and two
 * identifier strings, plus a list of separately priced seat classes.
 */
package com.ralrovio.android.prilalio.life.model.ticket;

import java.util.List;

public class Ticket {

    public String duration;
    public String from;
    public String startTime;
    public String to;
    public String endTime;
    public String no;
    public String number;
    public String saleTime;

    public List<Seat> seats;

    public static class Seat {
        public int yupiao;
        public String name;
        public float price;
        /**
         * Stored as an int, not a boolean.
         */
        public int bookable;
    }
}
