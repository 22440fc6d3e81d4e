/*
 * Gathers the usecar module's resource ids into holder classes by resource kind, so code writes
 * UsecarResources.Id.tv_price where it would write R.id.tv_price. Each field holds an int id that
 * a caller resolves through a Context; it is never the resource itself.
 */
package com.prilalio.usecar;

/**
 * The usecar module's resource ids under the names its classes use: each member is the generated
 * {@link R} id of the same name (string arrays are R.array).
 */
public final class UsecarResources {

    /**
     * These ids read R.array, so use getStringArray or obtainTypedArray to read them. Calling
     * getString on one of these ids throws Resources.NotFoundException.
     */
    public static final class Array {
        public static final int pick_wait_minutes = R.array.pick_wait_minutes;
        public static final int picker_date_hours = R.array.picker_date_hours;
        public static final int picker_date_minutes = R.array.picker_date_minutes;
    }

    /**
     * A color id, not a color value. Resolve it with ContextCompat.getColor before passing it to
     * setTextColor or setBackgroundColor, or the id itself is treated as the color.
     */
    public static final class Color2 {
        public static final int a1_orange = R.color.a1_orange;
    }

    /**
     * View ids for findViewById in the layouts listed under Layout. A lookup in a view tree that
     * does not contain the id returns null, and a cast to the wrong widget class fails at run
     * time.
     */
    public static final class Id {
        public static final int btn_call_car = R.id.btn_call_car;
        public static final int car_type_layout = R.id.car_type_layout;
        public static final int city_view_stub = R.id.city_view_stub;
        public static final int iv_btn_clear = R.id.iv_btn_clear;
        public static final int iv_car_flag = R.id.iv_car_flag;
        public static final int layout_company_address = R.id.layout_company_address;
        public static final int layout_flight_no = R.id.layout_flight_no;
        public static final int layout_free_wait = R.id.layout_free_wait;
        public static final int layout_from_place = R.id.layout_from_place;
        public static final int layout_from_time = R.id.layout_from_time;
        public static final int layout_home_address = R.id.layout_home_address;
        public static final int layout_passenger = R.id.layout_passenger;
        public static final int layout_progress = R.id.layout_progress;
        public static final int layout_to_place = R.id.layout_to_place;
        public static final int layout_valuation_price = R.id.layout_valuation_price;
        public static final int tv_company_address = R.id.tv_company_address;
        public static final int tv_count_price = R.id.tv_count_price;
        public static final int tv_flight_arrive_time = R.id.tv_flight_arrive_time;
        public static final int tv_flight_no = R.id.tv_flight_no;
        public static final int tv_flight_no_hint = R.id.tv_flight_no_hint;
        public static final int tv_from_place = R.id.tv_from_place;
        public static final int tv_from_time = R.id.tv_from_time;
        public static final int tv_home_address = R.id.tv_home_address;
        public static final int tv_passenger = R.id.tv_passenger;
        public static final int tv_price = R.id.tv_price;
        public static final int tv_select_something = R.id.tv_select_something;
        public static final int tv_to_place = R.id.tv_to_place;
    }

    /**
     * Layout ids to inflate. Each inflation builds a new view tree, and the views above are found
     * by id within that tree.
     */
    public static final class Layout {
        public static final int act_use_car = R.layout.act_use_car;
        public static final int fm_jie_ji = R.layout.fm_jie_ji;
        public static final int item_car_type = R.layout.item_car_type;
        public static final int search_location_header = R.layout.search_location_header;
    }

    /**
     * A string id for getString or setText(int), resolved in the current locale each time it is
     * read.
     */
    public static final class Strings {
        public static final int i_know = R.string.i_know;
    }
}
