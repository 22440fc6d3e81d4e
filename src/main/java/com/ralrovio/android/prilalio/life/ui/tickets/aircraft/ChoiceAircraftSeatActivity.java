/*
 * Shows the cabins of one flight so the user can check a cabin's fare or book it. A sticky Flight
 * event, delivered when the screen registers in onStart, fills the header and the cabin list and
 * builds one FlightEvent that every later step shares. Choosing a cabin stores it on that
 * FlightEvent, clears old prices and runs queryFlightPrice. A priced result either opens
 * FlightPriceDialog or posts the FlightEvent as a sticky event and opens AircraftOrderActivity.
 * Booking needs a user id, so a user who is not logged in is sent to LoginActivity, and
 * onLoginEvent picks the booking up again after login.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.aircraft;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerAdapter;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerViewHolder;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.User;
import com.ralrovio.android.prilalio.life.model.ticket.aircraft.Cabin;
import com.ralrovio.android.prilalio.life.model.ticket.aircraft.Flight;
import com.ralrovio.android.prilalio.life.model.ticket.aircraft.FlightEvent;
import com.ralrovio.android.prilalio.life.model.ticket.aircraft.PriceInfo;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.util.GsonUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;

import org.calbenor.utils.logger.L;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Cabin picker for a single flight; afterViews must create mAdapter before the sticky Flight
 * arrives, because onEvent adds the cabins to it.
 */
public class ChoiceAircraftSeatActivity extends SwipeBackActivity {

    @BindView(R.id.rv_aircraft_seat)
    RecyclerView mRecyclerView;
    /**
     * One row per Cabin from the flight's cabin list, filled once in onEvent.
     */
    private RecyclerAdapter<Cabin> mAdapter;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected int getLayoutId() {
        return R.layout.act_choice_aircraft_seat;
    }

    @Override
    protected void afterViews() {
        setSupportToolbar(toolbar);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each row shows the face price, the cabin name with an optional discount, a rule area
        // that shows the fare, and a booking area that is enabled only while seats remain.
        mAdapter = new RecyclerAdapter<Cabin>(this, R.layout.item_aircraft_seat) {

            @Override
            protected void bindData(RecyclerViewHolder holder, final Cabin cabin, int position) {
                holder.getText(R.id.tv_aircraft_seat_price).setText(StringUtils.formatPrice(cabin.facePrice));
                // Only a discount strictly between 0 and 100 is shown, scaled to tenths, so 85
                // becomes 8.5 before formatting and is followed by the discount suffix; 0 and
                // values of 100 or more show the cabin name alone.
                if (cabin.discount > 0 && cabin.discount < 100) {
                    holder.getText(R.id.tv_aircraft_seat_name).setText(
                            String.format("%1$s  %2$s%3$s", cabin.cabinRankDetail, StringUtils.formatPrice0(cabin.discount / 10f), "折"));
                } else {
                    holder.getText(R.id.tv_aircraft_seat_name).setText(cabin.cabinRankDetail);
                }

                // Tapping the rule area selects this cabin and clears all three price infos, so
                // prices from a cabin picked earlier are never shown or sent on; isRedirect false
                // ends in the price dialog, not the order screen.
                holder.getView(R.id.layout_rule).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFlightEvent.cabin = cabin;
                        mFlightEvent.aduPriceInfo = null;
                        mFlightEvent.chdPriceInfo = null;
                        mFlightEvent.infPriceInfo = null;
                        queryFlightPrice(false);
                    }
                });
                Button btnPreBook = (Button) holder.getView(R.id.btn_prebook);
                View layoutPreBook = holder.getView(R.id.layout_pre_book);
                // Rows are recycled, so both branches set text, enabled state and listener;
                // without the null listener in the sold-out branch, a reused row would still book
                // the cabin it showed before.
                if (cabin.restSeatNumber > 0) {
                    btnPreBook.setText("预订");
                    btnPreBook.setEnabled(true);
                    layoutPreBook.setEnabled(true);
                    layoutPreBook.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mFlightEvent.cabin = cabin;
                            mFlightEvent.aduPriceInfo = null;
                            mFlightEvent.chdPriceInfo = null;
                            mFlightEvent.infPriceInfo = null;
                            // With no user id, the user is sent to log in with aduPriceInfo still
                            // null, which makes onLoginEvent run the price query with redirect
                            // once login succeeds.
                            if (TextUtils.isEmpty(mFlightEvent.userId)) {
                                start(LoginActivity.class);
                            } else {
                                queryFlightPrice(true);
                            }
                        }
                    });
                } else {
                    btnPreBook.setText("无票");
                    btnPreBook.setEnabled(false);
                    layoutPreBook.setEnabled(false);
                    layoutPreBook.setOnClickListener(null);
                }

            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Shared state created by the first Flight event: the flight, the selected cabin, user id and
     * phone, intent extras, stop text and the three price infos; click handlers, the price query
     * and onLoginEvent all read and change this one object.
     */
    private FlightEvent mFlightEvent;
    /**
     * The price query in progress, if any; kept so that a new query or onStop can cancel it.
     */
    private Subscription subscription;

    /**
     * Builds the request from mFlightEvent.flight and mFlightEvent.cabin, so a cabin must be
     * selected first; isRedirect true goes straight to the order screen on success, false shows
     * the fare dialog.
     */
    public void queryFlightPrice(final boolean isRedirect) {
        // Cancelling the earlier query keeps a slower, older response from writing prices for a
        // cabin that is no longer selected.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // At most 11 keys are put, the 8 always sent plus the 3 optional ones, so the initial
        // capacity fits the largest request.
        ArrayMap<String, Object> parameters = new ArrayMap<>(11);
        Cabin cabin = mFlightEvent.cabin;
        parameters.put("flightNo", mFlightEvent.flight.flightNo);
        // For a shared flight the operating flight number is sent too, next to the flight number
        // shown to the user.
        if (mFlightEvent.flight.isShare) {
            parameters.put("shareFlightNo", mFlightEvent.flight.realFlightNo);
        }
        parameters.put("cabinCode", cabin.cabinCode);
        parameters.put("fromDate", mFlightEvent.flight.fromDate);
        parameters.put("toDate", mFlightEvent.flight.toDate);
        parameters.put("fromAirport", mFlightEvent.flight.fromAirport);
        parameters.put("toAirport", mFlightEvent.flight.toAirport);
        parameters.put("isShare", mFlightEvent.flight.isShare);
        parameters.put("channel", mFlightEvent.supplier);
        if (cabin.cabinRank != null) {
            parameters.put("cabinRank", cabin.cabinRank);
        }
        if (!TextUtils.isEmpty(cabin.subCabinCode)) {
            parameters.put("subCabinCode", cabin.subCabinCode);
        }
        // The dialog is dismissed in onCompleted or onError, or by onStop when the query is
        // cancelled, since a cancelled subscription calls neither.
        showProgressDialog("核价中...");

        // Results are observed on the main thread because onNext shows toasts, dialogs and starts
        // screens.
        subscription = BlmRetrofit.get().getAircraftApi().queryFlightPrice(parameters).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<JsonObject>>() {
                    @Override
                    public void onCompleted() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        UIHelper.showToast("核价失败,请重试~");
                        L.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<JsonObject> result) {
                        // A response counts as priced only with code 0 and a data object; anything
                        // else shows the no-price toast.
                        if (result.code == 0 && result.data != null) {
                            mFlightEvent.aduPriceInfo = GsonUtils.fromJson(result.data.get("aduPriceInfo"), PriceInfo.class);
                            mFlightEvent.chdPriceInfo = GsonUtils.fromJson(result.data.get("chdPriceInfo"), PriceInfo.class);
                            mFlightEvent.infPriceInfo = GsonUtils.fromJson(result.data.get("infPriceInfo"), PriceInfo.class);
                            // Only the adult price is required; child and infant prices may stay
                            // null and are passed on as they are.
                            if (mFlightEvent.aduPriceInfo == null) {
                                UIHelper.showToast("该航班暂无核价信息~~");
                            } else {
                                if (isRedirect) {
                                    // Sticky posting lets AircraftOrderActivity receive the
                                    // FlightEvent when it registers, after this call returns.
                                    EventBus.getDefault().postSticky(mFlightEvent);
                                    start(AircraftOrderActivity.class);
                                } else {
                                    new FlightPriceDialog(ChoiceAircraftSeatActivity.this, mFlightEvent, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The dialog's book button repeats the login check;
                                            // aduPriceInfo is already set here, so after login
                                            // onLoginEvent opens the order screen without pricing
                                            // again.
                                            if (TextUtils.isEmpty(mFlightEvent.userId)) {
                                                start(LoginActivity.class);
                                            } else {
                                                EventBus.getDefault().postSticky(mFlightEvent);
                                                start(AircraftOrderActivity.class);
                                            }

                                        }
                                    }).show();
                                }

                            }
                        } else {
                            UIHelper.showToast("该航班暂无核价信息~~");
                        }

                    }
                });
    }


    @Override
    protected void onStart() {
        // Registering here is what delivers the sticky Flight posted before this screen started.
        // Registration lasts until onDestroy, so login events posted while another screen is on top still arrive.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onStart();

    }

    @Override
    protected void onStop() {
        // Cancelling here stops callbacks from touching a stopped screen; nulling the field and
        // dismissing the dialog make up for onCompleted never running.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
            dismissProgressDialog();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the guarded register in onStart, so restarts never
        // register twice and login events still arrive while another screen is on top.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Sticky events are delivered on register in onStart, so this screen is built only
     * on the first delivery while mFlightEvent is still null. Later deliveries leave the current
     * selection and prices untouched.
     */
    @Subscribe(sticky = true)
    public void onEvent(Flight event) {
        // The isRegistered guard means each instance registers once, but this check also stops a
        // repeated delivery from rebuilding the header or adding the cabins to the list a second
        // time.
        if (mFlightEvent == null) {
            mFlightEvent = new FlightEvent();
            mFlightEvent.flight = event;
            // A logged-out user leaves userId empty; that empty value is what sends booking taps
            // to LoginActivity.
            User user = AppContext.getCurrentUser();
            if (user.isLogin()) {
                mFlightEvent.userId = user.getId();
                mFlightEvent.mobile = user.getPhone();
            }
            // Removing the sticky Flight after use stops it from reaching later subscribers.
            EventBus.getDefault().removeStickyEvent(event);

            // Route and date text come from the launching intent's extras, not from the Flight.
            Bundle extras = getIntent().getExtras();
            mFlightEvent.supplier = extras.getString("supplier");
            mFlightEvent.fromCity = extras.getString("from_name");
            mFlightEvent.toCity = extras.getString("to_name");
            mFlightEvent.leaveDate = extras.getString("leave_date");
            mFlightEvent.leaveDateTime = extras.getString("leave_date_time");

            setTitle(String.format("%1$s - %2$s", mFlightEvent.fromCity, mFlightEvent.toCity));
            TextView leaveTime = ButterKnife.findById(this, R.id.tv_leave_time);
            // Keeps everything from index 11 on, so a value shaped like yyyy-MM-dd HH:mm shows
            // only HH:mm.
            leaveTime.setText(mFlightEvent.flight.fromDate.substring(11, mFlightEvent.flight.fromDate.length()));
            TextView fromAirport = ButterKnife.findById(this, R.id.tv_from_airport);
            fromAirport.setText(mFlightEvent.flight.fromAirportName);
            if (!TextUtils.isEmpty(mFlightEvent.flight.fromTower)) {
                fromAirport.append(mFlightEvent.flight.fromTower);
            }

            TextView toAirport = ButterKnife.findById(this, R.id.tv_to_airport);
            toAirport.setText(mFlightEvent.flight.toAirportName);
            if (!TextUtils.isEmpty(mFlightEvent.flight.toTower)) {
                toAirport.append(mFlightEvent.flight.toTower);
            }
            TextView toTime = ButterKnife.findById(this, R.id.tv_to_time);
            toTime.setText(mFlightEvent.flight.toDate.substring(11, mFlightEvent.flight.toDate.length()));
            TextView duration = ButterKnife.findById(this, R.id.tv_flight_duration);
            duration.setText(String.format("历时%1$s", mFlightEvent.flight.flightDuration));
            TextView flightDate = ButterKnife.findById(this, R.id.tv_flight_date);
            flightDate.setText(mFlightEvent.leaveDateTime);
            TextView flightInfo = ButterKnife.findById(this, R.id.tv_flight_info);
            // A shared flight shows both the marketing and the operating airline, with the
            // shared-flight label coloured inside the info text; otherwise one icon and a plain
            // line are used.
            if (mFlightEvent.flight.isShare) {
                findViewById(R.id.layout_real_flight).setVisibility(View.VISIBLE);
                ImageView airLineIcon = ButterKnife.findById(this, R.id.iv_airline_icon);
                ImageView realAirLineIcon = ButterKnife.findById(this, R.id.iv_real_airline_icon);
                ImageLoadFactory.display(this, mFlightEvent.flight.airlineIcon, airLineIcon);
                ImageLoadFactory.display(this, mFlightEvent.flight.realAirlineIcon, realAirLineIcon);

                ViewUtils.setTextSpanColor(flightInfo, mFlightEvent.flight.airline + mFlightEvent.flight.flightNo + "  共享航班  |  " + mFlightEvent
                        .flight.planeModel, "共享航班", ContextCompat.getColor(this, R.color.color_blue));
                TextView realFlightInfo = ButterKnife.findById(this, R.id.tv_real_flight_info);
                realFlightInfo.setText(mFlightEvent.flight.realAirline + mFlightEvent.flight.realFlightNo);
            } else {
                ImageView airLineIcon = ButterKnife.findById(this, R.id.iv_airline_icon);
                ImageLoadFactory.display(this, mFlightEvent.flight.airlineIcon, airLineIcon);
                flightInfo.setText(mFlightEvent.flight.airline + mFlightEvent.flight.flightNo + "  |  " + mFlightEvent.flight.planeModel);
            }
            mAdapter.addAll(mFlightEvent.flight.cabins);
            //有经停
            if (mFlightEvent.flight.hasStop) {
                // Stops are looked up only when the flight reports them, by operating flight
                // number for shared flights, using the supplier and leave date from the extras.
                addSubscriptions(BlmRetrofit.get().getAircraftApi().queryStops(mFlightEvent.supplier, mFlightEvent.flight.isShare ? mFlightEvent
                        .flight.realFlightNo : mFlightEvent.flight.flightNo, mFlightEvent.leaveDate)
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Result<JsonArray>>() {
                            @Override
                            public void call(Result<JsonArray> result) {
                                if (result.code == 0 && result.data != null) {
                                    if (result.data.size() > 0) {
                                        // Builds text like the prefix followed by the stop cities
                                        // joined by the separator; for two stops A and B the
                                        // result is the prefix then A, separator, B. Entries
                                        // without a usable stopCity are skipped.
                                        if (mFlightEvent.stops == null) {
                                            mFlightEvent.stops = new StringBuilder("经停：");
                                        } else {
                                            mFlightEvent.stops.append("经停：");
                                        }
                                        int size = result.data.size();
                                        for (int i = 0; i < size; i++) {
                                            JsonObject jsonObject = result.data.get(i).getAsJsonObject();
                                            if (jsonObject.has("stopCity") && !jsonObject.get("stopCity").isJsonNull()) {
                                                mFlightEvent.stops.append(jsonObject.get("stopCity").getAsString());
                                                if (i != size - 1) {
                                                    mFlightEvent.stops.append("、");
                                                }
                                            }
                                        }
                                        TextView flightStops = ButterKnife.findById(ChoiceAircraftSeatActivity.this, R.id.tv_flight_stops);
                                        flightStops.setText(mFlightEvent.stops);
                                    }
                                }

                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A failed stop lookup is only logged; the stops line keeps
                                // whatever it showed before.
                                L.e(throwable, throwable.getMessage());
                            }
                        }));

            }

        }
    }

    /**
     * Resumes a booking that was blocked by login; the empty-userId check means only the first
     * success event after this screen's own login prompt acts, and later duplicates do nothing.
     */
    @Subscribe
    public void onLoginEvent(String event) {
        if ("login_success".equals(event)) {
            if (TextUtils.isEmpty(mFlightEvent.userId)) {
                User user = AppContext.getCurrentUser();
                mFlightEvent.userId = user.getId();
                mFlightEvent.mobile = user.getPhone();
                // A null adult price means the user came from a row's book button and still needs
                // pricing; a set price means the user came from the dialog and can go straight to
                // ordering.
                if (mFlightEvent.aduPriceInfo == null) {
                    queryFlightPrice(true);
                } else {
                    EventBus.getDefault().postSticky(mFlightEvent);
                    start(AircraftOrderActivity.class);
                }
            }
        }
    }

}
