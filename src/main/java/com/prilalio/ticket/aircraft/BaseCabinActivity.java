/*
 * Shows the cabins of one flight and runs the price check that comes before booking or changing a
 * ticket. The flight arrives as a sticky EventBus event. onEvent builds a FlightEvent from it, the
 * current user and the intent extras, fills the flight header, calls loadCabins and, for flights
 * with stops, queries the stop cities. A subclass supplies the cabin adapter and calls checkPrice
 * for the chosen cabin. checkPrice then either calls goToOrder at once or shows a price dialog
 * whose button leads to login, submitChange or goToOrder. loadCabins and checkPrice share one
 * subscription field, so starting either one cancels the other's pending request.
 */
package com.prilalio.ticket.aircraft;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.api.ApiClient;
import prilalio.common.app.BaseApplication;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.User;
import prilalio.common.support.ErrorHelper;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.support.Router;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilalio.ticket.TicketResources;
import com.prilalio.ticket.aircraft.api.FlightApi;
import com.prilalio.ticket.model.Cabin;
import com.prilalio.ticket.model.Flight;
import com.prilalio.ticket.model.FlightEvent;
import com.prilalio.ticket.model.PriceInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Subclasses must assign cabinAdapter before a cabin response arrives, because the success handler
 * calls addAll on it without a null check. They also implement goToOrder and submitChange, the two
 * outcomes of a price check.
 */
public abstract class BaseCabinActivity extends SwipeBackActivity {
    @BindView(TicketResources.Id.toolbar) protected Toolbar toolbar;
    @BindView(TicketResources.Id.mRecyclerView_cabin) protected RecyclerView mRecyclerView;
    /**
     * Null until the first sticky Flight is handled. After that it carries the flight, the chosen
     * cabin, the user and the checked prices, and every request here reads its parameters from it.
     */
    protected FlightEvent flightEvent;
    protected FlightApi cabinApi;
    protected RecyclerAdapterBase<Cabin> cabinAdapter;
    /**
     * When true, onEvent titles the screen as a change and the price dialog's button calls
     * submitChange instead of goToOrder. onEvent runs during onStart, so the flag must be set
     * before then to affect the title.
     */
    protected boolean changeMode;

    /**
     * Kept so dialogClickListener can dismiss the dialog it belongs to; each non-direct price
     * check replaces it.
     */
    private FlightPriceDialog priceDialog;

    /**
     * The one pending cabin or price request; onStop and each new loadCabins or checkPrice call
     * cancel it.
     */
    private Subscription subscription;

    /** True once the cabin request has delivered a result or an error. */
    private boolean cabinsLoaded;

    @Override protected int getLayoutId() {
        return TicketResources.Layout.act_chose_cabin;
    }

    @Override protected void initView() {
        setupToolbar(toolbar);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // loadCabins and the stop query use cabinApi from onEvent, so it has to exist before
        // onStart registers for the sticky Flight.
        cabinApi = ApiClient.of().createService(FlightApi.class);
    }

    /**
     * Registering here makes EventBus deliver the sticky Flight straight away. Registration lasts
     * until onDestroy, so a login event posted while the login screen is on top still arrives.
     */
    @Override protected void onStart() {
        // Computed before register, because registering hands over the sticky Flight at once and
        // onEvent then loads the cabins itself. A non-null flightEvent here means an earlier start
        // already handled the flight, so only a load that onStop cut short is repeated.
        boolean restarted = flightEvent != null;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onStart();
        if (restarted && !cabinsLoaded) {
            loadCabins();
        }
    }

    /**
     * The request is cancelled, so a response that comes in while the screen is stopped never
     * touches the views, and its loading dialog is hidden.
     */
    @Override protected void onStop() {
        super.onStop();
        // hideLoading runs only when an unfinished request is cancelled, which matches the
        // showLoading that request made. cabinsLoaded stays false in that case, so the next
        // onStart loads again.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
            hideLoading();
        }
    }

    @Override protected void onDestroy() {
        // EventBus keeps a reference to every registered subscriber, so without this call the
        // activity would stay reachable after it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadCabins() {

        // Drops a cabin load or price check that is still pending, so only one result handler and
        // one loading dialog are active.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        showLoading();

        subscription = cabinApi.queryCabins(flightEvent.supplier, flightEvent.flight.fromAirport,
                flightEvent.flight.toAirport, flightEvent.leaveDate, flightEvent.flight.flightNo)
                .map(new Func1<Result<JsonObject>, List<Cabin>>() {
                    // Returns the parsed list only for code 0 with a non-empty "cabins" array. A
                    // non-zero code, missing data, a missing key or an empty list all become null,
                    // which the subscriber turns into the no-seats toast.
                    @Override public List<Cabin> call(Result<JsonObject> result) {
                        if (result.code == 0 && result.data != null
                                && result.data.has("cabins")) {
                            List<Cabin> list = GsonUtils.fromJsonByType(result.data.get("cabins"),
                                    new TypeToken<ArrayList<Cabin>>() {}.getType());
                            if (!ListUtils.isEmpty(list)) {
                                return list;
                            }
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Cabin>>() {
                    @Override public void call(List<Cabin> cabins) {
                        // Set on both success and error, so onStart never repeats a load that
                        // actually finished.
                        cabinsLoaded = true;
                        hideLoading();
                        if (cabins == null) {
                            UiHelper.showToast("该航班暂无可售舱位");
                        } else {
                            cabinAdapter.addAll(cabins);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        // The error path also counts as loaded, so a failed request is not retried
                        // automatically on restart; the user only sees the error toast.
                        cabinsLoaded = true;
                        hideLoading();
                        UiHelper.showToast(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                });
    }

    /**
     * With directOrder true, a known adult price leads straight to goToOrder; with false,
     * FlightPriceDialog is shown first. The method reads flightEvent.cabin, so the caller must set
     * it beforehand.
     */
    protected void checkPrice(final boolean directOrder) {

        // 机票核价
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        // Capacity 11 matches the largest key count: eight fixed keys plus shareFlightNo,
        // cabinRank and subCabinCode when all three apply.
        ArrayMap<String, Object> params = new ArrayMap<>(11);
        Cabin cabin = flightEvent.cabin;
        params.put("flightNo", flightEvent.flight.flightNo);
        // For a shared flight, the operating carrier's number goes in as shareFlightNo next to the
        // marketed flightNo.
        if (flightEvent.flight.isShare) {
            params.put("shareFlightNo", flightEvent.flight.realFlightNo);
        }
        params.put("cabinCode", cabin.cabinCode);
        params.put("fromDate", flightEvent.flight.fromDate);
        params.put("toDate", flightEvent.flight.toDate);
        params.put("fromAirport", flightEvent.flight.fromAirport);
        params.put("toAirport", flightEvent.flight.toAirport);
        params.put("isShare", flightEvent.flight.isShare);
        params.put("channel", flightEvent.supplier);
        // Optional cabin fields are left out of the request entirely when absent, rather than sent
        // as null or empty.
        if (cabin.cabinRank != null) {
            params.put("cabinRank", cabin.cabinRank);
        }
        if (!TextUtils.isEmpty(cabin.subCabinCode)) {
            params.put("subCabinCode", cabin.subCabinCode);
        }

        showLoadingMessage("核价中...");

        // The loading dialog is hidden in onCompleted or onError, after onNext has already opened
        // the order screen or the price dialog.
        subscription = cabinApi.queryPrice(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<JsonObject>>() {
                    @Override public void onNext(Result<JsonObject> data) {
                        if (data.code == 0 && data.data != null) {

                            // Child and infant prices may come back null; only a missing adult
                            // price stops the flow.
                            flightEvent.aduPriceInfo = GsonUtils.fromJson(data.data.get
                                            ("aduPriceInfo"),
                                    PriceInfo.class);
                            flightEvent.chdPriceInfo = GsonUtils.fromJson(data.data.get
                                            ("chdPriceInfo"),
                                    PriceInfo.class);
                            flightEvent.infPriceInfo = GsonUtils.fromJson(data.data.get
                                            ("infPriceInfo"),
                                    PriceInfo.class);

                            if (flightEvent.aduPriceInfo == null) {
                                // 获取机票价格有误
                                UiHelper.showToast("该航班暂无核价信息~~");
                            } else {
                                if (directOrder) {
                                    goToOrder();
                                } else {
                                    priceDialog = new FlightPriceDialog(BaseCabinActivity.this,
                                            flightEvent, dialogClickListener);
                                    priceDialog.show();
                                }
                            }
                        } else {
                            // A non-zero code, or code 0 with no data, shows the server's message
                            // field.
                            UiHelper.showToast(data.message);
                        }
                    }

                    @Override public void onError(Throwable e) {
                        hideLoading();
                        UiHelper.showToast("核价失败,请重试~");
                        ErrorLogger.log(e, e.getMessage());
                    }

                    @Override public void onCompleted() {
                        hideLoading();
                    }
                });
    }

    /**
     * Used only as the price dialog's button handler, so priceDialog is already set when it fires.
     * Without a user id it opens login and relies on the subclass's login event handler to
     * continue.
     */
    private final View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            priceDialog.dismiss();
            if (TextUtils.isEmpty(flightEvent.userId)) {
                Router.login();
            } else {
                if (changeMode) {
                    submitChange();
                } else {
                    goToOrder();
                }
            }
        }
    };

    protected abstract void goToOrder();

    protected abstract void submitChange();

    /**
     * The flight is handled only once. The null check ignores any later delivery, and removing the
     * sticky event keeps later registrations from receiving the same flight.
     */
    @Subscribe(sticky = true)
    public void onEvent(Flight flight) {
        if (flightEvent == null) {
            flightEvent = new FlightEvent();
            flightEvent.flight = flight;

            // When nobody is logged in, userId and mobile stay unset; the booking paths check
            // userId before ordering.
            User user = BaseApplication.getCurrentUser();
            if (user.isLogin()) {
                flightEvent.userId = user.getId();
                flightEvent.mobile = user.getPhone();
            }

            EventBus.getDefault().removeStickyEvent(flight);

            // The supplier and leaveDate read here also feed the cabin, price and stop requests.
            Intent intent = getIntent();
            flightEvent.supplier = intent.getStringExtra("supplier");
            flightEvent.fromCity = intent.getStringExtra("from_name");
            flightEvent.toCity = intent.getStringExtra("to_name");
            flightEvent.leaveDate = intent.getStringExtra("leave_date");
            flightEvent.leaveDateTime = intent.getStringExtra("leave_date_time");

            if (changeMode) {
                flightEvent.cabinRankDetail = "立即改签";
                setTitle(String.format("改签：%1$s - %2$s", flightEvent.fromCity, flightEvent.toCity));
            } else {
                setTitle(String.format("%1$s - %2$s", flightEvent.fromCity, flightEvent.toCity));
            }

            TextView tvLeaveTime = (TextView) findViewById(TicketResources.Id.tv_leave_time);
            // Shows everything from index 11 onward. For a value shaped like "yyyy-MM-dd HH:mm",
            // index 11 is the first hour digit, so only "HH:mm" remains. A value shorter than 11
            // characters throws StringIndexOutOfBoundsException.
            tvLeaveTime.setText(flightEvent.flight.fromDate.substring(11, flightEvent.flight.fromDate.length
                    ()));
            TextView tvFromAirport = (TextView) findViewById(TicketResources.Id.tv_from_airport);
            tvFromAirport.setText(flightEvent.flight.fromAirportName);
            if (!TextUtils.isEmpty(flightEvent.flight.fromTower)) {
                tvFromAirport.append(flightEvent.flight.fromTower);
            }
            TextView tvToAirport = (TextView) findViewById(TicketResources.Id.tv_to_airport);
            tvToAirport.setText(flightEvent.flight.toAirportName);
            if (!TextUtils.isEmpty(flightEvent.flight.toTower)) {
                tvToAirport.append(flightEvent.flight.toTower);
            }
            TextView tvToTime = (TextView) findViewById(TicketResources.Id.tv_to_time);
            tvToTime.setText(flightEvent.flight.toDate.substring(11, flightEvent.flight.toDate.length
                    ()));
            TextView tvDuration = (TextView) findViewById(TicketResources.Id.tv_flight_duration);
            tvDuration.setText(String.format("历时%1$s", flightEvent.flight.flightDuration));
            TextView tvDate = (TextView) findViewById(TicketResources.Id.tv_flight_date);
            tvDate.setText(flightEvent.leaveDateTime);

            TextView tvFlightInfo = (TextView) findViewById(TicketResources.Id.tv_flight_info);
            // Shared flights show both airline icons and a second line with the operating airline
            // and its real flight number.
            if (flightEvent.flight.isShare) {
                findViewById(TicketResources.Id.layout_real_flight).setVisibility(View.VISIBLE);
                ImageView ivAirlineIcon = (ImageView) findViewById(TicketResources.Id.iv_airline_icon);
                ImageView ivRealAirlineIcon = (ImageView) findViewById(TicketResources.Id.iv_real_airline_icon);
                ImageLoaderUtils.loadImage(this, flightEvent.flight.airlineIcon, ivAirlineIcon);
                ImageLoaderUtils.loadImage(this, flightEvent.flight.realAirlineIcon, ivRealAirlineIcon);
                // The highlighted substring must appear exactly as written in the built text for
                // it to be colored.
                DisplayUtils.highlightTextColor(tvFlightInfo, flightEvent
                        .flight.airline + flightEvent.flight.flightNo + "  共享航班  |  " +
                        flightEvent.flight.planeModel, "共享航班",
                        ContextCompat.getColor(this, TicketResources.Color2.color_blue));

                TextView tvRealFlightInfo = (TextView) findViewById(TicketResources.Id
                        .tv_real_flight_info);
                tvRealFlightInfo.setText(flightEvent.flight.realAirline + flightEvent
                        .flight.realFlightNo);
            } else {
                ImageView ivAirlineIcon = (ImageView) findViewById(TicketResources.Id.iv_airline_icon);
                ImageLoaderUtils.loadImage(this, flightEvent.flight.airlineIcon, ivAirlineIcon);
                tvFlightInfo.setText(flightEvent.flight.airline + flightEvent.flight.flightNo +
                        "  |  " + flightEvent.flight.planeModel);
            }

            // Runs after the header is filled, and only on this first delivery; onStart handles
            // reloads.
            loadCabins();

            if (flightEvent.flight.hasStop) {
                // Shared flights are queried by realFlightNo. This request goes through
                // addSubscription rather than the subscription field, so checkPrice and onStop do
                // not cancel it.
                addSubscription(cabinApi.queryStops(flightEvent.supplier,
                        flightEvent.flight.isShare ? flightEvent.flight.realFlightNo :
                                flightEvent.flight.flightNo,
                        flightEvent.leaveDate)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Result<JsonArray>>() {
                            @Override public void call(Result<JsonArray> result) {
                                if (result.code == 0 && result.data != null && result.data.size() > 0) {
                                    // A fresh builder starts with the prefix; an existing one has
                                    // the prefix appended after its current text.
                                    if (flightEvent.stops == null) {
                                        flightEvent.stops = new StringBuilder("经停：");
                                    } else {
                                        flightEvent.stops.append("经停：");
                                    }
                                    int size = result.data.size();
                                    JsonObject stopInfo;
                                    for (int i = 0; i < size; i++) {
                                        // Entries whose stopCity is missing, JSON null or empty
                                        // are skipped.
                                        stopInfo = result.data.get(i).getAsJsonObject();
                                        if (stopInfo.has("stopCity") && !stopInfo.get
                                                ("stopCity").isJsonNull()) {
                                            String city = stopInfo.get("stopCity")
                                                    .getAsString();
                                            if (!TextUtils.isEmpty(city)) {
                                                flightEvent.stops.append(city);
                                                // A separator follows each non-empty city except the
                                                // one at the last index.
                                                if (i != size - 1) {
                                                    flightEvent.stops.append("、");
                                                }
                                            }
                                        }
                                    }
                                    // Length above 3 means at least one city followed the
                                    // three-character prefix. Otherwise stops is reset to null and
                                    // the stops view is left untouched.
                                    if (flightEvent.stops.length() > 3) {// "经停："
                                        ((TextView) ButterKnife.findById(BaseCabinActivity.this,
                                                TicketResources.Id.tv_flight_stops))
                                                .setText(flightEvent.stops);
                                    } else {
                                        flightEvent.stops = null;
                                    }
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override public void call(Throwable throwable) {
                                // A failed stop query is only logged; the rest of the screen works
                                // without stop information.
                                ErrorLogger.log(throwable, throwable.getMessage());
                            }
                        }));
            }
        }
    }
}
