/*
 * Runs a flight-ticket search screen where the user picks departure and arrival airports, a
 * departure date and a supplier, then opens the schedule screen with those values. querySuppliers
 * runs first and creates priceDailyMap. Choosing a supplier, changing an airport or swapping the
 * route calls queryMinPriceDaily, which caches that supplier's daily lowest prices under the
 * supplier key. The cached prices drive the date picker, which shows a priced calendar when prices
 * exist and a plain chooser otherwise, and they are handed on to the schedule screen. Recent
 * routes are stored as JSON in preferences, at most five, newest first, and listed in a view
 * inflated from a ViewStub on first use.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.aircraft;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilalio.greendao.Airport;
import com.prilalio.greendao.AirportDao;
import com.google.gson.reflect.TypeToken;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.RecentQueryAdapter;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.factory.ViewFactory;
import com.ralrovio.android.prilalio.life.model.FromTo;
import com.ralrovio.android.prilalio.life.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.Result;
import com.prilalio.ticket.model.PriceDaily;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.ui.common.ChoiceCalendarActivity;
import com.ralrovio.android.prilalio.life.ui.common.ChoiceDateActivity;
import com.ralrovio.android.prilalio.life.ui.tickets.ChoiceFromToActivity;
import com.ralrovio.android.prilalio.life.util.DateUtil;
import com.ralrovio.android.prilalio.life.util.GsonUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.ObjectUtils;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;
import com.ralrovio.android.prilalio.life.widget.calendar.CalendarAdapter;
import com.ralrovio.android.prilalio.life.widget.calendar.SimpleMonthAdapter;
import com.ralrovio.android.prilalio.life.widget.view.RotateAnimation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.calbenor.utils.logger.L;
import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 机票查询
 */

public class AircraftTicketActivity extends SwipeBackActivity {
    /**
     * Keys under which the chosen airport codes and the displayed date text are put into the
     * bundle sent to FlightScheduleActivity.
     */
    public static final String FROM_AIRPORT_CODE = "from_airport_code";
    public static final String TO_AIRPORT_CODE = "to_airport_code";
    public static final String LEAVE_DATE_TIME = "leave_date_time";

    @BindView(R.id.suppliersHorizontalLayout)
    HorizontalLayout suppliersHorizontalLayout;
    @BindView(R.id.tv_leave_date)
    TextView tvLeaveDate;
    @BindView(R.id.tv_from)
    TextView tvFrom;
    @BindView(R.id.tv_to)
    TextView tvTo;
    @BindView(R.id.iv_change_airport)
    View changeAirport;
    @BindView(R.id.layout_recent_query)
    View layoutRecentQuery;

    private ListView mListView;
    private RecentQueryAdapter mAdapter;

    /**
     * Daily lowest prices per supplier key for the current route; null until querySuppliers
     * succeeds. A key mapped to null means the price query answered with an error code or no data,
     * so readers check both containsKey and a non-null value. It is cleared whenever the route
     * changes, because the cached prices belong to one route.
     */
    private ArrayMap<String, ArrayList<PriceDaily>> priceDailyMap;
    private String mSupplier;//供应商
    /**
     * Kept in yyyy-MM-dd form, so substring(5) leaves the MM-dd part for display.
     */
    private String leaveDate;//查询出发时间

    /**
     * Default codes used until the user picks airports; they are always changed together with
     * tvFrom and tvTo so the search sends codes that match the shown names.
     */
    private String fromCode = "SHA";//出发城市代码
    private String toCode = "PEK";//到达城市代码

    @Override
    protected int getLayoutId() {
        return R.layout.act_aircraft_ticket;
    }

    @Override
    protected void afterViews() {
        Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        setSupportToolbar(toolbar);

        // Preselected supplier from the launching intent; while it is empty, queryMinPriceDaily
        // does nothing.
        mSupplier = getIntent().getStringExtra("supplier");
        suppliersHorizontalLayout.setOnItemSelectedListener(new HorizontalLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(HorizontalLayout.Item item) {
                // The item's tag is the supplier key, used both as the API parameter and as the
                // cache key.
                mSupplier = ObjectUtils.toString(item.getTag());
                //没有查看过 最低票价历史 则加载
                if (!priceDailyMap.containsKey(mSupplier)) {
                    queryMinPriceDaily();
                }
            }

            @Override
            public void onItemUnselected(HorizontalLayout.Item item) {

            }

            @Override
            public void onItemReselected(HorizontalLayout.Item item) {

            }
        });

        //查询供应商
        querySuppliers();
        //当前日期
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // From 14:00 local time onward the default departure is the next day; for example, at
        // 15:30 on a Monday the field shows Tuesday.
        if (calendar.get(Calendar.HOUR_OF_DAY) >= 14) {
            calendar.add(Calendar.DATE, 1);
        }
        leaveDate = DateUtil.formatDateTime(calendar.getTime(), "yyyy-MM-dd");
        tvLeaveDate.setText(leaveDate.substring(5, leaveDate.length()) + DateUtil.formatWeek(calendar.get(Calendar.DAY_OF_WEEK)));
        // Restores recent routes from preferences; the list is inflated only when at least one
        // route exists.
        ArrayList<FromTo> fromToList = GsonUtils.fromArray(PreferenceUtil.getRencentAircraft(), new TypeToken<ArrayList<FromTo>>() {
        }.getType());
        if (!ListUtils.isEmpty(fromToList)) {
            showRecentQuery(fromToList);
        }
    }

    /**
     * Index of the last recent row whose prices were requested; -1 makes the next row tap query
     * again.
     */
    private int lastPosition = -1;

    /**
     * A ViewStub can be inflated only once, so callers run this only while mAdapter is still null,
     * and mAdapter is set here.
     */
    private void showRecentQuery(ArrayList<FromTo> fromToList) {
        layoutRecentQuery.setVisibility(View.VISIBLE);
        ViewStub viewStub = (ViewStub) findViewById(R.id.mViewStub);
        viewStub.inflate();
        mListView = (ListView) findViewById(R.id.lv_recent);
        mAdapter = new RecentQueryAdapter(this, fromToList);
        mListView.setAdapter(mAdapter);
        // The footer sits after the adapter rows, so its position equals the adapter count.
        mListView.addFooterView(getLayoutInflater().inflate(R.layout.layout_footer_view, null));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With three saved routes the rows are 0 to 2 and the footer is at 3; tapping it
                // hides the list and clears the stored history.
                if (position == mAdapter.getCount()) {
                    mAdapter.clear();
                    layoutRecentQuery.setVisibility(View.INVISIBLE);
                    mListView.setVisibility(View.INVISIBLE);
                    PreferenceUtil.setRecentAircraft(null);
                } else {
                    // Takes both the names and the codes from the row so the search stays
                    // consistent.
                    FromTo fromTo = mAdapter.getItem(position);
                    tvFrom.setText(fromTo.from);
                    tvTo.setText(fromTo.to);
                    fromCode = fromTo.fromCode;
                    toCode = fromTo.toCode;
                    // Tapping the same row twice does not refetch prices; lastPosition is reset
                    // when the airports change elsewhere.
                    if (lastPosition != position) {
                        queryMinPriceDaily();
                        lastPosition = position;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 119 is the departure-airport picker, 136 the arrival picker and 153 either date picker,
        // matching the startForResult calls in onClickListener.
        if (resultCode == RESULT_OK) {
            if (requestCode == 119 && data != null) {//机场搜索
                String code = data.getStringExtra("choice_from_to_code");
                String city = data.getStringExtra("choice_from_to_name");
                // Nothing happens when no code comes back or the same city is picked again, so the
                // cache is kept and no query is sent.
                if (!TextUtils.isEmpty(code) && !TextUtils.equals(city, tvFrom.getText())) {
                    fromCode = code;
                    tvFrom.setText(city);
                    // The route changed, so the row marker and the price cache are reset before
                    // prices are requested again.
                    lastPosition = -1;
                    if (priceDailyMap != null)
                        priceDailyMap.clear();

                    queryMinPriceDaily();
                    updateAirport(city);
                }
            } else if (requestCode == 136 && data != null) {
                String code = data.getStringExtra("choice_from_to_code");
                String city = data.getStringExtra("choice_from_to_name");
                if (!TextUtils.isEmpty(code) && !TextUtils.equals(city, tvTo.getText())) {
                    toCode = code;
                    tvTo.setText(city);
                    lastPosition = -1;
                    if (priceDailyMap != null)
                        priceDailyMap.clear();
                    queryMinPriceDaily();
                    updateAirport(city);
                }
            } else if (requestCode == 153 && data != null) {
                // Only the date and its label change; no prices are refetched because the cache
                // holds prices for the whole route.
                String date = data.getStringExtra("choice_result_date");
                if (!TextUtils.isEmpty(date)) {
                    leaveDate = date;
                    tvLeaveDate.setText(leaveDate.substring(5, leaveDate.length()) + DateUtil.formatWeek(data.getIntExtra("choice_result_week", -1)));
                }
            }
        }
    }

    /**
     * 根据城市名更新机场信息，把查询到的机场设置为最新更新
     *
     * @param cityName 城市名
     */
    private static void updateAirport(final String cityName) {
        // The database work runs on a new background thread and nobody waits for it. Because the
        // method is static, the thread keeps no reference to the activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AirportDao airportDao = AppContext.getDaoSession().getAirportDao();
                // Matches the city exactly or as a substring; only the first row in the result
                // list gets its update time set to now.
                List<Airport> airportList = airportDao.queryBuilder()
                        .whereOr(AirportDao.Properties.City.eq(cityName), AirportDao.Properties.City.like("%" + cityName + "%"))
                        .list();
                if (!ListUtils.isEmpty(airportList)) {
                    Airport airport = airportList.get(0);
                    airport.setUpdateAt(System.currentTimeMillis());
                    airportDao.update(airport);
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed before cancel because cancelling an AnimatorSet also fires
        // onAnimationEnd, which would swap the route and start a query on a closing screen.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }
        super.onDestroy();
    }

    private AnimatorSet animatorSet;

    @OnClick({R.id.layout_from,
            R.id.layout_to,
            R.id.iv_change_airport,
            R.id.layout_action_leave_date,
            R.id.btn_query_ticket})
    void onClickListener(View v) {
        // Drops rapid repeat taps for all five buttons.
        if (ViewUtils.isFastDoubleClick())
            return;
        String from;
        String to;
        switch (v.getId()) {
            case R.id.layout_from:
                Bundle bundle = new Bundle(1);
                bundle.putString("order_type", "jipiao");
                startForResult(ChoiceFromToActivity.class, 119, bundle);
                break;
            case R.id.layout_to:
                Bundle bundle2 = new Bundle(1);
                bundle2.putString("order_type", "jipiao");
                startForResult(ChoiceFromToActivity.class, 136, bundle2);
                break;
            case R.id.iv_change_airport:
                if (ViewUtils.isFastDoubleClick()) return;
                // Rotates the swap icon about its own centre.
                float x = changeAirport.getWidth() / 2f;
                float y = changeAirport.getHeight() / 2f;
                RotateAnimation r = new RotateAnimation(x, y, false);
                r.setInterpolator(new AccelerateDecelerateInterpolator());
                r.setFillAfter(true);
                r.setDuration(500);
                changeAirport.startAnimation(r);

                // Each label is moved by the horizontal distance to the other label, so the two
                // trade places; for example, with tvFrom at x=40 and tvTo at x=600, tvFrom moves
                // +560 and tvTo moves -560.
                int[] a = new int[2];
                tvFrom.getLocationOnScreen(a);
                int[] b = new int[2];
                tvTo.getLocationOnScreen(b);
                // The set and its end listener are created only once and reused on later taps.
                if (animatorSet == null) {
                    animatorSet = new AnimatorSet().setDuration(300);
                    animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // After the slide, translations are reset and texts and codes are
                            // swapped, so the layout is back in place with the reversed route. The
                            // cache is then cleared and prices are requested for the new
                            // direction.
                            tvFrom.setTranslationX(0f);
                            tvTo.setTranslationX(0f);
                            CharSequence text = tvFrom.getText();
                            tvFrom.setText(tvTo.getText());
                            String temp = fromCode;
                            fromCode = toCode;
                            toCode = temp;
                            tvTo.setText(text);
                            lastPosition = -1;
                            if (priceDailyMap != null)
                                priceDailyMap.clear();
                            queryMinPriceDaily();
                        }
                    });
                }
                animatorSet.playTogether(ObjectAnimator.ofFloat(tvFrom, "translationX", b[0] - a[0]),
                        ObjectAnimator.ofFloat(tvTo, "translationX", a[0] - b[0]));
                animatorSet.start();

                break;
            case R.id.layout_action_leave_date://出发时间
                // The priced calendar is used only when this supplier has a non-null cached list.
                if (priceDailyMap != null && priceDailyMap.containsKey(mSupplier) && priceDailyMap.get(mSupplier) != null) {
                    ArrayList<PriceDaily> priceDailyList = priceDailyMap.get(mSupplier);
                    int size = priceDailyList.size();
                    ArrayList<CalendarAdapter.DayParams> dayParamList = new ArrayList<>(size);
                    final Calendar mCalendar = Calendar.getInstance();
                    for (int i = 0; i < size; i++) {
                        PriceDaily priceDaily = priceDailyList.get(i);
                        if (!TextUtils.isEmpty(priceDaily.date)) {
                            // ParseDate receives the date with a midnight time part appended.
                            // Entries with an empty date are skipped, so the day list can be
                            // shorter than the price list.
                            mCalendar.setTime(DateUtil.ParseDate(priceDaily.date + " 00:00:00"));
                            final CalendarAdapter.DayParams dayParams = new CalendarAdapter.DayParams(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH),
                                    mCalendar.get(Calendar.DAY_OF_WEEK), StringUtils.formatPrice(priceDaily.price));
                            // Marks the currently chosen departure day as selected in the
                            // calendar.
                            if (TextUtils.equals(priceDaily.date, leaveDate)) {
                                dayParams.setChoiced(true);
                            }
                            dayParamList.add(dayParams);
                        }
                    }
                    // The day list is posted as a sticky event before the calendar screen starts,
                    // so that screen can still receive it after it subscribes.
                    EventBus.getDefault().postSticky(dayParamList);
                    startForResult(ChoiceCalendarActivity.class, 153);
                } else {
                    // Without usable cached prices, the plain date chooser opens with a DateLimit
                    // that carries the current leaveDate; both pickers reply under code 153.
                    SimpleMonthAdapter.DateLimit dateLimit = new SimpleMonthAdapter.DateLimit(0, 30, leaveDate, "出发");
                    Bundle mBundle = new Bundle(1);
                    mBundle.putParcelable("date_limit", dateLimit);
                    startForResult(ChoiceDateActivity.class, 153, mBundle);
                }
                break;
            case R.id.btn_query_ticket:
                from = tvFrom.getText().toString();
                to = tvTo.getText().toString();
                // Compares the displayed names, not the airport codes.
                if (from.equals(to)) {
                    UIHelper.showToast("起始地和到达地不能一致..");
                    break;
                }

                // Updates the history: any identical route is removed, the list is trimmed to four
                // entries, and the new route is put at the front. With five entries, one of them
                // this route at index 2, removal leaves four, no trim happens, and the insert
                // gives five again. With five entries and no match, index 4 is dropped before the
                // insert.
                if (mAdapter != null) {
                    List<FromTo> fromToList = mAdapter.getItems();
                    Iterator<FromTo> iterator = fromToList.iterator();
                    while (iterator.hasNext()) {
                        FromTo fromTo = iterator.next();
                        if (from.equals(fromTo.from) && to.equals(fromTo.to)) {
                            iterator.remove();
                            break;
                        }
                    }
                    if (fromToList.size() == 5) {//只保存最新的5数据
                        fromToList.remove(4);
                    }
                    FromTo fromTo = new FromTo(from, to, fromCode, toCode);
                    fromToList.add(0, fromTo);
                    // Shows the list again after the footer tap hid it.
                    if (layoutRecentQuery.getVisibility() == View.INVISIBLE) {
                        layoutRecentQuery.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                    mAdapter.notifyDataSetChanged();
                    PreferenceUtil.setRecentAircraft(GsonUtils.toArray(fromToList));
                } else {
                    // First search with no history: the list is saved and then inflated through
                    // showRecentQuery, which also creates mAdapter.
                    FromTo fromTo = new FromTo(from, to, fromCode, toCode);
                    ArrayList<FromTo> fromToList = new ArrayList<>(1);
                    fromToList.add(fromTo);
                    PreferenceUtil.setRecentAircraft(GsonUtils.toArray(fromToList));
                    showRecentQuery(fromToList);
                }

                // Passes the supplier, names, codes and date in both the stored and the displayed
                // form. The price list is added only when it is cached and non-null.
                Bundle bundles = new Bundle(7);
                bundles.putString("supplier", mSupplier);
                bundles.putString("from_name", from);
                bundles.putString("to_name", to);
                bundles.putString(FROM_AIRPORT_CODE, fromCode);
                bundles.putString(TO_AIRPORT_CODE, toCode);
                bundles.putString("leave_date", leaveDate);
                bundles.putString(LEAVE_DATE_TIME, tvLeaveDate.getText().toString());
                if (priceDailyMap != null && priceDailyMap.containsKey(mSupplier) && priceDailyMap.get(mSupplier) != null) {
                    bundles.putParcelableArrayList("price_daily_list", priceDailyMap.get(mSupplier));
                }
                start(FlightScheduleActivity.class, bundles);
                break;
        }
    }

    private long initTime;

    @Override
    protected void onStart() {
        super.onStart();
        // Reset on every start, so onStop measures only the latest visible period, in
        // milliseconds.
        initTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //>10秒才扫描
        if (System.currentTimeMillis() - initTime > 10000) {
            PreferenceUtil.setScanSupplier("zhenlv");
        }
    }

    /**
     * The snackbar stays until dismissed, and its action retries querySuppliers. It is used for
     * both error codes and thrown failures.
     */
    private void onError(String message) {
        showSnackbar(suppliersHorizontalLayout, message, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                querySuppliers();
            }
        });

    }

    /**
     * A successful non-empty reply replaces priceDailyMap with a new, empty map sized to the
     * supplier count. It then builds the supplier items with mSupplier passed as the preselection.
     * Any other reply shows the retry snackbar.
     */
    private void querySuppliers() {
        addSubscriptions(NetworkFactory.querySuppliers("jipiao")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<List<LifeModel>>>() {
                    @Override
                    public void call(Result<List<LifeModel>> result) {
                        if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
                            priceDailyMap = new ArrayMap<>(result.data.size());
                            ViewFactory.createSupplierLayout(AircraftTicketActivity.this, suppliersHorizontalLayout, result.data, mSupplier);
                        } else {
                            onError(result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(NetworkFactory.parseErrorMessage(throwable));
                        L.e(throwable, throwable.getMessage());
                    }
                }));
    }

    /**
     * Without a supplier no request is sent. Thrown errors are only logged and store no entry, so
     * selecting the supplier again retries the query.
     */
    private void queryMinPriceDaily() {
        if (!TextUtils.isEmpty(mSupplier)) {
            addSubscriptions(BlmRetrofit.get().getAircraftApi()
                    .queryMinPriceDaily(mSupplier, fromCode, toCode)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Result<ArrayList<PriceDaily>>>() {
                                   @Override
                                   public void call(Result<ArrayList<PriceDaily>> result) {
                                       //供应商尚未加载成功时无处缓存
                                       if (priceDailyMap == null) {
                                           return;
                                       }
                                       if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
                                           priceDailyMap.put(mSupplier, result.data);
                                       } else {
                                           // Storing null still records the key, so selecting this
                                           // supplier again does not refetch, and both price
                                           // readers treat it as having no prices.
                                           priceDailyMap.put(mSupplier, null);
                                       }
                                   }
                               }
                            , new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            L.e(throwable, throwable.getMessage());
                        }
                    }));
        }
    }

}
