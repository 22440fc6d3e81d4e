/*
 * Shows the trains between two stations for one departure date, with sorting, filtering and
 * day-by-day navigation. initViews reads the intent extras, sets up the date bar, the list adapter
 * and the bottom bar, then calls loadSchedule. loadSchedule fetches the schedule, keeps the full
 * result in allTickets and passes it through filterTickets before it fills the adapter. The sort
 * buttons, the filter dialog's submit and the seat/price toggle all work from allTickets without
 * fetching again; a date change or a pull to refresh goes through reload, which clears everything
 * and fetches anew. Sort state lives in the selected flag and tag of tv_filter_two and
 * tv_filter_three, and TicketComparator reads it from those views. Tapping a row posts the ticket
 * as a sticky EventBus event and routes to the seats page.
 */
package com.prilalio.ticket.train;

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
import android.widget.TextView;

import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.api.ApiClient;
import prilalio.common.calendar.ChoiceDateActivity;
import prilalio.common.listener.ItemClickListener;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.NetworkUtils;
import prilalio.common.util.DateUtils2;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.widget.MultiSwipeRefreshLayout;
import prilalio.common.widget.calendar.SimpleMonthAdapter;
import prilalio.common.widget.recycler.RecyclerViewUtils;
import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.ticket.TicketResources;
import com.prilalio.ticket.train.api.TrainApi;
import com.prilalio.ticket.train.model.TrainTicket;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 火车票：车次列表
 */
@Route(path = "/huoche/schedule")
public class TrainScheduleActivity extends SwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, ItemClickListener, ChoiceTrainDialog.OnSubmitListener {
    /**
     * fromName and toName go both into the title and into the schedule query. leaveDate holds the
     * date as "yyyy-MM-dd", the format written by the day buttons. leaveDateTime is the text shown
     * in the date bar: leaveDate from index 5 on (the "MM-dd" part) followed by a weekday label.
     */
    private String fromName, toName, leaveDate, leaveDateTime;
    /**
     * Bound rows read showPrice at bind time, so notifyDataSetChanged is enough to switch every
     * row between ticket counts and prices.
     */
    private RecyclerAdapterBase<TrainTicket> adapter;
    /**
     * Created lazily the first time filterTickets needs to sort, then reused; it holds no state of
     * its own.
     */
    private TicketComparator ticketComparator;
    /**
     * Decides filtering only while choiceDialog is still null. After the dialog exists, its
     * selections decide instead, and this flag only serves as the dialog's starting state.
     */
    private boolean bestTrainOnly;//是否只筛选高铁、动车
    /**
     * The request that is in flight. It is cancelled before a new one starts, so an older date's
     * response cannot add rows, and again in onDestroy.
     */
    private Subscription scheduleSubscription;
    private TrainApi trainApi;
    /**
     * The full, unfiltered result of the latest load, or null after clear. filterTickets may sort
     * it in place and may hand back this same list object when nothing is filtered out.
     */
    private List<TrainTicket> allTickets;
    /**
     * Set to midnight of leaveDate. The previous-day and next-day buttons move it one day at a
     * time, and leaveDate is then formatted back from it.
     */
    private Calendar calendar;
    /**
     * Toggled by tv_filter_four. When false, each seat shows "name:N张" with the value of yupiao;
     * when true, it shows "name:price".
     */
    private boolean showPrice = false;
    /**
     * Built on the first tap on tv_filter_one and reused afterwards. Its getSelectedFilters map is
     * read both by filterTickets and by onSubmit.
     */
    private ChoiceTrainDialog choiceDialog;

    /**
     * Views bound by ButterKnife from the layout returned by getLayoutId. tv_filter_one to
     * tv_filter_four form the bottom bar: filter, departure-time sort, duration sort and the
     * seat/price toggle.
     */
    @BindView(TicketResources.Id.mSwipeRefresh_train)
    MultiSwipeRefreshLayout mSwipeRefresh;
    @BindView(TicketResources.Id.rv_time_schedule)
    SuperRecyclerView mSuperRecyclerView;
    @BindView(TicketResources.Id.tv_choice_conditions)
    TextView tv_choice_conditions;
    @BindView(TicketResources.Id.layout_choice)
    View layout_choice;
    @BindView(TicketResources.Id.tv_filter_one)
    AppCompatTextView tv_filter_one;
    @BindView(TicketResources.Id.tv_filter_two)
    AppCompatTextView tv_filter_two;
    @BindView(TicketResources.Id.tv_filter_three)
    AppCompatTextView tv_filter_three;
    @BindView(TicketResources.Id.tv_filter_four)
    AppCompatTextView tv_filter_four;
    @BindView(TicketResources.Id.tv_before_day)
    TextView tvBeforeDay;
    @BindView(TicketResources.Id.tv_current_date)
    TextView tvCurrentDate;
    @BindView(TicketResources.Id.tv_next_day)
    TextView tvNextDay;
    /**
     * How far layout_choice slides down when it gets out of the way. A translationY of 0 means it
     * sits in its normal place.
     */
    @BindDimen(TicketResources.Dimen.preference_height)
    int dimen_50;

    @Override
    protected int getLayoutId() {
        return TicketResources.Layout.act_train_schedule;
    }

    /**
     * Runs once during setup. trainApi has to be assigned before loadSchedule is first called at
     * the end, and the adapter has to exist before any response can arrive.
     */
    @Override
    protected void initViews() {
        Intent intent = getIntent();
        fromName = intent.getStringExtra("from_name");
        toName = intent.getStringExtra("to_name");
        // The first title has no train count; loadSchedule's onNext adds the count once data
        // arrives.
        setTitle(String.format("%1$s - %2$s", fromName, toName));
        setSupportActionBar((Toolbar) ButterKnife.findById(this, TicketResources.Id.toolbar));
        leaveDate = intent.getStringExtra("leave_date");
        leaveDateTime = intent.getStringExtra("leave_date_time");
        bestTrainOnly = intent.getBooleanExtra("best_train", false);

        tvCurrentDate.setText(leaveDateTime);

        calendar = Calendar.getInstance();
        // A midnight time is appended so that calendar holds the start of the chosen day, which
        // the day-difference sums below depend on.
        calendar.setTime(DateUtils2.parseDate(leaveDate + " 00:00:00"));
        // A departure of today leaves nothing earlier to step to, so the previous-day button is
        // dimmed and disabled.
        if (DateUtils.isToday(calendar.getTimeInMillis())) {
            tvBeforeDay.setEnabled(false);
            tvBeforeDay.setAlpha(0.5f);
        } else {
            // Whole days from now to midnight of the departure date, truncated by integer
            // division. Example: at 10:00, a date 32 days ahead gives 31.58 days, stored as 31, so
            // the next-day button starts disabled; a date 31 days ahead gives 30 and leaves it
            // enabled.
            int diff = (int) ((calendar.getTimeInMillis() - System.currentTimeMillis()) / (24 * 60 * 60 * 1000));
            if (diff > 30) {
                tvNextDay.setEnabled(false);
                tvNextDay.setAlpha(0.5f);
            }
        }

        View layout_filter = findViewById(TicketResources.Id.layout_filter);
        // Resets any offset so the bottom bar starts fully in view.
        layout_filter.setTranslationY(0);

        mSwipeRefresh.setColorSchemeResources(TicketResources.Color2.colorPrimary);
        // Limits the pull-to-refresh gesture to the schedule list; a pull calls onRefresh.
        mSwipeRefresh.setSwipeableChildren(TicketResources.Id.rv_time_schedule);
        mSwipeRefresh.setOnRefreshListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mSuperRecyclerView.setLayoutManager(layoutManager);
        // The whole schedule comes back in one response, so paging is turned off.
        mSuperRecyclerView.setLoadMoreEnabled(false);

        // Read once here and captured by the adapter, so bindItem does not look up the color for
        // every row.
        final int training_highlight_color = ContextCompat.getColor(this, TicketResources.Color2.a1_orange);

        // Each row shows stations, times and train number, a duration converted from minutes, up
        // to four seat slots and the lowest price.
        adapter = new RecyclerAdapterBase<TrainTicket>(this, TicketResources.Layout.item_train_schedule) {
            @Override
            protected void bindItem(ItemHolder holder, TrainTicket ticket, int position) {
                holder.getTextView(TicketResources.Id.tv_ticket_from_station).setText(ticket.from);
                holder.getTextView(TicketResources.Id.tv_ticket_start_time).setText(ticket.startTime);
                holder.getTextView(TicketResources.Id.tv_ticket_number).setText(ticket.number);

                // The duration is a count of minutes held as a string; anything that does not
                // parse shows as 0时0分. Example: "135" gives 2 hours and 15 minutes, displayed as
                // 2时15分.
                int minutes = FormatUtils.parseIntOrDefault(ticket.duration, 0);

                int hour = minutes / 60;
                int mins = minutes % 60;
                holder.getTextView(TicketResources.Id.tv_ticket_duration).setText(
                        String.format(Locale.CHINA, "%1$d时%2$d分", hour, mins));
                holder.getTextView(TicketResources.Id.tv_ticket_to_station).setText(ticket.to);
                holder.getTextView(TicketResources.Id.tv_ticket_end_time).setText(ticket.endTime);

                TextView tv_ticket_seat_type_1 = holder.getTextView(TicketResources.Id.tv_ticket_seat_type_1);
                TextView tv_ticket_seat_type_2 = holder.getTextView(TicketResources.Id.tv_ticket_seat_type_2);
                TextView tv_ticket_seat_type_3 = holder.getTextView(TicketResources.Id.tv_ticket_seat_type_3);
                TextView tv_ticket_seat_type_4 = holder.getTextView(TicketResources.Id.tv_ticket_seat_type_4);
                // Holders are recycled, so all four slots are emptied first. Otherwise a train
                // with fewer than four seat types would still show text from the row bound before
                // it.
                tv_ticket_seat_type_1.setText("");
                tv_ticket_seat_type_2.setText("");
                tv_ticket_seat_type_3.setText("");
                tv_ticket_seat_type_4.setText("");

                int size = ListUtils.size(ticket.seats);
                if (size > 0) {
                    // The lowest price starts at the first seat's price whether or not that seat
                    // has any left; after that, only seats with yupiao > 0 can lower it. Example:
                    // seats priced 500 (yupiao 0), 300 (yupiao 5) and 200 (yupiao 0) give 300. If
                    // every seat has yupiao 0, the first seat's price is shown.
                    float low_price = ticket.seats.get(0).price;
                    for (int j = 0; j < size; j++) {
                        TrainTicket.Seat seat = ticket.seats.get(j);

                        if (seat.yupiao > 0) {
                            if (seat.price < low_price) {
                                low_price = seat.price;
                            }
                        }
                        // Only indexes 0 to 3 reach a slot; any further seats still count toward
                        // the lowest price but are not shown. Every branch does the same: the
                        // price or the count is colored in the highlight color when yupiao > 0 and
                        // alpha is reset to 1, otherwise the text is plain at half alpha. The
                        // reset matters because holders are reused.
                        if (j == 0) {
                            if (showPrice) {
                                String priceStr = FormatUtils.formatYuan(seat.price);
                                if (seat.yupiao > 0) {
                                    DisplayUtils.highlightTextColor(tv_ticket_seat_type_1,
                                            String.format("%1$s:%2$s", seat.name, priceStr),
                                            priceStr,
                                            training_highlight_color);
                                    tv_ticket_seat_type_1.setAlpha(1.0f);
                                } else {
                                    tv_ticket_seat_type_1.setText(String.format("%1$s:%2$s", seat.name, priceStr));
                                    tv_ticket_seat_type_1.setAlpha(0.5f);
                                }
                            } else {
                                if (seat.yupiao > 0) {
                                    DisplayUtils.highlightTextColor(tv_ticket_seat_type_1,
                                            String.format("%1$s:%2$s张", seat.name, seat.yupiao),
                                            String.valueOf(seat.yupiao),
                                            training_highlight_color);
                                    tv_ticket_seat_type_1.setAlpha(1.0f);
                                } else {
                                    tv_ticket_seat_type_1.setText(String.format("%1$s:%2$s张", seat.name, seat.yupiao));
                                    tv_ticket_seat_type_1.setAlpha(0.5f);
                                }
                            }
                        } else if (1 == j) {
                            if (showPrice) {
                                String priceStr = FormatUtils.formatYuan(seat.price);
                                if (seat.yupiao > 0) {
                                    DisplayUtils.highlightTextColor(tv_ticket_seat_type_2,
                                            String.format("%1$s:%2$s", seat.name, priceStr),
                                            priceStr,
                                            training_highlight_color);
                                    tv_ticket_seat_type_2.setAlpha(1.0f);
                                } else {
                                    tv_ticket_seat_type_2.setText(String.format("%1$s:%2$s", seat.name, priceStr));
                                    tv_ticket_seat_type_2.setAlpha(0.5f);
                                }
                            } else {
                                if (seat.yupiao > 0) {
                                    DisplayUtils.highlightTextColor(tv_ticket_seat_type_2,
                                            String.format("%1$s:%2$s张", seat.name, seat.yupiao),
                                            String.valueOf(seat.yupiao),
                                            training_highlight_color);
                                    tv_ticket_seat_type_2.setAlpha(1.0f);
                                } else {
                                    tv_ticket_seat_type_2.setText(String.format("%1$s:%2$s张", seat.name, seat.yupiao));
                                    tv_ticket_seat_type_2.setAlpha(0.5f);
                                }
                            }
                        } else if (2 == j) {
                            if (showPrice) {
                                String priceStr = FormatUtils.formatYuan(seat.price);
                                if (seat.yupiao > 0) {
                                    DisplayUtils.highlightTextColor(tv_ticket_seat_type_3,
                                            String.format("%1$s:%2$s", seat.name, priceStr),
                                            priceStr,
                                            training_highlight_color);
                                    tv_ticket_seat_type_3.setAlpha(1.0f);
                                } else {
                                    tv_ticket_seat_type_3.setText(String.format("%1$s:%2$s", seat.name, priceStr));
                                    tv_ticket_seat_type_3.setAlpha(0.5f);
                                }
                            } else {
                                if (seat.yupiao > 0) {
                                    DisplayUtils.highlightTextColor(tv_ticket_seat_type_3,
                                            String.format("%1$s:%2$s张", seat.name, seat.yupiao),
                                            String.valueOf(seat.yupiao),
                                            training_highlight_color);
                                    tv_ticket_seat_type_3.setAlpha(1.0f);
                                } else {
                                    tv_ticket_seat_type_3.setText(String.format("%1$s:%2$s张", seat.name, seat.yupiao));
                                    tv_ticket_seat_type_3.setAlpha(0.5f);
                                }
                            }
                        } else if (3 == j) {
                            if (showPrice) {
                                String priceStr = FormatUtils.formatYuan(seat.price);
                                if (seat.yupiao > 0) {
                                    DisplayUtils.highlightTextColor(tv_ticket_seat_type_4,
                                            String.format("%1$s:%2$s", seat.name, priceStr),
                                            priceStr,
                                            training_highlight_color);
                                    tv_ticket_seat_type_4.setAlpha(1.0f);
                                } else {
                                    tv_ticket_seat_type_4.setText(String.format("%1$s:%2$s", seat.name, priceStr));
                                    tv_ticket_seat_type_4.setAlpha(0.5f);
                                }
                            } else {
                                if (seat.yupiao > 0) {
                                    DisplayUtils.highlightTextColor(tv_ticket_seat_type_4,
                                            String.format("%1$s:%2$s张", seat.name, seat.yupiao),
                                            String.valueOf(seat.yupiao),
                                            training_highlight_color);
                                    tv_ticket_seat_type_4.setAlpha(1.0f);
                                } else {
                                    tv_ticket_seat_type_4.setText(String.format("%1$s:%2$s张", seat.name, seat.yupiao));
                                    tv_ticket_seat_type_4.setAlpha(0.5f);
                                }
                            }
                        }
                    }

                    // Written only when the ticket has at least one seat.
                    TextView tv_ticket_low_price = holder.getTextView(TicketResources.Id.tv_ticket_low_price);
                    tv_ticket_low_price.setText(FormatUtils.formatYuan(low_price));
                }
            }
        };
        mSuperRecyclerView.setAdapter(adapter);
        // Row taps are handled by onItemClick.
        adapter.setItemClickListener(this);
        // The reload view shown on error or with no network calls loadSchedule directly, without
        // the clear and loading state that reload adds.
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void onReload(View reloadView) {
                loadSchedule();
            }
        });

        tv_filter_one.setText("筛选");
        tv_filter_one.setCompoundDrawablesWithIntrinsicBounds(0, TicketResources.Drawable.ic_bottombar_shaixuan, 0, 0);
        tv_filter_one.setOnClickListener(this);

        tv_filter_two.setText("时间");
        tv_filter_two.setCompoundDrawablesWithIntrinsicBounds(0, TicketResources.Drawable.ic_bottombar_time, 0, 0);
        tv_filter_two.setOnClickListener(this);

        tv_filter_three.setText("历时");
        tv_filter_three.setCompoundDrawablesWithIntrinsicBounds(0, TicketResources.Drawable.ic_bottombar_lishi, 0, 0);
        tv_filter_three.setOnClickListener(this);

        // Only the "余位" part is highlighted at first because showPrice starts false; onClick moves
        // the highlight when it is toggled.
        DisplayUtils.highlightTextColor(tv_filter_four, "余位/票价", "余位",
                ContextCompat.getColor(this, TicketResources.Color2.a1_orange));
        tv_filter_four.setCompoundDrawablesWithIntrinsicBounds(0, TicketResources.Drawable.ic_bottombar_yw_pj, 0, 0);
        tv_filter_four.setOnClickListener(this);

        // From API 23 the compound-drawable tint can be set on the view. Before that, the drawable
        // itself is tinted. Index 1 of getCompoundDrawables is the top drawable, which is where
        // each icon was placed above.
        ColorStateList colorStateList = ContextCompat.getColorStateList(this,
                TicketResources.Color2.white_orange_text_color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv_filter_one.setCompoundDrawableTintList(colorStateList);
            tv_filter_two.setCompoundDrawableTintList(colorStateList);
            tv_filter_three.setCompoundDrawableTintList(colorStateList);
            tv_filter_four.setCompoundDrawableTintList(colorStateList);
        } else {
            DrawableCompat.setTintList(tv_filter_one.getCompoundDrawables()[1], colorStateList);
            DrawableCompat.setTintList(tv_filter_two.getCompoundDrawables()[1], colorStateList);
            DrawableCompat.setTintList(tv_filter_three.getCompoundDrawables()[1], colorStateList);
            DrawableCompat.setTintList(tv_filter_four.getCompoundDrawables()[1], colorStateList);
        }

        // Only marks the state in the UI. The actual narrowing to G, C and D trains happens in the
        // bestTrainOnly branch of filterTickets.
        if (bestTrainOnly) {
            tv_choice_conditions.setVisibility(View.VISIBLE);
            tv_choice_conditions.setText("当前筛选：“高铁、动车(G/C/D)”");
            tv_filter_one.setSelected(true);
        }

        trainApi = ApiClient.of().createService(TrainApi.class);

        // With no network nothing is fetched; the no-network view's reload listener lets the user
        // try again.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadSchedule();
        } else {
            mSuperRecyclerView.showNoNetwork();
        }

        // Slides layout_choice down while the list scrolls forward and back up when it scrolls the
        // other way. shown records whether this listener moved it, and the translation checks keep
        // a running animation from being started again, for example when loadSchedule has already
        // moved the bar.
        mSuperRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean shown = false;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // dy == 0 falls into the else branch, so it counts as scrolling back.
                if (dy > 0) {//向下
                    if (!shown) {
                        if (layout_choice.getTranslationY() == 0) {
                            ViewCompat.animate(layout_choice)
                                    .translationY(dimen_50)
                                    .setDuration(200)
                                    .withLayer()
                                    .start();
                            shown = true;
                        }
                    }
                } else {//向上
                    if (shown) {
                        if (layout_choice.getTranslationY() != 0) {
                            ViewCompat.animate(layout_choice)
                                    .translationY(0)
                                    .setDuration(200)
                                    .withLayer()
                                    .start();
                            shown = false;
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //滚动到底部
                if (newState == RecyclerView.SCROLL_STATE_IDLE && shown) {
                    int pos = RecyclerViewUtils.getLastVisiblePosition(recyclerView);
                    if (pos == adapter.getItemCount() - 1) {
                        ViewCompat.animate(layout_choice)
                                .translationY(0)
                                .setDuration(200)
                                .withLayer()
                                .start();
                        shown = false;
                    }
                }
            }
        });
    }


    /**
     * Starts the refresh spinner, cancels any earlier request, slides layout_choice away and
     * fetches the schedule for the current fromName, toName and leaveDate. Rows are only added
     * here, never removed; reload clears the adapter before calling this.
     */
    private void loadSchedule() {
        UiHelper.setRefreshingDelayed(mSwipeRefresh, true);
        if (scheduleSubscription != null && !scheduleSubscription.isUnsubscribed()) {
            scheduleSubscription.unsubscribe();
        }
        if (layout_choice.getTranslationY() == 0) {
            ViewCompat.animate(layout_choice)
                    .translationY(dimen_50)
                    .setDuration(200)
                    .withLayer()
                    .start();
        }

        // The parsing and filtering run inside map, so any exception they throw, such as a
        // NumberFormatException from a time in filterTickets, reaches onError. Results are
        // delivered on the main thread because the observer touches views.
        scheduleSubscription = trainApi.getSchedules(fromName, toName, leaveDate)
                .map(new Func1<Result<JsonObject>, List<TrainTicket>>() {
                    @Override
                    public List<TrainTicket> call(Result<JsonObject> result) {
                        List<TrainTicket> tickets = null;
                        // A non-zero code or missing data leaves tickets null, and onNext then
                        // shows the empty message. allTickets is replaced here, before onNext
                        // runs.
                        if (result.code == 0 && result.data != null) {
                            JsonArray array = result.data.getAsJsonArray("list");
                            allTickets = GsonUtils.fromJson(array, new TypeToken<ArrayList<TrainTicket>>() {
                            }.getType());
                            // The current sort and filter state is applied at once, so a new date
                            // keeps the user's choices.
                            tickets = filterTickets();
                        }
                        return tickets;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<TrainTicket>>() {
                    @Override
                    public void onNext(List<TrainTicket> tickets) {
                        // When there are rows, the title gains the count of shown trains. Example:
                        // 12 trains between stations A and B give "A - B(12)".
                        if (ListUtils.isEmpty(tickets)) {
                            mSuperRecyclerView.showEmpty(0, "无车次\n请更换查询条件后再试~");
                        } else {
                            adapter.addAll(tickets);
                            setTitle(String.format(Locale.CHINA, "%1$s - %2$s(%3$d)", fromName, toName, ListUtils.size(tickets)));
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // Completion stops the spinner and brings layout_choice back into place
                        // after the slide-out in loadSchedule.
                        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
                        if (layout_choice.getTranslationY() != 0) {
                            ViewCompat.animate(layout_choice)
                                    .translationY(0)
                                    .setDuration(200)
                                    .withLayer()
                                    .start();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Errors stop the spinner, show a readable message in place of the list
                        // and log the throwable.
                        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
                        mSuperRecyclerView.showError(0, ErrorHelper.getErrorMessage(error));
                        ErrorLogger.log(error, error.getMessage());
                    }
                });
    }

    /**
     * Returns null when nothing is loaded. Otherwise it first sorts allTickets in place when a
     * sort button is selected, then applies either the dialog's filters, or the bestTrainOnly rule
     * when no dialog exists yet, or nothing. Filtering works on a copy, so allTickets keeps every
     * train; without any filtering allTickets itself is returned.
     */
    private List<TrainTicket> filterTickets() {
        if (ListUtils.isEmpty(allTickets)) {
            return null;
        }
        List<TrainTicket> tmpTickets;
        if (tv_filter_two.isSelected() || tv_filter_three.isSelected()) {
            if (ticketComparator == null) {
                ticketComparator = new TicketComparator();
            }
            // The sort is done on allTickets in place, so a later call that changes only the
            // filters keeps this order.
            Collections.sort(allTickets, ticketComparator);
        }
        if (choiceDialog != null) {
            ArrayMap<String, String> params = choiceDialog.getSelectedFilters();
            // A dialog with nothing selected shows every train, even when bestTrainOnly was set at
            // start.
            if (params.isEmpty()) {
                tmpTickets = allTickets;
            } else {
                tmpTickets = new ArrayList<>(allTickets);
                // Each filter value is a comma-separated list; a key missing from the map leaves
                // its variable null, which skips that test.
                String train_type = null;
                if (params.containsKey("train_type")) {
                    train_type = params.get("train_type");
                }
                String[] leaveTimeScopes = null;
                if (params.containsKey("leave_time_scope")) {
                    leaveTimeScopes = params.get("leave_time_scope").split(",");
                }
                String[] toTimeScopes = null;
                if (params.containsKey("to_time_scope")) {
                    toTimeScopes = params.get("to_time_scope").split(",");
                }
                String[] from_stations = null;
                if (params.containsKey("from_station")) {
                    from_stations = params.get("from_station").split(",");
                }
                String[] to_stations = null;
                if (params.containsKey("to_station")) {
                    to_stations = params.get("to_station").split(",");
                }
                for (Iterator<TrainTicket> ite = tmpTickets.iterator(); ite.hasNext(); ) {
                    TrainTicket ticket = ite.next();

                    // The number's first letter picks the group: G or C must find "G,C" in
                    // train_type, D must find "D", and every other train must find "Q". Example:
                    // with "G,C,D", G123 and D45 stay and K100 is removed.
                    if (train_type != null) {
                        if (ticket.number.startsWith("G") || ticket.number.startsWith("C")) {
                            if (!train_type.contains("G,C")) {
                                ite.remove();
                                continue;
                            }
                        } else if (ticket.number.startsWith("D")) {
                            if (!train_type.contains("D")) {
                                ite.remove();
                                continue;
                            }
                        } else if (!train_type.contains("Q")) {
                            ite.remove();
                            continue;
                        }
                    }
                    //出发时间段
                    if (leaveTimeScopes != null && !TextUtils.isEmpty(ticket.startTime)) {
                        String tmp = ticket.startTime.replace(":", "");
                        if (tmp.startsWith("000")) {
                            tmp = tmp.substring(3);
                        } else if (tmp.startsWith("00")) {
                            tmp = tmp.substring(2);
                        } else if (tmp.startsWith("0")) {
                            tmp = tmp.substring(1);
                        }
                        int startTime = Integer.valueOf(tmp);
                        boolean remove = true;
                        // A train stays when any selected scope contains its time. Scope "1"
                        // covers 0–600, "2" 600–1200, "3" 1200–1800 and "4" 1800–2400, with both
                        // ends inclusive, so 600 fits both "1" and "2". Example: 735 with scopes
                        // "1,3" fits neither and is removed. A value not in 1 to 4 matches
                        // nothing.
                        for (String scope : leaveTimeScopes) {
                            if ("1".equals(scope)) {
                                if (startTime >= 0 && startTime <= 600) {
                                    remove = false;
                                    break;
                                }
                            } else if ("2".equals(scope)) {
                                if (startTime >= 600 && startTime <= 1200) {
                                    remove = false;
                                    break;
                                }
                            } else if ("3".equals(scope)) {
                                if (startTime >= 1200 && startTime <= 1800) {
                                    remove = false;
                                    break;
                                }
                            } else if ("4".equals(scope)) {
                                if (startTime >= 1800 && startTime <= 2400) {
                                    remove = false;
                                    break;
                                }
                            }
                        }
                        if (remove) {
                            ite.remove();
                            continue;
                        }
                    }
                    //到达时间段
                    if (toTimeScopes != null && !TextUtils.isEmpty(ticket.endTime)) {
                        String tmp = ticket.endTime.replace(":", "");
                        if (tmp.startsWith("000")) {
                            tmp = tmp.substring(3);
                        } else if (tmp.startsWith("00")) {
                            tmp = tmp.substring(2);
                        } else if (tmp.startsWith("0")) {
                            tmp = tmp.substring(1);
                        }
                        int endTime = Integer.valueOf(tmp);
                        boolean remove = true;
                        for (String scope : toTimeScopes) {
                            if ("1".equals(scope)) {
                                if (endTime >= 0 && endTime <= 600) {
                                    remove = false;
                                    break;
                                }
                            } else if ("2".equals(scope)) {
                                if (endTime >= 600 && endTime <= 1200) {
                                    remove = false;
                                    break;
                                }
                            } else if ("3".equals(scope)) {
                                if (endTime >= 1200 && endTime <= 1800) {
                                    remove = false;
                                    break;
                                }
                            } else if ("4".equals(scope)) {
                                if (endTime >= 1800 && endTime <= 2400) {
                                    remove = false;
                                    break;
                                }
                            }
                        }
                        if (remove) {
                            ite.remove();
                            continue;
                        }
                    }
                    //出发车站
                    if (from_stations != null && !containsItem(from_stations, ticket.from)) {
                        ite.remove();
                        continue;
                    }
                    //目的地
                    if (to_stations != null && !containsItem(to_stations, ticket.to)) {
                        ite.remove();
                    }
                }
            }
        } else if (bestTrainOnly) {
            tmpTickets = new ArrayList<>(allTickets);
            for (Iterator<TrainTicket> ite = tmpTickets.iterator(); ite.hasNext(); ) {
                TrainTicket ticket = ite.next();
                if (ticket.number.startsWith("G") || ticket.number.startsWith("C") || ticket.number.startsWith("D")) {
                    continue;
                }
                ite.remove();
            }
        } else {
            tmpTickets = allTickets;
        }
        return tmpTickets;
    }

    /**
     * A linear scan that stops at the first match. TextUtils.equals treats two nulls as equal, so
     * a null item matches a null entry.
     */
    private boolean containsItem(String[] items, String item) {
        boolean flag = false;
        for (String temp : items) {
            if (TextUtils.equals(item, temp)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * A pull to refresh goes through reload, which fetches again from scratch.
     */
    @Override
    public void onRefresh() {
        reload();
    }

    /**
     * Reads the sort choice from the bottom-bar views each time it compares, so changing a
     * button's selected flag or tag changes the next sort. Time compares start times as strings,
     * which orders zero-padded "HH:mm" values correctly ("09:10" before "10:05"). A null tag gives
     * early to late; a set tag gives late to early.
     */
    private class TicketComparator implements Comparator<TrainTicket> {
        @Override
        public int compare(TrainTicket lhs, TrainTicket rhs) {
            int result = 0;
            if (tv_filter_two.isSelected()) {//时间
                if (tv_filter_two.getTag() == null) {
                    result = lhs.startTime.compareTo(rhs.startTime);
                } else {
                    result = rhs.startTime.compareTo(lhs.startTime);
                }
            } else if (tv_filter_three.isSelected()) {//历时
                // A null tag gives rhs minus lhs, so the longest trip comes first; a set tag puts
                // the shortest first. Example: durations 90 and 120 with a null tag give 120 − 90
                // = 30 > 0, so the 90-minute train is placed after the 120-minute one.
                if (tv_filter_three.getTag() == null) {
                    result = FormatUtils.parseIntOrDefault(rhs.duration, 0) - FormatUtils.parseIntOrDefault(lhs.duration, 0);
                } else {
                    result = FormatUtils.parseIntOrDefault(lhs.duration, 0) - FormatUtils.parseIntOrDefault(rhs.duration, 0);
                }
            }
            return result;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Nothing happens until a load has returned trains, because the dialog is built from the
        // stations found in them.
        if (id == TicketResources.Id.tv_filter_one) {//筛选
            if (ListUtils.isEmpty(allTickets)) {
                return;
            }
            // The departure and arrival station names are collected without duplicates, in
            // first-seen order. The dialog is built only once, so later loads reuse these lists.
            if (choiceDialog == null) {
                ArrayList<String> departures = new ArrayList<>();
                ArrayList<String> destinations = new ArrayList<>();
                for (TrainTicket ticket : allTickets) {
                    if (!departures.contains(ticket.from)) {
                        departures.add(ticket.from);
                    }
                    if (!destinations.contains(ticket.to)) {
                        destinations.add(ticket.to);
                    }
                }
                choiceDialog = new ChoiceTrainDialog(this, departures, destinations, bestTrainOnly);
                choiceDialog.setSubmitListener(this);
            }
            choiceDialog.show();

        } else if (id == TicketResources.Id.tv_filter_two) {//时间
            //按时间排序
            if (tv_filter_two.getTag() == null) {
                tv_filter_two.setText("时间从晚到早");
                tv_filter_two.setCompoundDrawablesWithIntrinsicBounds(0, TicketResources.Drawable.ic_paixu_up, 0, 0);
                tv_filter_two.setSelected(true);
                tv_filter_two.setTag(1);
            } else {
                tv_filter_two.setText("时间从早到晚");
                tv_filter_two.setCompoundDrawablesWithIntrinsicBounds(0, TicketResources.Drawable.ic_paixu_down, 0, 0);
                tv_filter_two.setTag(null);
            }
            tv_filter_three.setText("历时");
            tv_filter_three.setCompoundDrawablesWithIntrinsicBounds(0, TicketResources.Drawable.ic_bottombar_lishi, 0, 0);
            tv_filter_three.setSelected(false);
            tv_filter_three.setTag(null);

            // The list is rebuilt only when it currently shows rows; otherwise the new order
            // applies on the next load or filter.
            if (!adapter.isEmpty()) {
                adapter.clear();
                List<TrainTicket> tickets = filterTickets();
                if (ListUtils.isEmpty(tickets)) {
                    mSuperRecyclerView.showEmpty(0, "无车次\n请更换查询条件后再试~");
                } else {
                    adapter.addAll(tickets);
                }
            }
        } else if (id == TicketResources.Id.tv_filter_three) {//历时
            // Same two-state toggle as the time button. A set tag sorts shortest first, matching
            // the label "历时从短到长"; a null tag with the button still selected sorts longest first.
            // The time button is reset.
            if (tv_filter_three.getTag() == null) {
                tv_filter_three.setText("历时从短到长");
                tv_filter_three.setCompoundDrawablesWithIntrinsicBounds(0, TicketResources.Drawable.ic_paixu_up, 0, 0);
                tv_filter_three.setSelected(true);
                tv_filter_three.setTag(1);
            } else {
                tv_filter_three.setText("历时从长到短");
                tv_filter_three.setCompoundDrawablesWithIntrinsicBounds(0, TicketResources.Drawable.ic_paixu_down, 0, 0);
                tv_filter_three.setTag(null);
            }
            tv_filter_two.setText("时间");
            tv_filter_two.setCompoundDrawablesWithIntrinsicBounds(0, TicketResources.Drawable.ic_bottombar_time, 0, 0);
            tv_filter_two.setSelected(false);
            tv_filter_two.setTag(null);

            if (!adapter.isEmpty()) {
                adapter.clear();
                List<TrainTicket> tickets = filterTickets();
                if (ListUtils.isEmpty(tickets)) {
                    mSuperRecyclerView.showEmpty(0, "无车次\n请更换查询条件后再试~");
                } else {
                    adapter.addAll(tickets);
                }
            }
        } else if (id == TicketResources.Id.tv_filter_four) {//余位/票价
            // Switches which half of the "余位/票价" label is highlighted, then rebinds the visible
            // rows so bindItem picks up the new showPrice.
            if (showPrice) {
                DisplayUtils.highlightTextColor(tv_filter_four, "余位/票价", "余位",
                        ContextCompat.getColor(TrainScheduleActivity.this, TicketResources.Color2.a1_orange));
                showPrice = false;
            } else {
                DisplayUtils.highlightTextColor(tv_filter_four, "余位/票价", "票价",
                        ContextCompat.getColor(TrainScheduleActivity.this, TicketResources.Color2.a1_orange));
                showPrice = true;
            }
            if (!adapter.isEmpty()) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Called by ChoiceTrainDialog on submit, so choiceDialog is non-null here. It rebuilds the
     * list from allTickets with the new filters, puts the shown count in the title (0 when nothing
     * matches) and writes a summary of the active filters into tv_choice_conditions.
     */
    @Override
    public void onSubmit() {
        if (adapter.isEmpty()) {
            mSuperRecyclerView.showLoading();
        } else {
            adapter.clear();
        }
        List<TrainTicket> tickets = filterTickets();
        if (ListUtils.isEmpty(tickets)) {
            mSuperRecyclerView.showEmpty(0, "无车次\n请更换查询条件后再试~");
        } else {
            adapter.addAll(tickets);
        }
        setTitle(String.format(Locale.CHINA, "%1$s - %2$s(%3$d)", fromName, toName, adapter.getItemCount()));

        ArrayMap<String, String> params = choiceDialog.getSelectedFilters();
        if (params.isEmpty()) {
            // With no filters left, the summary is cleared and hidden and the filter button loses
            // its selected look.
            if (tv_choice_conditions.length() > 0) {
                tv_choice_conditions.setText("");
                tv_choice_conditions.setVisibility(View.GONE);
            }
            tv_filter_one.setSelected(false);
        } else {
            if (tv_choice_conditions.length() == 0) {
                tv_choice_conditions.setVisibility(View.VISIBLE);
            }
            // The summary is built up in sb, one part per filter, and set on the view at the end.
            // That last setText replaces the text the train-type branch sets along the way. The
            // first part starts with "当前筛选："; each later part is prefixed with "+".
            StringBuilder sb = new StringBuilder();
            if (params.containsKey("train_type")) {
                String train_type = params.get("train_type");
                if (train_type.contains("G,C")) {
                    if (train_type.contains("D")) {
                        if (train_type.contains("Q")) {
                            tv_choice_conditions.setText("当前筛选：“高铁、动车(G/C/D)、其他(Z/T/K等)”");
                            sb.append("当前筛选：“高铁、动车(G/C/D)、其他(Z/T/K等)”");
                        } else {
                            tv_choice_conditions.setText("当前筛选：“高铁、动车(G/C/D)”");
                            sb.append("当前筛选：“高铁、动车(G/C/D)”");
                        }
                    } else {
                        if (train_type.contains("Q")) {
                            sb.append("当前筛选：“高铁(G/C)、其他(Z/T/K等)”");
                            tv_choice_conditions.setText("当前筛选：“高铁(G/C)、其他(Z/T/K等)”");
                        } else {
                            tv_choice_conditions.setText("当前筛选：“高铁(G/C)”");
                            sb.append("当前筛选：“高铁(G/C)”");
                        }
                    }
                } else if (train_type.contains("D")) {
                    if (train_type.contains("Q")) {
                        tv_choice_conditions.setText("当前筛选：“动车(D)、其他(Z/T/K等)”");
                        sb.append("当前筛选：“动车(D)、其他(Z/T/K等)”");
                    } else {
                        tv_choice_conditions.setText("当前筛选：“动车(D)”");
                        sb.append("当前筛选：“动车(D)”");
                    }
                } else if (train_type.contains("Q")) {
                    tv_choice_conditions.setText("当前筛选：“其他(Z/T/K等)”");
                    sb.append("当前筛选：“其他(Z/T/K等)”");
                }
            }

            // Adds each selected departure scope as an hour range, joined with "、", and closes the
            // quote after the last one. Example: train_type "G,C,D" and scopes "1,3" give
            // "当前筛选：“高铁、动车(G/C/D)”+出发“0点-6点、12点-18点”".
            if (params.containsKey("leave_time_scope")) {
                String[] scopes = params.get("leave_time_scope").split(",");
                if (sb.length() > 0) {
                    sb.append("+出发“");
                } else {
                    sb.append("当前筛选：出发“");
                }
                int len = scopes.length;
                for (int j = 0; j < len; j++) {
                    String scope = scopes[j];
                    if ("1".equals(scope)) {
                        if (j == len - 1) {
                            sb.append("0点-6点”");
                        } else {
                            sb.append("0点-6点、");
                        }
                    } else if ("2".equals(scope)) {
                        if (j == len - 1) {
                            sb.append("6点-12点”");
                        } else {
                            sb.append("6点-12点、");
                        }
                    } else if ("3".equals(scope)) {
                        if (j == len - 1) {
                            sb.append("12点-18点”");
                        } else {
                            sb.append("12点-18点、");
                        }
                    } else if ("4".equals(scope)) {
                        if (j == len - 1) {
                            sb.append("18点-24点”");
                        } else {
                            sb.append("18点-24点、");
                        }
                    }
                }
            }

            // Adds the arrival scopes the same way, after any earlier parts.
            if (params.containsKey("to_time_scope")) {
                String[] scopes = params.get("to_time_scope").split(",");
                if (sb.length() > 0) {
                    sb.append("+到达“");
                } else {
                    sb.append("当前筛选：到达“");
                }
                int len = scopes.length;
                for (int j = 0; j < len; j++) {
                    String scope = scopes[j];
                    if ("1".equals(scope)) {
                        if (j == len - 1) {
                            sb.append("0点-6点”");
                        } else {
                            sb.append("0点-6点、");
                        }
                    } else if ("2".equals(scope)) {
                        if (j == len - 1) {
                            sb.append("6点-12点”");
                        } else {
                            sb.append("6点-12点、");
                        }
                    } else if ("3".equals(scope)) {
                        if (j == len - 1) {
                            sb.append("12点-18点”");
                        } else {
                            sb.append("12点-18点、");
                        }
                    } else if ("4".equals(scope)) {
                        if (j == len - 1) {
                            sb.append("18点-24点”");
                        } else {
                            sb.append("18点-24点、");
                        }
                    }
                }
            }

            // The comma-separated station names are shown exactly as the dialog stored them.
            if (params.containsKey("from_station")) {
                if (sb.length() > 0) {
                    sb.append("+出发“").append(params.get("from_station")).append("”");
                } else {
                    sb.append("当前筛选：出发“").append(params.get("from_station")).append("”");
                }
            }

            if (params.containsKey("to_station")) {
                if (sb.length() > 0) {
                    sb.append("+目的“").append(params.get("to_station")).append("”");
                } else {
                    sb.append("当前筛选：目的“").append(params.get("to_station")).append("”");
                }
            }

            tv_choice_conditions.setText(sb);
            tv_choice_conditions.setFocusable(true);
            tv_choice_conditions.requestFocus();
            tv_filter_one.setSelected(true);
        }
    }

    /**
     * Request code 1 is the one the date picker is started with in onClickListener. The chosen
     * date replaces leaveDate and calendar, both day buttons are re-enabled or disabled for it,
     * the date bar text is rebuilt and everything is fetched again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 1) {
            String date = data.getStringExtra("choice_result_date");
            if (!TextUtils.isEmpty(date)) {
                leaveDate = date;
                calendar.setTime(DateUtils2.parseDate(date + " 00:00:00"));
                if (DateUtils.isToday(calendar.getTimeInMillis())) {
                    tvBeforeDay.setEnabled(false);
                    tvBeforeDay.setAlpha(0.5f);
                } else {
                    tvBeforeDay.setEnabled(true);
                    tvBeforeDay.setAlpha(1.0f);
                }
                // The next-day limit here is more than 27 whole days ahead, the same threshold as
                // the next-day button uses.
                int diff = (int) ((calendar.getTimeInMillis() - System.currentTimeMillis()) / (24 * 60 * 60 * 1000));
                if (diff > 27) {
                    tvNextDay.setEnabled(false);
                    tvNextDay.setAlpha(0.5f);
                } else {
                    tvNextDay.setEnabled(true);
                    tvNextDay.setAlpha(1.0f);
                }

                // If the week extra is missing, -1 is passed to getWeekText.
                int week = data.getIntExtra("choice_result_week", -1);
                leaveDateTime = leaveDate.substring(5, leaveDate.length()) + DateUtils2.getWeekText(week);
                tvCurrentDate.setText(leaveDateTime);
                reload();
            }
        }
    }

    /**
     * Called by reload and onDestroy. A null allTickets makes the filter button do nothing and
     * filterTickets return null until the next load.
     */
    private void clear() {
        if (allTickets != null) {
            allTickets.clear();
            allTickets = null;
        }
        adapter.clear();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a late response from reaching views that are being destroyed.
        if (scheduleSubscription != null && !scheduleSubscription.isUnsubscribed()) {
            scheduleSubscription.unsubscribe();
            scheduleSubscription = null;
        }
        mSuperRecyclerView.release();
        clear();
        super.onDestroy();
    }

    /**
     * Taps that come too fast after the previous one are dropped, so a double tap cannot step two
     * days or open two pickers.
     */
    @OnClick
    void onClickListener(View v) {
        if (DisplayUtils.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == TicketResources.Id.tv_current_date) {
            // Opens the date picker on the current leaveDate; its answer comes back in
            // onActivityResult under request code 1.
            SimpleMonthAdapter.DateLimit dateLimit = new SimpleMonthAdapter.DateLimit(0, 30, leaveDate, "出发");
            Intent intent = new Intent(TrainScheduleActivity.this, ChoiceDateActivity.class);
            intent.putExtra("title", getString(TicketResources.Strings.chose_leave_date));
            intent.putExtra("date_limit", dateLimit);
            startActivityForResult(intent, 1);
        } else if (id == TicketResources.Id.tv_before_day) {
            // The previous-day button can only be tapped while enabled, and it disables itself on
            // reaching today. A step back always leaves room for a later day, so the next-day
            // button is re-enabled.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            if (DateUtils.isToday(calendar.getTimeInMillis())) {
                tvBeforeDay.setEnabled(false);
                tvBeforeDay.setAlpha(0.5f);
            }
            if (!tvNextDay.isEnabled()) {
                tvNextDay.setEnabled(true);
                tvNextDay.setAlpha(1.0f);
            }
            // leaveDate is formatted again from calendar so the query, the display text and the
            // picker all use the new day, then reload fetches it.
            leaveDate = DateUtils2.formatDate(calendar.getTime(), "yyyy-MM-dd");
            leaveDateTime = leaveDate.substring(5, leaveDate.length())
                    + DateUtils2.getWeekText(calendar.get(Calendar.DAY_OF_WEEK));
            tvCurrentDate.setText(leaveDateTime);
            reload();
        } else if (id == TicketResources.Id.tv_next_day) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            // Disables itself once the new date is more than 27 whole days ahead. Example: at
            // 09:00, midnight 29 days ahead is 28.6 days away, which truncates to 28, so that date
            // is the last one the button can reach.
            int diff = (int) ((calendar.getTimeInMillis() - System.currentTimeMillis()) / (24 * 60 * 60 * 1000));
            if (diff > 27) {
                tvNextDay.setEnabled(false);
                tvNextDay.setAlpha(0.5f);
            }
            if (!tvBeforeDay.isEnabled()) {
                tvBeforeDay.setEnabled(true);
                tvBeforeDay.setAlpha(1.0f);
            }
            leaveDate = DateUtils2.formatDate(calendar.getTime(), "yyyy-MM-dd");
            leaveDateTime = leaveDate.substring(5, leaveDate.length())
                    + DateUtils2.getWeekText(calendar.get(Calendar.DAY_OF_WEEK));
            tvCurrentDate.setText(leaveDateTime);
            reload();
        }
    }

    /**
     * Empties both lists, shows the loading view, drops the count from the title and fetches
     * again. This order keeps old rows from mixing with the new ones, since onNext only adds rows.
     */
    private void reload() {
        clear();
        mSuperRecyclerView.showLoading();
        setTitle(String.format("%1$s - %2$s", fromName, toName));
        loadSchedule();
    }

    @Override
    public void onItemClick(View view, int position) {
        if (DisplayUtils.isFastDoubleClick()) {
            return;
        }
        // The position indexes the adapter's current rows, which reflect the active sort and
        // filters, not allTickets.
        TrainTicket ticket = adapter.getItem(position);

        // hands the selected ticket over to the seats page
        EventBus.getDefault().postSticky(ticket);
        // The date and its display text go along as extras; the ticket itself travels by the
        // sticky event posted just above.
        ARouter.getInstance()
                .build("/huoche/seats")
                .withString("leave_date", leaveDate)
                .withString("leave_date_time", leaveDateTime)
                .navigation(TrainScheduleActivity.this);
    }
}
