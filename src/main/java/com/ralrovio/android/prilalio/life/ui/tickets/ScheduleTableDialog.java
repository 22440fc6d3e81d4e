/*
 * Dialog listing the stops of one train between two stations on a date, fetched from the train API
 * into a swipe-to-refresh list. The constructor builds the views and starts the first load.
 * setDate swaps the date and reloads, and any pending request is cancelled when the dialog leaves
 * the window.
 */
package com.ralrovio.android.prilalio.life.ui.tickets;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.ScheduleTableAdapter;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.ticket.StationTime;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;

import java.util.List;

import org.calbenor.utils.logger.L;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

@SuppressWarnings("WeakerAccess")
public class ScheduleTableDialog extends AppCompatDialog implements SwipeRefreshLayout.OnRefreshListener {

    private String from;
    private ScheduleTableAdapter mAdapter;
    private String date;
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * The pending request, if any; cancelled before a date change reloads and on detach.
     */
    private Subscription subscription;
    private String to;
    private String train_number;

    public ScheduleTableDialog(Context context, String from, String to, String date, String train_number) {
        super(context, R.style.MyDialog);
        this.from = from;
        this.to = to;
        this.date = date;
        this.train_number = train_number;
        setContentView(R.layout.dialog_schedule_table);
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefresh);
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefresh.setOnRefreshListener(this);
        findViewById(R.id.btn_close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mAdapter = new ScheduleTableAdapter(context, from, to);
        ListView mListView = (ListView) findViewById(R.id.lv_schedule_table);
        mListView.setAdapter(mAdapter);
        // Loading starts at construction, before the dialog is shown.
        loadData();
    }

    public void setDate(String date) {
        this.date = date;
        // The old request is cancelled first so its rows, for the previous date, cannot land in
        // the cleared adapter.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        mAdapter.clear();
        loadData();
    }

    public String getDate() {
        return date;
    }

    private void loadData() {
        UIHelper.setRefreshing(mSwipeRefresh, true);
        // Results arrive on the main thread, and each non-empty data list is appended to the
        // adapter. The spinner stops on both completion and error, and errors are only logged.
        subscription = BlmRetrofit.get().getTrainApi()
                .queryStops(from, to, date, train_number)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<List<StationTime>>>() {
                    @Override
                    public void onCompleted() {
                        UIHelper.setRefreshing(mSwipeRefresh, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        UIHelper.setRefreshing(mSwipeRefresh, false);
                        L.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<List<StationTime>> result) {
                        if (!ListUtils.isEmpty(result.data)) {
                            mAdapter.addAll(result.data);
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        // The window is sized to 90% of screen width and 60% of height; e.g. 1080 × 1920 px gives
        // 972 × 1152.
        p.width = (int) (ViewUtils.getScreenWidth(getContext()) * 0.9);
        p.height = (int) (ViewUtils.getScreenHeight(getContext()) * 0.6);
        window.setAttributes(p);
    }

    @Override
    public void onRefresh() {
        // A pull reloads only when the list is empty; otherwise it just stops the spinner, so rows
        // already shown are not fetched again.
        if (mAdapter.isEmpty()) {
            loadData();
        } else {
            UIHelper.setRefreshing(mSwipeRefresh, false);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancelling here keeps callbacks from touching the dialog's views after it is gone. The
        // field is cleared so a later check sees no request.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        super.onDetachedFromWindow();
    }
}
