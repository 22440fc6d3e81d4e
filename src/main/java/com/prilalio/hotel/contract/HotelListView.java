package com.prilalio.hotel.contract;

import com.prilalio.hotel.model.Hotel;

import java.util.List;

import rx.Subscription;

/**
 * The hotel list screen as its presenter sees it. The view keeps the presenter's requests, shows
 * the loading state, and supplies the page to load from the hotels it already shows.
 */
public interface HotelListView {

    void setPresenter(Object presenter);

    /**
     * Receives the presenter's requests; the view keeps them.
     */
    void showItems(Subscription... subscriptions);

    void showLoading();

    void hideLoading();

    void onError(String message);

    int getNextPage();

    void showHotels(List<Hotel> hotels);

    void showEmptyMessage(String message);
}
