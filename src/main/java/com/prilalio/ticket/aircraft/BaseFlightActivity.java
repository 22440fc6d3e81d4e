/*
 * Shows the flights for one route on one departure day and lets the user step to the previous or
 * next day, pick a date, sort and filter. initData reads the route and date from the launching
 * intent, builds the list adapter and the bottom filter bar, and calls loadFlights. loadFlights
 * queries the flight API, stores the full list and the airport and airline option lists in fields,
 * and passes the sorted and filtered result to the adapter. Each date change goes through reload,
 * which clears that state and loads again. Sort buttons and the filter dialog re-run filterFlights
 * on the stored list without a new request.
 */
package com.prilalio.ticket.aircraft;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.api.ApiClient;
import prilalio.common.calendar.ChoiceCalendarActivity;
import prilalio.common.calendar.ChoiceDateActivity;
import prilalio.common.listener.ItemClickListener;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.DateUtils2;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.widget.calendar.CalendarData;
import prilalio.common.widget.calendar.SimpleMonthAdapter;
import prilalio.common.widget.recycler.RecyclerViewUtils;
import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilalio.ticket.R;
import com.prilalio.ticket.R2;
import com.prilalio.ticket.aircraft.api.FlightApi;
import com.prilalio.ticket.model.Flight;
import com.prilalio.ticket.model.PriceDaily;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Abstract screen for flight search and rescheduling. The launching intent must carry the extras
 * read in initData and loadFlights. The subclass decides isRescheduling, which switches the title,
 * the query and the empty-list text.
 */
public abstract class BaseFlightActivity extends SwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener,
        android.view.View.OnClickListener, ItemClickListener, FlightFilterDialog.FilterListener {

    /**
     * Created in initData before the first loadFlights call, which uses it for both query kinds.
     */
    protected FlightApi flightApi;
    /**
     * Supplier code from the intent, passed unchanged to both flight queries.
     */
    protected String supplier;
    @BindView(R2.id.toolbar)
    Toolbar toolbar;
    @BindView(R2.id.tv_before_day)
    TextView tvBeforeDay;
    @BindView(R2.id.tv_current_date)
    TextView tvCurrentDate;
    @BindView(R2.id.tv_next_day)
    TextView tvNextDay;
    /**
     * Holds the departure day at midnight. The previous-day and next-day buttons shift it by one
     * day and rebuild leaveDate from it, and the day-count checks measure from it.
     */
    protected Calendar calendar;
    /**
     * Departure date as yyyy-MM-dd, the pattern used by formatDate here. It is sent to the API and
     * matched against PriceDaily.date.
     */
    protected String leaveDate;
    /**
     * Text of the centre date button: leaveDate without its first five characters, followed by the
     * week name.
     */
    protected String leaveDateTime;
    /**
     * Stays null when the intent has no price_daily_list. Null or non-null decides which
     * date-button rules and which date picker apply throughout this class.
     */
    protected ArrayList<PriceDaily> priceDailies;
    @BindView(R2.id.layout_choice)
    View layout_choice;
    @BindView(R2.id.tv_filter_one)
    AppCompatTextView tv_filter_one;
    @BindView(R2.id.tv_filter_two)
    AppCompatTextView tv_filter_two;
    @BindView(R2.id.tv_filter_three)
    AppCompatTextView tv_filter_three;
    /**
     * Distance the filter bar slides down to hide; it is reused by the scroll listener and by
     * loadFlights.
     */
    @BindDimen(R2.dimen.dimen_50)
    int dimen_50;
    @BindView(R2.id.tv_choice_conditions)
    TextView tv_choice_conditions;
    @BindView(R2.id.mSwipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R2.id.mSuperRecyclerView)
    SuperRecyclerView mSuperRecyclerView;

    protected RecyclerAdapterBase<Flight> flightAdapter;
    /**
     * The current flight request. It is replaced on each load and unsubscribed before a new load
     * and in onDestroy.
     */
    private Subscription subscription;
    private ArrayList<String> fromAirports;
    private ArrayList<String> toAirports;
    private ArrayList<String> airlines;
    /**
     * Full parsed server list for the current date. filterFlights sorts it in place and filters
     * into a copy, so the full list survives for the next sort or filter.
     */
    private List<Flight> flights;
    /**
     * Route title without the flight count; the count is appended in brackets after each load or
     * filter.
     */
    private String title;
    /**
     * Created on the first sort and reused; it reads the button state each time it compares.
     */
    private FlightComparator sortComparator;
    /**
     * Created on the first filter tap and then reused. Its selected filters drive both
     * filterFlights and the summary text in onFilterConfirmed.
     */
    private FlightFilterDialog filterDialog;
    /**
     * Read by initData and loadFlights, so a subclass must set it before initData runs.
     */
    protected boolean isRescheduling = false;

    @Override
    protected int getLayoutId() {
        return R.layout.act_flight_schedule;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String fromName = intent.getStringExtra("from_name");
        String toName = intent.getStringExtra("to_name");
        // The rescheduling title adds a prefix before the same "from - to" pair.
        if (isRescheduling)
            title = String.format("改签：%1$s - %2$s", fromName, toName);
        else
            title = String.format("%1$s - %2$s", fromName, toName);

        toolbar.setTitle(title);
        setSupportActionBar(toolbar);

        LinearLayout linearLayout = ButterKnife.findById(this, R.id.layout_filter);
        linearLayout.setTranslationY(0);
        // Removes tv_filter_four from the filter bar; only the three buttons set up below are
        // wired here.
        linearLayout.removeView(findViewById(R.id.tv_filter_four));

        supplier = intent.getStringExtra("supplier");
        leaveDate = intent.getStringExtra("leave_date");
        calendar = Calendar.getInstance();
        // leaveDate carries no time, so midnight is appended before parsing. The calendar then
        // sits at the start of the departure day.
        calendar.setTime(DateUtils2.parseDate(leaveDate + " 00:00:00"));
        leaveDateTime = intent.getStringExtra("leave_date_time");
        tvCurrentDate.setText(leaveDateTime);
        // A departure of today cannot move earlier, so the previous-day button is dimmed and
        // disabled.
        if (DateUtils.isToday(calendar.getTimeInMillis())) {
            tvBeforeDay.setEnabled(false);
            tvBeforeDay.setAlpha(0.5f);
        }
        // Price labels on the date buttons only exist when the caller passed a daily price list.
        if (intent.hasExtra("price_daily_list")) {
            priceDailies = intent.getParcelableArrayListExtra("price_daily_list");
            updatePriceCalendar();
        }
        flightApi = ApiClient.of().createService(FlightApi.class);

        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefresh.setOnRefreshListener(this);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // All flights for the day come in one response, so paging is off.
        mSuperRecyclerView.setLoadMoreEnabled(false);
        // Shared by every bind call to build the aircraft line. It must be emptied after each use,
        // which the setLength(0) below does, or text would pile up across rows.
        final StringBuilder typeBuilder = new StringBuilder();
        final int blueColor = ContextCompat.getColor(this, R.color.color_blue);
        flightAdapter = new RecyclerAdapterBase<Flight>(this, R.layout.item_flight_schedule) {
            @Override
            protected void bindItem(ItemHolder holder, Flight item, int position) {
                // substring(10, 16) takes the characters at indexes 10 through 15 of the date
                // string. fromDate and toDate therefore need at least 16 characters, or this
                // throws.
                holder.findTextView(R.id.tv_ticket_start_time).setText(item.fromDate.substring(10, 16));
                holder.findTextView(R.id.tv_ticket_arrive_time).setText(item.toDate.substring(10, 16));
                holder.findTextView(R.id.tv_flight_duration).setText(
                        String.format("历时%1$s", item.flightDuration));

                ImageLoaderUtils.loadImage(BaseFlightActivity.this, item.airlineIcon, holder.findImageView(R.id.iv_airline_icon));

                // The terminal, when present, is written straight after the airport name with no
                // separator.
                if (item.fromTower == null)
                    holder.findTextView(R.id.tv_ticket_from_station).setText(item.fromAirportName);
                else
                    holder.findTextView(R.id.tv_ticket_from_station).setText(String.format("%1$s%2$s", item.fromAirportName, item.fromTower));

                if (item.toTower == null)
                    holder.findTextView(R.id.tv_ticket_arrive_station).setText(item.toAirportName);
                else
                    holder.findTextView(R.id.tv_ticket_arrive_station).setText(String.format("%1$s%2$s", item.toAirportName, item.toTower));

                // INVISIBLE rather than GONE keeps the stop label's space in the row layout.
                if (item.hasStop)
                    holder.findTextView(R.id.tv_stops_label).setVisibility(View.VISIBLE);
                else
                    holder.findTextView(R.id.tv_stops_label).setVisibility(View.INVISIBLE);
                // Shared flights get the marker text inserted and coloured blue through
                // highlightTextColor. Other flights show airline, flight number and plane model
                // only.
                if (item.isShare) {
                    DisplayUtils.highlightTextColor(
                            holder.findTextView(R.id.tv_aircraft_type),
                            (typeBuilder.append(item.airline).append(item.flightNo)
                                    .append("  共享航班  |  ")
                                    .append(item.planeModel)).toString(),
                            "共享航班", blueColor);
                } else {
                    holder.findTextView(R.id.tv_aircraft_type).setText(typeBuilder
                            .append(item.airline).append(item.flightNo).append("  |  ")
                            .append(item.planeModel));
                }
                typeBuilder.setLength(0);
                holder.findTextView(R.id.tv_ticket_price).setText(FormatUtils.formatYuan(item.lowestPrice));
                // Only a discount strictly between 0 and 100 is shown, divided by ten. For
                // example, 85 becomes 8.5 before formatting, while 0 or 100 leaves the label
                // empty.
                if (item.discount > 0 && item.discount < 100) {
                    holder.findTextView(R.id.tv_ticket_discount).setText(String.format("%1$s折",
                            FormatUtils.trimFloatZeros(item.discount / 10.0f)));
                } else {
                    holder.findTextView(R.id.tv_ticket_discount).setText("");
                }
            }
        };
        mSuperRecyclerView.setAdapter(flightAdapter);
        // The list's reload action repeats the same query for the current date.
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void onReload(View view) {
                loadFlights();
            }
        });
        flightAdapter.setItemClickListener(this);
        tv_filter_one.setText("筛选");
        tv_filter_one.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bottombar_shaixuan, 0, 0);
        tv_filter_one.setOnClickListener(this);
        tv_filter_two.setText("时间");
        tv_filter_two.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bottombar_time, 0, 0);
        tv_filter_two.setOnClickListener(this);
        tv_filter_three.setText("票价");
        tv_filter_three.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bottombar_yw_pj, 0, 0);
        tv_filter_three.setOnClickListener(this);
        // One colour state list tints the top icons, so selected sort buttons change colour.
        ColorStateList csl = ContextCompat.getColorStateList(this, R.color.white_orange_text_color);
        // From API 23 the TextView can tint its compound drawables itself. Before that, the top
        // drawable (index 1) is tinted directly through DrawableCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv_filter_one.setCompoundDrawableTintList(csl);
            tv_filter_two.setCompoundDrawableTintList(csl);
            tv_filter_three.setCompoundDrawableTintList(csl);
        } else {
            DrawableCompat.setTintList(tv_filter_one.getCompoundDrawables()[1], csl);
            DrawableCompat.setTintList(tv_filter_two.getCompoundDrawables()[1], csl);
            DrawableCompat.setTintList(tv_filter_three.getCompoundDrawables()[1], csl);
        }

        // Hide the filter bar while scrolling down, show it again when scrolling up or reaching the end
        mSuperRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Tracks whether this listener has slid the bar away, so each direction starts only
            // one animation.
            private boolean layoutHidden = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once scrolling stops on the last item, the bar comes back so it does not stay
                // hidden at the end of the list.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutHidden) {
                    if (RecyclerViewUtils.getPosition(recyclerView) == flightAdapter.getItemCount() - 1) {
                        ViewCompat.animate(layout_choice).translationY(0f).setDuration(200).withLayer().start();
                        layoutHidden = false;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    // The translationY check skips hiding while the bar is already moved, for
                    // example during a load, when loadFlights has slid it down.
                    if (!layoutHidden && layout_choice.getTranslationY() == 0f) {
                        ViewCompat.animate(layout_choice).translationY(dimen_50).setDuration(200).withLayer().start();
                        layoutHidden = true;
                    }
                } else if (layoutHidden && layout_choice.getTranslationY() != 0f) {
                    ViewCompat.animate(layout_choice).translationY(0f).setDuration(200).withLayer().start();
                    layoutHidden = false;
                }
            }
        });

        loadFlights();
    }

    private void loadFlights() {
        // Shows the refresh spinner through UiHelper's delayed setter; onCompleted and onError
        // turn it off the same way.
        UiHelper.setRefreshingDelayed(mSwipeRefresh, true);
        // Cancels a previous request so a late response for an earlier date cannot fill the list
        // after the date has changed.
        if (subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();

        // The bar slides out while loading and comes back in onCompleted.
        if (layout_choice.getTranslationY() == 0f) {
            ViewCompat.animate(layout_choice).translationY(dimen_50).setDuration(200).withLayer().start();
        }
        Observable<Result<JsonObject>> observable;
        // Rescheduling queries by order id and date. A normal search queries by the two airport
        // codes from the intent and the date.
        if (isRescheduling) {
            observable = flightApi.queryEndorseFlights(supplier,
                    getIntent().getStringExtra("order_id"), leaveDate);
        } else {
            String fromCode = getIntent().getStringExtra("from_airport_code");
            String toCode = getIntent().getStringExtra("to_airport_code");
            observable = flightApi.queryFlights(supplier, fromCode, toCode, leaveDate);
        }
        // Parsing and filtering happen inside map, so the subscriber gets a ready list, or null
        // when there is nothing to show.
        subscription = observable
                .map(new Func1<Result<JsonObject>, List<Flight>>() {
                    @Override
                    public List<Flight> call(Result<JsonObject> result) {
                        return parseFlights(result);
                    }

                    public List<Flight> parseFlights(Result<JsonObject> result) {
                        List<Flight> flights = null;
                        // A non-zero code or missing data yields null, which showFlights treats as
                        // an empty result.
                        if (result.code == 0 && result.data != null) {
                            // The option lists for the filter dialog are stored in fields,
                            // replacing those of any earlier load.
                            Type stringArrayListType = new TypeToken<ArrayList<String>>() {
                            }.getType();
                            fromAirports = GsonUtils.fromJson(result.data.get("fromAirports"), stringArrayListType);
                            toAirports = GsonUtils.fromJson(result.data.get("toAirports"), stringArrayListType);
                            airlines = GsonUtils.fromJson(result.data.get("airlines"), stringArrayListType);
                            // Blank airline names are dropped so the filter dialog offers no empty
                            // option.
                            if (!ListUtils.isEmpty(airlines)) {
                                for (Iterator<String> iterator = airlines.iterator(); iterator.hasNext(); ) {
                                    if (TextUtils.isEmpty(iterator.next())) {
                                        iterator.remove();
                                    }
                                }
                            }
                            // Gson's JsonObject.get returns null for a missing key, so a response
                            // without flights throws here, and RxJava routes that to onError.
                            BaseFlightActivity.this.flights = GsonUtils.fromJson(result.data.get("flights").toString()
                                    , new TypeToken<ArrayList<Flight>>() {
                                    }.getType());
                            if (!ListUtils.isEmpty(BaseFlightActivity.this.flights)) {
                                BaseFlightActivity.this.flights.iterator();

                                // Applies the current sort and filter choices, so a reload keeps
                                // what the user picked.
                                flights = filterFlights();
                            }
                        }
                        return flights;
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<List<Flight>>() {
                    @Override
                    public void onNext(List<Flight> flights) {
                        // Rows are appended; reload has already cleared the adapter before each
                        // new load.
                        showFlights(flights);
                    }

                    @Override
                    public void onCompleted() {
                        // Runs after onNext on success: stops the spinner and slides the filter
                        // bar back up.
                        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
                        if (layout_choice.getTranslationY() != 0f)
                            ViewCompat.animate(layout_choice).translationY(0f).setDuration(200).withLayer().start();
                    }

                    @Override
                    public void onError(Throwable e) {
                        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
                        // Errors replace the list with an error view, whose reload action calls
                        // loadFlights again.
                        mSuperRecyclerView.showError(0, ErrorHelper.getErrorMessage(e));
                        ErrorLogger.logError(e, e.getMessage());
                    }

                    public void showFlights(List<Flight> flights) {
                        if (!ListUtils.isEmpty(flights)) {
                            flightAdapter.addAll(flights);
                        } else {
                            mSuperRecyclerView.showEmptyMessage(R.mipmap.no_flight,
                                    isRescheduling ? "当天没有可改签航班" : "无航班\n请更换查询条件后再试~");
                        }
                        // The title shows the count of flights actually shown after filtering, not
                        // the full server count.
                        setTitle(String.format(Locale.CHINA, "%1$s(%2$d)", title, ListUtils.size(flights)));
                    }
                });
    }

    /**
     * Returns null when nothing is loaded. Otherwise it sorts the stored list in place if a sort
     * button is selected. With no dialog or no selected filters it returns that same list;
     * otherwise it returns a filtered copy.
     */
    private List<Flight> filterFlights() {
        if (ListUtils.isEmpty(flights)) return null;

        // A sort button stays selected after its first tap until the other sort button is tapped,
        // so one of the two keys is active from then on.
        boolean sort = tv_filter_two.isSelected() || tv_filter_three.isSelected();
        if (sort) {
            if (sortComparator == null)
                sortComparator = new FlightComparator();
            Collections.sort(flights, sortComparator);
        }
        if (filterDialog != null) {
            ArrayMap<String, String> filters = filterDialog.getSelectedFilters();

            if (!filters.isEmpty()) {
                // Filtering works on a copy so that removing items never shrinks the stored full
                // list.
                List<Flight> backList = new ArrayList<>(flights);
                Iterator<Flight> itr = null;

                String[] filterAirlines = null;
                // Each filter value is a comma-separated list, and a flight passes a filter when
                // it matches any one of its values.
                if (filters.containsKey("airlines")) {
                    filterAirlines = filters.get("airlines").split(",");
                }
                String[] filterTimeScopes = null;
                if (filters.containsKey("time_scope")) {
                    filterTimeScopes = filters.get("time_scope").split(",");
                }
                String[] filterFromAirports = null;
                if (filters.containsKey("from_airport")) {
                    filterFromAirports = filters.get("from_airport").split(",");
                }
                String[] filterToAirports = null;
                if (filters.containsKey("to_airport")) {
                    filterToAirports = filters.get("to_airport").split(",");
                }
                // Filters are applied in order: airline, departure time, origin airport, then
                // destination airport. A flight removed by one filter skips the rest.
                for (itr = backList.iterator(); itr.hasNext(); ) {
                    Flight flight = itr.next();
                    if (filterAirlines != null && !containsItem(filterAirlines, flight.airline)) {
                        itr.remove();
                        continue;
                    }
                    // A flight with an empty departure date skips the time filter instead of being
                    // removed.
                    if (filterTimeScopes != null && !TextUtils.isEmpty(flight.fromDate)) {
                        // Takes the text after the first space, drops the colons and strips up to
                        // three leading zeros. For example, a time part of 08:30 becomes 0830 and
                        // then 830.
                        String time = flight.fromDate.substring(flight.fromDate.indexOf(" ") + 1, flight.fromDate.length())
                                .replace(":", "");
                        if (time.startsWith("000"))
                            time = time.substring(3);
                        else if (time.startsWith("00"))
                            time = time.substring(2);
                        else if (time.startsWith("0"))
                            time = time.substring(1);

                        int timeInt = Integer.valueOf(time);
                        boolean remove = true;
                        // Scope codes 1 to 4 cover the HHmm ranges 0-600, 600-1200, 1200-1800 and
                        // 1800-2400. The bounds are inclusive, so 600 matches both scope 1 and
                        // scope 2.
                        for (String filterTimeScope : filterTimeScopes) {
                            if ("1".equals(filterTimeScope)) {
                                if (timeInt >= 0 && timeInt <= 600) {
                                    remove = false;
                                    break;
                                }
                            } else if ("2".equals(filterTimeScope)) {
                                if (timeInt >= 600 && timeInt <= 1200) {
                                    remove = false;
                                    break;
                                }
                            } else if ("3".equals(filterTimeScope)) {
                                if (timeInt >= 1200 && timeInt <= 1800) {
                                    remove = false;
                                    break;
                                }
                            } else if ("4".equals(filterTimeScope)) {
                                if (timeInt >= 1800 && timeInt <= 2400) {
                                    remove = false;
                                    break;
                                }
                            }
                        }
                        if (remove) {
                            itr.remove();
                            continue;
                        }
                    }

                    // Airport filters compare against the airport name, without the terminal.
                    if (filterFromAirports != null && !containsItem(filterFromAirports, flight.fromAirportName)) {
                        itr.remove();
                        continue;
                    }
                    if (filterToAirports != null && !containsItem(filterToAirports, flight.toAirportName)) {
                        itr.remove();
                    }
                }
                return backList;
            } else {
                return flights;
            }
        } else {
            return flights;
        }
    }

    /**
     * Linear scan using TextUtils.equals, so a null item matches only a null entry and never
     * throws.
     */
    private boolean containsItem(String[] arry, String item) {
        boolean contains = false;
        for (String o : arry) {
            if (TextUtils.equals(item, o)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Finds the daily price entry for leaveDate, puts its price under the date, and labels the
     * neighbour buttons with the adjacent entries' prices. If no entry matches, the loop leaves
     * the labels unchanged.
     */
    protected void updatePriceCalendar() {
        final int priceDailySize = priceDailies.size();
        String priceStr;
        for (int index = 0; index < priceDailySize; index++) {
            PriceDaily priceDaily = priceDailies.get(index);
            if (TextUtils.equals(priceDaily.date, leaveDate)) {
                priceStr = FormatUtils.formatYuan(priceDaily.price);
                DisplayUtils.highlightTextSize(tvCurrentDate, leaveDateTime + "\n" + priceStr, priceStr, 12);
                // The first entry has no earlier price, so the previous-day button is reset and
                // disabled.
                if (index == 0) {
                    tvBeforeDay.setText("前一天");
                    tvBeforeDay.setEnabled(false);
                    tvBeforeDay.setAlpha(0.5f);
                } else {
                    priceStr = FormatUtils.formatYuan(priceDailies.get(index - 1).price);
                    DisplayUtils.highlightTextSize(tvBeforeDay, "前一天\n" + priceStr, priceStr, 12);
                    if (!tvBeforeDay.isEnabled()) {
                        tvBeforeDay.setEnabled(true);
                        tvBeforeDay.setAlpha(1f);
                    }
                }

                // At the last entry the next-day button is disabled only when the list holds 90 or
                // more days.
                if (index == (priceDailySize - 1)) {
                    if (priceDailySize >= 90) {
                        tvNextDay.setText("后一天");
                        tvNextDay.setEnabled(false);
                        tvNextDay.setAlpha(0.5f);
                    }
                } else {
                    priceStr = FormatUtils.formatYuan(priceDailies.get(index + 1).price);
                    DisplayUtils.highlightTextSize(tvNextDay, "后一天\n" + priceStr, priceStr, 12);
                    if (!tvNextDay.isEnabled()) {
                        tvNextDay.setEnabled(true);
                        tvNextDay.setAlpha(1f);
                    }
                }
                break;
            }
        }
        // Whole days from now to the departure midnight, using integer division that truncates.
        // This check runs after the loop and sets the next-day button's enabled state in both
        // branches, so it decides over the branch above. For example, 88.5 days ahead gives 88,
        // which disables the button.
        long days = (calendar.getTimeInMillis() - System.currentTimeMillis()) / (24 * 60 * 60 * 1000);
        if (days > 87) {
            tvNextDay.setEnabled(false);
            tvNextDay.setAlpha(0.5f);
        } else {
            tvNextDay.setEnabled(true);
            tvNextDay.setAlpha(1f);
        }
    }


    @Override
    public void onFilterConfirmed() {
        // An empty adapter may be showing the empty view, so content is shown again before
        // refilling; otherwise the old rows are cleared.
        if (flightAdapter.isEmpty()) {
            mSuperRecyclerView.showContent();
        } else {
            flightAdapter.clear();
        }
        List<Flight> filteredFlights = filterFlights();
        if (ListUtils.isEmpty(filteredFlights)) {
            mSuperRecyclerView.showEmpty();
        } else {
            flightAdapter.addAll(filteredFlights);
        }
        // The count comes from the adapter after refilling, so it matches the rows shown.
        setTitle(String.format(Locale.CHINA, "%1$s(%2$d)", title, flightAdapter.getItemCount()));
        ArrayMap<String, String> filters = filterDialog.getSelectedFilters();
        // No filters: the summary line is cleared and hidden and the filter button is unselected.
        if (filters.isEmpty()) {
            if (tv_choice_conditions.length() > 0) {
                tv_choice_conditions.setText("");
                tv_choice_conditions.setVisibility(View.GONE);
            }
            tv_filter_one.setSelected(false);
        } else {
            if (tv_choice_conditions.length() == 0)
                tv_choice_conditions.setVisibility(View.VISIBLE);
            // The first section added gets the "current filter" prefix and later sections are
            // joined with "+". The order is time, origin, destination, then airlines.
            StringBuilder builder = new StringBuilder();
            if (filters.containsKey("time_scope")) {
                String filterTimeScope = filters.get("time_scope");
                String[] timeScopes = filterTimeScope.split(",");
                if (builder.length() > 0)
                    builder.append("+起飞时间“");
                else
                    builder.append("当前筛选：起飞时间“");
                int length = timeScopes.length;
                for (int index = 0; index < length; index++) {
                    String timeScope = timeScopes[index];
                    // Time scope codes are written as hour ranges, with a closing quote after the
                    // last one and a separator between the others.
                    if ("1".equals(timeScope)) {
                        if (index == length - 1) {
                            builder.append("0点-6点”");
                        } else {
                            builder.append("0点-6点、");
                        }
                    } else if ("2".equals(timeScope)) {
                        if (index == length - 1) {
                            builder.append("6点-12点”");
                        } else {
                            builder.append("6点-12点、");
                        }
                    } else if ("3".equals(timeScope)) {
                        if (index == length - 1) {
                            builder.append("12点-18点”");
                        } else {
                            builder.append("12点-18点、");
                        }
                    } else if ("4".equals(timeScope)) {
                        if (index == length - 1) {
                            builder.append("18点-24点”");
                        } else {
                            builder.append("18点-24点、");
                        }
                    }
                }
            }
            if (filters.containsKey("from_airport")) {
                if (builder.length() > 0)
                    builder.append("+出发机场“").append(filters.get("from_airport")).append("”");
                else
                    builder.append("当前筛选：出发机场“").append(filters.get("from_airport")).append("”");
            }
            if (filters.containsKey("to_airport")) {
                if (builder.length() > 0)
                    builder.append("+目的机场“").append(filters.get("to_airport")).append("”");
                else
                    builder.append("当前筛选：目的机场“").append(filters.get("to_airport")).append("”");
            }
            if (filters.containsKey("airlines")) {
                if (builder.length() > 0)
                    builder.append("+航空公司“").append(filters.get("airlines")).append("”");
                else
                    builder.append("当前筛选：航空公司“").append(filters.get("airlines")).append("”");
            }

            // Focus is requested on the summary line after its text is set.
            tv_choice_conditions.setText(builder);
            tv_choice_conditions.setFocusable(true);
            tv_choice_conditions.requestFocus();
            tv_filter_one.setSelected(true);
        }
    }

    /**
     * 重新加载
     */
    private void reload() {
        // State is cleared before the new load, so the stored option lists and rows belong to one
        // date only. The title drops the old count until the new result arrives.
        clear();
        mSuperRecyclerView.showContent();
        setTitle(title);
        loadFlights();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request code 153 is used by both date pickers below, so either one's result lands
            // here.
            if (requestCode == 153) {
                String choiceDate = data.getStringExtra("choice_result_date");
                if (!TextUtils.isEmpty(choiceDate)) {
                    leaveDate = choiceDate;
                    calendar.setTime(DateUtils2.parseDate(choiceDate + " 00:00:00"));
                    int weekDay = data.getIntExtra("choice_result_week", -1);
                    // Drops the first five characters of yyyy-MM-dd and appends the week name from
                    // the picker. A missing week extra passes -1 to getWeekName.
                    leaveDateTime = leaveDate.substring(5, leaveDate.length()) + DateUtils2.getWeekName(weekDay);
                    tvCurrentDate.setText(leaveDateTime);
                    tvBeforeDay.setText("前一天");
                    tvNextDay.setText("后一天");
                    // Without daily prices, the buttons follow the date rules instead: not before
                    // today, and not more than 87 days ahead.
                    if (priceDailies == null) {
                        if (DateUtils.isToday(calendar.getTimeInMillis())) {
                            tvBeforeDay.setEnabled(false);
                            tvBeforeDay.setAlpha(0.5f);
                        } else {
                            tvBeforeDay.setEnabled(true);
                            tvBeforeDay.setAlpha(1f);
                        }
                        long days = (calendar.getTimeInMillis() - System.currentTimeMillis()) / (24 * 60 * 60 * 1000);
                        if (days > 87) {
                            tvNextDay.setEnabled(false);
                            tvNextDay.setAlpha(0.5f);
                        } else {
                            tvNextDay.setEnabled(true);
                            tvNextDay.setAlpha(1f);
                        }
                    } else {
                        updatePriceCalendar();
                    }

                    // Only a non-empty chosen date triggers a new query.
                    reload();
                }
            }
        }
    }

    @OnClick({R2.id.tv_current_date, R2.id.tv_before_day, R2.id.tv_next_day})
    void onClickListener(View view) {
        // Ignores rapid repeat taps so a date cannot be shifted twice or a picker opened twice.
        if (DisplayUtils.isFastDoubleClick())
            return;
        int id = view.getId();
        if (id == R.id.tv_current_date) {
            // Without a price list, the plain date picker opens with the DateLimit built here.
            // With prices, a 90-day calendar is built here and handed over through EventBus.
            if (priceDailies == null) {
                SimpleMonthAdapter.DateLimit dateLimit = new SimpleMonthAdapter.DateLimit(0, 90, leaveDate, "出发");
                Intent intent = new Intent(this, ChoiceDateActivity.class);
                intent.putExtra("title", getString(R.string.chose_leave_date));
                intent.putExtra("date_limit", dateLimit);
                startActivityForResult(intent, 153);
            } else {
                int priceDailySize = priceDailies.size();
                // Priced days come first, each with its formatted price. Entries with an empty
                // date are skipped.
                ArrayList<CalendarData.DayItem> dayItems = new ArrayList<>(90);
                boolean hasSelected = false;
                int index;
                // This local Calendar hides the field of the same name, so building the day list
                // never moves the activity's departure date.
                Calendar calendar = Calendar.getInstance();
                for (index = 0; index < priceDailySize; index++) {
                    PriceDaily priceDaily = priceDailies.get(index);
                    if (!TextUtils.isEmpty(priceDaily.date)) {
                        calendar.setTime(DateUtils2.parseDate(priceDaily.date + " 00:00:00"));
                        CalendarData.DayItem dayItem = new CalendarData.DayItem(calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                                calendar.get(Calendar.DAY_OF_WEEK), FormatUtils.formatYuan(priceDaily.price));
                        if (!hasSelected && TextUtils.equals(priceDaily.date, leaveDate)) {
                            hasSelected = true;
                            dayItem.setSelected(true);
                        }
                        dayItems.add(dayItem);
                    }
                }
                // Pads with unpriced days following the last parsed date, or following today if
                // none was parsed. For example, 60 priced days get 30 more. Only the first day
                // matching leaveDate is marked selected.
                if (priceDailySize < 90) {
                    for (index = 0; index < 90 - priceDailySize; index++) {
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                        CalendarData.DayItem dayItem = new CalendarData.DayItem(calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                                calendar.get(Calendar.DAY_OF_WEEK), null);
                        if (!hasSelected && TextUtils.equals(leaveDate, DateUtils2.formatDate(calendar.getTime(), "yyyy-MM-dd"))) {
                            hasSelected = true;
                            dayItem.setSelected(true);
                        }
                        dayItems.add(dayItem);
                    }
                }
                // Posted sticky before the activity starts, so ChoiceCalendarActivity can read the
                // list after it is created.
                EventBus.getDefault().postSticky(dayItems);
                Intent intent = new Intent(this, ChoiceCalendarActivity.class);
                intent.putExtra("title", getString(R.string.chose_leave_date));
                startActivityForResult(intent, 153);
            }
        } else if (id == R.id.tv_before_day) {
            // Moves the departure back one day and rebuilds leaveDate and the label from the
            // calendar.
            calendar.add(Calendar.DATE, -1);
            leaveDate = DateUtils2.formatDate(calendar.getTime(), "yyyy-MM-dd");
            leaveDateTime = leaveDate.substring(5, leaveDate.length()) + DateUtils2.getWeekName(calendar.get(Calendar.DAY_OF_WEEK));
            tvCurrentDate.setText(leaveDateTime);
            tvBeforeDay.setText("前一天");
            tvNextDay.setText("后一天");
            // Without prices, landing on today disables going back. Any earlier disable of
            // next-day is undone, since moving back moves away from the upper limit.
            if (priceDailies == null) {
                if (DateUtils.isToday(calendar.getTimeInMillis())) {
                    tvBeforeDay.setEnabled(false);
                    tvBeforeDay.setAlpha(0.5f);
                }
                if (!tvNextDay.isEnabled()) {
                    tvNextDay.setEnabled(true);
                    tvNextDay.setAlpha(1f);
                }
            } else {
                updatePriceCalendar();
            }
            reload();

        } else if (id == R.id.tv_next_day) {
            // Mirror of the previous-day case: the same rebuild, with the 87-day limit applied to
            // the next-day button.
            calendar.add(Calendar.DATE, 1);
            leaveDate = DateUtils2.formatDate(calendar.getTime(), "yyyy-MM-dd");
            leaveDateTime = leaveDate.substring(5, leaveDate.length()) + DateUtils2.getWeekName(calendar.get(Calendar.DAY_OF_WEEK));
            tvCurrentDate.setText(leaveDateTime);
            tvBeforeDay.setText("前一天");
            tvNextDay.setText("后一天");
            if (priceDailies == null) {
                long days = (calendar.getTimeInMillis() - System.currentTimeMillis()) / (24 * 60 * 60 * 1000);
                if (days > 87) {
                    tvNextDay.setEnabled(false);
                    tvNextDay.setAlpha(0.5f);
                }
                if (!tvBeforeDay.isEnabled()) {
                    tvBeforeDay.setEnabled(true);
                    tvBeforeDay.setAlpha(1f);
                }
            } else {
                updatePriceCalendar();
            }
            reload();
        }
    }

    /**
     * Empties and drops the stored lists and the adapter rows. Both reload and onDestroy rely on
     * this.
     */
    private void clear() {
        if (flights != null) {
            flights.clear();
            flights = null;
        }
        if (fromAirports != null) {
            fromAirports.clear();
            fromAirports = null;
        }
        if (toAirports != null) {
            toAirports.clear();
            toAirports = null;
        }
        if (airlines != null) {
            airlines.clear();
            airlines = null;
        }
        flightAdapter.clear();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes before the views are released so a late response cannot touch them.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        mSuperRecyclerView.release();
        clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.tv_filter_one) {
            // The filter dialog opens only when flights are loaded, and it is built from the
            // option lists of the load present at that time.
            if (!ListUtils.isEmpty(flights)) {
                if (filterDialog == null) {
                    filterDialog = new FlightFilterDialog(this, fromAirports, toAirports, airlines);
                    filterDialog.setListener(this);
                }
                filterDialog.show();
            }
        } else if (id == R.id.tv_filter_two) {
            // The tag flips between null and 1 on each tap. Tag 1 means latest first and null
            // means earliest first, and FlightComparator reads the same tag. The button stays
            // selected after its first tap.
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
            // Choosing a time sort resets the price sort button, so only one sort is active at
            // once.
            tv_filter_three.setText("票价");
            tv_filter_three.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bottombar_yw_pj, 0, 0);
            tv_filter_three.setSelected(false);
            tv_filter_three.setTag(null);

            // Re-sorting is skipped while the adapter is empty, for example during a load, which
            // applies the choice itself through filterFlights.
            if (!flightAdapter.isEmpty()) {
                flightAdapter.clear();
                List<Flight> filteredFlights = filterFlights();
                if (ListUtils.isEmpty(filteredFlights)) {
                    mSuperRecyclerView.showEmptyMessage(R.mipmap.no_flight, "无航班\n请更换查询条件后再试");
                } else {
                    flightAdapter.addAll(filteredFlights);
                }
            }
        } else if (id == R.id.tv_filter_three) {
            // Tag 1 sorts by lowest price ascending and a null tag sorts descending, matching the
            // text set in each branch.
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

            if (!flightAdapter.isEmpty()) {
                flightAdapter.clear();
                List<Flight> filteredFlights = filterFlights();
                if (ListUtils.isEmpty(filteredFlights)) {
                    mSuperRecyclerView.showEmptyMessage(R.mipmap.no_flight, "无航班\n请更换查询条件后再试");
                } else {
                    flightAdapter.addAll(filteredFlights);
                }
            }
        }
    }

    private class FlightComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareFlights((Flight) lhs, (Flight) rhs);
        }

        /**
         * Time order compares the date strings as text. Price order casts the difference of
         * lowestPrice to int. A result of 0 leaves the pair as it was.
         */
        public int compareFlights(Flight flight1, Flight flight2) {
            int result = 0;
            if (tv_filter_two.isSelected()) {
                if (tv_filter_two.getTag() == null)
                    result = flight1.fromDate.compareTo(flight2.fromDate);
                else
                    result = flight2.fromDate.compareTo(flight1.fromDate);
            } else if (tv_filter_three.isSelected()) {
                if (tv_filter_three.getTag() == null)
                    result = (int) (flight2.lowestPrice - flight1.lowestPrice);
                else
                    result = (int) (flight1.lowestPrice - flight2.lowestPrice);
            }
            return result;
        }
    }

    @Override
    public void onRefresh() {
        // A pull to refresh clears everything and queries the current date again.
        reload();
    }
}
