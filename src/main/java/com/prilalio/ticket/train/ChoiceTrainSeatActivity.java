/*
 * Shows the seat classes of one train on a chosen departure date and starts a train order for a
 * picked seat. initView reads the date from the launching intent, creates the presenter, and
 * registers on EventBus last, so a sticky TrainTicket delivered during registration finds the
 * presenter and leaveDate already set. onEvent then fills the header and asks the presenter to
 * load seats. The presenter reads getDate and getTicket and answers through showSeats,
 * showEmptyMessage or onError. leaveDate and calendar are kept in step by the previous-day,
 * next-day and calendar-picker paths, each of which recomputes the arrival date and reloads.
 * placeOrder builds or reuses the presenter's TrainOrder, then either sends it on as a sticky
 * event or routes to login, and onLoginEvent finishes the hand-off after login.
 */
package com.prilalio.ticket.train;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.app.BaseApplication;
import prilalio.common.calendar.ChoiceDateActivity;
import prilalio.common.model.User;
import prilalio.common.support.Router;
import prilalio.common.util.DateUtils2;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import prilalio.common.widget.calendar.SimpleMonthAdapter;
import android.support.v7.widget.DividerItemDecoration;
import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.ticket.R;
import com.prilalio.ticket.train.model.TrainOrder;
import com.prilalio.ticket.train.model.TrainTicket;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;

/**
 * 选择火车座位
 */
@Route(path = "/huoche/seats")
public class ChoiceTrainSeatActivity extends SwipeBackActivity implements
        SwipeRefreshLayout.OnRefreshListener, SeatContract.SeatView2 {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_from_station_name)
    TextView tvFromStationName;
    @BindView(R.id.tv_leave_time)
    TextView tvLeaveTime;
    @BindView(R.id.tv_leave_date)
    TextView tvLeaveDate;
    @BindView(R.id.tv_use_time)
    TextView tvUseTime;
    @BindView(R.id.tv_to_station_name)
    TextView tvToStationName;
    @BindView(R.id.tv_to_time)
    TextView tvToTime;
    @BindView(R.id.tv_to_date)
    TextView tvToDate;
    @BindView(R.id.tv_before_day)
    TextView tvBeforeDay;
    @BindView(R.id.tv_current_date)
    TextView tvCurrentDate;
    @BindView(R.id.tv_next_day)
    TextView tvNextDay;

    @BindView(R.id.mSwipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.mSuperRecyclerView)
    SuperRecyclerView mSuperRecyclerView;

    /**
     * Holds the seats shown for the current date; showSeats appends, so every reload path clears
     * it first.
     */
    private RecyclerAdapterBase<TrainTicket.Seat> seatAdapter;
    /**
     * Midnight of the departure date; the previous-day and next-day buttons move it, and leaveDate
     * is reformatted from it each time.
     */
    private Calendar calendar;
    /**
     * Departure date as "yyyy-MM-dd"; the presenter reads it via getDate, and substring(5) of it
     * gives the "MM-dd" shown on screen.
     */
    private String leaveDate;

    /**
     * Assigned only through setPresenter, which the TrainSeatPresenter constructed in initView has
     * to call for loads to work.
     */
    private SeatContract.SeatPresenter presenter;
    /**
     * Stays null until the first sticky TrainTicket arrives; later events are ignored, and the
     * click, reload and order paths all read it.
     */
    private TrainTicket trainTicket;
    /**
     * Created on first use and reused, with only its date updated when leaveDate has changed.
     */
    private TrainScheduleDialog scheduleDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.act_choice_train_seat;
    }

    @Override
    protected void initView() {
        setSupportActionBar(toolbar);

        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefresh.setOnRefreshListener(this);

        leaveDate = getIntent().getStringExtra("leave_date");
        calendar = Calendar.getInstance();
        calendar.setTime(DateUtils2.parseDate(leaveDate + " 00:00:00"));
        tvCurrentDate.setText(getIntent().getStringExtra("leave_date_time"));

        // The previous-day button is disabled and dimmed when the date is today; other dates leave
        // it in its default enabled state.
        if (DateUtils.isToday(calendar.getTimeInMillis())) {
            tvBeforeDay.setEnabled(false);
            tvBeforeDay.setAlpha(0.5f);
        } else {
            // Whole days from now to the date's midnight, truncated. At noon, a date 28 days ahead
            // gives 27.5, which truncates to 27 and keeps next enabled. A date 29 days ahead gives
            // 28, which is above 27, so next is disabled.
            int canBookDays = (int) ((calendar.getTimeInMillis() - System.currentTimeMillis()) / 24 / 60 / 60 / 1000);
            if (canBookDays > 27) {
                tvNextDay.setEnabled(false);
                tvNextDay.setAlpha(0.5f);
            }
        }

        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mSuperRecyclerView.setLoadMoreEnabled(false);

        // 有票(黑色)
        final int blackColor = ContextCompat.getColor(this, R.color.a1_black);
        // 没有票(灰色)
        final int grayColor = ContextCompat.getColor(this, R.color.a1_gray);
        // Each row shows the name, price and remaining count. The button is enabled only when
        // yupiao is above 0 and bookable equals 1; a count of 0 or less shows "无票" in grey.
        seatAdapter = new RecyclerAdapterBase<TrainTicket.Seat>(this, R.layout.item_train_seat) {
            @Override
            protected void bindItem(ItemHolder holder, final TrainTicket.Seat seat, int position) {
                holder.findTextView(R.id.tv_train_seat_name).setText(seat.name);
                TextView tvSeatCount = holder.findTextView(R.id.tv_train_seat_count);
                Button btnPrebook = (Button) holder.findView(R.id.btn_prebook);
                if (seat.yupiao > 0) {
                    tvSeatCount.setTextColor(blackColor);
                    tvSeatCount.setText(seat.yupiao + "张");
                    btnPrebook.setText("预订");
                    if (seat.bookable == 1) {
                        btnPrebook.setEnabled(true);
                    } else {
                        btnPrebook.setEnabled(false);
                    }
                } else {
                    tvSeatCount.setTextColor(grayColor);
                    tvSeatCount.setText("无票");
                    btnPrebook.setText("无票");
                    btnPrebook.setEnabled(false);
                }
                // The listener is set on every bind because rows are recycled; a disabled button
                // does not deliver clicks, so only bookable rows reach placeOrder.
                btnPrebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        placeOrder(seat);
                    }
                });
                holder.findTextView(R.id.tv_train_seat_price).setText(FormatUtils.formatYuan(seat.price));
            }
        };
        mSuperRecyclerView.setAdapter(seatAdapter);

        // Retrying from the error view reloads without clearing, since an error leaves no rows.
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void onReload(View v) {
                presenter.loadSeats();
            }
        });

        // The instance is not stored here; it must be created before the EventBus registration,
        // because a sticky ticket delivered on register calls presenter.loadSeats.
        new TrainSeatPresenter(this);

        EventBus.getDefault().register(this);
    }

    @Override
    public void setPresenter(SeatContract.SeatPresenter presenter) {
        // Rejects a null presenter, so later presenter calls need no null checks.
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void addSubscription(Subscription... subscriptions) {
        trackSubscriptions(subscriptions);
    }

    @Override
    public void showProgress() {
        UiHelper.setRefreshingDelayed(mSwipeRefresh, true);
    }

    @Override
    public void hideProgress() {
        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
    }

    @Override
    public void onError(String msg) {
        mSuperRecyclerView.showError(0, msg);
    }

    @Override
    public void onRefresh() {
        // Clears the list and the recycler's state before loading, because showSeats appends
        // rather than replaces.
        seatAdapter.clear();
        mSuperRecyclerView.resetState();
        presenter.loadSeats();
    }

    @Override
    public String getDate() {
        return leaveDate;
    }

    @Override
    public TrainTicket getTicket() {
        return trainTicket;
    }

    @Override
    public void showSeats(List<TrainTicket.Seat> seats) {
        seatAdapter.addAll(seats);
    }

    @Override
    public void showEmptyMessage(String msg) {
        mSuperRecyclerView.showEmpty(0,msg);
    }

    /**
     * Every click dispatches here by view id. Fast repeated clicks are dropped, and the schedule
     * and day paths need trainTicket to have been set by onEvent.
     */
    @OnClick
    void onClickListener(View target) {
        if (DisplayUtils.isFastDoubleClick()) {
            return;
        }
        int id = target.getId();
        if (id == R.id.layout_train_time_schedule) {
            if (scheduleDialog == null) {
                scheduleDialog = new TrainScheduleDialog(this, trainTicket.from, trainTicket.to,
                        leaveDate, trainTicket.number);
            }
            if (!TextUtils.equals(leaveDate, scheduleDialog.getDate())) {
                scheduleDialog.setDate(leaveDate);
            }
            scheduleDialog.show();
        } else if (id == R.id.tv_current_date) {
            // Request code 153 is the one onActivityResult matches to read the picked date back.
            SimpleMonthAdapter.DateLimit dateLimit = new SimpleMonthAdapter.DateLimit(0, 60,
                    leaveDate, "出发");
            Intent intent = new Intent(this, ChoiceDateActivity.class);
            intent.putExtra("title", getString(R.string.chose_leave_date));
            intent.putExtra("date_limit", dateLimit);
            startActivityForResult(intent, 153);
        } else if (id == R.id.tv_before_day) {
            // Moving back re-derives leaveDate from calendar. Landing on today disables previous,
            // and any step back re-enables next, because the date can no longer be past the
            // booking limit.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            leaveDate = DateUtils2.formatDate(calendar.getTime(), "yyyy-MM-dd");
            if (DateUtils.isToday(calendar.getTimeInMillis())) {
                tvBeforeDay.setEnabled(false);
                tvBeforeDay.setAlpha(0.5f);
            }
            if (!tvNextDay.isEnabled()) {
                tvNextDay.setEnabled(true);
                tvNextDay.setAlpha(1f);
            }
            // The label is "MM-dd" plus the weekday name, written to both the date bar and the
            // header's departure date.
            String beforeDay = leaveDate.substring(5, leaveDate.length()) + DateUtils2.weekdayName(calendar.get(Calendar.DAY_OF_WEEK));
            tvCurrentDate.setText(beforeDay);
            tvLeaveDate.setText(beforeDay);
            reloadSeats();
        } else if (id == R.id.tv_next_day) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            leaveDate = DateUtils2.formatDate(calendar.getTime(), "yyyy-MM-dd");
            // Same truncated day count as in initView; once it passes 27, next is disabled, and
            // any step forward re-enables previous.
            int canBookDays = (int) ((calendar.getTimeInMillis() - System.currentTimeMillis()) / 24 / 60 / 60 / 1000);
            if (canBookDays > 27) {
                tvNextDay.setEnabled(false);
                tvNextDay.setAlpha(0.5f);
            }
            if (!tvBeforeDay.isEnabled()) {
                tvBeforeDay.setEnabled(true);
                tvBeforeDay.setAlpha(1f);
            }
            String nextDay = leaveDate.substring(5, leaveDate.length()) + DateUtils2.weekdayName(calendar.get(Calendar.DAY_OF_WEEK));
            tvCurrentDate.setText(nextDay);
            tvLeaveDate.setText(nextDay);
            reloadSeats();
        }
    }

    /**
     * Recomputes the arrival date for the new departure date, then reloads. Departure is leaveDate
     * plus startTime with ":00" appended; duration is in minutes and is 0 when it is not a number.
     * For example, a 22:30 start with a duration of 150 arrives at 01:00, so tvToDate shows the
     * following day.
     */
    private void reloadSeats() {
        final int duration = FormatUtils.parseIntOrDefault(trainTicket.duration, 0);
        final long leaveTimeMills = DateUtils2.parseDate(leaveDate + " " + trainTicket.startTime + ":00").getTime();
        long toTimeMills = leaveTimeMills + duration * 60 * 1000;
        // 到达时间另用日历计算, calendar 保持为出发日期
        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTimeInMillis(toTimeMills);
        String toDate = DateUtils2.formatDate(toCalendar.getTime(), "yyyy-MM-dd");
        tvToDate.setText(String.format("%s%s",
                toDate.substring(5, toDate.length()),
                DateUtils2.weekdayName(toCalendar.get(Calendar.DAY_OF_WEEK))));

        seatAdapter.clear();
        mSuperRecyclerView.resetState();
        presenter.loadSeats();
    }

    /**
     * Only an OK result for request 153 with a non-empty date is applied. A picked date can be
     * anywhere in range, so both buttons are set explicitly in each direction rather than only
     * toggled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 153) {
            String date = data.getStringExtra("choice_result_date");
            if (!TextUtils.isEmpty(date)) {
                leaveDate = date;
                calendar.setTime(DateUtils2.parseDate(date + " 00:00:00"));
                if (DateUtils.isToday(calendar.getTimeInMillis())) {
                    tvBeforeDay.setEnabled(false);
                    tvBeforeDay.setAlpha(0.5f);
                } else {
                    tvBeforeDay.setEnabled(true);
                    tvBeforeDay.setAlpha(1f);
                }

                int canBookDays = (int) ((calendar.getTimeInMillis() - System.currentTimeMillis()) / 24 / 60 / 60 / 1000);
                if (canBookDays > 27) {
                    tvNextDay.setEnabled(false);
                    tvNextDay.setAlpha(0.5f);
                } else {
                    tvNextDay.setEnabled(true);
                    tvNextDay.setAlpha(1f);
                }
                // The weekday comes from the picker's "choice_result_week" extra, not from
                // calendar.
                String weekday = leaveDate.substring(5, leaveDate.length()) + DateUtils2.weekdayName(data.getIntExtra("choice_result_week", -1));
                tvCurrentDate.setText(weekday);
                tvLeaveDate.setText(weekday);
                reloadSeats();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops further events from reaching this activity while the presenter
        // is being stopped.
        EventBus.getDefault().unregister(this);
        presenter.stop();
        super.onDestroy();
    }

    /**
     * A TrainOrder already held by the presenter is reused, so login details added earlier
     * survive. Train fields are filled only when the order is first created, while the date and
     * seat fields are overwritten on every call.
     */
    private void placeOrder(TrainTicket.Seat seat) {
        if (!DisplayUtils.isFastDoubleClick()) {
            TrainOrder order = presenter.getOrder();
            if (order == null) {
                order = new TrainOrder();
                order.trainNumber = trainTicket.number;
                order.from = trainTicket.from;
                order.to = trainTicket.to;
                order.startTime = trainTicket.startTime;
                order.endTime = trainTicket.endTime;
                // The duration text is copied from the header as already formatted by onEvent,
                // alongside the raw minutes in useTime.
                order.useTimeStr = tvUseTime.getText().toString();
                order.useTime = trainTicket.duration;

                User user = BaseApplication.getCurrentUser();
                if (user.isLogin()) {
                    order.customerUserId = user.getId();
                    order.userPhone = user.getPhone();
                }
                presenter.setOrder(order);
            }
            order = presenter.getOrder();

            order.fromDate = tvLeaveDate.getText().toString();
            order.toDate = tvToDate.getText().toString();
            order.leaveDate = leaveDate;
            order.seatName = seat.name;
            order.price = seat.price;
            order.yupiao = seat.yupiao;
            order.orderPrice = seat.price;

            // Without a customer id, the order stays with the presenter and login is opened;
            // onLoginEvent resumes after a successful login. Otherwise the order is posted sticky
            // for the order page to pick up.
            if (TextUtils.isEmpty(order.customerUserId)) {
                Router.login();
            } else {
                EventBus.getDefault().postSticky(order);
                ARouter.getInstance().build("/huoche/order").navigation(this);
            }
        }
    }

    /**
     * Only the first ticket is used. Removing the sticky event keeps it from being redelivered to
     * later subscribers.
     */
    @Subscribe(sticky = true)
    public void onEvent(TrainTicket ticket) {
        if (trainTicket == null) {
            trainTicket = ticket;
            EventBus.getDefault().removeStickyEvent(ticket);
            setTitle(trainTicket.number);
            tvFromStationName.setText(trainTicket.from);
            tvLeaveTime.setText(trainTicket.startTime);
            // Copies the date-bar text that initView set from the intent.
            tvLeaveDate.setText(tvCurrentDate.getText());
            // Minutes are split into hours and minutes, so 150 shows as "2小时30分"; a non-numeric
            // duration shows "0小时0分".
            int duration = FormatUtils.parseIntOrDefault(trainTicket.duration, 0);
            tvUseTime.setText(String.format(Locale.CHINA, "%1$d小时%2$d分",
                    duration / 60, duration % 60));
            tvToStationName.setText(trainTicket.to);
            tvToTime.setText(trainTicket.endTime);

            long leaveTimeMills = DateUtils2.parseDate(leaveDate + " " + trainTicket.startTime + ":00").getTime();
            long toTimeMills = leaveTimeMills + duration * 60 * 1000;
            // 到达时间另用日历计算, calendar 保持为出发日期
            Calendar toCalendar = Calendar.getInstance();
            toCalendar.setTimeInMillis(toTimeMills);
            String toDate = DateUtils2.formatDate(toCalendar.getTime(), "yyyy-MM-dd");
            tvToDate.setText(toDate.substring(5, toDate.length()) + DateUtils2.weekdayName(toCalendar.get(Calendar.DAY_OF_WEEK)));

            presenter.loadSeats();

            // 检查是否含有卧铺
            for (TrainTicket.Seat seat : trainTicket.seats) {
                if (seat.name != null && seat.name.contains("卧")) {
                    findViewById(R.id.tv_wopu_xuzhi).setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    /**
     * Finishes a placeOrder that was waiting on login. It acts only on "login_success", and only
     * when a pending order still has no customer id, so it does nothing if no order was started.
     */
    @Subscribe
    public void onLoginEvent(String e) {
        if ("login_success".equals(e)) {
            TrainOrder order = presenter.getOrder();
            if (order != null) {
                if (TextUtils.isEmpty(order.customerUserId)) {
                    User user = BaseApplication.getCurrentUser();
                    order.customerUserId = user.getId();
                    order.userPhone = user.getPhone();

                    EventBus.getDefault().postSticky(order);
                    ARouter.getInstance().build("/huoche/order").navigation(this);
                }
            }
        }
    }
}
