package com.prilalio.hotel.contract;

import android.support.v4.util.ArrayMap;

import com.prilalio.hotel.model.HotelParams;

/**
 * Loads the hotel list. searchHotels builds the query from the search parameters and loads the
 * first page; the view then changes the query through getQueryParams and reloads.
 */
public interface HotelListPresenter {

    void start();

    void stop();

    void searchHotels(HotelParams params);

    /**
     * The query sent with every page; the view adds and removes its filters here.
     */
    ArrayMap<String, Object> getQueryParams();

    /**
     * Loads again with the current query, for example after the view changed its filters.
     */
    void reloadHotels();
}
