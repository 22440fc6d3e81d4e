/*
 * Shows the trains between two stations on one departure date, lets the user filter, sort and
 * switch the seat display, and opens the seat screen for a chosen train. afterViews reads the
 * stations, date and best_train flag from the Intent, builds the list and bottom bar, and starts
 * queryTicket. queryTicket stores the full response in ticketList and passes it through
 * filterData, which every later sort, filter or dialog change also calls to rebuild the adapter
 * from that same list. The bottom filter views carry the sort state in their selected flag and
 * tag, and TicketSortComparator reads them at compare time. Changing the day through the arrows,
 * the date picker or a pull to refresh goes through reload, which clears everything and queries
 * again.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.train;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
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

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerAdapter;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerViewHolder;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.listener.OnItemClickListener;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.ticket.Ticket;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.ui.common.ChoiceDateActivity;
import com.ralrovio.android.prilalio.life.util.DateUtil;
import com.ralrovio.android.prilalio.life.util.GsonUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.NetworkUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.widget.calendar.SimpleMonthAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.calbenor.recycler.RecyclerViewHelper;
import org.calbenor.recycler.SuperRecyclerView;
import org.calbenor.utils.logger.L;
import org.calbenor.widget.MultiSwipeRefreshLayout;
import org.greenrobot.eventbus.EventBus;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * 车次查询
 **/
public class TrainScheduleActivity extends SwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener, OnItemClickListener, View.OnClickListener, ChoiceTrainDialog.OnChoiceListener {
    /**
     * Request code for ChoiceDateActivity; onActivityResult only acts on this code with RESULT_OK.
     */
    private static final int REQUEST_CODE_LEAVE_DATE = 1;
    @BindView(R.id.rv_time_schedule)
    SuperRecyclerView mSuperRecyclerView;
    @BindView(R.id.mSwipeRefresh)
    MultiSwipeRefreshLayout mSwipeRefresh;

    @BindView(R.id.tv_before_day)
    TextView tvBeforeDay;
    @BindView(R.id.tv_current_date)
    TextView tvCurrentDate;
    @BindView(R.id.tv_next_day)
    TextView tvNextDay;
    /**
     * Station names from the Intent, sent with each query and shown in the title.
     */
    private String fromStation;
    private String toStation;
    /**
     * Departure date as "yyyy-MM-dd", the form the query takes and the form the day arrows write
     * back with DateUtil.formatDateTime.
     */
    private String leaveDate;
    /**
     * Date text for tvCurrentDate: taken as-is from the Intent at first, later rebuilt as the
     * "MM-dd" part of leaveDate plus a weekday from DateUtil.formatWeek.
     */
    private String leaveDateTime;
    private RecyclerAdapter<Ticket> mAdapter;
    /**
     * Full result of the last successful query, before any filtering; filterData sorts it in place
     * and copies it before removing entries. clear() sets it to null, so the filter button does
     * nothing until a new response arrives.
     */
    private List<Ticket> ticketList;
    /**
     * Current request; it is cancelled before each new query and in onDestroy.
     */
    private Subscription subscription;
    /**
     * Departure day at midnight; the day arrows move it by one day, and both it and leaveDate are
     * updated together.
     */
    private Calendar mCalendar;
    private TicketSortComparator sortComparator;
    /**
     * Null until the filter button is first clicked with tickets loaded; while null, filterData
     * ignores dialog params and only applies the best_train rule.
     */
    private ChoiceTrainDialog choiceTrainDialog;
    /**
     * From the best_train extra; with no dialog yet, only G, C and D trains are kept, and the
     * filter label starts out visible.
     */
    private boolean isBestTrain;
    @BindView(R.id.tv_filter_one)
    AppCompatTextView tv_filter_one;
    @BindView(R.id.tv_filter_two)
    AppCompatTextView tv_filter_two;
    @BindView(R.id.tv_filter_three)
    AppCompatTextView tv_filter_three;
    @BindView(R.id.tv_filter_four)
    AppCompatTextView tv_filter_four;
    /**
     * False shows seat counts in each row, true shows prices; the fourth bottom button toggles it
     * and rows read it on each bind.
     */
    private boolean showPrice = false;
    @BindView(R.id.tv_choice_conditions)
    TextView tv_choice_conditions;
    /**
     * Distance layout_choice is moved down by to slide it out of view, and the amount checked
     * against when it is brought back to 0.
     */
    @BindDimen(R.dimen.preference_height)
    int dimen_50;
    /**
     * Bottom bar holding the four filter buttons; it is hidden and shown by animating
     * translationY, never by visibility.
     */
    @BindView(R.id.layout_choice)
    View layout_choice;

    @Override
    protected int getLayoutId() {
        return R.layout.act_train_schedule;
    }

    /**
     * Reads the query from the Intent, sets the day-arrow limits, builds the adapter and bottom
     * bar, then starts the first query or shows the network error.
     */
    @Override
    protected void afterViews() {
        final Intent intent = getIntent();
        fromStation = intent.getStringExtra("from_name");
        toStation = intent.getStringExtra("to_name");
        setTitle(String.format("%1$s - %2$s", fromStation, toStation));
        Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        setSupportToolbar(toolbar);
        leaveDate = intent.getStringExtra("leave_date");
        leaveDateTime = intent.getStringExtra("leave_date_time");
        isBestTrain = intent.getBooleanExtra("best_train", false);
        tvCurrentDate.setText(leaveDateTime);
        mCalendar = Calendar.getInstance();
        // Parsing at midnight lets DateUtils.isToday and the day-difference check below work on
        // whole days.
        mCalendar.setTime(DateUtil.ParseDate(leaveDate + " 00:00:00"));
        // The previous-day arrow is dimmed on today, and the next-day arrow is checked only when
        // the date is not today.
        if (DateUtils.isToday(mCalendar.getTimeInMillis())) {
            tvBeforeDay.setEnabled(false);
            tvBeforeDay.setAlpha(0.5f);
        } else {
            // Milliseconds from now to the departure midnight, divided by one day's length and
            // truncated. A midnight 58 days ahead at 10:00 gives 57.58, so 57, and stays enabled;
            // one 59 days ahead gives 58 and disables the next-day arrow.
            if ((int) ((mCalendar.getTimeInMillis() - System.currentTimeMillis()) / (1000 * 3600 * 24)) > 57) {
                tvNextDay.setEnabled(false);
                tvNextDay.setAlpha(0.5f);
            }
        }

        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        // Pull to refresh only starts when the recycler list is scrolled to its top, and it calls
        // onRefresh, which reloads.
        mSwipeRefresh.setSwipeableChildren(R.id.rv_time_schedule);
        mSwipeRefresh.setOnRefreshListener(this);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSuperRecyclerView.enable(false);
        final int parseColor = ContextCompat.getColor(this, R.color.a1_orange);
        // Binds one train row; duration, seat slots and the lowest-price text are all rebuilt on
        // each bind from the Ticket and showPrice.
        mAdapter = new RecyclerAdapter<Ticket>(this, R.layout.item_train_schedule) {
            @Override
            protected void bindData(RecyclerViewHolder holder, Ticket ticket, int position) {
                holder.getText(R.id.tv_ticket_from_station).setText(ticket.from);
                holder.getText(R.id.tv_ticket_start_time).setText(ticket.startTime);
                holder.getText(R.id.tv_ticket_number).setText(ticket.number);
                // duration is whole minutes, 0 if unparsable; 185 becomes 3 hours and 5 minutes in
                // the format below.
                int duration = StringUtils.toInt(ticket.duration, 0);
                holder.getText(R.id.tv_ticket_duration).setText(String.format(Locale.CHINA, "%1$d时%2$d分", duration / 60, duration % 60));
                holder.getText(R.id.tv_ticket_to_station).setText(ticket.to);
                holder.getText(R.id.tv_ticket_end_time).setText(ticket.endTime);
                TextView st1 = holder.getText(R.id.tv_ticket_seat_type_1);
                TextView st2 = holder.getText(R.id.tv_ticket_seat_type_2);
                TextView st3 = holder.getText(R.id.tv_ticket_seat_type_3);
                TextView st4 = holder.getText(R.id.tv_ticket_seat_type_4);
                // Rows are recycled, so all four seat slots are blanked first; a train with two
                // seats would otherwise show the previous train's third and fourth.
                st1.setText("");
                st2.setText("");
                st3.setText("");
                st4.setText("");
                // Seats fill slots 1 to 4 in list order; seats past the fourth get no slot but can
                // still be the last seat.
                int seatSize = ListUtils.getSize(ticket.seats);
                for (int i = 0; i < seatSize; i++) {
                    Ticket.Seat ticketSeat = ticket.seats.get(i);
                    // The low-price text is always taken from the last seat in the list, whatever
                    // its position.
                    if (i == seatSize - 1) {
                        holder.getText(R.id.tv_ticket_low_price).setText(StringUtils.formatPrice(ticketSeat.price));
                    }

                    // The four branches below are the same for slots 1 to 4. With showPrice the
                    // text is "name:price", otherwise "name:count" from yupiao. When yupiao is
                    // above 0, the price or count is tinted orange and the slot is fully opaque;
                    // at 0 or below it is plain text at half alpha.
                    if (i == 0) {
                        if (showPrice) {
                            String price = StringUtils.formatPrice(ticketSeat.price);
                            if (ticketSeat.yupiao > 0) {
                                ViewUtils.setTextSpanColor(st1, String.format("%1$s:%2$s", ticketSeat.name, price), price, parseColor);
                                st1.setAlpha(1.0f);
                            } else {
                                st1.setText(String.format("%1$s:%2$s", ticketSeat.name, price));
                                st1.setAlpha(0.5f);
                            }
                        } else {
                            if (ticketSeat.yupiao > 0) {
                                ViewUtils.setTextSpanColor(st1, String.format("%1$s:%2$s张", ticketSeat.name, ticketSeat.yupiao), String.valueOf(ticketSeat.yupiao), parseColor);
                                st1.setAlpha(1.0f);
                            } else {
                                st1.setText(String.format("%1$s:%2$s张", ticketSeat.name, ticketSeat.yupiao));
                                st1.setAlpha(0.5f);
                            }
                        }
                    } else if (1 == i) {
                        if (showPrice) {
                            String price = StringUtils.formatPrice(ticketSeat.price);
                            if (ticketSeat.yupiao > 0) {
                                ViewUtils.setTextSpanColor(st2, String.format("%1$s:%2$s", ticketSeat.name, price), price, parseColor);
                                st2.setAlpha(1.0f);
                            } else {
                                st2.setText(String.format("%1$s:%2$s", ticketSeat.name, price));
                                st2.setAlpha(0.5f);
                            }
                        } else {
                            if (ticketSeat.yupiao > 0) {
                                ViewUtils.setTextSpanColor(st2, String.format("%1$s:%2$s张", ticketSeat.name, ticketSeat.yupiao), String.valueOf(ticketSeat.yupiao), parseColor);
                                st2.setAlpha(1.0f);
                            } else {
                                st2.setText(String.format("%1$s:%2$s张", ticketSeat.name, ticketSeat.yupiao));
                                st2.setAlpha(0.5f);
                            }
                        }
                    } else if (2 == i) {
                        if (showPrice) {
                            String price = StringUtils.formatPrice(ticketSeat.price);
                            if (ticketSeat.yupiao > 0) {
                                ViewUtils.setTextSpanColor(st3, String.format("%1$s:%2$s", ticketSeat.name, price), price, parseColor);
                                st3.setAlpha(1.0f);
                            } else {
                                st3.setText(String.format("%1$s:%2$s", ticketSeat.name, price));
                                st3.setAlpha(0.5f);
                            }
                        } else {
                            if (ticketSeat.yupiao > 0) {
                                ViewUtils.setTextSpanColor(st3, String.format("%1$s:%2$s张", ticketSeat.name, ticketSeat.yupiao), String.valueOf(ticketSeat.yupiao), parseColor);
                                st3.setAlpha(1.0f);
                            } else {
                                st3.setText(String.format("%1$s:%2$s张", ticketSeat.name, ticketSeat.yupiao));
                                st3.setAlpha(0.5f);
                            }
                        }
                    } else if (3 == i) {
                        if (showPrice) {
                            String price = StringUtils.formatPrice(ticketSeat.price);
                            if (ticketSeat.yupiao > 0) {
                                ViewUtils.setTextSpanColor(st4, String.format("%1$s:%2$s", ticketSeat.name, price), price, parseColor);
                                st4.setAlpha(1.0f);
                            } else {
                                st4.setText(String.format("%1$s:%2$s", ticketSeat.name, price));
                                st4.setAlpha(0.5f);
                            }
                        } else {
                            if (ticketSeat.yupiao > 0) {
                                ViewUtils.setTextSpanColor(st4, String.format("%1$s:%2$s张", ticketSeat.name, ticketSeat.yupiao), String.valueOf(ticketSeat.yupiao), parseColor);
                                st4.setAlpha(1.0f);
                            } else {
                                st4.setText(String.format("%1$s:%2$s张", ticketSeat.name, ticketSeat.yupiao));
                                st4.setAlpha(0.5f);
                            }
                        }
                    }
                }
            }
        };
        mSuperRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        // The reload action of an error or empty view runs the query directly, without the clear
        // and title reset that reload() does.
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void reload(View view) {
                queryTicket();
            }
        });

        // The filter, time and duration buttons start with their default text and icons; the time
        // and duration buttons swap both in onClick to show sort direction.
        tv_filter_one.setText("筛选");
        tv_filter_one.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bottombar_shaixuan, 0, 0);
        tv_filter_one.setOnClickListener(this);

        tv_filter_two.setText("时间");
        tv_filter_two.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bottombar_time, 0, 0);
        tv_filter_two.setOnClickListener(this);

        tv_filter_three.setText("历时");
        tv_filter_three.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bottombar_lishi, 0, 0);
        tv_filter_three.setOnClickListener(this);

        // In the default state the word for seat counts is highlighted, matching showPrice being
        // false.
        final String str_ywfj = "余位/票价";
        ViewUtils.setTextSpanColor(tv_filter_four, str_ywfj, "余位", ContextCompat.getColor(this, R.color.a1_orange));
        tv_filter_four.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bottombar_yw_pj, 0, 0);
        tv_filter_four.setOnClickListener(this);

        // Tints each top icon with a state list, so a selected button shows its icon in the
        // selected color.
        final ColorStateList cls = ContextCompat.getColorStateList(this, R.color.white_orange_text_color);
        // From API 23 the TextView applies the tint itself; before that the tint is set on the top
        // drawable, index 1 of getCompoundDrawables (left, top, right, bottom).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv_filter_one.setCompoundDrawableTintList(cls);
            tv_filter_two.setCompoundDrawableTintList(cls);
            tv_filter_three.setCompoundDrawableTintList(cls);
            tv_filter_four.setCompoundDrawableTintList(cls);
        } else {
            DrawableCompat.setTintList(tv_filter_one.getCompoundDrawables()[1], cls);
            DrawableCompat.setTintList(tv_filter_two.getCompoundDrawables()[1], cls);
            DrawableCompat.setTintList(tv_filter_three.getCompoundDrawables()[1], cls);
            DrawableCompat.setTintList(tv_filter_four.getCompoundDrawables()[1], cls);
        }

        // With best_train, the G/C/D label is shown and the filter button marked selected,
        // matching what filterData removes before any dialog exists.
        if (isBestTrain) {
            tv_choice_conditions.setVisibility(View.VISIBLE);
            tv_choice_conditions.setText("当前筛选：“高铁、动车(G/C/D)”");
            tv_filter_one.setSelected(true);
        }

        if (NetworkUtils.isConnected(this)) {
            queryTicket();
        } else {
            mSuperRecyclerView.showNetError();
        }

        // Slides the bottom bar out while the list scrolls forward and back in while it scrolls
        // back or reaches its end.
        mSuperRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Tracks the slide requested last, so each scroll event does not start the same
            // animation again.
            private boolean isHide = false;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Positive dy is a scroll toward later items; the translationY check also skips
                // the hide while queryTicket has the bar moved out.
                if (dy > 0) {
                    if (!isHide && layout_choice.getTranslationY() == 0) {
                        ViewCompat.animate(layout_choice).translationY(dimen_50).setDuration(200).withLayer().start();
                        isHide = true;
                    }
                } else {
                    // dy of 0 or below shows the bar again, but only if this listener hid it.
                    if (isHide && layout_choice.getTranslationY() != 0) {
                        ViewCompat.animate(layout_choice).translationY(0).setDuration(200).withLayer().start();
                        isHide = false;
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops with the bar hidden and the last row visible, the bar is
                // brought back, because no further forward scroll is possible to undo the hide.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isHide) {
                    int lastPosition = RecyclerViewHelper.findLastVisibleItemPosition(recyclerView);
                    if (lastPosition == mAdapter.getItemCount() - 1) {
                        ViewCompat.animate(layout_choice).translationY(0).setDuration(200).withLayer().start();
                        isHide = false;
                    }
                }
            }
        });
    }

    /**
     * Loads trains for fromStation, toStation and leaveDate, stores the raw list in ticketList,
     * and adds the filtered list to the adapter on the main thread.
     */
    private void queryTicket() {
        UIHelper.setRefreshing(mSwipeRefresh, true);
        // Cancelling the old request stops an earlier response from adding its rows after a date
        // change or refresh.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // The bar is moved out while loading, and onCompleted moves it back.
        if (layout_choice.getTranslationY() == 0) {
            ViewCompat.animate(layout_choice).translationY(dimen_50).setDuration(200).withLayer().start();
        }
        subscription = BlmRetrofit.get().getTrainApi()
                .querySchedule(fromStation, toStation, leaveDate)
                .map(new Func1<Result<JsonObject>, List<Ticket>>() {
                    @Override
                    public List<Ticket> call(Result<JsonObject> result) {
                        // Only code 0 with data counts as success; the trains are read from the
                        // "list" array in data.
                        if (result.code == 0 && result.data != null) {
                            JsonArray array = result.data.getAsJsonArray("list");
                            // ticketList is set here, before filtering, so later sorts and dialog
                            // changes can rebuild the list without a new request.
                            ticketList = GsonUtils.fromArray(array, new TypeToken<ArrayList<Ticket>>() {
                            }.getType());
                            // Filtering runs in the map step, so current sort and filter choices
                            // apply to fresh results too.
                            return filterData();
                        }
                        // Any other result gives null, which onNext passes to its empty check.
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Ticket>>() {
                    @Override
                    public void onCompleted() {
                        // Refresh stops and the bar comes back only on completion; onError stops
                        // the refresh but leaves the bar as it is.
                        UIHelper.setRefreshing(mSwipeRefresh, false);
                        if (layout_choice.getTranslationY() != 0) {
                            ViewCompat.animate(layout_choice).translationY(0).setDuration(200).withLayer().start();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        UIHelper.setRefreshing(mSwipeRefresh, false);
                        // Shows the error view with a message from NetworkFactory; its reload
                        // action calls queryTicket.
                        mSuperRecyclerView.showLoadError(0, NetworkFactory.parseErrorMessage(e));
                        L.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(List<Ticket> tickets) {
                        // An empty filtered list shows the no-trains message; otherwise the rows
                        // are added and the title shows the count, for example "A - B(12)".
                        if (ListUtils.isEmpty(tickets)) {
                            mSuperRecyclerView.showNoData(0, "无车次\n请更换查询条件后再试~");
                        } else {
                            mAdapter.addAll(tickets);
                            setTitle(String.format("%1$s - %2$s(%3$d)", fromStation, toStation, ListUtils.getSize(tickets)));
                        }
                    }
                });
    }

    /**
     * Returns the list to show: null if there are no tickets, ticketList itself when nothing
     * filters, or a filtered copy. It also sorts ticketList in place when the time or duration
     * sort is selected, so the no-filter path returns a sorted list too.
     */
    private List<Ticket> filterData() {
        List<Ticket> result = null;
        // No tickets means result stays null, which callers treat as empty.
        if (ListUtils.isEmpty(ticketList)) {

        } else {
            // Only selected buttons trigger a sort; TicketSortComparator reads the direction from
            // their tags during the sort.
            if (tv_filter_two.isSelected() || tv_filter_three.isSelected()) {
                if (sortComparator == null) {
                    sortComparator = new TicketSortComparator();
                }
                Collections.sort(ticketList, sortComparator);
            }
            // Once the dialog exists, its params alone decide filtering and the best_train branch
            // below is no longer used.
            if (choiceTrainDialog != null) {
                ArrayMap<String, String> params = choiceTrainDialog.getParams();
                // Empty params mean no filter; ticketList is returned as is, not copied.
                if (params.isEmpty()) {
                    result = ticketList;
                } else {
                    // Removal works on a copy, so ticketList keeps every train for the next filter
                    // change.
                    ArrayList<Ticket> temp = new ArrayList<>(ticketList);
                    result = temp;
                    String trainType = null;
                    if (params.containsKey("train_type")) {
                        trainType = params.get("train_type");
                    }
                    // Each scope param is a comma-separated list of values "1" to "4"; a train
                    // passes a scope filter if it matches any listed value.
                    String[] leaveTimeScopes = null;
                    if (params.containsKey("leave_time_scope")) {
                        leaveTimeScopes = params.get("leave_time_scope").split(",");
                    }
                    String[] leaveToTimeScopes = null;
                    if (params.containsKey("to_time_scope")) {
                        leaveToTimeScopes = params.get("to_time_scope").split(",");
                    }
                    String[] fromStations = null;
                    if (params.containsKey("from_station")) {
                        fromStations = params.get("from_station").split(",");
                    }
                    String[] toStations = null;
                    if (params.containsKey("to_station")) {
                        toStations = params.get("to_station").split(",");
                    }
                    // A train must pass every active filter, in the order type, departure,
                    // arrival, from station, to station; continue skips the rest once it is
                    // removed.
                    Iterator<Ticket> iterator = temp.iterator();
                    while (iterator.hasNext()) {
                        Ticket ticket = iterator.next();
                        //车次
                        if (trainType != null) {
                            // G and C trains need "G,C" in the type param, D trains need "D", and
                            // all others need "Q". For "G,C,D", G123 and D5 stay and K100 is
                            // removed.
                            if (ticket.number.startsWith("G") || ticket.number.startsWith("C")) {
                                if (!trainType.contains("G,C")) {
                                    iterator.remove();
                                    continue;
                                }
                            } else if (ticket.number.startsWith("D")) {
                                if (!trainType.contains("D")) {
                                    iterator.remove();
                                    continue;
                                }
                            } else {
                                if (!trainType.contains("Q")) {
                                    iterator.remove();
                                    continue;
                                }
                            }
                        }
                        //出发时间
                        if (leaveTimeScopes != null && !TextUtils.isEmpty(ticket.startTime)) {
                            // A train with an empty start time is not checked and stays. "07:30"
                            // becomes "0730", then "730" after one leading zero is dropped, and
                            // reads as 730. "00:05" drops three zeros to "5".
                            String strStartTime = ticket.startTime.replace(":", "");
                            if (strStartTime.startsWith("000")) {
                                strStartTime = strStartTime.substring(3);
                            } else if (strStartTime.startsWith("00")) {
                                strStartTime = strStartTime.substring(2);
                            } else if (strStartTime.startsWith("0")) {
                                strStartTime = strStartTime.substring(1);
                            }

                            int startTime = Integer.valueOf(strStartTime);
                            boolean shouldRemove = true;
                            // Ranges are HHmm numbers with both ends included: "1" is 0-600, "2"
                            // 600-1200, "3" 1200-1800, "4" 1800-2400. A 730 start matches "2", and
                            // exactly 600 matches both "1" and "2".
                            for (String leaveTimeScope : leaveTimeScopes) {
                                if ("1".equals(leaveTimeScope)) {
                                    if (startTime >= 0 && startTime <= 600) {
                                        shouldRemove = false;
                                        break;
                                    }
                                } else if ("2".equals(leaveTimeScope)) {
                                    if (startTime >= 600 && startTime <= 1200) {
                                        shouldRemove = false;
                                        break;
                                    }
                                } else if ("3".equals(leaveTimeScope)) {
                                    if (startTime >= 1200 && startTime <= 1800) {
                                        shouldRemove = false;
                                        break;
                                    }
                                } else if ("4".equals(leaveTimeScope)) {
                                    if (startTime >= 1800 && startTime <= 2400) {
                                        shouldRemove = false;
                                        break;
                                    }
                                }
                            }
                            // No listed range matched, so the train is dropped.
                            if (shouldRemove) {
                                iterator.remove();
                                continue;
                            }
                        }
                        //到达时间
                        if (leaveToTimeScopes != null && !TextUtils.isEmpty(ticket.endTime)) {
                            // Arrival time uses the same conversion and ranges as departure, with
                            // endTime and the to_time_scope values; empty end times are kept.
                            String strEndTime = ticket.endTime.replace(":", "");
                            if (strEndTime.startsWith("000")) {
                                strEndTime = strEndTime.substring(3);
                            } else if (strEndTime.startsWith("00")) {
                                strEndTime = strEndTime.substring(2);
                            } else if (strEndTime.startsWith("0")) {
                                strEndTime = strEndTime.substring(1);
                            }
                            int endTime = Integer.valueOf(strEndTime);
                            boolean shouldRemove = true;
                            for (String toTimeScope : leaveToTimeScopes) {
                                if ("1".equals(toTimeScope)) {
                                    if (endTime >= 0 && endTime <= 600) {
                                        shouldRemove = false;
                                        break;
                                    }
                                } else if ("2".equals(toTimeScope)) {
                                    if (endTime >= 600 && endTime <= 1200) {
                                        shouldRemove = false;
                                        break;
                                    }
                                } else if ("3".equals(toTimeScope)) {
                                    if (endTime >= 1200 && endTime <= 1800) {
                                        shouldRemove = false;
                                        break;
                                    }
                                } else if ("4".equals(toTimeScope)) {
                                    if (endTime >= 1800 && endTime <= 2400) {
                                        shouldRemove = false;
                                        break;
                                    }
                                }
                            }
                            if (shouldRemove) {
                                iterator.remove();
                                continue;
                            }
                        }

                        //始发站
                        if (fromStations != null) {
                            // Station filters need an exact match with one of the comma-separated
                            // names from the dialog.
                            if (!contain(fromStations, ticket.from)) {
                                iterator.remove();
                                continue;
                            }
                        }
                        //终点站
                        if (toStations != null) {
                            if (!contain(toStations, ticket.to)) {
                                iterator.remove();
                            }
                        }
                    }
                }
            } else {
                // Without a dialog, best_train keeps only G, C and D trains in a new list;
                // otherwise the full list is returned.
                if (isBestTrain) {
                    result = new ArrayList<>(ticketList);
                    Iterator<Ticket> iterator = result.iterator();
                    while (iterator.hasNext()) {
                        Ticket ticket = iterator.next();
                        if (!ticket.number.startsWith("G") && !ticket.number.startsWith("C") && !ticket.number.startsWith("D")) {
                            iterator.remove();
                        }
                    }
                } else {
                    result = ticketList;
                }
            }
        }
        return result;
    }

    /**
     * True if any entry equals temp; TextUtils.equals also treats two nulls as equal.
     */
    private boolean contain(String[] strings, String temp) {
        for (String str : strings) {
            if (TextUtils.equals(temp, str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A pull to refresh reloads everything, the same as changing the date.
     */
    @Override
    public void onRefresh() {
        reload();
    }

    @Override
    public void onClick(View v) {
        // Clicks on the four bottom buttons: open the filter dialog, toggle one of the two sorts,
        // or switch between counts and prices.
        switch (v.getId()) {
            case R.id.tv_filter_one:
                // The dialog needs loaded tickets, since its station choices come from them.
                if (!ListUtils.isEmpty(ticketList)) {
                    // The dialog is built once and reused, so its station lists come from the
                    // tickets loaded when it first opened, and its params stay in force across
                    // reloads.
                    if (choiceTrainDialog == null) {
                        final ArrayList<String> fromStationList = new ArrayList<>();
                        final ArrayList<String> toStationList = new ArrayList<>();
                        // Collects each from and to station once, in first-seen order.
                        for (Ticket ticket : ticketList) {
                            if (!fromStationList.contains(ticket.from)) {
                                fromStationList.add(ticket.from);
                            }
                            if (!toStationList.contains(ticket.to)) {
                                toStationList.add(ticket.to);
                            }
                        }
                        choiceTrainDialog = new ChoiceTrainDialog(this, fromStationList, toStationList, isBestTrain);
                        choiceTrainDialog.setOnChoiceListener(this);
                    }
                    // When the user confirms a choice, the dialog calls onChoice.
                    choiceTrainDialog.show();
                }
                break;
            case R.id.tv_filter_two:
                // No tag means this is the first click or the ascending state; the button moves to
                // tag 1, which TicketSortComparator sorts from latest to earliest.
                if (tv_filter_two.getTag() == null) {
                    tv_filter_two.setText("时间从晚到早");
                    tv_filter_two.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_paixu_up, 0, 0);
                    tv_filter_two.setSelected(true);
                    tv_filter_two.setTag(1);
                } else {
                    // With tag 1 the tag is cleared, giving earliest to latest; the button stays
                    // selected, so the sort stays on.
                    tv_filter_two.setText("时间从早到晚");
                    tv_filter_two.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_paixu_down, 0, 0);
                    tv_filter_two.setTag(null);
                }
                // The two sorts exclude each other: choosing the time sort resets the duration
                // button fully, including its tag.
                tv_filter_three.setText("历时");
                tv_filter_three.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bottombar_lishi, 0, 0);
                tv_filter_three.setSelected(false);
                tv_filter_three.setTag(null);
                // The list is rebuilt only when rows are shown; filterData sorts ticketList, so a
                // later load or filter keeps this order.
                if (!mAdapter.isEmpty()) {
                    mAdapter.clear();
                    List<Ticket> time_tikcets = filterData();
                    if (ListUtils.isEmpty(time_tikcets)) {
                        mSuperRecyclerView.showNoData(0, "无车次\n请更换查询条件后再试~");
                    } else {
                        mAdapter.addAll(time_tikcets);
                    }
                }
                break;
            case R.id.tv_filter_three:
                // First click sets tag 1, which the comparator sorts shortest first; the next
                // click clears it for longest first.
                if (tv_filter_three.getTag() == null) {
                    tv_filter_three.setText("历时从短到长");
                    tv_filter_three.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_paixu_up, 0, 0);
                    tv_filter_three.setSelected(true);
                    tv_filter_three.setTag(1);
                } else {
                    tv_filter_three.setText("历时从长到短");
                    tv_filter_three.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_paixu_down, 0, 0);
                    tv_filter_three.setTag(null);
                }
                tv_filter_two.setText("时间");
                tv_filter_two.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_bottombar_time, 0, 0);
                tv_filter_two.setSelected(false);
                tv_filter_two.setTag(null);
                // The time button was just reset, so filterData sorts by duration only.
                if (!mAdapter.isEmpty()) {
                    mAdapter.clear();
                    List<Ticket> duration_tikcets = filterData();
                    if (ListUtils.isEmpty(duration_tikcets)) {
                        mSuperRecyclerView.showNoData(0, "无车次\n请更换查询条件后再试~");
                    } else {
                        mAdapter.addAll(duration_tikcets);
                    }
                }
                break;
            // Toggles showPrice and highlights the word for the new mode; only a rebind is needed
            // because rows read showPrice when bound.
            case R.id.tv_filter_four:
                final String str_ywfj = "余位/票价";
                if (showPrice) {
                    ViewUtils.setTextSpanColor(tv_filter_four, str_ywfj, "余位", ContextCompat.getColor(this, R.color.a1_orange));
                    showPrice = false;
                } else {
                    ViewUtils.setTextSpanColor(tv_filter_four, str_ywfj, "票价", ContextCompat.getColor(this, R.color.a1_orange));
                    showPrice = true;
                }
                if (!mAdapter.isEmpty()) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called by the dialog after a choice: rebuilds the list with the new params, updates the
     * title count, and rewrites the condition label or hides it.
     */
    @Override
    public void onChoice() {
        // An empty adapter may be showing the no-data view, so it is hidden before new rows are
        // added.
        if (mAdapter.isEmpty()) {
            mSuperRecyclerView.showHide();
        } else {
            mAdapter.clear();
        }
        List<Ticket> tikcets = filterData();
        if (ListUtils.isEmpty(tikcets)) {
            mSuperRecyclerView.showNoData(0, "无车次\n请更换查询条件后再试~");
        } else {
            mAdapter.addAll(tikcets);
        }
        // The count comes from the adapter after the rebuild, so it reflects the filtered list,
        // including 0.
        setTitle(String.format("%1$s - %2$s(%3$d)", fromStation, toStation, mAdapter.getItemCount()));
        ArrayMap<String, String> params = choiceTrainDialog.getParams();
        // No params hides the label and unselects the filter button; otherwise the label is built
        // from each active filter in turn.
        if (params.isEmpty()) {
            if (tv_choice_conditions.length() > 0) {
                tv_choice_conditions.setText("");
                tv_choice_conditions.setVisibility(View.GONE);
            }
            tv_filter_one.setSelected(false);
        } else {
            if (tv_choice_conditions.length() == 0) {
                tv_choice_conditions.setVisibility(View.VISIBLE);
            }
            // The label starts with the train-type text when present; the later parts are prefixed
            // with "+" if something is already in the builder, or with the opening label text if
            // not. The setText calls in the type branches are replaced by the setText(builder)
            // below.
            StringBuilder builder = new StringBuilder();
            // Type text follows the same substrings as filterData: "G,C", "D" and "Q", each
            // combination giving its own wording.
            if (params.containsKey("train_type")) {
                String trainType = params.get("train_type");
                if (trainType.contains("G,C")) {
                    if (trainType.contains("D")) {
                        if (trainType.contains("Q")) {
                            builder.append("当前筛选：“高铁、动车(G/C/D)、其他(Z/T/K等)”");
                            tv_choice_conditions.setText("当前筛选：“高铁、动车(G/C/D)、其他(Z/T/K等)”");
                        } else {
                            tv_choice_conditions.setText("当前筛选：“高铁、动车(G/C/D)”");
                            builder.append("当前筛选：“高铁、动车(G/C/D)”");
                        }
                    } else {
                        if (trainType.contains("Q")) {
                            builder.append("当前筛选：“高铁(G/C)、其他(Z/T/K等)”");
                            tv_choice_conditions.setText("当前筛选：“高铁(G/C)、其他(Z/T/K等)”");
                        } else {
                            tv_choice_conditions.setText("当前筛选：“高铁(G/C)”");
                            builder.append("当前筛选：“高铁(G/C)”");
                        }
                    }
                } else if (trainType.contains("D")) {
                    if (trainType.contains("Q")) {
                        tv_choice_conditions.setText("当前筛选：“动车(D)、其他(Z/T/K等)”");
                        builder.append("当前筛选：“动车(D)、其他(Z/T/K等)”");
                    } else {
                        tv_choice_conditions.setText("当前筛选：“动车(D)”");
                        builder.append("当前筛选：“动车(D)”");
                    }
                } else if (trainType.contains("Q")) {
                    tv_choice_conditions.setText("当前筛选：“其他(Z/T/K等)”");
                    builder.append("当前筛选：“其他(Z/T/K等)”");
                }
            }
            if (params.containsKey("leave_time_scope")) {
                String[] leaveTimeScopes = params.get("leave_time_scope").split(",");
                if (builder.length() > 0) {
                    builder.append("+出发“");
                } else {
                    builder.append("当前筛选：出发“");
                }
                // Each scope value becomes its hour range; all but the last end with a list
                // separator, and the last closes the quote. For "1,3", the ranges 0-6 and 12-18
                // are joined and then closed.
                final int len = leaveTimeScopes.length;
                for (int i = 0; i < len; i++) {
                    String leaveTimeScope = leaveTimeScopes[i];
                    if ("1".equals(leaveTimeScope)) {
                        if (i == len - 1) {
                            builder.append("0点-6点”");
                        } else {
                            builder.append("0点-6点、");
                        }
                    } else if ("2".equals(leaveTimeScope)) {
                        if (i == len - 1) {
                            builder.append("6点-12点”");
                        } else {
                            builder.append("6点-12点、");
                        }
                    } else if ("3".equals(leaveTimeScope)) {
                        if (i == len - 1) {
                            builder.append("12点-18点”");
                        } else {
                            builder.append("12点-18点、");
                        }
                    } else if ("4".equals(leaveTimeScope)) {
                        if (i == len - 1) {
                            builder.append("18点-24点”");
                        } else {
                            builder.append("18点-24点、");
                        }
                    }
                }
            }
            // Arrival scopes are written the same way as departure scopes.
            if (params.containsKey("to_time_scope")) {
                String[] leaveToTimeScopes = params.get("to_time_scope").split(",");
                if (builder.length() > 0) {
                    builder.append("+到达“");
                } else {
                    builder.append("当前筛选：到达“");
                }
                final int len = leaveToTimeScopes.length;
                for (int i = 0; i < len; i++) {
                    String toTimeScope = leaveToTimeScopes[i];
                    if ("1".equals(toTimeScope)) {
                        if (i == len - 1) {
                            builder.append("0点-6点”");
                        } else {
                            builder.append("0点-6点、");
                        }
                    } else if ("2".equals(toTimeScope)) {
                        if (i == len - 1) {
                            builder.append("6点-12点”");
                        } else {
                            builder.append("6点-12点、");
                        }
                    } else if ("3".equals(toTimeScope)) {
                        if (i == len - 1) {
                            builder.append("12点-18点”");
                        } else {
                            builder.append("12点-18点、");
                        }
                    } else if ("4".equals(toTimeScope)) {
                        if (i == len - 1) {
                            builder.append("18点-24点”");
                        } else {
                            builder.append("18点-24点、");
                        }
                    }
                }
            }

            // Station params are shown as the raw comma-separated names from the dialog.
            if (params.containsKey("from_station")) {
                if (builder.length() > 0) {
                    builder.append("+出发“").append(params.get("from_station")).append("”");
                } else {
                    builder.append("当前筛选：出发“").append(params.get("from_station")).append("”");
                }
            }
            if (params.containsKey("to_station")) {
                if (builder.length() > 0) {
                    builder.append("+目的“").append(params.get("to_station")).append("”");
                } else {
                    builder.append("当前筛选：目的“").append(params.get("to_station")).append("”");
                }
            }
            // The final text replaces anything set in the type branches above.
            tv_choice_conditions.setText(builder);
            // The label is made focusable and given focus after its text is set.
            tv_choice_conditions.setFocusable(true);
            tv_choice_conditions.requestFocus();
            tv_filter_one.setSelected(true);
        }
    }

    /**
     * Applies a date picked in ChoiceDateActivity: updates leaveDate and the calendar, resets both
     * arrows, rebuilds the date text and reloads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_LEAVE_DATE:
                    // An empty or missing date leaves everything as it was.
                    String choiceDate = data.getStringExtra("choice_result_date");
                    if (!TextUtils.isEmpty(choiceDate)) {
                        leaveDate = choiceDate;
                        // Both arrows are set explicitly in both directions here, because the
                        // picked date can be any day in the allowed range.
                        mCalendar.setTime(DateUtil.ParseDate(choiceDate + " 00:00:00"));
                        if (DateUtils.isToday(mCalendar.getTimeInMillis())) {
                            tvBeforeDay.setEnabled(false);
                            tvBeforeDay.setAlpha(0.5f);
                        } else {
                            tvBeforeDay.setEnabled(true);
                            tvBeforeDay.setAlpha(1);
                        }
                        // Same 57-day check as afterViews, using truncated whole days from now to
                        // the new midnight.
                        if ((int) ((mCalendar.getTimeInMillis() - System.currentTimeMillis()) / (1000 * 3600 * 24)) > 57) {
                            tvNextDay.setEnabled(false);
                            tvNextDay.setAlpha(0.5f);
                        } else {
                            tvNextDay.setEnabled(true);
                            tvNextDay.setAlpha(1);
                        }
                        // substring(5) drops the "yyyy-" part of leaveDate, leaving "MM-dd", and
                        // the weekday comes from the picker's choice_result_week extra (-1 if
                        // absent).
                        leaveDateTime = leaveDate.substring(5, leaveDate.length())
                                + DateUtil.formatWeek(data.getIntExtra("choice_result_week", -1));
                        tvCurrentDate.setText(leaveDateTime);
                        // reload clears the old list and queries the new date.
                        reload();
                    }
                    break;
            }
        }
    }

    /**
     * Orders tickets by the sort button that is selected, reading its tag at compare time, so the
     * same instance serves both sorts.
     */
    private class TicketSortComparator implements Comparator<Ticket> {

        @Override
        public int compare(Ticket lhs, Ticket rhs) {
            // Start times are compared as strings, which gives clock order for zero-padded "HH:mm"
            // values. No tag is ascending; tag 1 is descending.
            if (tv_filter_two.isSelected()) {
                if (tv_filter_two.getTag() == null) {
                    return lhs.startTime.compareTo(rhs.startTime);
                } else {
                    return rhs.startTime.compareTo(lhs.startTime);
                }
            } else if (tv_filter_three.isSelected()) {
                if (tv_filter_three.getTag() == null) {
                    // Durations are whole minutes, with 0 for unparsable ones. No tag is longest
                    // first and tag 1 is shortest first; for 120 and 95, tag 1 returns 95 - 120 =
                    // -25 for (95, 120).
                    return StringUtils.toInt(rhs.duration, 0) - StringUtils.toInt(lhs.duration, 0);
                } else {
                    return StringUtils.toInt(lhs.duration, 0) - StringUtils.toInt(rhs.duration, 0);
                }
            }
            // With neither button selected, all tickets compare equal; filterData does not sort in
            // that case.
            return 0;
        }
    }

    /**
     * Drops the stored response and the adapter rows; after this, the filter button does nothing
     * until a query succeeds.
     */
    private void clear() {
        if (ticketList != null) {
            ticketList.clear();
            ticketList = null;
        }
        mAdapter.clear();
    }

    /**
     * Cancels any running request so its callback cannot touch views after destruction, then
     * removes the scroll listener and drops the data.
     */
    @Override
    protected void onDestroy() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        mSuperRecyclerView.clearOnScrollListeners();
        clear();
        super.onDestroy();
    }

    /**
     * Handles the previous-day and next-day arrows and the date text; rapid repeat clicks are
     * ignored through ViewUtils.isFastDoubleClick.
     */
    @OnClick({R.id.tv_before_day, R.id.tv_current_date, R.id.tv_next_day})
    void onClickListener(View view) {
        if (!ViewUtils.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.tv_before_day:
                    // Moves back one day; reaching today disables this arrow, and any earlier-day
                    // move makes the next-day arrow usable again.
                    mCalendar.add(Calendar.DAY_OF_MONTH, -1);
                    if (DateUtils.isToday(mCalendar.getTimeInMillis())) {
                        tvBeforeDay.setEnabled(false);
                        tvBeforeDay.setAlpha(0.5f);
                    }
                    if (!tvNextDay.isEnabled()) {
                        tvNextDay.setEnabled(true);
                        tvNextDay.setAlpha(1.0f);
                    }
                    // leaveDate is rebuilt from the calendar in "yyyy-MM-dd" form, and the display
                    // text is "MM-dd" plus the weekday from Calendar.DAY_OF_WEEK.
                    leaveDate = DateUtil.formatDateTime(mCalendar.getTime(), "yyyy-MM-dd");
                    leaveDateTime = leaveDate.substring(5, leaveDate.length()) + DateUtil.formatWeek(mCalendar.get(Calendar.DAY_OF_WEEK));
                    tvCurrentDate.setText(leaveDateTime);
                    reload();
                    break;
                case R.id.tv_current_date:
                    // Opens the date picker with a DateLimit built from the current leaveDate; the
                    // result returns through onActivityResult with REQUEST_CODE_LEAVE_DATE.
                    SimpleMonthAdapter.DateLimit dateLimit = new SimpleMonthAdapter.DateLimit(0, 60
                            , leaveDate, "出发");
                    Bundle extras = new Bundle(1);
                    extras.putParcelable("date_limit", dateLimit);
                    startForResult(ChoiceDateActivity.class, REQUEST_CODE_LEAVE_DATE, extras);
                    break;
                case R.id.tv_next_day:
                    // Moves forward one day; the next-day arrow is disabled when the truncated day
                    // difference passes 57, and the previous-day arrow is enabled again.
                    mCalendar.add(Calendar.DAY_OF_MONTH, 1);
                    if ((int) ((mCalendar.getTimeInMillis() - System.currentTimeMillis()) / (1000 * 3600 * 24)) > 57) {
                        tvNextDay.setEnabled(false);
                        tvNextDay.setAlpha(0.5f);
                    }
                    if (!tvBeforeDay.isEnabled()) {
                        tvBeforeDay.setEnabled(true);
                        tvBeforeDay.setAlpha(1.0f);
                    }
                    leaveDate = DateUtil.formatDateTime(mCalendar.getTime(), "yyyy-MM-dd");
                    leaveDateTime = leaveDate.substring(5, leaveDate.length()) + DateUtil.formatWeek(mCalendar.get(Calendar.DAY_OF_WEEK));
                    tvCurrentDate.setText(leaveDateTime);
                    reload();
                    break;
            }
        }
    }

    /**
     * Starts again for the current date: clears the stored tickets and rows, hides any status
     * view, resets the title to have no count, and queries.
     */
    private void reload() {
        clear();
        mSuperRecyclerView.showHide();
        setTitle(String.format("%1$s - %2$s", fromStation, toStation));
        queryTicket();
    }

    /**
     * Opens the seat screen for the tapped train, passing the date fields as extras.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (!ViewUtils.isFastDoubleClick()) {
            Bundle extras = new Bundle(2);
            extras.putString("leave_date", leaveDate);
            extras.putString("leave_date_time", leaveDateTime);
            // The Ticket is posted as a sticky event, which EventBus keeps for subscribers that
            // register after the post.
            EventBus.getDefault().postSticky(mAdapter.getItem(position));
            start(ChoiceTrainSeatActivity.class, extras);
        }
    }
}
