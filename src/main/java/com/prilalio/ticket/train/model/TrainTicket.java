/*
 * Plain data holder for one train listing: number, endpoints, time strings and its nested Seat
 * entries.
 */
package com.prilalio.ticket.train.model;

import java.util.List;

public class TrainTicket {
    public String number;
    public String no;
    public String from;
    public String duration;
    public String endTime;
    public String startTime;
    public String to;
    public String saleTime;

    public List<Seat> seats;

    /**
     * One seat class: its name, price and the integer fields bookable and yupiao.
     */
    public static class Seat {
        public String name;
        public int bookable;
        public float price;
        public int yupiao;
    }

}
