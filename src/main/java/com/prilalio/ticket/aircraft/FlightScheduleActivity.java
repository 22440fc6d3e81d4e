/*
 * Flight list screen with a date calendar, reached through the route path on the class; setup and
 * list display come from BaseFlightActivity. If no daily lowest prices exist after the base setup,
 * it requests them for the supplier and airport codes in the launching intent. It then either
 * fills the calendar or sets the next-day control. Tapping a flight posts it as a sticky EventBus
 * event and opens the cabin route with the intent extras plus the leave date.
 */
package com.prilalio.ticket.aircraft;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.log.ErrorLogger;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.ticket.model.PriceDaily;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 航班选择(含日历时间)
 */

@Route(path = "/jipiao/schedule")
public class FlightScheduleActivity extends BaseFlightActivity {

    @Override
    protected void initData() {
        super.initData();
        // priceDailies may already be filled by the base setup, and then no request is made.
        if (ListUtils.isEmpty(priceDailies)) {
            loadPriceCalendar();
        }
    }

    private void loadPriceCalendar() {
        String supplier = getIntent().getStringExtra("supplier");
        // For this supplier value the method returns before any request, so no price calendar is
        // loaded.
        if (TextUtils.equals(supplier, "qunar")) return;
        Observable<Result<ArrayList<PriceDaily>>> observable = flightApi.queryMinPriceDaily(supplier,
                getIntent().getStringExtra("from_airport_code"), getIntent().getStringExtra("to_airport_code"));

        addSubscription(observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<ArrayList<PriceDaily>>>() {
                    @Override
                    public void call(Result<ArrayList<PriceDaily>> arrayListResult) {
                        // A code of 0 with at least one entry replaces priceDailies and redraws
                        // the calendar.
                        if (arrayListResult.code == 0 && arrayListResult.data.size() > 0) {
                            priceDailies = arrayListResult.data;
                            updatePriceCalendar();
                        } else {
                            // days between the selected date and today
                            int day = (int) ((calendar.getTimeInMillis() - System.currentTimeMillis()) / DateUtils.DAY_IN_MILLIS);
                            // day truncates toward zero: a selected date 88.5 days ahead gives 88,
                            // which is over 87 and disables the next-day control, while 87.9 days
                            // gives 87 and leaves it enabled.
                            if (day > 87) {
                                tvNextDay.setEnabled(false);
                                tvNextDay.setAlpha(0.5f);
                            } else {
                                tvNextDay.setEnabled(true);
                                tvNextDay.setAlpha(1.0f);
                            }

                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));

    }

    @Override
    public void onItemClick(View view, int position) {
        // Repeated taps within the double-click window are ignored, so only one cabin screen
        // opens.
        if (!DisplayUtils.isFastDoubleClick()){
            Bundle b = getIntent().getExtras();
            b.putString("leave_date", leaveDate);
            b.putString("leave_date_time", leaveDateTime);
            // Posted sticky, so the flight stays available to the cabin screen even though that
            // screen subscribes after the post.
            EventBus.getDefault().postSticky(flightAdapter.getItem(position));
            ARouter.getInstance().build("/jipiao/cabin").with(b).navigation(this);
        }

    }

}
