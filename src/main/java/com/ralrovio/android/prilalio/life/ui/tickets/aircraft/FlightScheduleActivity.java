/*
 * Shows the flights between two airports on one departure day, and lets the user change the day,
 * sort the list and filter it. afterViews reads the route and date from the launching intent,
 * wires the list and the bottom filter bar, and starts queryFlight. queryFlight stores the
 * unfiltered flights and the option lists in fields, then runs filterData before the rows reach
 * the adapter. filterData, onChoice and the sort buttons all rebuild the adapter from that same
 * stored list. Changing the day moves mCalendar, leaveDate and leaveDateTime together, then calls
 * reload. When a per-day lowest-price list is present, showMinPrice drives the day buttons;
 * without it, a today check and a day-count limit drive them.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.aircraft;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerAdapter;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerViewHolder;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.listener.OnItemClickListener;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.ticket.aircraft.Cabin;
import com.ralrovio.android.prilalio.life.model.ticket.aircraft.Flight;
import com.prilalio.ticket.model.PriceDaily;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.ui.common.ChoiceCalendarActivity;
import com.ralrovio.android.prilalio.life.ui.common.ChoiceDateActivity;
import com.ralrovio.android.prilalio.life.util.DateUtil;
import com.ralrovio.android.prilalio.life.util.GsonUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.widget.calendar.CalendarAdapter;
import com.ralrovio.android.prilalio.life.widget.calendar.SimpleMonthAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.calbenor.recycler.RecyclerViewHelper;
import org.calbenor.recycler.SuperRecyclerView;
import org.calbenor.utils.logger.L;
import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Screen that lists the flights and is also the listener for pull-to-refresh, the filter dialog's
 * callback, row clicks and the three bottom bar buttons.
 */
public class FlightScheduleActivity extends SwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener, ChoiceFlightDialog.OnChoiceListener,
        OnItemClickListener, View.OnClickListener {

    /**
     * Intent extra key for a prepared list of daily lowest prices; when it is present, the
     * lowest-price query is skipped.
     */
    public static final String PRICE_DAILY_LIST = "price_daily_list";
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rv_time_schedule)
    SuperRecyclerView mSuperRecyclerView;

    @BindView(R.id.mSwipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;

    @BindDimen(R.dimen.preference_height)
    int dimen_50;
    @BindView(R.id.tv_current_date)
    TextView tvCurrentDate;
    @BindView(R.id.tv_before_day)
    TextView tvBeforeDay;
    @BindView(R.id.tv_next_day)
    TextView tvNextDay;
    @BindView(R.id.tv_filter_one)
    AppCompatTextView tv_filter_one;
    @BindView(R.id.tv_filter_two)
    AppCompatTextView tv_filter_two;
    @BindView(R.id.tv_filter_three)
    AppCompatTextView tv_filter_three;
    @BindView(R.id.tv_filter_four)
    AppCompatTextView tv_filter_four;
    @BindView(R.id.layout_choice)
    View layout_choice;
    @BindView(R.id.tv_choice_conditions)
    TextView tv_choice_conditions;

    /**
     * Holds only the running flight query, so a new query or onDestroy can cancel it; the
     * lowest-price query is handed to addSubscriptions instead.
     */
    private Subscription subscription;

    /**
     * Every flight from the last successful query, never filtered; sorting reorders it in place,
     * and filtering works on a copy.
     */
    private List<Flight> allFlights;
    private RecyclerAdapter<Flight> mAdapter;

    /**
     * Departure day in the form the query sends and matches against PriceDaily.date; the day
     * buttons write it as yyyy-MM-dd.
     */
    private String leaveDate;
    /**
     * Date label shown in tvCurrentDate; after a day change it is leaveDate without its first five
     * characters (the year and dash) plus the week name.
     */
    private String leaveDateTime;

    /**
     * Local midnight of leaveDate; the day buttons step it, and the today check and the day-count
     * limit read it.
     */
    private Calendar mCalendar;

    /**
     * Built on the first click of the filter button and reused afterwards, so its params stay in
     * effect across reloads and day changes.
     */
    private ChoiceFlightDialog choiceFlightDialog;

    /**
     * Option lists for the filter dialog, filled from the same response as allFlights and emptied
     * by clear().
     */
    private ArrayList<String> fromAirportList;
    private ArrayList<String> toAirportList;
    private ArrayList<String> airlineList;
    private String fromAirportCode;
    private String toAirportCode;
    private String mSupplier;
    private String from;
    private String to;
    /**
     * Created lazily; it reads the bottom bar buttons' selected state and tags on each comparison,
     * so one instance serves both the time sort and the price sort.
     */
    private FlightComparator sortComparator;
    /**
     * Lowest price per day, sourced from the intent or the lowest-price query; null means the day
     * buttons show no prices.
     */
    private ArrayList<PriceDaily> priceDailyList;

    @Override
    protected int getLayoutId() {
        return R.layout.act_flight_schedule;
    }

    /**
     * Runs once after the views are bound and ends by starting the first flight query.
     */
    @Override
    protected void afterViews() {
        Intent intent = getIntent();
        from = intent.getStringExtra("from_name");
        to = intent.getStringExtra("to_name");
        setTitle(String.format("%1$s - %2$s", from, to));
        setSupportToolbar(toolbar);
        tv_filter_four.setVisibility(View.GONE);

        mSupplier = intent.getStringExtra("supplier");
        fromAirportCode = intent.getStringExtra("from_airport_code");
        toAirportCode = intent.getStringExtra("to_airport_code");
        leaveDate = intent.getStringExtra("leave_date");
        mCalendar = Calendar.getInstance();
        // Appending midnight makes mCalendar hold the start of the departure day, which the today
        // check and the later day arithmetic rely on.
        mCalendar.setTime(DateUtil.ParseDate(leaveDate + " 00:00:00"));
        leaveDateTime = intent.getStringExtra("leave_date_time");
        tvCurrentDate.setText(leaveDateTime);
        // The previous-day button starts disabled when the departure day is today; otherwise it
        // keeps the state set in the layout.
        if (DateUtils.isToday(mCalendar.getTimeInMillis())) {
            tvBeforeDay.setEnabled(false);
            tvBeforeDay.setAlpha(0.5f);
        }
        // Either branch may end in showMinPrice, which overwrites the button states set just
        // above.
        if (intent.hasExtra(PRICE_DAILY_LIST)) {
            priceDailyList = intent.getParcelableArrayListExtra(PRICE_DAILY_LIST);
            // 显示价格
            showMinPrice();
        } else {
            // 1.获取每天的最低价 查询每日最低价
            queryMinPriceDaily();
        }

        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefresh.setOnRefreshListener(this);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Pull-to-refresh goes through mSwipeRefresh, so the list's own refresh is switched off.
        mSuperRecyclerView.enable(false);
        // Shared by every row bind; it is emptied after each use so the next row starts from an
        // empty builder.
        final StringBuilder sb = new StringBuilder();
        final int colorBlue = ContextCompat.getColor(this, R.color.color_blue);
        mAdapter = new RecyclerAdapter<Flight>(this, R.layout.item_flight_schedule) {
            @Override
            protected void bindData(RecyclerViewHolder holder, Flight flight, int position) {
                // Characters 10 to 16 of the date-time text are the part from the date separator
                // through the hour and minutes, which assumes fromDate and toDate are at least 16
                // characters long.
                holder.getText(R.id.tv_ticket_start_time).setText(flight.fromDate.substring(10, 16));
                holder.getText(R.id.tv_ticket_arrive_time).setText(flight.toDate.substring(10, 16));
                holder.getText(R.id.tv_flight_duration).setText("历时" + flight.flightDuration);
                ImageLoadFactory.display(FlightScheduleActivity.this, flight.airlineIcon, holder.getImage(R.id.iv_airline_icon));
                // The terminal is appended to the airport name only when the response gave one.
                if (flight.fromTower == null) {
                    holder.getText(R.id.tv_ticket_from_station).setText(flight.fromAirportName);
                } else {
                    holder.getText(R.id.tv_ticket_from_station).setText(flight.fromAirportName + flight.fromTower);
                }

                if (flight.toTower == null) {
                    holder.getText(R.id.tv_ticket_arrive_station).setText(flight.toAirportName);
                } else {
                    holder.getText(R.id.tv_ticket_arrive_station).setText(flight.toAirportName + flight.toTower);
                }
                if (flight.hasStop) {
                    // 经停
                    holder.getText(R.id.tv_stops_label).setVisibility(View.VISIBLE);
                } else {
                    holder.getText(R.id.tv_stops_label).setVisibility(View.INVISIBLE);
                }
                if (flight.isShare) {
                    // Shared flights get a marker text inside the line, and setTextSpanColor
                    // colours only that marker blue.
                    ViewUtils.setTextSpanColor(holder.getText(R.id.tv_aircraft_type), sb.append(flight.airline).append(flight.flightNo).append("  共享航班  |  ")
                            .append(flight.planeModel).toString(), "共享航班", colorBlue);
                } else {
                    holder.getText(R.id.tv_aircraft_type).setText(sb.append(flight.airline).append(flight.flightNo).append("  |  ").append(flight.planeModel));
                }
                // Without this reset the next row would show this row's text followed by its own.
                sb.setLength(0);

                // Price, discount and seat count come from the first cabin, so every flight needs
                // at least one cabin.
                Cabin cabin = flight.cabins.get(0);
                holder.getText(R.id.tv_ticket_price).setText(StringUtils.formatPrice(cabin.facePrice));
                // Discount is in hundredths of the full fare; for example 85 shows as 8.5 followed
                // by the discount suffix, while 0, 100 and above show nothing.
                if (cabin.discount > 0 && cabin.discount < 100) {
                    holder.getText(R.id.tv_ticket_discount).setText(StringUtils.formatPrice0(((float) cabin.discount / 10f)) + "折");
                } else {
                    holder.getText(R.id.tv_ticket_discount).setText("");
                }
                TextView ticket = holder.getText(R.id.tv_left_ticket);
                // Seat label: 0 shows the sold-out text, 1 to 50 shows the "only N left" text, and
                // 51 or more shows the plain count.
                if (flight.totalRestSeatNumber == 0) {
                    ticket.setText("无票");
                } else if (flight.totalRestSeatNumber < 51) {
                    ticket.setText(String.format(Locale.CHINA, "仅剩%1$d张", flight.totalRestSeatNumber));
                } else {
                    ticket.setText(flight.totalRestSeatNumber + "张");
                }
            }
        };
        mSuperRecyclerView.setAdapter(mAdapter);
        // The retry action on the error page reruns the flight query with the current date and
        // supplier.
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {

            @Override
            public void reload(View view) {
                queryFlight();
            }
        });
        mAdapter.setOnItemClickListener(this);

        //选项卡按钮
        tv_filter_one.setText("筛选");
        tv_filter_one.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bottombar_shaixuan, 0, 0);
        tv_filter_one.setOnClickListener(this);

        tv_filter_two.setText("时间");
        tv_filter_two.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bottombar_time, 0, 0);
        tv_filter_two.setOnClickListener(this);

        tv_filter_three.setText("票价");
        tv_filter_three.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bottombar_yw_pj, 0, 0);
        tv_filter_three.setOnClickListener(this);

        // One colour-state list tints the icons of all three bar buttons, so the selected state
        // set by the click handlers changes their colour.
        ColorStateList colorStateList = ContextCompat.getColorStateList(this, R.color.white_orange_text_color);

        // From API 23 the TextView tints its compound drawables itself; before that the top
        // drawable, index 1, is tinted directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv_filter_one.setCompoundDrawableTintList(colorStateList);
            tv_filter_two.setCompoundDrawableTintList(colorStateList);
            tv_filter_three.setCompoundDrawableTintList(colorStateList);
        } else {
            DrawableCompat.setTintList(tv_filter_one.getCompoundDrawables()[1], colorStateList);
            DrawableCompat.setTintList(tv_filter_two.getCompoundDrawables()[1], colorStateList);
            DrawableCompat.setTintList(tv_filter_three.getCompoundDrawables()[1], colorStateList);
        }

        // Slides the filter bar (layout_choice) out by dimen_50 while scrolling down and back
        // while scrolling up; isHide keeps one animation from starting on every scroll event.
        mSuperRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private boolean isHide = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops with the last row visible, the bar comes back so it does
                // not stay hidden over the end of the list.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isHide) {
                        if (RecyclerViewHelper.findLastVisibleItemPosition(recyclerView) == mAdapter.getItemCount() - 1) {
                            ViewCompat.animate(layout_choice).translationY(0).setDuration(200).withLayer().start();
                            isHide = false;
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Hiding waits until the bar is fully back at 0, so a scroll during the return
                // animation does not start a second hide.
                if (dy > 0) {
                    if (!isHide) {
                        // 隐藏
                        if (layout_choice.getTranslationY() == 0) {
                            ViewCompat.animate(layout_choice).translationY(dimen_50).setDuration(200).withLayer().start();
                            isHide = true;
                        }
                    }
                } else {
                    // Any scroll up or sideways (dy of 0 or less) brings a hidden bar back.
                    if (isHide && layout_choice.getTranslationY() != 0) {
                        ViewCompat.animate(layout_choice).translationY(0).setDuration(200).withLayer().start();
                        isHide = false;
                    }
                }
            }
        });
        //3.查询航班
        queryFlight();
    }

    // 2.查询当前最低价格
    private void queryMinPriceDaily() {
        // Asks the server for lowest prices per day; the result comes back on the main thread, and
        // errors are only logged.
        addSubscriptions(BlmRetrofit.get().getAircraftApi().queryMinPriceDaily(mSupplier, fromAirportCode, toAirportCode).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<ArrayList<PriceDaily>>>() {
                    @Override
                    public void call(Result<ArrayList<PriceDaily>> priceDailyResult) {
                        // When there is no price list, the next-day button is disabled once the
                        // departure midnight is more than 27 whole days ahead, counted by
                        // truncating division. For example, at 10:00 today the day 28 days ahead
                        // gives 27 days 14 hours, which becomes 27 and stays enabled, and 29 days
                        // ahead becomes 28 and is disabled.
                        if (priceDailyResult.code == 0 && priceDailyResult.data.size() > 0) {
                            //显示最低价
                            priceDailyList = priceDailyResult.data;
                            showMinPrice();
                        } else {
                            // 显示后一天
                            if ((int) ((mCalendar.getTimeInMillis() - System.currentTimeMillis()) / android.text.format.DateUtils.DAY_IN_MILLIS) > 27) {
                                tvNextDay.setEnabled(false);
                                tvNextDay.setAlpha(0.5f);
                            } else {
                                tvNextDay.setEnabled(true);
                                tvNextDay.setAlpha(1f);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        L.e(throwable, throwable.getMessage());
                    }
                }));
    }

    /**
     * Loads the flights for leaveDate, refreshes the filter option lists and fills the adapter
     * with the filtered result. reload must empty the adapter first, because onNext only adds
     * rows.
     */
    private void queryFlight() {
        UIHelper.setRefreshing(mSwipeRefresh, true);

        // Cancels the previous query so an older response cannot add its rows after a newer one.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // The bar slides out while loading and onCompleted slides it back; onError leaves it out.
        if (layout_choice.getTranslationY() == 0) {
            ViewCompat.animate(layout_choice).translationY(dimen_50).setDuration(200).withLayer().start();
        }

        // Built once per query and used for all three string-array fields of the response.
        final Type stringArrayType = new TypeToken<ArrayList<String>>() {
        }.getType();
        subscription = BlmRetrofit.get().getAircraftApi().queryFlightSchedule(mSupplier, fromAirportCode, toAirportCode, leaveDate).map(new Func1<Result<JsonObject>, List<Flight>>() {

            @Override
            public List<Flight> call(Result<JsonObject> result) {
                List<Flight> flights = null;
                // A failed code or missing data emits null, and onNext turns that into the no-data
                // page.
                if (result.code == 0 && result.data != null) {
                    fromAirportList = GsonUtils.fromArray(result.data.get("fromAirports"), stringArrayType);
                    toAirportList = GsonUtils.fromArray(result.data.get("toAirports"), stringArrayType);
                    airlineList = GsonUtils.fromArray(result.data.get("airlines"), stringArrayType);
                    // The cleaned airline list is what the filter dialog offers.
                    if (!ListUtils.isEmpty(airlineList)) {
                        // 查询返回的航空公司有时含有空项，去掉
                        for (Iterator<String> it = airlineList.iterator(); it.hasNext(); ) {
                            String airLine = it.next();
                            if (TextUtils.isEmpty(airLine)) {
                                it.remove();
                            }
                        }
                    }
                    allFlights = GsonUtils.fromArray(result.data.get("flights"), new TypeToken<ArrayList<Flight>>() {
                    }.getType());
                    // The filter and sort run here, inside the map, so a reload keeps the current
                    // dialog params and sort button.
                    flights = filterData();
                }
                return flights;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<Flight>>() {
            // Runs after onNext on success; it ends the spinner and returns the filter bar.
            @Override
            public void onCompleted() {
                UIHelper.setRefreshing(mSwipeRefresh, false);
                if (layout_choice.getTranslationY() != 0) {
                    ViewCompat.animate(layout_choice).translationY(0).setDuration(200).withLayer().start();
                }
            }

            // The error page replaces the list; unlike onCompleted, it does not bring the bar
            // back.
            @Override
            public void onError(Throwable e) {
                UIHelper.setRefreshing(mSwipeRefresh, false);
                mSuperRecyclerView.showLoadError(0, NetworkFactory.parseErrorMessage(e));
                L.e(e, e.getMessage());
            }

            // Empty or null results show the no-flight page with its hint instead of adding rows.
            @Override
            public void onNext(List<Flight> tickets) {
                if (!ListUtils.isEmpty(tickets)) {
                    mAdapter.addAll(tickets);
                } else {
                    mSuperRecyclerView.showNoData(R.mipmap.no_flight, "无航班\n请更换查询条件后再试~");
                }
                // The title gains the count of rows shown, which is 0 for a null list.
                setTitle(String.format("%1$s - %2$s(%3$d)", from, to, ListUtils.getSize(tickets)));
            }
        });
    }

    /**
     * Returns the flights to show, sorted by the active bar button and narrowed by the dialog
     * params. It returns null when nothing is loaded, and allFlights itself when no dialog params
     * apply.
     */
    private List<Flight> filterData() {
        if (ListUtils.isEmpty(allFlights)) {
            return null;
        }

        // Sorting goes before the early returns, so the sort applies with or without filters and
        // stays in allFlights.
        if (tv_filter_two.isSelected() || tv_filter_three.isSelected()) {
            if (sortComparator == null) {
                sortComparator = new FlightComparator();
            }
            Collections.sort(allFlights, sortComparator);
        }
        // Before the dialog has opened there are no filters, so the sorted master list is returned
        // as is.
        if (choiceFlightDialog == null) {
            return allFlights;
        }
        // Each param is a comma-separated list, and a missing key means that criterion is not
        // checked.
        ArrayMap<String, String> params = choiceFlightDialog.getParams();
        if (params.isEmpty()) {
            return allFlights;
        }

        // 复制原数据
        List<Flight> result = new ArrayList<>(allFlights);
        // 时间刻度
        String[] timeScopes = null;
        // The copy made just above is what gets trimmed, so allFlights keeps every flight for the
        // next filter change.
        if (params.containsKey("time_scope")) {
            timeScopes = params.get("time_scope").split(",");
        }
        String[] fromAirports = null;
        if (params.containsKey("from_airport")) {
            fromAirports = params.get("from_airport").split(",");
        }
        String[] toAirports = null;
        if (params.containsKey("to_airport")) {
            toAirports = params.get("to_airport").split(",");
        }
        String[] airlines = null;
        if (params.containsKey("airlines")) {
            airlines = params.get("airlines").split(",");
        }

        // A flight survives only if it passes every present criterion, checked in this order:
        // airline, departure-time window, from airport, to airport. The first failure removes it
        // and skips the rest.
        for (Iterator<Flight> iterator = result.iterator(); iterator.hasNext(); ) {
            Flight flight = iterator.next();
            // Airline matching is exact text equality against flight.airline.
            if (airlines != null) {
                if (!contain(airlines, flight.airline)) {
                    iterator.remove();
                    continue;
                }
            }
            if (timeScopes != null) {
                // A flight with an empty fromDate is not dropped by the time filter.
                if (!TextUtils.isEmpty(flight.fromDate)) {
                    // Keeps the text after the first space and drops the colons, then strips up to
                    // three leading zeros. For example, a time of 08:30 becomes 0830, then 830;
                    // 00:00 becomes 0000, then 0; so 830 matches window 2. The windows assume this
                    // yields an HHmm number.
                    String startTime = flight.fromDate.substring(flight.fromDate.indexOf(" ") + 1, flight.fromDate.length()).replace(":", "");
                    if (startTime.startsWith("000")) {
                        startTime = startTime.substring(3);
                    } else if (startTime.startsWith("00")) {
                        startTime = startTime.substring(2);
                    } else if (startTime.startsWith("0")) {
                        startTime = startTime.substring(1);
                    }

                    int startTimeInt = Integer.valueOf(startTime);
                    boolean shouldRemove = true;
                    // Codes 1 to 4 are the windows 0–600, 600–1200, 1200–1800 and 1800–2400, with
                    // inclusive ends, so 600 fits both 1 and 2. Any other code matches nothing, so
                    // a flight is dropped when no listed window contains it.
                    for (String timeScope : timeScopes) {
                        if ("1".equals(timeScope)) {
                            if (startTimeInt >= 0 && startTimeInt <= 600) {
                                shouldRemove = false;
                                break;
                            }
                        } else if ("2".equals(timeScope)) {
                            if (startTimeInt >= 600 && startTimeInt <= 1200) {
                                shouldRemove = false;
                                break;
                            }
                        } else if ("3".equals(timeScope)) {
                            if (startTimeInt >= 1200 && startTimeInt <= 1800) {
                                shouldRemove = false;
                                break;
                            }
                        } else if ("4".equals(timeScope)) {
                            if (startTimeInt >= 1800 && startTimeInt <= 2400) {
                                shouldRemove = false;
                                break;
                            }
                        }
                    }
                    if (shouldRemove) {
                        iterator.remove();
                        continue;
                    }
                }
            }
            // Airports are matched by display name (fromAirportName and toAirportName), not by
            // code.
            if (fromAirports != null) {
                if (!contain(fromAirports, flight.fromAirportName)) {
                    iterator.remove();
                    continue;
                }
            }
            if (toAirports != null) {
                if (!contain(toAirports, flight.toAirportName)) {
                    iterator.remove();
                    continue;
                }
            }
        }
        return result;
    }

    /**
     * True when temp equals any entry; TextUtils.equals allows a null temp, but entries from split
     * are never null, so a flight with a null field fails any present filter.
     */
    private boolean contain(String[] filters, String temp) {
        for (String filter : filters) {
            if (TextUtils.equals(temp, filter)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callback from the filter dialog: it rebuilds the list from allFlights with the new params
     * and writes a summary of them into tv_choice_conditions.
     */
    @Override
    public void onChoice() {
        // An empty adapter may be showing the no-data page, so that page is hidden; otherwise the
        // old rows are removed before the new ones are added.
        if (mAdapter.isEmpty()) {
            mSuperRecyclerView.showHide();
        } else {
            mAdapter.clear();
        }
        List<Flight> tickets = filterData();
        if (ListUtils.isEmpty(tickets)) {
            mSuperRecyclerView.showNoData();
        } else {
            mAdapter.addAll(tickets);
        }
        setTitle(String.format("%1$s - %2$s(%3$d)", from, to, mAdapter.getItemCount()));
        // An empty params map means the filters were cleared, so the summary is hidden and the
        // filter button loses its selected state.
        ArrayMap<String, String> params = choiceFlightDialog.getParams();
        if (params.isEmpty()) {
            if (tv_choice_conditions.length() > 0) {
                tv_choice_conditions.setText("");
                tv_choice_conditions.setVisibility(View.GONE);
            }
            tv_filter_one.setSelected(false);
        } else {
            // An empty summary means the view was hidden before, so it is shown again here.
            if (tv_choice_conditions.length() == 0) {
                tv_choice_conditions.setVisibility(View.VISIBLE);
            }
            // The first criterion present gets the "current filter" prefix and later ones get a
            // plus sign. Time codes 1 to 4 become their hour ranges, the last one closing the
            // quote. Airport and airline values are shown as the raw comma-separated text.
            StringBuilder sb = new StringBuilder();
            if (params.containsKey("time_scope")) {
                String[] fromTimeScopes = params.get("time_scope").split(",");
                if (sb.length() > 0) {
                    sb.append("+起飞时间“");
                } else {
                    sb.append("当前筛选：起飞时间“");
                }
                int len = fromTimeScopes.length;
                for (int i = 0; i < len; i++) {
                    String timeScope = fromTimeScopes[i];
                    if ("1".equals(timeScope)) {
                        if (i == len - 1) {
                            sb.append("0点-6点”");
                        } else {
                            sb.append("0点-6点、");
                        }
                    } else if ("2".equals(timeScope)) {
                        if (i == len - 1) {
                            sb.append("6点-12点”");
                        } else {
                            sb.append("6点-12点、");
                        }
                    } else if ("3".equals(timeScope)) {
                        if (i == len - 1) {
                            sb.append("12点-18点”");
                        } else {
                            sb.append("12点-18点、");
                        }
                    } else if ("4".equals(timeScope)) {
                        if (i == len - 1) {
                            sb.append("18点-24点”");
                        } else {
                            sb.append("18点-24点、");
                        }
                    }
                }
            }
            if (params.containsKey("from_airport")) {
                // 出发机场
                if (sb.length() > 0) {
                    sb.append("+出发机场“").append(params.get("from_airport")).append("”");
                } else {
                    sb.append("当前筛选：出发机场“").append(params.get("from_airport")).append("”");
                }
            }
            if (params.containsKey("to_airport")) {
                // 目的机场
                if (sb.length() > 0) {
                    sb.append("+目的机场“").append(params.get("to_airport")).append("”");
                } else {
                    sb.append("当前筛选：目的机场“").append(params.get("to_airport")).append("”");
                }
            }
            if (params.containsKey("airlines")) {
                // 航空公司
                if (sb.length() > 0) {
                    sb.append("+航空公司“").append(params.get("airlines")).append("”");
                } else {
                    sb.append("当前筛选：航空公司“").append(params.get("airlines")).append("”");
                }
            }
            tv_choice_conditions.setText(sb);
            tv_choice_conditions.setFocusable(true);
            tv_choice_conditions.requestFocus();
            tv_filter_one.setSelected(true);
        }
    }

    /**
     * Opens the seat choice screen for the tapped flight, ignoring rapid repeat taps.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (!ViewUtils.isFastDoubleClick()) {
            // Starts from the extras this screen was launched with and replaces the two date keys
            // with the currently shown day.
            Bundle bundle = getIntent().getExtras();
            bundle.putString("leave_date", leaveDate);
            bundle.putString("leave_date_time", leaveDateTime);
            // The flight goes over as a sticky EventBus event rather than as an intent extra.
            EventBus.getDefault().postSticky(mAdapter.getItem(position));
            start(ChoiceAircraftSeatActivity.class, bundle);
        }
    }

    // 清空数据，重新请求航班
    private void reload() {
        // Empties the stored lists and the adapter before the new query, since queryFlight only
        // adds rows; the title drops the old count until the new result arrives.
        clear();
        mSuperRecyclerView.showHide(); // 隐藏无数据或加载失败页面
        setTitle(String.format("%1$s - %2$s", from, to));
        // 获取航班
        queryFlight();
    }

    /**
     * Handles the chosen day returned by either date picker; both are started with request code
     * 153.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 153) {
                String date = data.getStringExtra("choice_result_date");
                if (!TextUtils.isEmpty(date)) {
                    leaveDate = date;
                    mCalendar.setTime(DateUtil.ParseDate(leaveDate + " 00:00:00"));
                    // The picker returns the week day separately, and formatWeek turns it into the
                    // week text appended after the month and day.
                    leaveDateTime = leaveDate.substring(5, leaveDate.length()) + DateUtil.formatWeek(data.getIntExtra("choice_result_week", -1));
                    tvCurrentDate.setText(leaveDateTime);
                    tvBeforeDay.setText("前一天");
                    tvNextDay.setText("后一天");
                    // Without a price list, the today check and the day-count limit set the two
                    // buttons; with one, showMinPrice sets them from the chosen day's position in
                    // the list.
                    if (priceDailyList == null) {
                        if (DateUtils.isToday(mCalendar.getTimeInMillis())) {
                            tvBeforeDay.setEnabled(false);
                            tvBeforeDay.setAlpha(0.5f);
                        } else {
                            tvBeforeDay.setEnabled(true);
                            tvBeforeDay.setAlpha(1f);
                        }
                        // The same truncated day count as in queryMinPriceDaily: more than 27
                        // whole days ahead disables the next-day button.
                        if ((int) ((mCalendar.getTimeInMillis() - System.currentTimeMillis()) / android.text.format.DateUtils.DAY_IN_MILLIS) > 27) {
                            tvNextDay.setEnabled(false);
                            tvNextDay.setAlpha(0.5f);
                        } else {
                            tvNextDay.setEnabled(true);
                            tvNextDay.setAlpha(1f);
                        }
                    } else {
                        // 显示最低价
                        showMinPrice();
                    }
                    // Runs only for a non-empty date, so cancelling or an empty result keeps the
                    // current list.
                    reload();
                }
            }
        }
    }

    /**
     * Day bar: the side buttons step one day and then reload, and the centre date opens a picker.
     * Rapid repeat clicks are ignored.
     */
    @OnClick({R.id.tv_before_day, R.id.tv_current_date, R.id.tv_next_day})
    void onClickListener(View view) {
        if (!ViewUtils.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.tv_before_day:
                    // Steps the calendar back one day, then rebuilds leaveDate and leaveDateTime
                    // from it so all three stay in step.
                    mCalendar.add(Calendar.DAY_OF_MONTH, -1);
                    leaveDate = DateUtil.formatDateTime(mCalendar.getTime(), "yyyy-MM-dd");
                    leaveDateTime = leaveDate.substring(5, leaveDate.length()) + DateUtil.formatWeek(mCalendar.get(Calendar.DAY_OF_WEEK));
                    tvCurrentDate.setText(leaveDateTime);
                    tvBeforeDay.setText("前一天");
                    tvNextDay.setText("后一天");
                    // Moving back can only reach today, which disables this button, and it always
                    // brings the next day within the limit, so the next-day button is re-enabled.
                    if (priceDailyList == null) {
                        // 前一天
                        if (DateUtils.isToday(mCalendar.getTimeInMillis())) {
                            tvBeforeDay.setEnabled(false);
                            tvBeforeDay.setAlpha(0.5f);
                        }
                        // 后一天
                        if (!tvNextDay.isEnabled()) {
                            tvNextDay.setEnabled(true);
                            tvNextDay.setAlpha(1f);
                        }
                    } else {
                        // 显示最低价
                        showMinPrice();
                    }
                    reload();
                    break;
                case R.id.tv_current_date:
                    // Without prices, it opens the plain date picker bounded by the DateLimit
                    // values and the current date; with prices, it opens a calendar built from the
                    // price list.
                    if (priceDailyList == null) {
                        SimpleMonthAdapter.DateLimit dateLimit = new SimpleMonthAdapter.DateLimit(0, 30, leaveDate, "出发");
                        Bundle bundle = new Bundle(1);
                        bundle.putParcelable("date_limit", dateLimit);
                        startForResult(ChoiceDateActivity.class, 153, bundle);
                    } else {
                        // Only price entries with a date become calendar days; the entry whose
                        // date equals leaveDate is marked as chosen.
                        int size = priceDailyList.size();
                        ArrayList<CalendarAdapter.DayParams> dayParamList = new ArrayList<>(size);
                        // This local Calendar hides the field of the same name, so parsing the
                        // price dates leaves the departure day unchanged.
                        Calendar mCalendar = Calendar.getInstance();
                        for (int i = 0; i < size; i++) {
                            PriceDaily priceDaily = priceDailyList.get(i);
                            if (!TextUtils.isEmpty(priceDaily.date)) {
                                mCalendar.setTime(DateUtil.ParseDate(priceDaily.date + " 00:00:00"));
                                CalendarAdapter.DayParams dayParams = new CalendarAdapter.DayParams(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), mCalendar.get(Calendar.DAY_OF_WEEK), StringUtils.formatPrice(priceDaily.price));
                                // 选择当前
                                if (TextUtils.equals(priceDaily.date, leaveDate)) {
                                    dayParams.setChoiced(true);
                                }
                                dayParamList.add(dayParams);
                            }
                        }
                        EventBus.getDefault().postSticky(dayParamList);
                        startForResult(ChoiceCalendarActivity.class, 153);
                    }
                    break;
                case R.id.tv_next_day:
                    // Steps forward one day; the limit check below then disables the button when
                    // the new day is more than 27 whole days ahead.
                    mCalendar.add(Calendar.DAY_OF_MONTH, 1);
                    leaveDate = DateUtil.formatDateTime(mCalendar.getTime(), "yyyy-MM-dd");
                    leaveDateTime = leaveDate.substring(5, leaveDate.length()) + DateUtil.formatWeek(mCalendar.get(Calendar.DAY_OF_WEEK));
                    tvCurrentDate.setText(leaveDateTime);
                    tvBeforeDay.setText("前一天");
                    tvNextDay.setText("后一天");

                    if (priceDailyList == null) {
                        // A step forward always moves the day off today, so a disabled
                        // previous-day button is enabled again.
                        if ((int) ((mCalendar.getTimeInMillis() - System.currentTimeMillis()) / android.text.format.DateUtils.DAY_IN_MILLIS) > 27) {
                            tvNextDay.setEnabled(false);
                            tvNextDay.setAlpha(0.5f);
                        }
                        if (!tvBeforeDay.isEnabled()) {
                            tvBeforeDay.setEnabled(true);
                            tvBeforeDay.setAlpha(1f);
                        }
                    } else {
                        // 显示最低价
                        showMinPrice();
                    }
                    reload();
                    break;
            }
        }
    }

    /**
     * Empties and drops the stored flights and option lists and the adapter rows; reload and
     * onDestroy both depend on this.
     */
    private void clear() {
        if (allFlights != null) {
            allFlights.clear();
            allFlights = null;
        }
        if (fromAirportList != null) {
            fromAirportList.clear();
            fromAirportList = null;
        }
        if (toAirportList != null) {
            toAirportList.clear();
            toAirportList = null;
        }
        if (airlineList != null) {
            airlineList.clear();
            airlineList = null;
        }
        mAdapter.clear();
    }

    /**
     * Cancels the running flight query and the scroll listeners before the data is cleared.
     */
    @Override
    protected void onDestroy() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        // The scroll listener refers to the activity's views, so it is removed together with them.
        mSuperRecyclerView.clearOnScrollListeners();
        clear();
        super.onDestroy();
    }

    /**
     * Bottom bar: the first button opens the filter dialog, and the other two switch between
     * sorting by departure time and sorting by price.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_filter_one:
                if (!ListUtils.isEmpty(allFlights)) {
                    // The dialog only opens after flights have loaded. It is built once, using the
                    // option lists of the first load.
                    if (choiceFlightDialog == null) {
                        choiceFlightDialog = new ChoiceFlightDialog(this, fromAirportList, toAirportList, airlineList);
                        choiceFlightDialog.setOnChoiceListener(this);
                    }
                    choiceFlightDialog.show();
                }
                break;
            case R.id.tv_filter_two:
                // The tag records the direction: tag 1 means latest departure first, and a null
                // tag means earliest first. The button stays selected after the first click, so
                // FlightComparator reads both.
                if (tv_filter_two.getTag() == null) {
                    tv_filter_two.setText("时间从晚到早");
                    tv_filter_two.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_paixu_up, 0, 0);
                    tv_filter_two.setSelected(true);
                    tv_filter_two.setTag(1);
                } else {
                    tv_filter_two.setText("时间从早到晚");
                    tv_filter_two.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_paixu_down, 0, 0);
                    tv_filter_two.setTag(null);
                }
                // Only one sort is active at a time, so choosing time resets the price button to
                // unselected with its default icon.
                tv_filter_three.setText("票价");
                tv_filter_three.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bottombar_yw_pj, 0, 0);
                tv_filter_three.setSelected(false);
                tv_filter_three.setTag(null);
                // 重新赋值
                if (!mAdapter.isEmpty()) {
                    // The list is rebuilt only when rows are shown, so an empty or error page is
                    // left alone; filterData sorts again with the new direction.
                    mAdapter.clear();
                    List<Flight> tickets = filterData();
                    if (ListUtils.isEmpty(tickets)) {
                        mSuperRecyclerView.showNoData(R.mipmap.no_flight, "无航班\n请更换查询条件后再试");
                    } else {
                        mAdapter.addAll(tickets);
                    }
                }
                break;
            case R.id.tv_filter_three:
                // Tag 1 means lowest price first and a null tag means highest first, matching how
                // FlightComparator reads the tag.
                if (tv_filter_three.getTag() == null) {
                    tv_filter_three.setText("票价从低到高");
                    tv_filter_three.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_paixu_up, 0, 0);
                    tv_filter_three.setSelected(true);
                    tv_filter_three.setTag(1);
                } else {
                    tv_filter_three.setText("票价从高到底");
                    tv_filter_three.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_paixu_down, 0, 0);
                    tv_filter_three.setTag(null);
                }
                tv_filter_two.setText("时间");
                tv_filter_two.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bottombar_time, 0, 0);
                tv_filter_two.setSelected(false);
                tv_filter_two.setTag(null);
                // 重新赋值
                if (!mAdapter.isEmpty()) {
                    mAdapter.clear();
                    List<Flight> tickets = filterData();
                    if (ListUtils.isEmpty(tickets)) {
                        mSuperRecyclerView.showNoData(R.mipmap.no_flight, "无航班\n请更换查询条件后再试");
                    } else {
                        mAdapter.addAll(tickets);
                    }
                }
                break;
        }
    }

    /**
     * Pull-to-refresh clears the data and queries the current day again.
     */
    @Override
    public void onRefresh() {
        reload();
    }

    /**
     * Looks up leaveDate in the price list and writes that day's price under the date. The
     * neighbouring list entries give the prices for the previous-day and next-day buttons. If no
     * entry matches, nothing changes.
     */
    private void showMinPrice() {
        for (int i = 0, size = priceDailyList.size(); i < size; i++) {
            PriceDaily priceDaily = priceDailyList.get(i);
            if (TextUtils.equals(priceDaily.date, leaveDate)) {
                String price = StringUtils.formatPrice(priceDaily.price);
                ViewUtils.setTextSpanSize(tvCurrentDate, leaveDateTime + "\n" + price, price, 12);
                // The first entry has no earlier price, so previous-day is disabled. In the same
                // way, the last entry disables next-day, which confines day stepping to the days
                // in the list.
                if (i == 0) {
                    tvBeforeDay.setText("前一天");
                    tvBeforeDay.setEnabled(false);
                    tvBeforeDay.setAlpha(0.5f);
                } else {
                    String beforePrice = StringUtils.formatPrice(priceDailyList.get(i - 1).price);
                    ViewUtils.setTextSpanSize(tvBeforeDay, "前一天\n" + beforePrice, beforePrice, 12);
                    tvBeforeDay.setEnabled(true);
                    tvBeforeDay.setAlpha(1f);
                }
                // For example, with three entries and leaveDate at index 1, both buttons show
                // prices, taken from indexes 0 and 2.
                if (i == size - 1) {
                    tvNextDay.setText("后一天");
                    tvNextDay.setEnabled(false);
                    tvNextDay.setAlpha(0.5f);
                } else {
                    String nextPrice = StringUtils.formatPrice(priceDailyList.get(i + 1).price);
                    ViewUtils.setTextSpanSize(tvNextDay, "后一天\n" + nextPrice, nextPrice, 12);
                    tvNextDay.setEnabled(true);
                    tvNextDay.setAlpha(1f);
                }
                break;
            }
        }
    }

    /**
     * Sorts by the first cabin's face price or by the fromDate text, depending on which bar button
     * is selected. It returns 0 when neither is selected.
     */
    private class FlightComparator implements Comparator<Flight> {
        @Override
        public int compare(Flight lhs, Flight rhs) {
            int result = 0;
            // fromDate is compared as text, which gives time order only when every value has the
            // same fixed-width date-time format.
            if (tv_filter_two.isSelected()) {
                if (tv_filter_two.getTag() == null) {
                    result = lhs.fromDate.compareTo(rhs.fromDate);
                } else {
                    result = rhs.fromDate.compareTo(lhs.fromDate);
                }
            } else if (tv_filter_three.isSelected()) {
                if (tv_filter_three.getTag() == null) {
                    // With a null tag the order is highest price first; with tag 1 it is lowest
                    // first, matching the price button text.
                    result = rhs.cabins.get(0).facePrice - lhs.cabins.get(0).facePrice;
                } else {
                    result = lhs.cabins.get(0).facePrice - rhs.cabins.get(0).facePrice;
                }
            }
            return result;
        }
    }
}
