/*
 * Builds and sends the requests of the hotel order screen from a RoomEvent and the state the
 * screens store here. refreshOrderInfo checks availability and hands the result to the order view.
 * loadPromotions fetches discounts through the inherited requestPromotions and promotionParams.
 * selectPayType assembles the order body from the room event, guest names, guarantee amount,
 * credit card map and chosen promotion, then submits it. Loading state and order outcomes go to
 * the home view, and screen data goes to the order view; setGuestNames must also run before
 * selectPayType.
 */
package com.prilalio.hotel;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import prilalio.common.api.ApiClient;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.order.BaseOrderPresenter;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.util.NetworkUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.MathUtils;

import com.prilalio.hotel.api.HotelApi;
import com.prilalio.hotel.model.RoomEvent;
import com.google.gson.JsonObject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import java.util.ArrayList;

/**
 * Presenter for the hotel order screen. It builds the availability, promotion and order requests
 * from the RoomEvent, so setRoomEvent must run before refreshOrderInfo or selectPayType.
 */
class HotelOrderPresenterImpl extends BaseOrderPresenter implements HotelContracts.OrderPresenter {

    private final HotelContracts.HomeView homeView;
    private final HotelContracts.OrderView orderView;

    private HotelApi hotelApi;

    private RoomEvent roomEvent;
    /**
     * Only stored and returned here. The order body decides the guarantee from guaranteeAmount,
     * not from this flag.
     */
    private boolean guaranteeSelected = false;
    private float defaultGuaranteeAmount = 0.0f;
    private float guaranteeAmount = 0.0f;

    /**
     * Created lazily by getCreditParams and null until then, in which case no card is sent.
     */
    private ArrayMap<String, Object> creditCard;
    /**
     * One name per room. selectPayType needs at least one, since the first name becomes the
     * contact.
     */
    private String[] guestNames;
    private HotelContracts.CreditView creditView;

    HotelOrderPresenterImpl(HotelContracts.HomeView homeView, HotelContracts.OrderView orderView) {
        this.homeView = Preconditions.checkNotNullWithMessage(homeView, "Hotel HomeView can not be null");
        this.orderView = Preconditions.checkNotNullWithMessage(orderView, "Hotel OrderView can not be null");
        this.orderView.setPresenter(this);
        hotelApi = ApiClient.of().createService(HotelApi.class);
    }

    /**
     * Registers this same presenter with the credit view, so the order and credit screens share
     * one guarantee amount and one card map.
     */
    void attachCreditView(HotelContracts.CreditView creditView) {
        this.creditView = Preconditions.checkNotNullWithMessage(creditView, "Hotel CreditView can not be null");
        this.creditView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void refreshOrderInfo() {
        homeView.showLoading();

        // Capacity 9 matches the most keys this map can hold: eight fixed keys plus the optional
        // ratePlanCategory.
        ArrayMap<String, Object> queryParams = new ArrayMap<>(9);
        queryParams.put("channel", roomEvent.channel);
        queryParams.put("hotelId", roomEvent.hotelId);
        queryParams.put("ratePlanId", roomEvent.ratePlan.planId);
        queryParams.put("arrivalDate", roomEvent.arrivalDate);
        queryParams.put("departureDate", roomEvent.departureDate);
        if (!TextUtils.isEmpty(roomEvent.ratePlan.category))
            queryParams.put("ratePlanCategory", roomEvent.ratePlan.category);
        // A rooms value of 0 is sent as 1 for both quantity and guestCount. Two rooms send 2 for
        // each, so the guest count always follows the room count.
        queryParams.put("quantity", roomEvent.rooms == 0 ? 1 : roomEvent.rooms);
        queryParams.put("guestCount", roomEvent.rooms == 0 ? 1 : roomEvent.rooms);
        // Without a latest arrival time, the arrival date with " 14:00" appended is sent.
        queryParams.put("latestArrivalTime", roomEvent.latestArrivalTime == null ? roomEvent.arrivalDate + " 14:00" : roomEvent.latestArrivalTime);

        homeView.addSubscription(
                hotelApi.checkAvailability(queryParams)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Result<JsonObject>>() {
                            @Override
                            public void onNext(Result<JsonObject> result) {
                                // The whole result goes to the view, including non-zero codes, and
                                // the view decides what a failed check shows.
                                orderView.onCancelPolicyLoaded(result);
                            }

                            @Override
                            public void onCompleted() {
                                homeView.hideLoading();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed check only hides the loading state and logs the error;
                                // no message reaches the user.
                                homeView.hideLoading();
                                ErrorLogger.log(e, e.getMessage());
                            }
                        })
        );
    }

    @Override
    public RoomEvent getRoomEvent() {
        return roomEvent;
    }

    public void setRoomEvent(RoomEvent roomEvent) {
        this.roomEvent = roomEvent;

        // promotionParams is inherited from BaseOrderPresenter. Setting it here ties promotion
        // lookups to this order type, channel and user, so loadPromotions must follow
        // setRoomEvent.
        promotionParams.orderType = "jiudian";
        promotionParams.channel = this.roomEvent.channel;
        promotionParams.userId = roomEvent.userId;
    }

    @Override
    public boolean isGuaranteeSelected() {
        return guaranteeSelected;
    }

    @Override
    public void setGuaranteeSelected(boolean guaranteeSelected) {
        this.guaranteeSelected = guaranteeSelected;
    }

    @Override
    public float getGuaranteePrice() {
        return guaranteeAmount;
    }

    @Override
    public void setGuaranteePrice(float guaranteeAmount) {
        // The amount is stored rounded to two decimal places. A positive value is what marks the
        // order as guaranteed in selectPayType.
        this.guaranteeAmount = (float) MathUtils.round(guaranteeAmount, 2);
    }

    @Override
    public ArrayMap<String, Object> getCreditParams() {
        // The map is created on first call so callers can fill card fields into it. selectPayType
        // sends it only when a guarantee amount is due.
        if (creditCard == null) {
            creditCard = new ArrayMap<>();
        }
        return creditCard;
    }

    public void setGuestNames(String[] guestNames) {
        this.guestNames = guestNames;
    }

    @Override
    public Promotions.Params getPromotionParams() {
        return promotionParams;
    }

    @Override
    public void loadPromotions() {
        // Clears the shown promotions first so old discounts are not visible while the new request
        // runs. The subscription is handed to the order view.
        orderView.resetPromotions();
        orderView.subscribe(requestPromotions()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Promotions>() {
                    @Override
                    public void call(Promotions promotions) {
                        orderView.showPromotions(promotions);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A NullPointerException is shown as a general error and keeps the chosen
                        // coupon and activity. Any other failure clears both, so selectPayType then
                        // sends neither.
                        if (throwable instanceof NullPointerException) {
                            homeView.showError(throwable.getMessage());
                        } else {
                            orderView.applyPromoCode("获取优惠失败,请重试");
                            promotionParams.couponId = null;
                            promotionParams.activityId = null;
                        }
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public Promotions getPromotions() {
        return promotions;
    }

    public void selectPayType(final int payType) {
        homeView.showLoading();

        // Keys use mixed casing and are kept exactly as written. Values come straight from
        // roomEvent, so roomEvent and its ratePlan must both be set.
        ArrayMap<String, Object> body = new ArrayMap<>();
        body.put("channel", roomEvent.channel);
        body.put("customerUserId", roomEvent.userId);
        body.put("userPhone", roomEvent.mobile);
        body.put("cityId", roomEvent.cityId);
        body.put("HotelId", roomEvent.hotelId);
        body.put("RatePlanId", roomEvent.ratePlan.planId);
        body.put("RoomTypeId", roomEvent.ratePlan.typeId);
        body.put("ArrivalDate", roomEvent.arrivalDate);
        body.put("DepartureDate", roomEvent.departureDate);
        body.put("EarliestArrivalTime", roomEvent.earliestArrivalTime); //到店开始时间
        body.put("LatestArrivalTime", roomEvent.latestArrivalTime); //到店结束时间
        body.put("CustomerType", roomEvent.ratePlan.customerType);
        body.put("PaymentType", roomEvent.ratePlan.paymentType); //付款类型
        // Room and customer counts both use rooms. Unlike refreshOrderInfo, a value of 0 is sent
        // unchanged.
        body.put("NumberOfRooms", roomEvent.rooms); //房间总数量
        body.put("NumberOfCustomers", roomEvent.rooms); //客人数量
        body.put("price", roomEvent.ratePlan.price);
        body.put("CustomerIPAddress", NetworkUtils.getLocalIpAddress());

        // One phone number, read from the order view, is used for the contact and for every guest.
        final String phone = orderView.getPhone();
        // 联系人数据结构
        ArrayMap<String, Object> contact = new ArrayMap<>(3);
        // An empty guestNames array fails here with an index error, so at least one name is
        // required.
        contact.put("Name", guestNames[0]);
        contact.put("Mobile", phone);
        contact.put("email", orderView.getEmail());
        body.put("Contact", contact); //多个客人数据从数组第一位获取

        // 房客数据结构
        ArrayList<Object> rooms = new ArrayList<>(guestNames.length);
        for (String guestName : guestNames) {
            ArrayMap<String, Object> guest = new ArrayMap<>(2);
            guest.put("Name", guestName);
            guest.put("Mobile", phone);

            ArrayMap<String, Object> room = new ArrayMap<>(1);
            room.put("Customers", new Object[]{guest});
            rooms.add(room);
        }
        body.put("OrderRooms", rooms);

        // 担保参数
        body.put("IsGuarantee", guaranteeAmount > 0.0f ? 1 : 0);
        // IsGuarantee is 1 for any positive amount on every channel. The remaining guarantee
        // fields are sent only for "ctrip", where ratePlan.guaranteeRule must be non-null because
        // its type code is read. payType goes in as GuaranteePayType.
        if ("ctrip".equals(roomEvent.channel)) {
            body.put("RatePlanCategory", roomEvent.ratePlan.category);
            body.put("GuaranteeAmount", guaranteeAmount);
            body.put("GuaranteeTypeCode", roomEvent.ratePlan.guaranteeRule.guaranteeTypeCode);
            body.put("GuaranteePayType", payType);
        }
        // Both checks are needed: the map is null if getCreditParams was never called, and even a
        // filled map is dropped when the amount is 0.
        if (creditCard != null && guaranteeAmount > 0.0f) {
            body.put("CreditCard", creditCard);
        }
        // 优惠参数
        if (promotionParams.activityId != null) body.put("activityId", promotionParams.activityId);
        // A couponId of "-1" is treated like null and left out of the body.
        if (promotionParams.couponId != null && !TextUtils.equals(promotionParams.couponId, "-1")) {
            body.put("couponId", promotionParams.couponId);
        }

        homeView.addSubscription(hotelApi.saveOrder(body)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
                    @Override
                    public Observable<Result<OrderResult>> call(Result<OrderResult> orderResultResult) {
                        return 401 == orderResultResult.code ?
                                Observable.<Result<OrderResult>>error(new IllegalArgumentException("Token expired!")) :
                                Observable.just(orderResultResult);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return ErrorHelper.retryHandler(observable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<OrderResult>>() {
                    @Override
                    public void call(Result<OrderResult> orderResultResult) {
                        // Success needs code 0 and data. Any other code, or code 0 with no data,
                        // goes to onOrderFailed with the server's code and message.
                        if (orderResultResult.code == 0 && orderResultResult.data != null) {
                            homeView.onOrderSuccess(orderResultResult.data, payType);
                        } else {
                            homeView.onOrderFailed(orderResultResult.code, orderResultResult.message, payType);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A NullPointerException is shown as a general error and does not reach
                        // onOrderFailed. Any other error reports code -1 with a message from
                        // ErrorHelper.
                        if (throwable instanceof NullPointerException) {
                            homeView.showError(throwable.getMessage());
                        } else {
                            homeView.onOrderFailed(-1, ErrorHelper.getErrorMessage(throwable), payType);
                        }
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }
}
