/*
 * Gathers the ticket module's resource ids into nested holder classes, one per resource kind, so
 * code writes TicketResources.Id.toolbar where it would write R.id.toolbar. Each field holds an
 * int resource id, not the resource itself, so a caller still resolves it through a Context or
 * Resources. A holder's name does not always match the R class it reads from: Drawable reads
 * R.mipmap and String2 reads R.array. The getter a caller uses must therefore suit the R class,
 * not the holder name. These ids are assigned when R is generated, so they should not be stored
 * outside the app and read back later.
 */
package com.prilalio.ticket;

/**
 * The ticket module's resource ids under the names its classes use: each member is the generated
 * {@link R} id of the same name (images are mipmaps, string arrays are R.array).
 */
public final class TicketResources {

    /**
     * These are color ids, not ARGB values. Passing one straight to setTextColor would treat the
     * id itself as a color, so resolve it first with ContextCompat.getColor, or with a
     * ColorStateList getter where a state list is wanted.
     */
    public static final class Color2 {
        public static final int a1_gray = R.color.a1_gray;
        public static final int a1_orange = R.color.a1_orange;
        /**
         * This is this module's color resource named colorPrimary, not the theme attribute of the
         * same name. It is read as a fixed resource and does not follow the current theme.
         */
        public static final int colorPrimary = R.color.colorPrimary;
        public static final int color_blue = R.color.color_blue;
        public static final int white_orange_text_color = R.color.white_orange_text_color;
    }

    /**
     * These are dimension ids, not sizes. A caller converts them with getDimensionPixelSize or
     * getDimension, which scale the declared value to the screen density; for example, a value
     * declared as 10dp on a density of 2.0 gives 20 pixels.
     */
    public static final class Dimen {
        public static final int dimen_24dp = R.dimen.dimen_24dp;
        public static final int dimen_4dp = R.dimen.dimen_4dp;
        public static final int preference_height = R.dimen.preference_height;
    }

    /**
     * Every member reads R.mipmap, not R.drawable. Either kind of id works with getDrawable or
     * setImageResource, but a lookup by name through getIdentifier must ask for the mipmap type,
     * or it returns 0.
     */
    public static final class Drawable {
        public static final int ic_baoxian = R.mipmap.ic_baoxian;
        public static final int ic_bottombar_lishi = R.mipmap.ic_bottombar_lishi;
        public static final int ic_bottombar_shaixuan = R.mipmap.ic_bottombar_shaixuan;
        public static final int ic_bottombar_time = R.mipmap.ic_bottombar_time;
        public static final int ic_bottombar_yw_pj = R.mipmap.ic_bottombar_yw_pj;
        public static final int ic_hangkong_yiwaixian = R.mipmap.ic_hangkong_yiwaixian;
        public static final int ic_paixu_down = R.mipmap.ic_paixu_down;
        public static final int ic_paixu_up = R.mipmap.ic_paixu_up;
        public static final int ic_yanwu_xian = R.mipmap.ic_yanwu_xian;
    }

    /**
     * View ids to pass to findViewById in this module's layouts. Looking up an id in a view tree
     * that does not contain it returns null, and casting a found view to the wrong widget class
     * fails at run time with ClassCastException.
     */
    public static final class Id {
        public static final int btn_cancel = R.id.btn_cancel;
        public static final int btn_place_order = R.id.btn_place_order;
        public static final int btn_prebook = R.id.btn_prebook;
        public static final int btn_query_ticket = R.id.btn_query_ticket;
        public static final int btn_submit = R.id.btn_submit;
        public static final int btn_submit_baoxiao = R.id.btn_submit_baoxiao;
        public static final int btn_submit_change_flight = R.id.btn_submit_change_flight;
        public static final int checkbox_1 = R.id.checkbox_1;
        public static final int checkbox_12 = R.id.checkbox_12;
        public static final int checkbox_18 = R.id.checkbox_18;
        public static final int checkbox_2 = R.id.checkbox_2;
        public static final int checkbox_24 = R.id.checkbox_24;
        public static final int checkbox_6 = R.id.checkbox_6;
        public static final int checkbox_dongche = R.id.checkbox_dongche;
        public static final int checkbox_gaotie = R.id.checkbox_gaotie;
        public static final int checkbox_leave_12 = R.id.checkbox_leave_12;
        public static final int checkbox_leave_18 = R.id.checkbox_leave_18;
        public static final int checkbox_leave_24 = R.id.checkbox_leave_24;
        public static final int checkbox_leave_6 = R.id.checkbox_leave_6;
        public static final int checkbox_qita = R.id.checkbox_qita;
        public static final int checkbox_to_12 = R.id.checkbox_to_12;
        public static final int checkbox_to_18 = R.id.checkbox_to_18;
        public static final int checkbox_to_24 = R.id.checkbox_to_24;
        public static final int checkbox_to_6 = R.id.checkbox_to_6;
        public static final int et_aircraft_contact_name = R.id.et_aircraft_contact_name;
        public static final int iv_airline_icon = R.id.iv_airline_icon;
        public static final int iv_btn_close = R.id.iv_btn_close;
        public static final int iv_btn_delete_passenger = R.id.iv_btn_delete_passenger;
        public static final int iv_change_station = R.id.iv_change_station;
        public static final int iv_insurance = R.id.iv_insurance;
        public static final int iv_real_airline_icon = R.id.iv_real_airline_icon;
        public static final int iv_selected_image = R.id.iv_selected_image;
        public static final int layout_action_leave_date = R.id.layout_action_leave_date;
        public static final int layout_airlines = R.id.layout_airlines;
        public static final int layout_baoxiao = R.id.layout_baoxiao;
        public static final int layout_choice = R.id.layout_choice;
        public static final int layout_coupon = R.id.layout_coupon;
        public static final int layout_filter = R.id.layout_filter;
        public static final int layout_from_airports = R.id.layout_from_airports;
        public static final int layout_from_station = R.id.layout_from_station;
        public static final int layout_insurance = R.id.layout_insurance;
        public static final int layout_place_order = R.id.layout_place_order;
        public static final int layout_pre_book = R.id.layout_pre_book;
        public static final int layout_promotion = R.id.layout_promotion;
        public static final int layout_real_flight = R.id.layout_real_flight;
        public static final int layout_recent_query = R.id.layout_recent_query;
        public static final int layout_rule = R.id.layout_rule;
        public static final int layout_select_image = R.id.layout_select_image;
        public static final int layout_to_airports = R.id.layout_to_airports;
        public static final int layout_to_from_station = R.id.layout_to_from_station;
        public static final int layout_to_station = R.id.layout_to_station;
        public static final int lv_passenger = R.id.lv_passenger;
        public static final int lv_schedule_table = R.id.lv_schedule_table;
        public static final int mMobileLayout_aircraft = R.id.mMobileLayout_aircraft;
        public static final int mPromotionLayout = R.id.mPromotionLayout;
        public static final int mRecyclerView_cabin = R.id.mRecyclerView_cabin;
        public static final int mSwipeRefresh = R.id.mSwipeRefresh;
        public static final int mSwipeRefresh_flight = R.id.mSwipeRefresh_flight;
        public static final int mSwipeRefresh_train = R.id.mSwipeRefresh_train;
        public static final int mSwitchCompat_baoxiao = R.id.mSwitchCompat_baoxiao;
        public static final int rv_flight_schedule = R.id.rv_flight_schedule;
        public static final int rv_time_schedule = R.id.rv_time_schedule;
        public static final int suppliersHorizontalLayout = R.id.suppliersHorizontalLayout;
        public static final int switch_insurance = R.id.switch_insurance;
        public static final int switch_train_best = R.id.switch_train_best;
        public static final int toolbar = R.id.toolbar;
        public static final int tv_activity_promotion_reduce = R.id.tv_activity_promotion_reduce;
        public static final int tv_add_passenger = R.id.tv_add_passenger;
        public static final int tv_aircraft_info = R.id.tv_aircraft_info;
        public static final int tv_aircraft_seat_name = R.id.tv_aircraft_seat_name;
        public static final int tv_aircraft_seat_price = R.id.tv_aircraft_seat_price;
        public static final int tv_aircraft_seat_type = R.id.tv_aircraft_seat_type;
        public static final int tv_aircraft_ticket_count = R.id.tv_aircraft_ticket_count;
        public static final int tv_aircraft_ticket_from = R.id.tv_aircraft_ticket_from;
        public static final int tv_baoxiao_status = R.id.tv_baoxiao_status;
        public static final int tv_before_day = R.id.tv_before_day;
        public static final int tv_choice_conditions = R.id.tv_choice_conditions;
        public static final int tv_clear_empty = R.id.tv_clear_empty;
        public static final int tv_coupon_reduce = R.id.tv_coupon_reduce;
        public static final int tv_current_date = R.id.tv_current_date;
        public static final int tv_deliver_info = R.id.tv_deliver_info;
        public static final int tv_filter_four = R.id.tv_filter_four;
        public static final int tv_filter_one = R.id.tv_filter_one;
        public static final int tv_filter_three = R.id.tv_filter_three;
        public static final int tv_filter_two = R.id.tv_filter_two;
        public static final int tv_flight_date = R.id.tv_flight_date;
        public static final int tv_flight_duration = R.id.tv_flight_duration;
        public static final int tv_flight_fee = R.id.tv_flight_fee;
        public static final int tv_flight_info = R.id.tv_flight_info;
        public static final int tv_flight_stops = R.id.tv_flight_stops;
        public static final int tv_from_airport = R.id.tv_from_airport;
        public static final int tv_from_station = R.id.tv_from_station;
        public static final int tv_insurance_detail = R.id.tv_insurance_detail;
        public static final int tv_insurance_name = R.id.tv_insurance_name;
        public static final int tv_insurance_price = R.id.tv_insurance_price;
        public static final int tv_leave_city = R.id.tv_leave_city;
        public static final int tv_leave_date = R.id.tv_leave_date;
        public static final int tv_leave_time = R.id.tv_leave_time;
        public static final int tv_next_day = R.id.tv_next_day;
        public static final int tv_passenger_card_no = R.id.tv_passenger_card_no;
        public static final int tv_passenger_info = R.id.tv_passenger_info;
        public static final int tv_passenger_name = R.id.tv_passenger_name;
        public static final int tv_real_flight_info = R.id.tv_real_flight_info;
        public static final int tv_receive_address = R.id.tv_receive_address;
        public static final int tv_refund_reason = R.id.tv_refund_reason;
        public static final int tv_ticket_duration = R.id.tv_ticket_duration;
        public static final int tv_ticket_end_time = R.id.tv_ticket_end_time;
        public static final int tv_ticket_from_station = R.id.tv_ticket_from_station;
        public static final int tv_ticket_low_price = R.id.tv_ticket_low_price;
        public static final int tv_ticket_number = R.id.tv_ticket_number;
        public static final int tv_ticket_order_price = R.id.tv_ticket_order_price;
        public static final int tv_ticket_seat_type_1 = R.id.tv_ticket_seat_type_1;
        public static final int tv_ticket_seat_type_2 = R.id.tv_ticket_seat_type_2;
        public static final int tv_ticket_seat_type_3 = R.id.tv_ticket_seat_type_3;
        public static final int tv_ticket_seat_type_4 = R.id.tv_ticket_seat_type_4;
        public static final int tv_ticket_start_time = R.id.tv_ticket_start_time;
        public static final int tv_ticket_to_station = R.id.tv_ticket_to_station;
        public static final int tv_to_airport = R.id.tv_to_airport;
        public static final int tv_to_city = R.id.tv_to_city;
        public static final int tv_to_station = R.id.tv_to_station;
        public static final int tv_to_time = R.id.tv_to_time;
    }

    /**
     * Layout ids for setContentView or LayoutInflater.inflate. Each inflation builds a new view
     * tree, so ids from Id must be looked up in the tree that a given layout produced.
     */
    public static final class Layout {
        public static final int act_aircraft_order = R.layout.act_aircraft_order;
        public static final int act_chose_cabin = R.layout.act_chose_cabin;
        public static final int act_reimbursement = R.layout.act_reimbursement;
        public static final int act_train_schedule = R.layout.act_train_schedule;
        public static final int dialog_choice_flight = R.layout.dialog_choice_flight;
        public static final int dialog_choice_train = R.layout.dialog_choice_train;
        public static final int dialog_schedule_table = R.layout.dialog_schedule_table;
        public static final int item_aircraft_seat = R.layout.item_aircraft_seat;
        public static final int item_booker_passenger = R.layout.item_booker_passenger;
        public static final int item_layout_insurance = R.layout.item_layout_insurance;
        public static final int item_train_schedule = R.layout.item_train_schedule;
        public static final int layout_checkbox = R.layout.layout_checkbox;
    }

    /**
     * Despite the holder's name, both members read R.array. They must be read with getStringArray,
     * since getString on an array id throws Resources.NotFoundException.
     */
    public static final class String2 {
        public static final int hot_airport = R.array.hot_airport;
        public static final int hot_station = R.array.hot_station;
    }

    /**
     * String ids for getString or setText(int). The text is resolved in the current locale each
     * time it is read, so the same int serves every language the module provides.
     */
    public static final class Strings {
        public static final int chose_leave_date = R.string.chose_leave_date;
        public static final int feiji_ticket_not_enough = R.string.feiji_ticket_not_enough;
        public static final int go_on_buy_jipiao = R.string.go_on_buy_jipiao;
        public static final int no = R.string.no;
        public static final int plase_wait = R.string.plase_wait;
        public static final int re_try = R.string.re_try;
        public static final int warm_tips = R.string.warm_tips;
    }

    /**
     * Style ids for places that take a theme or style resource, such as a Dialog constructor's
     * theme argument. Like every member here, they are ids, not style objects.
     */
    public static final class Style {
        public static final int Dialog_Bottom = R.style.Dialog_Bottom;
        public static final int MyDialog = R.style.MyDialog;
    }
}
