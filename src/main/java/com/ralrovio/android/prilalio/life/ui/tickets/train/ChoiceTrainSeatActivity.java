/*
 * Shows the seat classes of one train on a chosen departure date and starts an order for the seat
 * the user picks. The train arrives as a sticky EventBus Ticket, which fills the header and
 * triggers the first presenter query. The presenter reads the date and ticket back through
 * getLeaveDate and getTicket, and answers through showSeatInfo, noSeats or onError. Changing the
 * date with the previous/next buttons or the date picker recomputes the arrival date and queries
 * again. A picked seat fills a TrainOrder stored with setTrainOrder, which is posted sticky to the
 * order screen either at once or after a login_success event.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.train;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerAdapter;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerViewHolder;
import com.ralrovio.android.prilalio.life.model.User;
import com.ralrovio.android.prilalio.life.model.ticket.Ticket;
import com.ralrovio.android.prilalio.life.model.ticket.TrainOrder;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.ui.common.ChoiceDateActivity;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.ui.tickets.ScheduleTableDialog;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.DateUtil;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.widget.calendar.SimpleMonthAdapter;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.calbenor.recycler.DividerItemDecoration;
import org.calbenor.recycler.SuperRecyclerView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;

//选取火车席别
public class ChoiceTrainSeatActivity extends SwipeBackActivity implements TrainSeatContract.View, SwipeRefreshLayout.OnRefreshListener {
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
    /**
     * 更改出发日期
     */
    @BindView(R.id.tv_current_date)
    TextView tvCurrentDate;
    @BindView(R.id.tv_before_day)
    TextView tvBeforeDay;
    @BindView(R.id.tv_next_day)
    TextView tvNextDay;
    @BindView(R.id.mSwipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.mSuperRecyclerView)
    SuperRecyclerView mSuperRecyclerView;

    private TrainSeatContract.Presenter mPresenter;
    private RecyclerAdapter<Ticket.Seat> mAdapter;
    /**
     * Null until the first sticky Ticket arrives; onEvent ignores any later Ticket once this is
     * set.
     */
    private Ticket mTicket;
    /**
     * 出发日期
     */
    private String leaveDate;
    /**
     * Local midnight of the departure day, kept in step with leaveDate. It drives the enabled
     * state of the day buttons and the weekday shown beside the date.
     */
    private Calendar mCalendar;
    /**
     * Created on first use and then reused; afterwards only its date is updated, when leaveDate
     * has changed.
     */
    private ScheduleTableDialog scheduleTableDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.act_choice_train_seat;
    }

    @Override
    protected void afterViews() {
        setSupportToolbar(toolbar);
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefresh.setOnRefreshListener(this);

        // leave_date is parsed with " 00:00:00" appended, so mCalendar sits at midnight of that
        // day. leave_date_time is shown as given, not derived from mCalendar.
        leaveDate = getIntent().getStringExtra("leave_date");
        mCalendar = Calendar.getInstance();
        mCalendar.setTime(DateUtil.ParseDate(leaveDate + " 00:00:00"));
        tvCurrentDate.setText(getIntent().getStringExtra("leave_date_time"));

        // On today's date the previous-day button is dimmed and disabled, so stepping back cannot
        // move the date into the past.
        if (DateUtils.isToday(mCalendar.getTimeInMillis())) {
            tvBeforeDay.setEnabled(false);
            tvBeforeDay.setAlpha(0.5f);
        } else {
            // days counts whole days from now to departure midnight, truncated by integer
            // division. For example, a midnight 58.4 days ahead gives 58, which is above 57 and
            // disables next-day. Only one button is checked per branch because today's date is
            // never more than 57 days out.
            int days = (int) ((mCalendar.getTimeInMillis() - System.currentTimeMillis())/(1000 * 60 * 60 * 24));
            if (days > 57) {
                tvNextDay.setEnabled(false);
                tvNextDay.setAlpha(0.5f);
            }
        }

        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        mSuperRecyclerView.enable(false);

        final int colorBlack = ContextCompat.getColor(this, R.color.a1_black);
        final int colorGray = ContextCompat.getColor(this, R.color.a1_gray);
        // Holders are recycled, so every branch sets text, colour and enabled state, and the click
        // listener is replaced on each bind.
        mAdapter = new RecyclerAdapter<Ticket.Seat>(this, R.layout.item_train_seat) {
            @Override
            protected void bindData(RecyclerViewHolder holder, final Ticket.Seat seat, int position) {
                holder.getText(R.id.tv_train_seat_name).setText(seat.name);
                TextView textCount = holder.getText(R.id.tv_train_seat_count);
                final Button switchPreBook = (Button) holder.getView(R.id.btn_prebook);
                // With tickets left, the count shows in black and the button is enabled only when
                // bookable is 1. With none, both show 无票 and the button is disabled, so a disabled
                // button's listener does not fire.
                if (seat.yupiao > 0) {
                    textCount.setTextColor(colorBlack);
                    textCount.setText(seat.yupiao + "张");
                    switchPreBook.setText("预订");
                    if (seat.bookable == 1) {//能否预订
                        switchPreBook.setEnabled(true);
                    } else {
                        switchPreBook.setEnabled(false);
                    }
                } else {
                    textCount.setTextColor(colorGray);
                    textCount.setText("无票");
                    switchPreBook.setText("无票");
                    switchPreBook.setEnabled(false);
                }
                switchPreBook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choiceSeatClick(seat);
                    }
                });
                holder.getText(R.id.tv_train_seat_price).setText(StringUtils.formatPrice(seat.price));
            }
        };
        mSuperRecyclerView.setAdapter(mAdapter);
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void reload(View view) {
                mPresenter.querySeatInfo();
            }
        });
        // mPresenter is assigned only through setPresenter. Constructing the presenter must
        // therefore hand it back before any reload, refresh or event handler runs.
        new TrainSeatPresenter(this);
        // Registering comes last because EventBus delivers a pending sticky Ticket to onEvent
        // during register. onEvent reads tvCurrentDate, leaveDate and mPresenter, all of which are
        // set above.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setPresenter(@NonNull TrainSeatContract.Presenter presenter) {
        mPresenter = AndroidUtils.checkNotNull(presenter);
    }


    @Override
    public void setSubscriptions(Subscription... disposable) {
        addSubscriptions(disposable);
    }

    @Override
    public void showProgress() {
        UIHelper.setRefreshing(mSwipeRefresh, true);
    }

    @Override
    public void hideProgress() {
        UIHelper.setRefreshing(mSwipeRefresh, false);
    }

    @Override
    public void onError(String msg) {
        mSuperRecyclerView.showLoadError(0, msg);
    }

    @Override
    public void onRefresh() {
        // showSeatInfo appends with addAll, so the list is cleared before each new query;
        // otherwise rows from the previous result would stay.
        mAdapter.clear();
        mSuperRecyclerView.showHide();
        mPresenter.querySeatInfo();
    }

    @Override
    public String getLeaveDate() {
        return leaveDate;
    }

    @Override
    public Ticket getTicket() {
        return mTicket;
    }

    @Override
    public void showSeatInfo(List<Ticket.Seat> backData) {
        mAdapter.addAll(backData);
    }

    @Override
    public void noSeats(String msg) {
        mSuperRecyclerView.showNoData(0, msg);
    }

    @OnClick({
            R.id.tv_before_day, R.id.tv_next_day, R.id.tv_current_date,
            R.id.layout_train_time_schedule
    })
    void onClickListener(View view) {
        // Taps rejected by isFastDoubleClick are ignored, so a quick double tap cannot move the
        // date twice.
        if (ViewUtils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_before_day://前一天
                // Stepping back always re-enables next-day and disables previous-day once today is
                // reached. The display text drops the first five characters of leaveDate, so
                // "yyyy-MM-dd" becomes "MM-dd", followed by the weekday.
                mCalendar.add(Calendar.DAY_OF_MONTH, -1);
                leaveDate = DateUtil.formatDateTime(mCalendar.getTime(), "yyyy-MM-dd");
                if (DateUtils.isToday(mCalendar.getTimeInMillis())) {
                    tvBeforeDay.setEnabled(false);
                    tvBeforeDay.setAlpha(0.5f);
                }
                if (!tvNextDay.isEnabled()) {
                    tvNextDay.setEnabled(true);
                    tvNextDay.setAlpha(1f);
                }
                String text = leaveDate.substring(5, leaveDate.length()) + DateUtil.formatWeek(mCalendar.get(Calendar.DAY_OF_WEEK));
                tvCurrentDate.setText(text);
                tvLeaveDate.setText(text);
                leaveDateChange();
                break;
            case R.id.tv_next_day://下一天
                // Mirrors the previous-day branch, using the same truncated day count and 57-day
                // cutoff as afterViews.
                mCalendar.add(Calendar.DAY_OF_MONTH, 1);
                leaveDate = DateUtil.formatDateTime(mCalendar.getTime(), "yyyy-MM-dd");
                int days = (int) ((mCalendar.getTimeInMillis() - System.currentTimeMillis())/(1000 * 60 * 60 * 24));
                if (days > 57) {
                    tvNextDay.setEnabled(false);
                    tvNextDay.setAlpha(0.5f);
                }
                if (!tvBeforeDay.isEnabled()) {
                    tvBeforeDay.setEnabled(true);
                    tvBeforeDay.setAlpha(1f);
                }
                String text1 = leaveDate.substring(5, leaveDate.length()) + DateUtil.formatWeek(mCalendar.get(Calendar.DAY_OF_WEEK));
                tvCurrentDate.setText(text1);
                tvLeaveDate.setText(text1);
                leaveDateChange();
                break;
            case R.id.tv_current_date://点击日期
                // The picker's answer returns through onActivityResult under request code 153,
                // which must match the case there.
                SimpleMonthAdapter.DateLimit dateLimit = new SimpleMonthAdapter.DateLimit(0, 60, leaveDate, "出发");
                Bundle bundle = new Bundle(1);
                bundle.putParcelable("date_limit", dateLimit);
                startForResult(ChoiceDateActivity.class, 153, bundle);
                break;
            case R.id.layout_train_time_schedule://弹出时刻表
                // The dialog keeps the date it was created with until setDate is called, so it is
                // updated only when leaveDate has since changed.
                if (scheduleTableDialog == null) {
                    scheduleTableDialog = new ScheduleTableDialog(this, mTicket.from, mTicket.to, leaveDate, mTicket.number);
                }
                if (!TextUtils.equals(leaveDate, scheduleTableDialog.getDate())) {
                    scheduleTableDialog.setDate(leaveDate);
                }
                scheduleTableDialog.show();
                break;
        }
    }

    /**
     * Recomputes the arrival date for the current leaveDate, then reloads seats. Arrival is the
     * departure day plus startTime plus duration minutes. For example, startTime "22:30" with
     * duration "150" gives 01:00 the next day, so tvToDate shows one day after tvLeaveDate. A
     * non-numeric duration counts as 0.
     */
    private void leaveDateChange() {
        //多少分钟
        int duration = StringUtils.toInt(mTicket.duration, 0);
        long toMillis = DateUtil.ParseDate(leaveDate + " " + mTicket.startTime + ":00").getTime() + duration * 60 * 1000;
        // 到达日期另用一个 Calendar，mCalendar 保持为出发日期
        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTimeInMillis(toMillis);
        String text = DateUtil.formatDateTime(toCalendar.getTime(), "yyyy-MM-dd");
        tvToDate.setText(String.format("%s%s", text.substring(5, text.length()), DateUtil.formatWeek(toCalendar.get(Calendar.DAY_OF_WEEK))));

        // The list is cleared before querying for the same reason as in onRefresh: results are
        // appended.
        mAdapter.clear();
        mSuperRecyclerView.showHide();
        mPresenter.querySeatInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is applied only when it is RESULT_OK for code 153 and carries a non-empty date;
        // otherwise the current date and buttons stay as they are.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 153: {
                    String dateString = data.getStringExtra("choice_result_date");
                    if (!TextUtils.isEmpty(dateString)) {
                        leaveDate = dateString;

                        mCalendar.setTime(DateUtil.ParseDate(leaveDate + " 00:00:00"));
                        // Both buttons are set explicitly in each direction, because a picked date
                        // can lie anywhere in range, unlike the one-day steps.
                        if (DateUtils.isToday(mCalendar.getTimeInMillis())) {
                            tvBeforeDay.setEnabled(false);
                            tvBeforeDay.setAlpha(0.5f);
                        } else {
                            tvBeforeDay.setEnabled(true);
                            tvBeforeDay.setAlpha(1.0f);
                        }
                        int days = (int) ((mCalendar.getTimeInMillis() - System.currentTimeMillis())/(1000 * 60 * 60 * 24));
                        if (days > 57) {
                            tvNextDay.setEnabled(false);
                            tvNextDay.setAlpha(0.5f);
                        } else {
                            tvNextDay.setEnabled(true);
                            tvNextDay.setAlpha(1.0f);
                        }
                        // The weekday comes from the picker's extra rather than from mCalendar,
                        // and is -1 when that extra is missing.
                        int week = data.getIntExtra("choice_result_week", -1);
                        String text1 = leaveDate.substring(5, leaveDate.length()) + DateUtil.formatWeek(week);
                        tvCurrentDate.setText(text1);
                        tvLeaveDate.setText(text1);
                        leaveDateChange();
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops further EventBus deliveries to this activity before the
        // presenter is stopped.
        EventBus.getDefault().unregister(this);
        mPresenter.stop();
        super.onDestroy();
    }

    /**
     * 选中席别
     */
    private void choiceSeatClick(Ticket.Seat seat) {
        // The order is built from the ticket only once and then reused. The dates and seat fields
        // below are overwritten on every pick, so choosing another seat replaces the earlier
        // choice. userId is filled here only if the user is logged in when the order is created.
        if (ViewUtils.isFastDoubleClick()) {
            return;
        }
        if (mPresenter.getTrainOrder() == null) {
            TrainOrder trainOrder = new TrainOrder();
            trainOrder.trainNumber = mTicket.number;
            trainOrder.from = mTicket.from;
            trainOrder.to = mTicket.to;
            trainOrder.startTime = mTicket.startTime;
            trainOrder.endTime = mTicket.endTime;
            trainOrder.useTimeStr = tvUseTime.getText().toString();
            trainOrder.useTime = mTicket.duration;

            User user = AppContext.getCurrentUser();
            if (user.isLogin()) {
                trainOrder.userId = user.getId();
                trainOrder.userPhone = user.getPhone();
            }
            mPresenter.setTrainOrder(trainOrder);
        }

        TrainOrder trainOrder = mPresenter.getTrainOrder();
        trainOrder.fromDate = tvLeaveDate.getText().toString();
        trainOrder.toDate = tvToDate.getText().toString();
        trainOrder.leaveDate = leaveDate;
        trainOrder.seatName = seat.name;
        trainOrder.price = seat.price;
        trainOrder.yupiao = seat.yupiao;
        trainOrder.orderPrice = seat.price;

        // Without a user id, the login screen opens and the order waits on the presenter until
        // onLoginEvent completes it. Otherwise the order is posted sticky so TrainOrderActivity
        // can receive it after it starts and registers.
        if (TextUtils.isEmpty(trainOrder.userId)) {
            start(LoginActivity.class);
        } else {
            EventBus.getDefault().postSticky(trainOrder);
            start(TrainOrderActivity.class);
        }
    }

    @Subscribe(sticky = true)
    public void onEvent(Ticket event) {
        // Only the first Ticket is taken. Removing the sticky event keeps it from being delivered
        // again to a later registration.
        if (mTicket == null) {
            mTicket = event;
            EventBus.getDefault().removeStickyEvent(event);

            setTitle(mTicket.number);
            tvFromStationName.setText(mTicket.from);
            tvLeaveTime.setText(mTicket.startTime);
            // Copies the date text shown in afterViews rather than recomputing it, so both views
            // start out identical.
            tvLeaveDate.setText(tvCurrentDate.getText());
            //多少分钟
            int duration = StringUtils.toInt(mTicket.duration, 0);
            // Splits the minutes into hours and the remainder; for example, 150 prints 2 hours and
            // 30 minutes.
            tvUseTime.setText(String.format(Locale.CHINA, "%1$d小时%2$d分", duration / 60, duration % 60));
            tvToStationName.setText(mTicket.to);
            tvToTime.setText(mTicket.endTime);
            long toMillis = DateUtil.ParseDate(leaveDate + " " + mTicket.startTime + ":00").getTime() + duration * 60 * 1000;
            // 到达日期另用一个 Calendar，mCalendar 保持为出发日期
            Calendar toCalendar = Calendar.getInstance();
            toCalendar.setTimeInMillis(toMillis);
            String text = DateUtil.formatDateTime(toCalendar.getTime(), "yyyy-MM-dd");
            tvToDate.setText(text.substring(5, text.length()) + DateUtil.formatWeek(toCalendar.get(Calendar.DAY_OF_WEEK)));
            // The seat rows come from the presenter's query, while the notice below is decided
            // from the ticket's own seat list.
            mPresenter.querySeatInfo();
            for (Ticket.Seat seat : mTicket.seats) {//提示卧铺的乘车提示客户
                if (seat.name != null && seat.name.contains("卧")) {
                    // A single matching seat is enough to show the notice, so the loop stops at
                    // the first match.
                    findViewById(R.id.tv_wopu_xuzhi).setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    @Subscribe
    public void onLoginEvent(String tag) {
        // Acts only when a pending order still lacks a user id, that is, when a seat was picked
        // while logged out. It then fills the id and phone and continues to the order screen the
        // same way choiceSeatClick does.
        if ("login_success".equals(tag)) {
            TrainOrder trainOrder = mPresenter.getTrainOrder();
            if (trainOrder != null && TextUtils.isEmpty(trainOrder.userId)) {
                User user = AppContext.getCurrentUser();
                trainOrder.userId = user.getId();
                trainOrder.userPhone = user.getPhone();
                EventBus.getDefault().postSticky(trainOrder);
                start(TrainOrderActivity.class);
            }
        }
    }
}
