package com.prilalio.hotel;

import com.prilalio.hotel.model.HotelDetail;
import com.prilalio.hotel.model.HotelParams;
import com.prilalio.hotel.model.Room;
import com.prilalio.hotel.model.RoomEvent;
import com.google.gson.JsonArray;

import java.util.List;

import rx.Subscription;

/**
 * Contract between the hotel detail screen and its presenter. The view supplies the stay (hotel,
 * city, dates and channel) that every query sends.
 */
interface HotelDetailContract {

    interface HotelPresenter {

        /**
         * Loads the hotel with its rooms for the stay, and its photo groups.
         */
        void start();

        /**
         * Loads the rooms again after the dates have changed.
         */
        void refresh();

        /**
         * Null until the first detail answer has arrived.
         */
        HotelDetail getHotelDetail();

        /**
         * Checks that the chosen rate plan can still be booked before the order screen opens.
         */
        void book(RoomEvent event);
    }

    interface HotelDetailView {

        /**
         * Called from the presenter's constructor, which passes itself.
         */
        void bindPresenter(Object presenter);

        /**
         * Receives every request the presenter starts: detail, photos, rooms and the availability
         * check.
         */
        void appendItems(Subscription... items);

        void showLoading();

        void hideLoading();

        void onError(String message);

        /**
         * Read again on every start and refresh, so changed dates reach the next query.
         */
        HotelParams getHotelParams();

        void showHotelDetail(HotelDetail detail);

        void showRooms(List<Room> rooms);

        /**
         * No room can be booked for the stay.
         */
        void showEmpty();

        void showPhotoGroups(JsonArray photoGroups);

        /**
         * event is null when the room can't be booked, and its ratePlan is null when the check
         * failed.
         */
        void startBooking(RoomEvent event);
    }
}
