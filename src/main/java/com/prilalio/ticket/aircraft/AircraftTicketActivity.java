/*
 * Runs the flight search home screen: the user picks departure and arrival airports, a leave date
 * and a supplier tab, then opens the schedule screen for that route. initViews first requests the
 * supplier tabs, and their success creates priceCache; it also restores saved recent routes, and
 * until priceCache exists, price results are dropped. loadPrices fetches each supplier's daily
 * lowest prices for the current codes into priceCache. The date click turns those prices into a
 * 90-day priced calendar, and queryFlights forwards them to the schedule screen. Each path that
 * changes a label in tvFrom or tvTo also sets the matching code, and route changes clear the
 * cached prices.
 */
package com.prilalio.ticket.aircraft;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.calendar.ChoiceCalendarActivity;
import prilalio.common.calendar.ChoiceDateActivity;
import prilalio.common.util.DateUtils2;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.StringUtils;
import prilalio.common.util.log.ErrorLogger;
import com.prilalio.greendao.Airport;
import com.prilalio.greendao.AirportDao;
import com.ralrovio.android.prilalio.life.model.FromTo;
import prilalio.common.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.support.SupplierTabBinder;
import prilalio.common.api.ApiClient;
import prilalio.common.app.BaseApplication;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;
import prilalio.common.widget.calendar.CalendarData;
import prilalio.common.widget.calendar.SimpleMonthAdapter;
import prilalio.common.widget.view.FlipAnimation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.ticket.ChoiceFromToActivity;
import com.prilalio.ticket.FromToAdapter;
import com.prilalio.ticket.R;
import com.prilalio.ticket.aircraft.api.FlightApi;
import com.prilalio.ticket.model.PriceDaily;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Registered under the ARouter path "/jipiao/home"; callers may pass a "supplier" extra, which
 * initViews reads.
 */
@Route(path = "/jipiao/home")
public class AircraftTicketActivity extends SwipeBackActivity {

    @BindView(R.id.suppliersHorizontalLayout)
    HorizontalLayout suppliersHorizontalLayout;
    @BindView(R.id.tv_leave_date)
    TextView tvLeaveDate;
    @BindView(R.id.tv_flight_from)
    TextView tvFrom;
    @BindView(R.id.tv_flight_to)
    TextView tvTo;
    @BindView(R.id.iv_change_airport)
    View changeAirport;
    @BindView(R.id.layout_recent_query)
    View layoutRecentQuery;
    private FlightApi aircraftService;
    /**
     * Default supplier, replaced in initViews by the "supplier" extra, which is null when the
     * caller sets none.
     */
    private String supplier = "zhenlv";
    private FromToAdapter recentAdapter;
    private ListView mListView;
    /**
     * Codes sent to the price and schedule requests; these defaults hold until a recent route, a
     * picked airport or a swap replaces them.
     */
    private String fromCode = "SHA";
    private String toCode = "PEK";
    /**
     * Built on the first swap click and reused afterwards; onDestroy detaches and cancels it.
     */
    private AnimatorSet animatorSet;
    /**
     * Daily prices per supplier tag, null until the supplier list loads. A key mapped to null
     * means the request answered with no data, while a missing key means nothing was stored yet,
     * so selecting that tab fetches again.
     */
    private ArrayMap<String, ArrayList<PriceDaily>> priceCache;
    /**
     * The one price request in flight; loadPrices cancels it before starting another.
     */
    private Subscription subscription;
    /**
     * Leave date as "yyyy-MM-dd"; the labels show it from index 5 on, which leaves "MM-dd".
     */
    private String leaveDate;
    /**
     * Set in onStart and read in onStop to measure how long the screen stayed visible.
     */
    private long startTimeMillis;

    @Override
    protected int getLayoutId() {
        return R.layout.act_aircraft_ticket;
    }

    @Override
    protected void initViews() {
        setSupportActionBar(ButterKnife.findById(this, R.id.toolbar));
        aircraftService = ApiClient.of().createService(FlightApi.class);
        Intent intent = getIntent();
        this.supplier = intent.getStringExtra("supplier");
        // Switching tabs fetches prices only for a supplier with no cache entry, so returning to a
        // tab whose request came back empty does not refetch.
        suppliersHorizontalLayout.setOnItemSelectedListener(new HorizontalLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(HorizontalLayout.Item item) {
                supplier = StringUtils.toString(item.getTag());
                if (!priceCache.containsKey(supplier)) {
                    loadPrices();
                }
            }

            @Override
            public void onItemUnselected(HorizontalLayout.Item item) {

            }

            @Override
            public void onItemReselected(HorizontalLayout.Item item) {

            }
        });
        loadSuppliers();

        // 当前的时间
        final Calendar now = Calendar.getInstance(TimeZone.getDefault());
        final int hour = now.get(Calendar.HOUR_OF_DAY);
        // From 14:00 on, the default leave date is tomorrow: at 15:30 HOUR_OF_DAY is 15, so one
        // day is added; at 13:59 it is 13 and today stays.
        if (hour >= 14) {
            now.add(Calendar.DAY_OF_MONTH, 1);
        }
        leaveDate = DateUtils2.format(now.getTime(), "yyyy-MM-dd");
        // The label is "MM-dd" followed directly by the week name for DAY_OF_WEEK; the date picker
        // branch of onActivityResult puts a space between them.
        tvLeaveDate.setText(String.format("%1$s%2$s", leaveDate.substring(5, leaveDate.length()), DateUtils2.weekName(now.get(Calendar.DAY_OF_WEEK))));


        // Recent routes are stored as a JSON array of FromTo; with none saved, the list area stays
        // hidden and the default codes remain.
        final ArrayList<FromTo> items = GsonUtils.fromJson(DeviceIdStore.getRecentFromTo(), new TypeToken<ArrayList<FromTo>>() {
        }.getType());
        if (!ListUtils.isEmpty(items)) {
            showRecentQueries(items);
        }
    }


    /**
     * Makes the newest recent route current and shows the list. A ViewStub can be inflated only
     * once, so this must run at most once per screen; queryFlights calls it only while
     * recentAdapter is still null, and this method sets it.
     */
    private void showRecentQueries(ArrayList<FromTo> items) {
        final FromTo fromTo = items.get(0);
        tvFrom.setText(fromTo.from);
        fromCode = fromTo.fromCode;
        tvTo.setText(fromTo.to);
        toCode = fromTo.toCode;
        layoutRecentQuery.setVisibility(View.VISIBLE);
        final ViewStub viewStub = (ViewStub) findViewById(R.id.mViewStub_flight);
        viewStub.inflate();
        mListView = (ListView) findViewById(R.id.lv_recent);
        recentAdapter = new FromToAdapter(this, items);
        mListView.setAdapter(recentAdapter);
        // The footer added after the items acts as "clear all", so its position equals the item
        // count.
        mListView.addFooterView(getLayoutInflater().inflate(R.layout.view_clear_all, null));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Footer click: empties the list, hides it and saves null so nothing is restored
                // next time.
                if (position == recentAdapter.getCount()) {
                    recentAdapter.clear();
                    layoutRecentQuery.setVisibility(View.INVISIBLE);
                    mListView.setVisibility(View.INVISIBLE);
                    DeviceIdStore.saveRecentFromTo(null);
                } else {
                    final FromTo fromTo = recentAdapter.getFromTo(position);
                    // Prices belong to a route, so picking a different pair drops every supplier's
                    // cache; no refetch happens here.
                    if (priceCache != null) {
                        if (!TextUtils.equals(tvFrom.getText(), fromTo.from) || !TextUtils.equals(tvTo.getText(), fromTo.to)) {
                            // 清空价格表
                            priceCache.clear();
                        }
                    }
                    tvFrom.setText(fromTo.from);
                    tvTo.setText(fromTo.to);
                    // Codes are set before queryFlights, which reads these fields rather than the
                    // FromTo's codes.
                    fromCode = fromTo.fromCode;
                    toCode = fromTo.toCode;
                    queryFlights(fromTo);
                }
            }
        });
    }

    /**
     * Handles the three pickers started from onClickListener: 119 for departure, 136 for arrival,
     * 153 for leave date.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 119 && data != null) {
                final String airportCode = data.getStringExtra("choice_from_to_code");
                final String airportName = data.getStringExtra("choice_from_to_name");
                // Ignored when no code came back or the same city was picked again; otherwise the
                // code and label change together and prices reload for the new pair.
                if (!TextUtils.isEmpty(airportCode) && !TextUtils.equals(airportName, tvFrom.getText())) {
                    fromCode = airportCode;
                    tvFrom.setText(airportName);
                    loadPrices();
                    recordAirportQuery(airportName);
                }
            } else if (requestCode == 136 && data != null) {
                final String airportCode = data.getStringExtra("choice_from_to_code");
                final String airportName = data.getStringExtra("choice_from_to_name");
                if (!TextUtils.isEmpty(airportCode) && !TextUtils.equals(airportName, tvTo.getText())) {
                    toCode = airportCode;
                    tvTo.setText(airportName);
                    loadPrices();
                    recordAirportQuery(airportName);
                }
            } else if (requestCode == 153 && data != null) {
                final String date = data.getStringExtra("choice_result_date");
                if (!TextUtils.isEmpty(date)) {
                    leaveDate = date;
                    // The week name comes from the "choice_result_week" extra, -1 when absent.
                    tvLeaveDate.setText(String.format("%1$s %2$s", leaveDate.substring(5, leaveDate.length()), DateUtils2.weekName(data.getIntExtra("choice_result_week", -1))));
                }
            }
        }
    }

    /**
     * Stamps the current time into updateAt of the first stored airport whose city equals or
     * contains the name. It runs on a new thread so the database query stays off the main thread,
     * and no caller waits for it.
     */
    private static void recordAirportQuery(final String airportName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AirportDao airportDao = BaseApplication.getDaoSession().getAirportDao();
                final List<Airport> list = airportDao.queryBuilder().whereOr(AirportDao.Properties.City.eq(airportName), AirportDao.Properties.City.like("%" + airportName + "%")).list();
                if (!ListUtils.isEmpty(list)) {
                    final Airport airport = list.get(0);
                    airport.setUpdateAt(System.currentTimeMillis());
                    airportDao.update(airport);
                }
            }
        }).start();
    }


    /**
     * Single click handler for the five views wired in AircraftTicketActivity_ViewBinding; rapid
     * repeats are skipped through isFastDoubleClick.
     */
    @OnClick
    void onClickListener(View view) {
        if (!DisplayUtils.isFastDoubleClick()) {
            final int id = view.getId();
            if (id == R.id.layout_flight_from) {
                final Intent intent = new Intent(this, ChoiceFromToActivity.class);
                intent.putExtra("order_type", "jipiao");
                startActivityForResult(intent, 119);
            } else if (id == R.id.layout_flight_to) {
                final Intent intent = new Intent(this, ChoiceFromToActivity.class);
                intent.putExtra("order_type", "jipiao");
                startActivityForResult(intent, 136);
            } else if (id == R.id.iv_change_airport) {
                if (!DisplayUtils.isFastDoubleClick()) {
                    // Flips the swap icon around its centre for 500 ms, and setFillAfter keeps it
                    // at its end state.
                    final float centerX = changeAirport.getWidth() / 2.0f;
                    final float centerY = changeAirport.getHeight() / 2.0f;
                    final FlipAnimation rotation = new FlipAnimation(centerX, centerY, false);
                    rotation.setInterpolator(new AccelerateDecelerateInterpolator());
                    rotation.setFillAfter(true);
                    rotation.setDuration(500);
                    changeAirport.startAnimation(rotation);

                    // Each label slides to the other's screen x: with from at x=40 and to at
                    // x=300, from moves +260 and to moves -260 over 300 ms.
                    final int[] fromLoc = new int[2];
                    tvFrom.getLocationOnScreen(fromLoc);
                    final int[] toLoc = new int[2];
                    tvTo.getLocationOnScreen(toLoc);
                    if (animatorSet == null) {
                        animatorSet = new AnimatorSet().setDuration(300);
                        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                        // Added once with the set. At the end the translations reset while texts
                        // and codes swap, so the labels look unmoved but exchanged, and prices
                        // reload for the reversed route.
                        animatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                tvFrom.setTranslationX(0);
                                tvTo.setTranslationX(0);
                                final CharSequence temp = tvFrom.getText();
                                tvFrom.setText(tvTo.getText());
                                final String toCodeTemp = fromCode;
                                fromCode = toCode;
                                toCode = toCodeTemp;
                                tvTo.setText(temp);
                                loadPrices();
                            }
                        });
                    }
                    // playTogether runs on every click so the offsets use the current positions.
                    animatorSet.playTogether(ObjectAnimator.ofFloat(tvFrom, "translationX", toLoc[0] - fromLoc[0]), ObjectAnimator.ofFloat(tvTo, "translationX", fromLoc[0] - toLoc[0]));
                    animatorSet.start();
                }
            } else if (id == R.id.layout_action_leave_date) {
                // With cached non-empty prices for the current supplier, a priced 90-day calendar
                // is built; otherwise the plain date screen below is used.
                if (priceCache != null && priceCache.containsKey(supplier)) {
                    final ArrayList<PriceDaily> priceList = priceCache.get(supplier);
                    final int priceSize = ListUtils.size(priceList);
                    if (priceSize > 0) {
                        boolean isSelected = false;
                        final ArrayList<CalendarData.DayItem> dayItems = new ArrayList<>(90);
                        final Calendar temp = Calendar.getInstance();
                        // One day per price entry that has a date, labelled with its price;
                        // entries with an empty date are skipped.
                        for (int i = 0; i < priceSize; i++) {
                            final PriceDaily priceDaily = priceList.get(i);
                            if (!TextUtils.isEmpty(priceDaily.date)) {
                                temp.setTime(DateUtils2.parse(priceDaily.date + " 00:00:00"));
                                final CalendarData.DayItem item = new CalendarData.DayItem(
                                  temp.get(Calendar.YEAR),
                                  temp.get(Calendar.MONTH),
                                  temp.get(Calendar.DAY_OF_MONTH),
                                  temp.get(Calendar.DAY_OF_WEEK),
                                  FormatUtils.formatYuan(priceDaily.price)
                                );
                                // Only the first day matching leaveDate is selected.
                                if (!isSelected && TextUtils.equals(priceDaily.date, leaveDate)) {
                                    isSelected = true;
                                    item.setSelected(true);
                                }
                                dayItems.add(item);
                            }
                        }
                        // Pads up to 90 with unpriced days that continue from the last parsed
                        // date, so 30 entries add 60 more days. If no entry had a date, temp still
                        // holds now, so padding starts tomorrow.
                        if (priceSize < 90) {
                            for (int i = 0; i < 90 - priceSize; i++) {
                                temp.add(Calendar.DATE, 1);
                                final CalendarData.DayItem item = new CalendarData.DayItem(
                                  temp.get(Calendar.YEAR),
                                  temp.get(Calendar.MONTH),
                                  temp.get(Calendar.DAY_OF_MONTH),
                                  temp.get(Calendar.DAY_OF_WEEK),
                                  null
                                );
                                if (!isSelected && TextUtils.equals(leaveDate, DateUtils2.format(temp.getTime(), "yyyy-MM-dd"))) {
                                    isSelected = true;
                                    item.setSelected(true);
                                }
                                dayItems.add(item);
                            }
                        }
                        // The day list is posted as a sticky EventBus event before the calendar
                        // screen starts; return skips the fallback below.
                        EventBus.getDefault().postSticky(dayItems);
                        final Intent intent = new Intent(this, ChoiceCalendarActivity.class);
                        intent.putExtra("title", getString(R.string.chose_leave_date));
                        startActivityForResult(intent, 153);
                        return;
                    }
                }
                // Fallback when no prices are cached, including the qunar tab, for which
                // loadPrices never fetches.
                final SimpleMonthAdapter.DateLimit dateLimit = new SimpleMonthAdapter.DateLimit(0, 90, leaveDate, "出发");
                final Intent intent = new Intent(this, ChoiceDateActivity.class);
                intent.putExtra("title", getString(R.string.chose_leave_date));
                intent.putExtra("date_limit", dateLimit);
                startActivityForResult(intent, 153);
            } else if (id == R.id.btn_query_flight) {
                final String from = tvFrom.getText().toString();
                final String to = tvTo.getText().toString();
                // Compares the displayed names, not the codes.
                if (from.equals(to)) {
                    UiHelper.showToast("起始地和到达地不能一致..");
                    return;
                }
                queryFlights(new FromTo(from, to, fromCode, toCode));
            }
        }
    }

    /**
     * Moves the route to the top of the recent list, saves the list and opens the schedule screen.
     * An entry with the same names is removed first, and a list of exactly five loses its last
     * entry, so a full list stays at five. Callers set fromCode and toCode beforehand because the
     * postcard reads those fields.
     */
    private void queryFlights(FromTo fromTo) {
        if (null != recentAdapter) {
            final List<FromTo> fromToList = recentAdapter.getItems();
            final Iterator<FromTo> iterator = fromToList.iterator();
            while (iterator.hasNext()) {
                final FromTo next = iterator.next();
                if (TextUtils.equals(next.from, fromTo.from) && TextUtils.equals(next.to, fromTo.to)) {
                    iterator.remove();
                    break;
                }
            }
            if (fromToList.size() == 5) {
                fromToList.remove(4);
            }
            fromToList.add(0, fromTo);
            // Shows the list again after a "clear all".
            if (layoutRecentQuery.getVisibility() == View.INVISIBLE) {
                layoutRecentQuery.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.VISIBLE);
            }
            recentAdapter.notifyDataSetChanged();
            DeviceIdStore.saveRecentFromTo(GsonUtils.toJson(fromToList));
        } else {
            final ArrayList<FromTo> items = new ArrayList<>(1);
            items.add(fromTo);
            DeviceIdStore.saveRecentFromTo(GsonUtils.toJson(items));
            // First query on this screen: saves a one-entry list and builds the list view through
            // showRecentQueries.
            showRecentQueries(items);
        }

        final Postcard postcard = ARouter.getInstance().build("/jipiao/schedule");
        postcard.withString("supplier", supplier);
        postcard.withString("from_name", fromTo.from);
        postcard.withString("to_name", fromTo.to);
        postcard.withString("from_airport_code", fromCode);
        postcard.withString("to_airport_code", toCode);
        postcard.withString("leave_date", leaveDate);
        // Also passes the label text as shown, besides the yyyy-MM-dd date.
        postcard.withString("leave_date_time", tvLeaveDate.getText().toString());
        // Daily prices go along only when cached and non-empty.
        if (priceCache != null && priceCache.containsKey(supplier)) {
            final ArrayList<PriceDaily> priceList = priceCache.get(supplier);
            if (!ListUtils.isEmpty(priceList)) {
                postcard.withParcelableArrayList("price_daily_list", priceList);
            }
        }
        postcard.navigation(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startTimeMillis = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If the screen stayed visible more than 10 s between onStart and onStop, the stored
        // supplier is reset to "zhenlv": a 12 s visit resets it, an 8 s one does not.
        if (System.currentTimeMillis() - startTimeMillis > 10 * 1000) {
            DeviceIdStore.resetSupplier("zhenlv");
        }
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed before cancel because cancel delivers onAnimationEnd, which would
        // swap the labels and start loadPrices on a destroyed screen.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }
        // Stops a pending price request from writing into the cache after destroy.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }


    /**
     * Indefinite snackbar whose action retries the supplier load.
     */
    private void showError(final String error) {
        showSnackbar(suppliersHorizontalLayout, error, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSuppliers();
            }
        });
    }

    /**
     * Fetches the supplier tabs for "jipiao" and binds them, passing the current supplier. On
     * success it creates a fresh priceCache sized to the supplier count, which drops any earlier
     * prices. A non-zero code, empty data or an error shows the retry snackbar.
     */
    private void loadSuppliers() {
        addSubscription(
          ErrorHelper.<Result<List<LifeModel>>>fetchLifeModels("jipiao")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Result<List<LifeModel>>>() {
                @Override
                public void call(Result<List<LifeModel>> result) {
                    if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
                        priceCache = new ArrayMap<>(result.data.size());
                        SupplierTabBinder.bindSupplierTabs(AircraftTicketActivity.this, suppliersHorizontalLayout, result.data, supplier);
                    } else {
                        showError(result.message);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    showError(ErrorHelper.getErrorMessage(throwable));
                    ErrorLogger.log(throwable, throwable.getMessage());
                }
            })
        );
    }

    /**
     * Reloads prices for the current route and supplier. It cancels the previous request and
     * clears the cache for every supplier first, so only the active tab is refetched now; the
     * others refetch when selected, since their keys are gone.
     */
    private void loadPrices() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (priceCache != null) {
            priceCache.clear();
        }
        // no daily prices are loaded for qunar
        if (TextUtils.equals(supplier, "qunar")) {
            return;
        }
        // No request when the supplier is empty or both labels name the same place.
        if (!TextUtils.isEmpty(supplier) && !TextUtils.equals(tvFrom.getText(), tvTo.getText())) {
            subscription = aircraftService.queryMinPriceDaily(supplier, fromCode, toCode)
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Action1<Result<ArrayList<PriceDaily>>>() {
                  @Override
                  public void call(Result<ArrayList<PriceDaily>> result) {
                      // Results that arrive before the supplier list has created the cache are
                      // dropped.
                      if (priceCache == null) {
                          return;
                      }
                      if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
                          // supplier is read when the result arrives, so the entry goes under the
                          // tab selected at that moment.
                          priceCache.put(supplier, result.data);
                      } else {
                          priceCache.put(supplier, null);
                      }
                  }
              }, new Action1<Throwable>() {
                  @Override
                  public void call(Throwable throwable) {
                      // Failures are only logged; with no key stored, selecting the tab again
                      // retries.
                      ErrorLogger.log(throwable, throwable.getMessage());
                  }
              });
        }
    }
}
