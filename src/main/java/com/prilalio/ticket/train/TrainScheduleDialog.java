/*
 * Shows, in a dialog, the timetable of stops for a train between two stations on one date. The
 * constructor builds the views and starts the first load. setDate swaps the date, clears the rows
 * and reloads. A pull to refresh reloads only while the list is empty. Each load cancels the
 * previous unfinished subscription, and detaching from the window cancels the current one, so at
 * most one timetable request is live.
 */
package com.prilalio.ticket.train;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import prilalio.common.api.ApiClient;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;

import com.prilalio.ticket.TicketResources.Color2;
import com.prilalio.ticket.TicketResources.Id;
import com.prilalio.ticket.TicketResources.Layout;
import com.prilalio.ticket.TicketResources.Style;
import com.prilalio.ticket.train.api.TrainApi;
import com.prilalio.ticket.train.model.StationTime;
import com.prilalio.ticket.train.schedule.ScheduleTableAdapter;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import java.util.List;

/**
 * 列车时刻表
 */
class TrainScheduleDialog extends AppCompatDialog implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Query values passed to getStops. Only date can change after construction, through setDate.
     */
    private String from;
    private String to;
    private String date;
    private String trainType;
    /**
     * The latest timetable request. It is null before the first load and after detach.
     */
    private Subscription subscription;
    private ScheduleTableAdapter scheduleAdapter;

    private SwipeRefreshLayout mSwipeRefresh;

    TrainScheduleDialog(Context context, String from, String to, String date, String trainType) {
        super(context, Style.MyDialog);

        this.from = from;
        this.to = to;
        this.date = date;
        this.trainType = trainType;
        setContentView(Layout.dialog_schedule_table);

        mSwipeRefresh = (SwipeRefreshLayout) findViewById(Id.mSwipeRefresh);
        mSwipeRefresh.setColorSchemeResources(Color2.colorPrimary);
        mSwipeRefresh.setOnRefreshListener(this);

        findViewById(Id.iv_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        scheduleAdapter = new ScheduleTableAdapter(context, from, to);
        ((ListView) findViewById(Id.lv_schedule_table)).setAdapter(scheduleAdapter);

        loadSchedule();
    }

    public void setDate(String date) {
        this.date = date;
        // The old rows are cleared before reloading because onNext only appends. Without this, the
        // new date's stops would be added after the old ones.
        scheduleAdapter.clear();
        loadSchedule();
    }

    public String getDate() {
        return date;
    }

    private void loadSchedule() {
        // Cancelling the unfinished request first stops a slow earlier response from adding rows
        // after a newer load has started.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        UiHelper.setRefreshingDelayed(mSwipeRefresh, true);
        TrainApi api = ApiClient.of().createService(TrainApi.class);
        subscription = api.getStops(from, to, date, trainType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<List<StationTime>>>() {
                    @Override
                    public void onCompleted() {
                        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
                        ErrorLogger.log(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<List<StationTime>> result) {
                        // A null or empty data list leaves the adapter as it is. The refresh
                        // indicator is still turned off in onCompleted.
                        if (!ListUtils.isNullOrEmpty(result.data)) {
                            scheduleAdapter.addAll(result.data);
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        Context context = getContext();
        // Example: on a 1080 x 1920 screen the window becomes 972 x 1152. The int casts drop any
        // fraction.
        params.width = (int) (DisplayUtils.getScreenWidth(context) * 0.9);
        params.height = (int) (DisplayUtils.getScreenHeight(context) * 0.6);
        window.setAttributes(params);
    }

    @Override
    public void onRefresh() {
        // With rows already shown, a pull only stops the indicator. A reload happens only when the
        // earlier loads left the list empty.
        if (scheduleAdapter.isEmpty()) {
            loadSchedule();
        } else {
            UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancels and clears the request so its callbacks no longer reach the adapter or the
        // indicator. A later setDate or refresh starts a new one.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        super.onDetachedFromWindow();
    }
}
