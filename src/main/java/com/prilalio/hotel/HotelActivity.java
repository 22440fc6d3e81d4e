/*
 * Runs the hotel search form. It gathers a supplier channel, a city or current location, check-in
 * and check-out dates, an optional keyword and a star/price filter into one HotelParams object,
 * then opens the list route. initViews binds the views, reads the starting channel and loads the
 * supplier tabs. init fills in the city and a default one-night stay. Pickers report back through
 * onActivityResult with request codes 1 (city), 2 (check-in), 3 (check-out) and 5 (keywords), and
 * location fixes arrive in onReceiveLocation. Every handler shares params, and the date code also
 * shares calendar, which init creates.
 */
package com.prilalio.hotel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import prilalio.common.activity.HandlerActivity;
import prilalio.common.calendar.ChoiceDateActivity;
import prilalio.common.location.LocationHelper;
import prilalio.common.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.support.Router;
import prilalio.common.support.SupplierTabBinder;
import prilalio.common.util.AppState;
import prilalio.common.util.DateUtils2;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.StringUtils;
import prilalio.common.util.log.ErrorLogger;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;
import prilalio.common.widget.calendar.SimpleMonthAdapter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.prilalio.hotel.model.HotelParams;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

@Route(path = "/jiudian/home")
public class HotelActivity extends HandlerActivity implements View.OnClickListener, BDLocationListener {

    /**
     * The single mutable search state. Every handler writes into it, and it is posted as a sticky
     * EventBus event to the keyword screen. It is nulled in onDestroy.
     */
    private HotelParams params = new HotelParams();

    private HorizontalLayout suppliersHorizontalLayout;
    private TextView tvLocation;
    private TextView inDateView;
    private TextView outDateView;

    private TextView totalDaysView;
    private TextView keywordsView;
    private ImageButton addressDeleteButton;
    private TextView starView;
    private ImageButton starDeleteButton;
    private AppCompatButton findHotelButton;

    /**
     * Set only when a keyword tap finds no city name. The next location fix then dismisses the
     * loading dialog and either opens the keyword screen or offers the city picker. followLocation
     * clears it.
     */
    private boolean waitingForLocation;

    /**
     * Created on the first tap of the star field and kept, so later taps reopen the same dialog.
     */
    private StarPriceDialog starPicker;
    /**
     * A scratch calendar, created in init and reused by the date handlers. Each use first sets its
     * time, so no value carries over between handlers.
     */
    private Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocationHelper.getInstance().start();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_hotel;
    }

    @Override
    protected void initViews() {
        setupToolbar((Toolbar) findViewById(R.id.toolbar));

        suppliersHorizontalLayout = (HorizontalLayout) findViewById(R.id.suppliersHorizontalLayout);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        inDateView = (TextView) findViewById(R.id.tv_in_hotel_date);
        outDateView = (TextView) findViewById(R.id.tv_out_hotel_date);
        totalDaysView = (TextView) findViewById(R.id.tv_total_days);
        keywordsView = (TextView) findViewById(R.id.tv_hotel_keywords);
        addressDeleteButton = (ImageButton) findViewById(R.id.iv_btn_hotel_address_delete);
        starView = (TextView) findViewById(R.id.tv_hotel_star);
        starDeleteButton = (ImageButton) findViewById(R.id.iv_btn_hotel_star_delete);
        findHotelButton = (AppCompatButton) findViewById(R.id.btn_find_hotel);

        tvLocation.setOnClickListener(this);
        findViewById(R.id.tv_follow_location).setOnClickListener(this);
        findViewById(R.id.layout_in_hotel).setOnClickListener(this);
        findViewById(R.id.layout_out_hotel).setOnClickListener(this);
        keywordsView.setOnClickListener(this);
        addressDeleteButton.setOnClickListener(this);
        starDeleteButton.setOnClickListener(this);
        findViewById(R.id.tv_hotel_star).setOnClickListener(this);
        findHotelButton.setOnClickListener(this);

        // The starting channel comes from the "supplier" extra, with a fixed default tag when the
        // extra is missing or empty. This value is also passed to bindSupplierTabs as the tab to
        // preselect.
        params.channel = getIntent().getStringExtra("supplier");
        if (TextUtils.isEmpty(params.channel)) {
            params.channel = "ctrip";
        }

        suppliersHorizontalLayout.setOnItemSelectedListener(new HorizontalLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(HorizontalLayout.Item item) {
                // The tapped tab's tag, as a string, becomes the channel used for city picking and
                // searching.
                params.channel = StringUtils.toString(item.getTag());

                // A city id is dropped on every supplier change, so only the city name or location
                // carries over to the new channel.
                params.cityId = null;
                // For an international search the keyword is always cleared. Every channel except
                // one tag also falls back to domestic location through followLocation, and shows a
                // dialog saying that supplier has no international hotels yet.
                if (params.isInternational) {
                    params.keywords = null;
                    keywordsView.setText("");
                    addressDeleteButton.setVisibility(View.GONE);
                    if (!TextUtils.equals("qunar", params.channel)) {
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
                // Unselecting a tab re-enables the search button, as a city pick does.
                findHotelButton.setEnabled(true);
            }

            @Override
            public void onItemReselected(HorizontalLayout.Item item) {
            }
        });

        loadSuppliers();
    }

    @Override
    protected void init() {
        // Restores the saved hotel city. If it is empty, a location lookup runs instead, so a
        // fresh install starts from the device position.
        params.cityName = DeviceIdStore.getHotelCity(false);
        if (TextUtils.isEmpty(params.cityName)) {
            followLocation();
        } else {
            tvLocation.setText(params.cityName);
        }

        // Default stay is today to tomorrow. Calendar.MONTH is zero-based, hence the +1 in each
        // label. Adding one DATE rolls month and year, so the 31st of the last month gives the 1st
        // of month 1 of the next year.
        calendar = Calendar.getInstance(TimeZone.getDefault());

        params.arrivalDate = DateUtils2.formatDateWithPattern(calendar.getTime(), "yyyy-MM-dd");
        params.inDateStr = getString(R.string.hotel_date, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                "今天");
        inDateView.setText(params.inDateStr);

        calendar.add(Calendar.DATE, 1);

        params.departureDate = DateUtils2.formatDateWithPattern(calendar.getTime(), "yyyy-MM-dd");
        params.outDateStr = getString(R.string.hotel_date, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                "明天");

        outDateView.setText(params.outDateStr);
        // One night, matching the default dates above.
        params.totalDays = 1;
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // The listener is removed on every callback, so each requestLocation yields one fix at
        // most.
        LocationHelper.getInstance().removeListener(this);
        // An empty city counts as a failed fix. The city name falls back to a fixed city, but the
        // label shows the failure text.
        if (TextUtils.isEmpty(bdLocation.getCity())) {
            tvLocation.setText("定位失败，请选择城市");
            params.cityName = "上海";
            params.cityId = null;
            params.bdLocation = null;
            if (waitingForLocation) {
                dismissLoadingDialog();
                // The picker prompt needs a channel, and the flag is cleared only when the prompt
                // is shown.
                if (params.channel != null) {
                    waitingForLocation = false;
                    new AlertDialog.Builder(this).setTitle(R.string.warm_tips).setMessage("定位失败，请选择城市")
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Router.openCityPicker(HotelActivity.this, "jiudian", params.channel);
                                }
                            }).setNegativeButton(R.string.no, null).show();
                }
            }
        } else {
            // On success the address is shown and the city name comes from the helper, not from
            // the fix itself.
            params.bdLocation = bdLocation;
            tvLocation.setText(bdLocation.getAddrStr());
            params.cityName = LocationHelper.getInstance().getCityName();
            params.cityId = null;
            if (waitingForLocation) {
                waitingForLocation = false;
                dismissLoadingDialog();
                // The keyword screen is started with the same params instance as a sticky event,
                // and it answers with request code 5.
                EventBus.getDefault().postSticky(params);
                startActivityForResult(new Intent(this, HotKeywordsActivity.class), 5);
            }
        }
    }

    /**
     * Required by the listener interface and left empty.
     */
    @Override
    public void onConnectHotSpotMessage(String s, int i) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check-in picker result.
        if (Activity.RESULT_OK == resultCode && 2 == requestCode) {
            String date = data.getStringExtra("choice_result_date");
            if (!TextUtils.isEmpty(date)) {
                // Departure millis are read before calendar is reused for the new arrival date.
                calendar.setTime(DateUtils2.parseDate(params.departureDate + " 00:00:00"));
                long outHotelTimeMillis = calendar.getTimeInMillis();

                params.arrivalDate = date;

                calendar.setTime(DateUtils2.parseDate(params.arrivalDate + " 00:00:00"));

                long inHotelTimeMillis = calendar.getTimeInMillis();

                String day;
                // Label rules: same calendar day gives today; otherwise anything within 24 hours
                // of now gives tomorrow; else the weekday index from the picker. Example: at
                // 22:00, a midnight check-in the next day is 2 hours ahead, so it is labelled
                // tomorrow.
                if (DateUtils.isToday(inHotelTimeMillis)) {
                    day = "今天";
                } else {
                    if (inHotelTimeMillis - System.currentTimeMillis() <= 24 * 3600 * 1000) {
                        day = "明天";
                    } else {
                        day = DateUtils2.getChineseWeekday(data.getIntExtra("choice_result_week", -1));
                    }
                }

                params.inDateStr = getString(R.string.hotel_date, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), day);
                inDateView.setText(params.inDateStr);

                // A check-in on or after the current check-out pushes check-out to the day after
                // check-in, so the stay is one night. Example: check-out on the 5th, new check-in
                // on the 5th, so check-out moves to the 6th. Here the weekday comes from calendar,
                // not from the picker extra.
                if (inHotelTimeMillis >= outHotelTimeMillis) {
                    calendar.add(Calendar.DATE, 1);
                    int outHotelMonth = calendar.get(Calendar.MONTH);
                    int outHotelDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                    params.outDateStr = getString(R.string.hotel_date, outHotelMonth + 1, outHotelDayOfMonth, DateUtils2.getChineseWeekday(calendar.get(Calendar.DAY_OF_WEEK)));
                    outDateView.setText(params.outDateStr);
                    params.departureDate = DateUtils2.formatDateWithPattern(calendar.getTime(), "yyyy-MM-dd");
                    totalDaysView.setText(getString(R.string.total_nights, 1));
                    params.totalDays = 1;
                } else {
                    // Nights between the two dates; rounding absorbs daylight saving shifts
                    int totalDays = (int) Math.round((outHotelTimeMillis - inHotelTimeMillis) / 86400000.0);
                    totalDaysView.setText(getString(R.string.total_nights, totalDays));
                    params.totalDays = totalDays;
                }
            }
        } else if (Activity.RESULT_OK == resultCode && 3 == requestCode) {
            String outDateStr = data.getStringExtra("choice_result_date");
            if (!TextUtils.isEmpty(outDateStr)) {
                params.departureDate = outDateStr;

                calendar.setTime(DateUtils2.parseDate(params.departureDate + " 00:00:00"));
                String weeks;
                if (calendar.getTimeInMillis() - System.currentTimeMillis() <= (24 * 3600 * 1000)) {
                    weeks = "明天";
                } else {
                    weeks = DateUtils2.getChineseWeekday(data.getIntExtra("choice_result_week", -1));
                }

                int monthOfYear = calendar.get(Calendar.MONTH);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                params.outDateStr = getString(R.string.hotel_date, monthOfYear + 1, dayOfMonth, weeks);
                outDateView.setText(params.outDateStr);

                // Captured before calendar is overwritten with the arrival date just below.
                long outHotelTimeMillis = calendar.getTimeInMillis();

                calendar.setTime(DateUtils2.parseDate(params.arrivalDate + " 00:00:00"));
                long inHotelTimeMillis = calendar.getTimeInMillis();

                // Nights between the two dates; rounding absorbs daylight saving shifts
                int totalDays = (int) Math.round((outHotelTimeMillis - inHotelTimeMillis) / 86400000.0);
                totalDaysView.setText(getString(R.string.total_nights, totalDays));
                params.totalDays = totalDays;
            }
        } else if (Activity.RESULT_OK == resultCode && 1 == requestCode) {
            // City picker result. A city id of "-1" leaves everything unchanged, an empty id
            // switches back to device location, and any other id selects that city.
            findHotelButton.setEnabled(true);
            String cityId = data.getStringExtra("city_id");
            if (!TextUtils.equals("-1", cityId)) {
                // Stops any pending fix, so a late location cannot overwrite the city just chosen.
                LocationHelper.getInstance().removeListener(this);
                if (TextUtils.equals("", cityId)) {
                    followLocation();
                } else {
                    params.cityId = cityId;
                    params.cityName = data.getStringExtra("city_name");
                    tvLocation.setText(params.cityName);

                    // The keyword and location belonged to the old city, so both are cleared.
                    params.keywords = null;
                    params.bdLocation = null;
                    keywordsView.setText("");
                    addressDeleteButton.setVisibility(View.GONE);
                    // The chosen city is saved together with the current international flag, so
                    // init restores it next time.
                    DeviceIdStore.saveHotelCity(params.cityName, params.isInternational);
                }
            }
        } else if (Activity.RESULT_OK == resultCode && 5 == requestCode) {
            // Shows params.keywords from the same params instance the keyword screen received as a
            // sticky event.
            keywordsView.setText(params.keywords);
            addressDeleteButton.setVisibility(View.VISIBLE);
        } else if (-2 == resultCode && 5 == requestCode) {
            params.keywords = null;
            keywordsView.setText("");
            addressDeleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Resets to domestic, device-located search. A cached fix with an address is used at once.
     * Otherwise a fallback city is set and a fresh fix is requested. The flag is cleared first, so
     * that fix will not open the keyword screen.
     */
    void followLocation() {
        waitingForLocation = false;
        params.isInternational = false;
        BDLocation bdLocation = LocationHelper.getInstance().getLastLocation();
        if (bdLocation != null && !TextUtils.isEmpty(bdLocation.getAddrStr())) {
            tvLocation.setText(bdLocation.getAddrStr());
            params.bdLocation = bdLocation;
            params.cityName = LocationHelper.getInstance().getCityName();
            params.cityId = null;
        } else {
            tvLocation.setText("定位中...");
            params.cityName = "上海";
            params.cityId = null;
            params.bdLocation = null;
            LocationHelper.getInstance().requestLocation(this);
        }

        // Clearing the saved city makes the next init locate again.
        DeviceIdStore.saveHotelCity(null, false);
    }

    /**
     * Set in every onStart and read in onStop to measure how long the page was visible.
     */
    private long startTimeMillis;

    @Override
    protected void onStart() {
        super.onStart();
        startTimeMillis = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Remember the selected supplier once the page has been viewed for more than 10 seconds
        if (System.currentTimeMillis() - startTimeMillis > 10 * 1000) {
            // getSelectedItem can be null before the supplier tabs have loaded.
            HorizontalLayout.Item item = suppliersHorizontalLayout.getSelectedItem();
            if (item != null) {
                DeviceIdStore.saveScanSupplier(StringUtils.toString(item.getTag()));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before teardown, so no fix reaches this destroyed screen. The
        // shared location helper is shut down only when the main activity is gone.
        LocationHelper.getInstance().removeListener(this);
        super.onDestroy();

        params = null;
        if (!AppState.isMainActivityAlive()) {
            LocationHelper.getInstance().destroy();
        }
    }

    private void loadSuppliers() {
        addSubscription(ErrorHelper.fetchLifeModels("jiudian")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<List<LifeModel>>>() {
                    @Override
                    public void call(Result<List<LifeModel>> result) {
                        // Success means code 0 and a non-empty list. Anything else, including an
                        // empty list, shows the retry message.
                        if (result.code == 0 && !ListUtils.isNullOrEmpty(result.data)) {
                            SupplierTabBinder.bindSupplierTabs(HotelActivity.this, suppliersHorizontalLayout, result.data, params.channel);
                        } else {
                            onError(result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    private void onError(String message) {
        // The retry action calls loadSuppliers again, which adds a new subscription.
        showRetryMessage(suppliersHorizontalLayout, message, -2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSuppliers();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any branch runs.
        if (DisplayUtils.isFastDoubleClick()) return;

        int id = v.getId();
        if (id == R.id.tv_location) {
            if (params.channel != null) {
                Router.openCityPicker(HotelActivity.this, "jiudian", params.channel);
            }
        } else if (id == R.id.tv_follow_location) {
            followLocation();
        } else if (id == R.id.layout_in_hotel) {
            // Opens the date picker preset to the current arrival date, and the result returns as
            // request code 2.
            SimpleMonthAdapter.DateLimit dl = new SimpleMonthAdapter.DateLimit(0, 90, params.arrivalDate, "入住");
            Intent intent = new Intent(this, ChoiceDateActivity.class);
            intent.putExtra("date_limit", dl);
            startActivityForResult(intent, 2);
        } else if (id == R.id.layout_out_hotel) {
            // The check-out picker starts one day after arrival. Example: arrival on the last day
            // of a month gives the 1st of the next month, formatted yyyy-MM-dd.
            calendar.setTime(DateUtils2.parseDate(params.arrivalDate + " 00:00:00"));
            calendar.add(Calendar.DATE, 1);
            SimpleMonthAdapter.DateLimit dl = new SimpleMonthAdapter.DateLimit(0, 90, params.departureDate, "离店");
            dl.setStartDate(DateUtils2.formatDateWithPattern(calendar.getTime(), "yyyy-MM-dd"));
            Intent intent = new Intent(this, ChoiceDateActivity.class);
            intent.putExtra("date_limit", dl);
            startActivityForResult(intent, 3);
        } else if (id == R.id.tv_hotel_keywords) {
            // Keywords need a city. With no city name, a fix is requested and waitingForLocation
            // lets onReceiveLocation open the keyword screen afterwards.
            if (TextUtils.isEmpty(params.cityName)) {
                showLoadingDialog("定位中...");
                waitingForLocation = true;
                LocationHelper.getInstance().requestLocation(this);
            } else {
                EventBus.getDefault().postSticky(params);
                startForResult(HotKeywordsActivity.class, 5);
            }
        } else if (id == R.id.iv_btn_hotel_address_delete) {
            keywordsView.setText("");
            addressDeleteButton.setVisibility(View.GONE);
            params.keywords = null;
        } else if (id == R.id.iv_btn_hotel_star_delete) {
            // Clears both the star and price parts of the filter and resets the dialog's own
            // selection.
            starView.setText("");
            starDeleteButton.setVisibility(View.GONE);
            params.starRate = null;
            params.lowRate = 0;
            params.highRate = 0;
            starPicker.clear();
        } else if (id == R.id.tv_hotel_star) {
            if (starPicker == null) {
                starPicker = new StarPriceDialog(this, null, 0);
                starPicker.setListener(new StarPriceDialog.OnFilterSubmitListener() {
                    @Override
                    public void onFilterSelected(String starName, String starRate, int lowRate, int highRate) {
                        starPicker.dismiss();
                        // No star name and a lowRate of 0 count as no filter, the same as pressing
                        // the delete button.
                        if (TextUtils.isEmpty(starName) && lowRate == 0) {
                            starView.setText("");
                            starDeleteButton.setVisibility(View.GONE);
                            params.starRate = null;
                            params.lowRate = 0;
                            params.highRate = 0;
                        } else {
                            params.starRate = starRate;
                            params.lowRate = lowRate;
                            params.highRate = highRate;

                            // The label joins the star name and price range. Example: a star name
                            // plus 200–300 shows the name followed by ",200-300". A lowRate of
                            // 1001 shows the over-1000 label instead of a range.
                            String text = starName;
                            if (lowRate > 0) {
                                if (TextUtils.isEmpty(text)) {
                                    if (lowRate == 1001) {
                                        text = "1000以上";
                                    } else {
                                        text = lowRate + "-" + highRate;
                                    }
                                } else {
                                    if (lowRate == 1001) {
                                        text += ",1000以上";
                                    } else {
                                        text += "," + lowRate + "-" + highRate;
                                    }
                                }
                            }
                            starView.setText(text);
                            starDeleteButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            starPicker.show();
        } else if (id == R.id.btn_find_hotel) {
            try {
                // Posts the result of params.clone() rather than params itself, unlike the keyword
                // flow. If cloning throws, only the stack trace is printed and no navigation
                // happens.
                HotelParams hp = params.clone();
                EventBus.getDefault().postSticky(hp);
                ARouter.getInstance().build("/jiudian/list").navigation(this);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }
}
