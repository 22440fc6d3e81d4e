/*
 * Loads a hotel for the stay the view gives and hands each answer back to that view. start asks
 * for the detail with its rooms and for the photo groups at the same time, refresh asks only for
 * the rooms, and book checks one rate plan before the booking. Every answer is observed on the
 * main thread, and its Subscription goes to the view through appendItems. The detail kept from
 * start is the only state held; getHotelDetail returns null until a successful answer has arrived.
 */
package com.prilalio.hotel;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import prilalio.common.api.ApiClient;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;

import com.prilalio.hotel.api.HotelApi;
import com.prilalio.hotel.model.HotelDetail;
import com.prilalio.hotel.model.HotelParams;
import com.prilalio.hotel.model.Room;
import com.prilalio.hotel.model.RoomEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 酒店详情页面的数据操作处理: the hotel and its rooms for the stay, its photo groups, the rooms
 * again when the dates change, and the availability check before a room is booked.
 */
class HotelDetailPresenter implements HotelDetailContract.HotelPresenter {

    private final HotelDetailContract.HotelDetailView view;
    private final HotelApi hotelApi;
    /**
     * Replaced only by a successful detail answer; refresh leaves it unchanged.
     */
    private HotelDetail hotelDetail;

    HotelDetailPresenter(HotelDetailContract.HotelDetailView view) {
        // Creating the presenter is enough to connect it to the view.
        this.view = Preconditions.checkNotNullWithMessage(view, "Hotel DetailView can not be null");
        this.view.bindPresenter(this);
        hotelApi = ApiClient.of().createService(HotelApi.class);
    }

    @Override
    public void start() {
        // The stay is read from the view on each call, so changed dates reach the next request.
        final HotelParams params = view.getHotelParams();
        view.showLoading();
        // Both requests run side by side, but only the detail request shows and hides the loading
        // state. The photo answer may arrive before or after it.
        view.appendItems(hotelApi.getHotelDetail(params.channel, params.cityId, params.hotelId, params.arrivalDate, params.departureDate)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Result<HotelDetail>>() {
                            @Override
                            public void onNext(Result<HotelDetail> result) {
                                // The detail answer already holds the rooms for the stay.
                                if (result.code == 0 && result.data != null) {
                                    hotelDetail = result.data;
                                    view.showHotelDetail(hotelDetail);
                                    showRooms(hotelDetail.rooms);
                                } else {
                                    // A refused answer is shown as an error, and onCompleted still
                                    // follows to hide the loading state.
                                    view.onError(result.message);
                                }
                            }

                            @Override
                            public void onCompleted() {
                                view.hideLoading();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // onCompleted does not run after an error, so the loading state is
                                // hidden here as well.
                                view.hideLoading();
                                view.onError(ErrorHelper.getErrorMessage(e));
                                ErrorLogger.log(e, e.getMessage());
                            }
                        }),
                hotelApi.getHotelImages(params.hotelId, params.channel, params.cityId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Result<JsonArray>>() {
                            @Override
                            public void call(Result<JsonArray> result) {
                                // Without photo groups the view keeps saying there are no photos.
                                if (result.code == 0 && result.data != null && result.data.size() > 0) {
                                    view.showPhotoGroups(result.data);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A failed photo request is only logged; nothing is shown to the
                                // user.
                                ErrorLogger.log(throwable, throwable.getMessage());
                            }
                        }));
    }

    @Override
    public void refresh() {
        // Uses the same stay fields as start but fetches only the rooms, so the hotel header shown
        // earlier stays.
        final HotelParams params = view.getHotelParams();
        view.showLoading();
        view.appendItems(hotelApi.getRooms(params.channel, params.cityId, params.hotelId, params.arrivalDate, params.departureDate)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<List<Room>>>() {
                    @Override
                    public void onNext(Result<List<Room>> result) {
                        if (result.code == 0 && result.data != null) {
                            showRooms(result.data);
                        } else {
                            view.onError(result.message);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        view.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.onError(ErrorHelper.getErrorMessage(e));
                        ErrorLogger.log(e, e.getMessage());
                    }
                }));
    }

    private void showRooms(List<Room> rooms) {
        // A null list and an empty list both lead to the empty state.
        if (ListUtils.isNullOrEmpty(rooms)) {
            view.showEmpty();
        } else {
            view.showRooms(rooms);
        }
    }

    @Override
    public HotelDetail getHotelDetail() {
        return hotelDetail;
    }

    @Override
    public void book(final RoomEvent event) {
        // event.ratePlan must not be null, because its id and category are read before the request
        // is sent.
        view.showLoading();
        // A capacity of 8 fits the most keys sent: five always, the optional category, then
        // quantity and guestCount.
        ArrayMap<String, Object> params = new ArrayMap<>(8);
        params.put("channel", event.channel);
        params.put("hotelId", event.hotelId);
        params.put("ratePlanId", event.ratePlan.planId);
        params.put("arrivalDate", event.arrivalDate);
        params.put("departureDate", event.departureDate);
        if (!TextUtils.isEmpty(event.ratePlan.category)) {
            params.put("ratePlanCategory", event.ratePlan.category);
        }
        // Availability is always asked for one room and one guest.
        params.put("quantity", 1);
        params.put("guestCount", 1);
        view.appendItems(hotelApi.checkAvailability(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<JsonObject>>() {
                    @Override
                    public void onNext(Result<JsonObject> result) {
                        // A refused check means the room can't be booked for the stay. A passed
                        // check brings the rate plan as it stands now and the arrival hours.
                        if (result.code == 0 && result.data != null) {
                            // The event object itself is changed and handed on, so the order
                            // screen opens with the rate plan from this answer, not the one that
                            // was tapped.
                            event.ratePlan = GsonUtils.fromJson(result.data.get("ratePlan"), Room.RatePlan.class);
                            if (result.data.has("limitArrival")) {
                                event.limitArrival = result.data.getAsJsonObject("limitArrival");
                            }
                            view.startBooking(event);
                        } else {
                            // Any refused answer reaches the view as null, whatever its message.
                            view.startBooking(null);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        view.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        // A failed request, unlike a refused one, still hands over the event, with
                        // its rate plan cleared so the view can tell the two cases apart.
                        event.ratePlan = null;
                        view.startBooking(event);
                        ErrorLogger.log(e, e.getMessage());
                    }
                }));
    }
}
