/*
 * Builds a hotel search form and collects every choice into one HotelParams instance: city (from
 * the saved preference or the location service), check-in and check-out dates with a night count,
 * keywords, a star/price filter and a supplier picked from a strip filled by a network query.
 * City, date and keyword screens are opened for a result, and onActivityResult writes their
 * answers back into the params. The keyword screen gets the live params through a sticky EventBus
 * post before it starts. The search button instead posts a clone() and opens the list screen. This
 * activity registers as a location listener only while it waits for a fix, and removes itself on
 * the first fix, on pause and when a city is picked by hand.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.ralrovio.android.prilalio.life.AppManager;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.factory.ViewFactory;
import com.ralrovio.android.prilalio.life.location.LocationService;
import com.ralrovio.android.prilalio.life.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.hotel.HotelParams;
import com.ralrovio.android.prilalio.life.ui.base.DelayLoadActivity;
import com.ralrovio.android.prilalio.life.ui.common.ChoiceDateActivity;
import com.ralrovio.android.prilalio.life.ui.common.SupportCityActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import com.ralrovio.android.prilalio.life.util.DateUtil;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.ObjectUtils;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;
import com.ralrovio.android.prilalio.life.widget.calendar.SimpleMonthAdapter;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.calbenor.utils.logger.L;
import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class HotelActivity extends DelayLoadActivity implements BDLocationListener {

    /**
     * Request codes that onActivityResult uses to tell apart the results from the check-in and
     * check-out date pickers.
     */
    public static final int REQUEST_CODE_IN_DATE = 2, REQUEST_CODE_OUT_DATE = 3;
    /**
     * Codes for the city picker and for the keyword screen (HotKeywordsActivity); the keyword
     * screen can also answer with result code -2, which clears the keywords.
     */
    private static final int REQUEST_CODE_CHOICE_CITY = 4, REQUEST_CODE_CHOICE_LOCATION = 5;
    @BindView(R.id.tv_location_address)
    TextView mTvLocation;
    @BindView(R.id.tv_in_hotel_date)
    TextView tvInHotelDate;
    @BindView(R.id.tv_out_hotel_date)
    TextView tvOutHotelDate;
    @BindView(R.id.tv_total_days)
    TextView tvTotalDays;
    @BindView(R.id.tv_hotel_keywords)
    TextView tvKeywords;
    @BindView(R.id.suppliersHorizontalLayout)
    HorizontalLayout suppliersHorizontalLayout;
    @BindView(R.id.btn_find_hotel)
    AppCompatButton btnFind;
    @BindView(R.id.iv_btn_hotel_address_delete)
    ImageButton btnDeleteHotelAddress;
    @BindView(R.id.iv_btn_hotel_star_delete)
    ImageButton btnDeleteHotelStarPrice;
    @BindView(R.id.tv_hotel_star)
    TextView tvHotelStar;
    @BindView(R.id.layout_hotel_star)
    RelativeLayout layoutHotelStar;

    /**
     * Set to true only when a keyword tap has to wait for a location fix behind a progress dialog;
     * onReceiveLocation then carries on to the keyword screen or offers the city picker, and
     * followLocation sets it back to false.
     */
    private boolean isLocationIng;
    /**
     * Scratch calendar shared by init, onActivityResult and the check-out click; every use after
     * init first sets its time, so no earlier value carries over.
     */
    private Calendar calendar;
    private StarPricePopupDialog starPricePopupDialog;
    /**
     * Dates held as yyyy-MM-dd strings; wherever they are parsed, " 00:00:00" is appended so that
     * comparisons work on local midnights.
     */
    private String arrivalDate, departureDate;
    private HotelParams hotelParams = new HotelParams();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts the location service ahead of the base class setup, so followLocation can later
        // read its cached location or subscribe to it.
        LocationService.getInstance().start();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_hotel;
    }

    @Override
    protected void afterViews() {
        Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        setSupportToolbar(toolbar);
        // The supplier extra may be null; in that case the city label does nothing on tap until a
        // supplier in the strip is selected and sets channel.
        hotelParams.channel = getIntent().getStringExtra("supplier");
        //init content layout
        suppliersHorizontalLayout.setOnItemSelectedListener(new HorizontalLayout.OnItemSelectedListener() {
            @Override
            public void onItemReselected(HorizontalLayout.Item item) {
                //nothing
            }

            @Override
            public void onItemSelected(HorizontalLayout.Item item) {
                // A new supplier clears cityId so that a city id picked under the old supplier is
                // not sent with the new one.
                String tag = ObjectUtils.toString(item.getTag());
                hotelParams.channel = tag;
                hotelParams.cityId = null;
                // In international mode the keywords are dropped. Any supplier other than "qunar"
                // also falls back to the current location (followLocation sets isInternational to
                // false) and shows a dialog saying this supplier has no international hotels yet.
                if (hotelParams.isInternational) {
                    hotelParams.keywords = null;
                    tvKeywords.setText("");
                    btnDeleteHotelAddress.setVisibility(View.GONE);
                    if (!TextUtils.equals("qunar", hotelParams.channel)) {
                        followLocation();
                        new AlertDialog.Builder(HotelActivity.this)
                                .setTitle(R.string.warm_tips)
                                .setMessage("当前供应商尚未提供国际城市酒店服务，敬请期待~")
                                .setNegativeButton(R.string.i_know, null)
                                .show();
                    }
                }
            }

            @Override
            public void onItemUnselected(HorizontalLayout.Item item) {
                // Turns the search button back on when the selection is cleared.
                btnFind.setEnabled(true);
            }
        });
        querySuppliers();
    }

    @Override
    protected void init() {
        // If no city was saved, the location service supplies one; otherwise the saved name is
        // shown without locating.
        hotelParams.cityName = PreferenceUtil.getHotelCity(false);
        if (TextUtils.isEmpty(hotelParams.cityName)) {
            followLocation();
        } else {
            mTvLocation.setText(hotelParams.cityName);
        }
        calendar = Calendar.getInstance(TimeZone.getDefault());
        // Calendar.MONTH is zero-based, hence the +1. Check-in is labelled today ("今天") and
        // check-out tomorrow ("明天"); add(DATE, 1) rolls over the month, so a last day of the month
        // moves to day 1 of the next.
        tvInHotelDate.setText(getString(R.string.hotel_date, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), "今天"));
        arrivalDate = DateUtil.formatDateTime(calendar.getTime(), "yyyy-MM-dd");
        calendar.add(Calendar.DATE, 1);
        tvOutHotelDate.setText(getString(R.string.hotel_date, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), "明天"));
        departureDate = DateUtil.formatDateTime(calendar.getTime(), "yyyy-MM-dd");
        // The default stay is one night. This call must come after both labels are set, because
        // setHotelParams reads their text.
        setHotelParams(1);
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // The listener is removed before anything else, so each registration handles a single fix.
        // In international mode the fix is then ignored.
        LocationService.getInstance().removeListener(this);
        if (!hotelParams.isInternational) {
            if (TextUtils.isEmpty(bdLocation.getAddrStr())) {
                mTvLocation.setText("定位失败，请选择城市");
                // When the fix has no address, the city name falls back to "上海" (Shanghai) and the
                // label asks the user to choose a city.
                hotelParams.cityName = "上海";
                hotelParams.cityId = null;
                hotelParams.bdLocation = null;
                // Only a keyword tap that is waiting for a fix gets the dialog; its positive
                // button opens the city picker for the selected supplier.
                if (isLocationIng) {
                    isLocationIng = false;
                    dismissProgressDialog();
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.warm_tips)
                            .setMessage("定位失败，请选择城市")
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Bundle extras = new Bundle(2);
                                    extras.putString("order_type", "jiudian");
                                    extras.putString("supplier", ObjectUtils.toString(suppliersHorizontalLayout.getSelectedItem().getTag()));
                                    startForResult(SupportCityActivity.class, REQUEST_CODE_CHOICE_CITY, extras);
                                }
                            })
                            .setNegativeButton(R.string.no, null)
                            .show();
                }
            } else {
                hotelParams.bdLocation = bdLocation;
                mTvLocation.setText(bdLocation.getAddrStr());
                // A successful fix identifies the city by name and position, so any city id is
                // cleared.
                hotelParams.cityName = LocationService.getInstance().getLocationCity();
                hotelParams.cityId = null;
                if (isLocationIng) {
                    isLocationIng = false;
                    dismissProgressDialog();
                    // A waiting keyword tap continues here with the same sticky post and launch as
                    // in the click handler.
                    EventBus.getDefault().postSticky(hotelParams);
                    startForResult(HotKeywordsActivity.class, REQUEST_CODE_CHOICE_LOCATION);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode && REQUEST_CODE_IN_DATE == requestCode) {
            String date = data.getStringExtra("choice_result_date");
            if (!TextUtils.isEmpty(date)) {
                // The old check-out midnight is captured before the new check-in is parsed,
                // because both use the one calendar.
                calendar.setTime(DateUtil.ParseDate(departureDate + " 00:00:00"));
                long oldOutTimeMillis = calendar.getTimeInMillis();
                int oldOutDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                arrivalDate = date;
                calendar.setTime(DateUtil.ParseDate(arrivalDate + " 00:00:00"));
                long newInTimeMillis = calendar.getTimeInMillis();
                int newInDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                String indateStr;
                // Label rule: today, then "明天" if the new date lies at most 24 hours ahead of now,
                // else the weekday that the picker sent.
                if (DateUtils.isToday(newInTimeMillis)) {
                    indateStr = "今天";
                } else if (newInTimeMillis - System.currentTimeMillis() <= 86400000) {
                    indateStr = "明天";
                } else {
                    indateStr = DateUtil.formatWeek(data.getIntExtra("choice_result_week", -1));
                }
                tvInHotelDate.setText(getString(R.string.hotel_date, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), indateStr));

                // The day after the new check-in becomes the check-out, labelled from its own
                // DAY_OF_WEEK, and the stay is reset to one night.
                if (newInTimeMillis >= oldOutTimeMillis) {//if in_date >= old out date,auto add 1 day
                    calendar.add(Calendar.DATE, 1);
                    tvOutHotelDate.setText(getString(R.string.hotel_date, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), DateUtil.formatWeek(calendar.get(Calendar.DAY_OF_WEEK))));
                    departureDate = DateUtil.formatDateTime(calendar.getTime(), "yyyy-MM-dd");

                    tvTotalDays.setText(getString(R.string.total_nights, 1));
                    setHotelParams(1);
                } else {
                    // Night count is the difference of the two midnights in whole days, rounded so
                    // that a daylight saving shift does not change it; it also holds across Dec 31.
                    int nights = (int) Math.round((oldOutTimeMillis - newInTimeMillis) / 86400000d);
                    tvTotalDays.setText(getString(R.string.total_nights, nights));
                    setHotelParams(nights);
                }
            }
        } else if (Activity.RESULT_OK == resultCode && REQUEST_CODE_OUT_DATE == requestCode) {
            String date = data.getStringExtra("choice_result_date");
            if (!TextUtils.isEmpty(date)) {
                departureDate = date;
                calendar.setTime(DateUtil.ParseDate(departureDate + " 00:00:00"));
                String outdateStr;
                // A check-out at most 24 hours ahead of now is labelled "明天"; otherwise the
                // weekday that the picker sent is used.
                if (calendar.getTimeInMillis() - System.currentTimeMillis() <= 86400000) {
                    outdateStr = "明天";
                } else {
                    outdateStr = DateUtil.formatWeek(data.getIntExtra("choice_result_week", -1));
                }
                tvOutHotelDate.setText(getString(R.string.hotel_date, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), outdateStr));
                int newOutDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                long newOutTimeMillis = calendar.getTimeInMillis();

                // The check-in midnight is read after the check-out label is drawn, because the
                // calendar is then reused for it.
                calendar.setTime(DateUtil.ParseDate(arrivalDate + " 00:00:00"));
                int oldInDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                long oldInTimeMillis = calendar.getTimeInMillis();

                // Same whole-day difference of midnights as for the in-date, which also holds
                // across Dec 31.
                int nights = (int) Math.round((newOutTimeMillis - oldInTimeMillis) / 86400000d);
                tvTotalDays.setText(getString(R.string.total_nights, nights));
                setHotelParams(nights);
            }
        } else if (Activity.RESULT_OK == resultCode && REQUEST_CODE_CHOICE_CITY == requestCode) {
            // Any successful city result turns the search button back on. A city id of "-1" leaves
            // everything unchanged, and an empty id asks for a fresh location.
            btnFind.setEnabled(true);
            String cityId = data.getStringExtra("city_id");
            if (!"-1".equals(cityId)) {
                if ("".equals(cityId)) {//重新定位
                    followLocation();
                } else {
                    // A city picked by hand stops location updates and drops the keywords and the
                    // position, which belonged to the previous place; the name is saved for the
                    // next launch.
                    LocationService.getInstance().removeListener(this);
                    hotelParams.cityId = cityId;
                    hotelParams.cityName = data.getStringExtra("city_name");
                    mTvLocation.setText(hotelParams.cityName);
                    hotelParams.keywords = null;
                    hotelParams.bdLocation = null;
                    tvKeywords.setText("");
                    btnDeleteHotelAddress.setVisibility(View.GONE);
                    PreferenceUtil.saveHotelCity(hotelParams.cityName, hotelParams.isInternational);
                }
            }
        } else if (Activity.RESULT_OK == resultCode && REQUEST_CODE_CHOICE_LOCATION == requestCode) {
            // The result intent is not read here. The label comes from hotelParams.keywords, the
            // same object that was posted sticky before the keyword screen started.
            tvKeywords.setText(hotelParams.keywords);
            btnDeleteHotelAddress.setVisibility(View.VISIBLE);
        } else if (-2 == resultCode && REQUEST_CODE_CHOICE_LOCATION == requestCode) {
            hotelParams.keywords = null;
            tvKeywords.setText("");
            btnDeleteHotelAddress.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the current date labels and date strings into the params, so callers must update
     * tvInHotelDate and tvOutHotelDate first.
     */
    private void setHotelParams(int totalDays) {
        hotelParams.inDateStr = tvInHotelDate.getText().toString();
        hotelParams.outDateStr = tvOutHotelDate.getText().toString();
        hotelParams.totalDays = totalDays;
        hotelParams.arrivalDate = arrivalDate;
        hotelParams.departureDate = departureDate;
    }

    /**
     * Bound to a click as well as called from init, from a supplier change and from a city result.
     * It always leaves non-international mode.
     */
    @OnClick(2131755527)
    void followLocation() {
        isLocationIng = false;
        hotelParams.isInternational = false;
        BDLocation bdLocation = LocationService.getInstance().getLocation();
        // With no cached address, the label reads "定位中..." (locating), the city defaults to
        // Shanghai and the activity subscribes for the next fix; otherwise the cached fix is
        // applied at once.
        if (bdLocation == null || TextUtils.isEmpty(bdLocation.getAddrStr())) {
            mTvLocation.setText("定位中...");
            hotelParams.cityName = "上海";
            hotelParams.cityId = null;
            hotelParams.bdLocation = null;
            LocationService.getInstance().addListener(this);//开始监听定位
        } else {
            mTvLocation.setText(bdLocation.getAddrStr());
            hotelParams.bdLocation = bdLocation;
            hotelParams.cityName = LocationService.getInstance().getLocationCity();
            hotelParams.cityId = null;
        }
        // The saved city is cleared with null, so on the next launch init finds no city name and
        // locates again.
        PreferenceUtil.saveHotelCity(null, false);
    }

    @OnClick({R.id.tv_location_address, R.id.layout_in_hotel, R.id.layout_out_hotel, R.id.iv_btn_hotel_address_delete, R.id.tv_hotel_star, R.id.btn_find_hotel, R.id.tv_hotel_keywords, R.id.iv_btn_hotel_star_delete})
    void onClickListener(View view) {
        // Taps that follow each other too fast, as judged by ViewUtils, are ignored for every
        // button here.
        if (!ViewUtils.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.tv_location_address://切换城市
                    // The city picker needs a supplier, so this tap does nothing while channel is
                    // null.
                    if (hotelParams.channel != null) {
                        Bundle extras = new Bundle(2);
                        extras.putString("order_type", "jiudian");
                        extras.putString("supplier", hotelParams.channel);
                        startForResult(SupportCityActivity.class, REQUEST_CODE_CHOICE_CITY, extras);
                    }
                    break;
                case R.id.layout_in_hotel: {//入住日期
                    // The current arrival date goes to the picker as its selection, and the
                    // picker's result comes back as REQUEST_CODE_IN_DATE.
                    SimpleMonthAdapter.DateLimit dateLimit = new SimpleMonthAdapter.DateLimit(0, 90, arrivalDate, "入住");
                    Bundle extras = new Bundle(1);
                    extras.putParcelable("date_limit", dateLimit);
                    startForResult(ChoiceDateActivity.class, REQUEST_CODE_IN_DATE, extras);
                    break;
                }
                case R.id.layout_out_hotel: {//离店日期
                    // The earliest check-out passed as preDate is the arrival plus one day; for
                    // example, an arrival on the last day of a month gives day 1 of the next
                    // month.
                    calendar.setTime(DateUtil.ParseDate(arrivalDate + " 00:00:00"));
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    SimpleMonthAdapter.DateLimit outDateLimit = new SimpleMonthAdapter.DateLimit(0, 90, departureDate, "离店");

                    String preDateStr = DateUtil.formatDateTime(calendar.getTime(), "yyyy-MM-dd");
                    outDateLimit.setPreDate(preDateStr);
                    Bundle extras = new Bundle(1);
                    extras.putParcelable("date_limit", outDateLimit);
                    startForResult(ChoiceDateActivity.class, REQUEST_CODE_OUT_DATE, extras);
                    break;
                }
                case R.id.iv_btn_hotel_address_delete:
                    tvKeywords.setText("");
                    btnDeleteHotelAddress.setVisibility(View.GONE);
                    hotelParams.keywords = null;
                    break;
                case R.id.iv_btn_hotel_star_delete:
                    tvHotelStar.setText("");
                    btnDeleteHotelStarPrice.setVisibility(View.GONE);
                    hotelParams.starRate = null;
                    hotelParams.lowRate = 0;
                    hotelParams.highRate = 0;
                    // Resets the dialog's own selection as well, so it reopens empty.
                    starPricePopupDialog.clear();
                    break;
                case R.id.tv_hotel_keywords:
                    // Without a city name, the activity waits for a fix behind a progress dialog,
                    // and onReceiveLocation finishes the step.
                    if (TextUtils.isEmpty(hotelParams.cityName)) {//提示去定位
                        showProgressDialog("定位中...");
                        isLocationIng = true;
                        LocationService.getInstance().addListener(this);
                    } else {
                        // The sticky post has to happen before the launch so that the keyword
                        // screen finds the params when it starts.
                        EventBus.getDefault().postSticky(hotelParams);
                        startForResult(HotKeywordsActivity.class, REQUEST_CODE_CHOICE_LOCATION);
                    }
                    break;
                case R.id.tv_hotel_star:
                    if (starPricePopupDialog == null) {
                        // Built once on first tap and reused, so the choices stay selected between
                        // openings.
                        starPricePopupDialog = new StarPricePopupDialog(this, null, 0);
                        starPricePopupDialog.setChoicedListener(new StarPricePopupDialog.ChoicedListener() {
                            @Override
                            public void onChoiced(String starName, String starStr, int lowRate, int highRate) {
                                starPricePopupDialog.dismiss();
                                // An empty star name together with a lowRate of 0 means nothing
                                // was chosen, and the filter is cleared.
                                if (TextUtils.isEmpty(starName) && lowRate == 0) {
                                    tvHotelStar.setText("");
                                    btnDeleteHotelStarPrice.setVisibility(View.GONE);
                                    hotelParams.starRate = null;
                                    hotelParams.lowRate = 0;
                                    hotelParams.highRate = 0;
                                } else {
                                    hotelParams.starRate = starStr;
                                    hotelParams.lowRate = lowRate;
                                    hotelParams.highRate = highRate;
                                    String budgn = starName;
                                    // Label example: star name empty, lowRate 200 and highRate 400
                                    // give "200-400"; with a star name S, it becomes "S,200-400";
                                    // a lowRate of 1001 shows "1000以上" in place of the range.
                                    if (lowRate > 0) {
                                        if (TextUtils.isEmpty(budgn)) {
                                            if (lowRate == 1001) {
                                                budgn = "1000以上";
                                            } else {
                                                budgn = lowRate + "-" + highRate;
                                            }
                                        } else {
                                            if (lowRate == 1001) {
                                                budgn = budgn + ",1000以上";
                                            } else {
                                                budgn = budgn + "," + lowRate + "-" + highRate;
                                            }
                                        }
                                    }
                                    tvHotelStar.setText(budgn);
                                    btnDeleteHotelStarPrice.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                    starPricePopupDialog.show();
                    break;
                case R.id.btn_find_hotel:
                    try {
                        // The list screen receives the result of clone(), not hotelParams itself.
                        // If cloning throws, the error is only printed and no search starts.
                        HotelParams hotelParamsTemp = hotelParams.clone();
                        EventBus.getDefault().postSticky(hotelParamsTemp);
                        start(HotelListActivity.class);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    private long initTime;

    /**
     * estimate record favorite supplier
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The timer restarts on each onStart, so the time is measured for each visible session
        // only.
        initTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a session longer than 10 000 ms records the selected supplier: stopping after 12
        // 000 ms counts, stopping after 8 000 ms does not.
        if (System.currentTimeMillis() - initTime > 1000 * 10) {//使用时长大于10秒
            HorizontalLayout.Item item = suppliersHorizontalLayout.getSelectedItem();
            if (item != null) {
                PreferenceUtil.setScanSupplier(ObjectUtils.toString(item.getTag()));
            }
        }
    }

    @Override
    protected void onPause() {
        // Stops location callbacks while paused, so a fix cannot update the form or open screens
        // in the background.
        LocationService.getInstance().removeListener(this);//停止监听定位
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The params field is nulled after the base teardown; no code here should use it once the
        // activity is destroyed.
        hotelParams = null;
        // The shared location service is shut down only when AppManager reports no MainActivity;
        // otherwise it keeps running.
        if (!AppManager.getInstance().isExist(MainActivity.class)) {//没有主页,回到首页时,需要再启动
            LocationService.getInstance().destroy();
        }
    }

    /**
     * query all suppliers
     */
    private void querySuppliers() {
        // Fetches the suppliers for order type "jiudian", the same type sent to the city picker,
        // and delivers both outcomes on the main thread.
        addSubscriptions(
                NetworkFactory.querySuppliers("jiudian")
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Result<List<LifeModel>>>() {
                            @Override
                            public void call(Result<List<LifeModel>> result) {
                                // Only code 0 with a non-empty list builds the strip; the current
                                // channel is passed along with the list. Any other reply,
                                // including an empty list, goes to onError with the server
                                // message.
                                if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
                                    ViewFactory.createSupplierLayout(HotelActivity.this, suppliersHorizontalLayout, result.data, hotelParams.channel);
                                } else {
                                    onError(result.message);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Transport failures turn into a readable message through
                                // NetworkFactory and are also logged with the stack trace.
                                onError(NetworkFactory.parseErrorMessage(throwable));
                                L.e(throwable, throwable.getMessage());
                            }
                        })
        );
    }

    /**
     * error handler
     */
    private void onError(String msg) {
        // The snackbar stays until dismissed, and its action runs querySuppliers again, so the
        // user can retry as many times as needed.
        showSnackbar(suppliersHorizontalLayout, msg, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                querySuppliers();
            }
        });
    }
}
