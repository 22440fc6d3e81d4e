/*
 * Shows the seat map for one showing, lets the user pick seats, and hands the chosen seats on to
 * the order screen. The order arrives as a sticky EventBus event once initViews registers the
 * activity; onEvent fills the header and calls loadSeats, whose successful result goes to
 * showSeats and the seat view. Selecting or cancelling a seat keeps three things in step: the seat
 * view's selection, one chip per seat in layout_chose_seats, and the total price text. submitSeats
 * rejects a selection that would leave a lone free seat, fills the shared MovieOrder and posts it,
 * then opens the order screen with request code 7. The result of that request resets the
 * selection.
 */
package com.prilalio.movie;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.api.ApiClient;
import prilalio.common.app.BaseApplication;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.User;
import prilalio.common.support.Router;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.widget.MultiSwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.movie.api.MovieApi;
import com.prilalio.movie.model.MovieOrder;
import com.prilalio.movie.view.SeatInfo;
import com.prilalio.movie.view.SeatView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class SelectSeatActivity extends SwipeBackActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.mSwipeRefresh)
    MultiSwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.tv_movie_name)
    TextView tvMovieInfo;
    @BindView(R.id.tv_supplier)
    TextView tvSupplier;
    @BindView(R.id.tv_cinema_name)
    TextView tvCinemaName;
    @BindView(R.id.tv_hall)
    TextView tvHall;
    @BindView(R.id.mSeatView)
    SeatView mSeatView;
    @BindView(R.id.tv_total_price)
    TextView tvOrderPrice;
    @BindView(R.id.btn_confirm_for_pick_seats)
    Button btnSeat;
    @BindView(R.id.tv_seat_tips)
    TextView tv_seat_tips;
    @BindView(R.id.layout_selected_seats)
    View layout_selected_seats;
    @BindView(R.id.layout_chose_seats)
    LinearLayout layout_chose_seats;
    @BindView(R.id.tv_seat_single_price)
    TextView tv_seat_single_price;

    /**
     * Set only by the first onEvent and read by almost every other method, so it must be non-null
     * before seats load or are submitted.
     */
    private MovieOrder order;
    private MovieApi movieApi;
    /**
     * Created for the first chip and then reused by every later chip, so all chips share one width
     * and one right margin.
     */
    private LinearLayout.LayoutParams seatLayoutParams;

    /**
     * Handles taps on a chip, which carries its seat as the tag. The chip's position is taken from
     * the seat's index in getSelectedSeats, so this relies on chips being added in the same order
     * the seat view records selections.
     */
    private View.OnClickListener seatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!DisplayUtils.isFastDoubleClick()) {
                // Tapping the only chip clears everything and restores the empty state: the total
                // is blank, the confirm button is off, and the tip text shows instead of the chip
                // row.
                if (layout_chose_seats.getChildCount() == 1) {
                    mSeatView.clearSelection();
                    layout_chose_seats.removeAllViews();
                    tvOrderPrice.setText("");
                    btnSeat.setEnabled(false);

                    layout_selected_seats.setVisibility(View.INVISIBLE);
                    tv_seat_tips.setVisibility(View.VISIBLE);
                    tv_seat_single_price.setVisibility(View.INVISIBLE);
                } else {
                    SeatInfo.Seat seat = (SeatInfo.Seat) v.getTag();
                    // indexOf gives -1 when the seat is no longer selected; in that case nothing
                    // is removed and only the price is refreshed.
                    int location = mSeatView.getSelectedSeats().indexOf(seat);
                    if (-1 != location) {
                        layout_chose_seats.removeViewAt(location);
                        mSeatView.deselectSeat(seat);
                    }
                    // The total is the unit price times the selected count, rounded to two places;
                    // for example 35.5 with 3 seats gives 106.5.
                    tvOrderPrice.setText("票价：" + FormatUtils.formatYuanDouble(MathUtils.round(MathUtils.multiply(order.price, mSeatView.getSelectedSeats().size()), 2)));
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.act_select_seat;
    }

    @Override
    protected void initViews() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        movieApi = ApiClient.of().createService(MovieApi.class);
        // Registration comes last because the sticky MovieOrder is delivered during register, and
        // onEvent immediately uses the toolbar, the text views and movieApi.
        EventBus.getDefault().register(this);
    }

    public void loadSeats() {
        // The spinner shows while the request runs and is turned off on both completion and error.
        UiHelper.setRefreshingDelayed(mSwipeRefresh, true);
        // The request is keyed by the cinema, hall, showing and channel taken from the order, so
        // onEvent must store the order first.
        addSubscription(movieApi.getSeatInfo(order.cinemaId, order.hallId, order.planId, order.channel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
                        showRetryDialog(null);
                        ErrorLogger.log(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((Result<SeatInfo>) o);
                    }

                    public void handleResult(Result<SeatInfo> result) {
                        // Only code 0 with non-null data counts as success; any other reply passes
                        // its server message on to the dialog.
                        if (result.code == 0 && result.data != null) {
                            showSeats(result.data);
                        } else {
                            showRetryDialog(result.message);
                        }
                    }
                }));
    }

    /**
     * A null message, as after a request error, offers retry, which calls loadSeats again, or
     * cancel, which finishes. A server message gets a non-cancelable dialog whose only button
     * finishes the screen.
     */
    private void showRetryDialog(String message) {
        if (message == null) {
            new AlertDialog.Builder(this)
                    .setMessage("获取座位图失败，请重试~")
                    .setPositiveButton(R.string.re_try, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadSeats();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    private void showSeats(SeatInfo seatInfo) {
        // Replaces the map with the loaded seats, sized by the row and column maxima.
        mSeatView.setSeats(seatInfo.seats, seatInfo.rowMax, seatInfo.colMax);
        mSeatView.setOnSeatItemClickListener(new SeatView.OnSeatItemClickListener() {
            @Override
            public void onSeatSelected(int row, int column, SeatInfo.Seat seat) {
                addSelectedSeat(seat);
            }

            @Override
            public void onCancel(int row, int column, SeatInfo.Seat seat) {
                // While seats remain selected, only the chip whose tag is this exact seat object
                // is removed; the tag is compared by identity, not equals.
                if (mSeatView.getSelectedSeats().size() != 0) {
                    int childCount = layout_chose_seats.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        if (seat == layout_chose_seats.getChildAt(i).getTag()) {
                            layout_chose_seats.removeViewAt(i);
                            tvOrderPrice.setText("票价：" + FormatUtils.formatYuanDouble(MathUtils.round(MathUtils.multiply(order.price, mSeatView.getSelectedSeats().size()), 2)));
                            break;
                        }
                    }
                } else {
                    // With nothing left selected, the screen returns to the same empty state that
                    // the chip handler restores.
                    mSeatView.clearSelection();
                    layout_chose_seats.removeAllViews();
                    tvOrderPrice.setText("");
                    btnSeat.setEnabled(false);
                    layout_selected_seats.setVisibility(View.INVISIBLE);
                    tv_seat_tips.setVisibility(View.VISIBLE);
                    tv_seat_single_price.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void addSelectedSeat(SeatInfo.Seat seat) {
        // A visible tip marks the empty state, so the first added seat swaps the tip for the chip
        // row and the unit price.
        if (tv_seat_tips.getVisibility() == View.VISIBLE) {
            tv_seat_tips.setVisibility(View.INVISIBLE);
            layout_selected_seats.setVisibility(View.VISIBLE);
            tv_seat_single_price.setVisibility(View.VISIBLE);
        }
        TextView textView;
        int marginRight = getResources().getDimensionPixelOffset(R.dimen.dimen_8dp);
        if (seatLayoutParams == null) {
            seatLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The width fits four chips across: screen width minus 56dp, divided by 4. If 56dp is
            // 168px on a 1080px screen, each chip is (1080 - 168) / 4 = 228px.
            seatLayoutParams.width = (DisplayUtils.getScreenWidth(this) - DisplayUtils.dpToPx(56f)) / 4;
            seatLayoutParams.rightMargin = marginRight;
        }
        textView = new TextView(this);
        textView.setBackgroundResource(R.drawable.stroke_gray);
        // Vertical padding reuses the 8dp margin value; the right padding is a raw 8px beside the
        // clear icon.
        textView.setPadding(0, marginRight, 8, marginRight);
        textView.setSingleLine();
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        textView.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
        textView.setText(String.format("%1$s排%2$s座", seat.seatRow, seat.seatCol));
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_clear_seat, 0);
        // The tag links the chip back to its seat for both the chip click handler and onCancel.
        textView.setTag(seat);
        layout_chose_seats.addView(textView, seatLayoutParams);
        textView.setOnClickListener(seatClickListener);
        // The price is recomputed from the seat view's selected count, not from the number of
        // chips.
        tvOrderPrice.setText("票价：" + FormatUtils.formatYuanDouble(MathUtils.round(MathUtils.multiply(order.price, mSeatView.getSelectedSeats().size()), 2)));
        if (!btnSeat.isEnabled()) {
            btnSeat.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 7 is the request code that submitSeats and onLoginEvent use when opening the order
        // screen.
        if (requestCode == 7) {
            if (resultCode == Activity.RESULT_OK) {
                mSeatView.confirmSelection();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                mSeatView.clearSelection();
            }

            // Whatever the result, the selection, chips, price and button are reset afterwards, so
            // returning from the order screen shows an empty selection.
            mSeatView.clearSelection();
            layout_chose_seats.removeAllViews();
            tvOrderPrice.setText("");
            btnSeat.setEnabled(false);
            layout_selected_seats.setVisibility(View.INVISIBLE);
            tv_seat_tips.setVisibility(View.VISIBLE);
            tv_seat_single_price.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving with seats chosen asks for confirmation first; the negative button simply keeps
        // the user on this screen.
        if (mSeatView.getSelectedSeats().size() > 0) {
            new AlertDialog.Builder(this)
                    .setMessage("确认不要刚才选择的座位了吗？")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in initViews so the destroyed activity gets no further
        // order or login events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Counts free, unselected seats in a run going left from index start in one row. A seat with
     * status 1 or type 1 ends the run. Seats that are neither blocking nor free-and-unselected,
     * such as selected ones, are stepped over until a free seat has been counted; after that, such
     * a seat ends the run. For i above 1, a column gap of more than one to the seat at i - 1 also
     * ends the run after counting the current seat. Example: a free seat at start whose left
     * neighbour has status 1 gives 1.
     */
    private int countFreeSeatsLeft(List<SeatInfo.Seat> seats, int start) {
        int count = 0;
        boolean noStepOver = true;
        List<SeatInfo.Seat> selectedSeats = mSeatView.getSelectedSeats();
        SeatInfo.Seat seat;
        for (int i = start; i >= 0; i--) {
            seat = seats.get(i);
            if (seat.status == 1 || seat.type == 1) {
                break;
            } else if (seat.status == 0 && !selectedSeats.contains(seat)) {
                count += 1;
                if (i > 1) {
                    SeatInfo.Seat curSeat = seats.get(i - 1);
                    if (seat.col - curSeat.col > 1) {
                        return count;
                    }
                }
                noStepOver = false;
            } else if (!noStepOver) {
                return count;
            }
        }
        return count;
    }

    /**
     * Mirrors countFreeSeatsLeft but walks right from start to the row end with the same stop
     * rules; here the gap check looks at the seat at i + 1 whenever one exists.
     */
    private int countFreeSeatsRight(List<SeatInfo.Seat> seats, int start) {
        int count = 0;
        boolean noStepOver = true;
        List<SeatInfo.Seat> selectedSeats = mSeatView.getSelectedSeats();
        SeatInfo.Seat seat;
        for (int i = start, total = seats.size(); i < total; i++) {
            seat = seats.get(i);
            if (seat.status == 1 || seat.type == 1) {
                break;
            } else if (seat.status == 0 && !selectedSeats.contains(seat)) {
                count += 1;
                if (i < total - 1) {
                    SeatInfo.Seat curSeat = seats.get(i + 1);
                    if (curSeat.col - seat.col > 1) {
                        return count;
                    }
                }
                noStepOver = false;
            } else if (!noStepOver) {
                return count;
            }
        }
        return count;
    }

    /**
     * Sticky, so an order posted before this screen opened is still delivered when initViews
     * registers.
     */
    @Subscribe(sticky = true)
    public void onEvent(MovieOrder order) {
        // Only the first order is taken; later deliveries are ignored, including the re-post on
        // the next line if it reaches this same subscriber.
        if (this.order == null) {
            this.order = order;
            // Re-posting keeps this order as the sticky MovieOrder for subscribers that register
            // later.
            EventBus.getDefault().postSticky(order);
            toolbar.setTitle(this.order.movieName);
            // Channel "zzw" selects one supplier label; every other channel shows the other one.
            String supplier = TextUtils.equals("zzw", this.order.channel) ? "蜘蛛网" : "抠电影";
            tvSupplier.setText(String.format(Locale.CHINA, "%1$s %2$s", "服务来自 ", supplier));
            tvCinemaName.setText(this.order.cinemaName);
            tvMovieInfo.setText(this.order.movieInfo);
            tvHall.setText(String.format("%s银幕", this.order.hall));
            // movieInfo goes into the header first and only then gains the hall text, so the
            // header shows it without the hall while later readers of the order get both.
            this.order.movieInfo = this.order.movieInfo + "   " + this.order.hall;
            tv_seat_single_price.setText(String.format("(%s / 张)", FormatUtils.formatYuan(this.order.price)));
            // When the info does not start with 今天, a notice shows the val text in red. A val
            // starting with 明天 is shown whole; any other val loses its first two characters.
            if (!this.order.movieInfo.startsWith("今天")) {
                new AlertDialog.Builder(this)
                        .setMessage(DisplayUtils.fromHtml("您选择的是"
                                + "<font color=\"#FF6666\">"
                                + (this.order.val.startsWith("明天") ? this.order.val : this.order.val.substring(2))
                                + "</font>的场次，请看仔细哦"))
                        .setPositiveButton(R.string.i_know, null)
                        .show();
            }
            // Seats load only after the order is stored, because the request reads its ids.
            loadSeats();
        }
    }

    @Subscribe
    public void onLoginEvent(String event) {
        // Resumes a submit that was sent to login. Once login succeeds and the order still lacks a
        // user, it fills in the user's id and phone and opens the order screen, just as
        // submitSeats would.
        if ("login_success".equals(event)) {
            if (TextUtils.isEmpty(order.customerUserId)) {
                User user = BaseApplication.getCurrentUser();
                order.customerUserId = user.getId();
                order.userPhone = user.getPhone();
                EventBus.getDefault().post(order);
                ARouter
                        .getInstance()
                        .build("/dianying/order")
                        .navigation(this, 7);
            }
        }
    }

    //计算所选座位能否形成空位，如果有，则无法提交
    @OnClick
    void submitSeats() {
        // The button is disabled at once so a slow check or navigation cannot be started twice; it
        // is enabled again before redirecting to login or when the selection is rejected.
        if (!DisplayUtils.isFastDoubleClick()) {
            btnSeat.setEnabled(false);
            // Stays true unless some selected seat would leave a single free seat beside it.
            boolean noSeatLeft = true;
            int selectedRowCount, seatCount;
            SeatInfo.Seat tempSeat;
            List<List<SeatInfo.Seat>> seats = mSeatView.getSeats();
            List<SeatInfo.Seat> selectedSeats = mSeatView.getSelectedSeats();
            List<Integer> selectedRows = mSeatView.getSelectedRows();
            selectedRowCount = selectedRows.size();
            int leftSeatCount;
            int rightSeatCount;

            // Only rows that hold a selection are scanned, and the first violation stops all
            // scanning.
            OuterLoop:
            for (int i = 0; i < selectedRowCount; i++) {
                List<SeatInfo.Seat> rowSeats = seats.get(selectedRows.get(i));
                seatCount = rowSeats.size();
                for (int j = 0; j < seatCount; j++) {
                    tempSeat = rowSeats.get(j);
                    if (selectedSeats.contains(tempSeat)) {
                        // A seat at either end of the row counts zero free seats on that side.
                        if (j > 0) {
                            leftSeatCount = countFreeSeatsLeft(rowSeats, j - 1);
                        } else {
                            leftSeatCount = 0;
                        }
                        if (j < seatCount - 1) {
                            rightSeatCount = countFreeSeatsRight(rowSeats, j + 1);
                        } else {
                            rightSeatCount = 0;
                        }
                        // A seat is rejected when one side has exactly one free seat and the other
                        // side has at least one. Left 1 with right 3 fails, left 1 with right 0
                        // passes, and left 2 with right 2 passes.
                        if (leftSeatCount == 1 && rightSeatCount >= 1
                                || rightSeatCount == 1 && leftSeatCount >= 1) {
                            noSeatLeft = false;
                            break OuterLoop;
                        }
                    }
                }
            }

            if (noSeatLeft) {
                // The seat list and label are cleared rather than appended to, so a repeated
                // submit after returning does not carry earlier seats.
                if (order.seatNo == null) {
                    order.seatNo = new ArrayList<>();
                } else {
                    order.seatNo.clear();
                }
                if (order.selectedSeats == null) {
                    order.selectedSeats = new StringBuilder();
                } else {
                    order.selectedSeats.setLength(0);
                }

                selectedSeats = mSeatView.getSelectedSeats();
                // Channel "zzw" identifies seats as row:col, for example "5:8"; other channels use
                // the seat id. Both branches build the same readable label.
                if (TextUtils.equals("zzw", order.channel)) {
                    for (SeatInfo.Seat item : selectedSeats) {
                        order.seatNo.add(item.seatRow + ":" + item.seatCol);
                        order.selectedSeats.append(String.format("%1$s排%2$s座  ", item.seatRow, item.seatCol));
                    }
                } else {
                    for (SeatInfo.Seat item : selectedSeats) {
                        order.seatNo.add(item.id);
                        order.selectedSeats.append(String.format("%1$s排%2$s座  ", item.seatRow, item.seatCol));
                    }
                }

                order.count = selectedSeats.size();
                // The stored total comes from the raw unit price rather than the displayed text;
                // for example 42.0 times 2 gives 84.0.
                order.orderPrice = (float) MathUtils.round(order.price * order.count, 2);
                // With no user id, a logged-out user is sent to login with the button re-enabled;
                // onLoginEvent then finishes the submit.
                if (TextUtils.isEmpty(order.customerUserId)) {
                    User user = BaseApplication.getCurrentUser();
                    if (!user.isLogin()) {
                        btnSeat.setEnabled(true);
                        Router.login();
                        return;
                    }
                    order.customerUserId = user.getId();
                    order.userPhone = user.getPhone();
                }
                EventBus.getDefault().post(order);
                ARouter
                        .getInstance()
                        .build("/dianying/order")
                        .navigation(this, 7);
            } else {
                btnSeat.setEnabled(true);
                UiHelper.showToast("选座不能隔空哦~");
            }
        }
    }
}
