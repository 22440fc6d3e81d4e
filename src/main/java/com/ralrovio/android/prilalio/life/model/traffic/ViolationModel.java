/*
 * Holds the totals across a vehicle's violations and the list of individual entries, each with its
 * own points, fine, service fee and place.
 */
package com.ralrovio.android.prilalio.life.model.traffic;

import java.util.List;

/**
 * Usage: 车辆违章
 */
public class ViolationModel {
    public int untreated;
    public int totalPoints;
    public float totalFine;
    public float totalserviceFee;
    public List<Violation> violations;

    public static class Violation {

        public float point;
        public float fine;
        public String time;
        public String status;
        public String province;
        public String city;
        public String code;
        public String reason;
        public String address;
        public float serviceFee;

        public int canSelect;
        /**
         * Marked transient, so serializers that honor the keyword, Gson included, leave this
         * selection flag out of reading and writing.
         */
        public transient boolean userChoose;
    }
}
