/*
 * Shows the seat map for one showing and lets the user pick seats. It rejects picks that would
 * strand a single empty seat, then hands a filled-in order to the order screen. The MovieOrder
 * arrives as a sticky EventBus event once afterViews registers the activity; onEvent fills the
 * header and calls querySeatInfo, whose result reaches the SeatView through setSeats. Selection
 * callbacks keep the seat text, price and confirm button in step. submitSeats checks each selected
 * row with checkLeft and checkRight, posts the order and starts MovieOrderActivity for a result,
 * detouring through LoginActivity when no user is logged in.
 */
package com.ralrovio.android.prilalio.life.ui.movie;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.User;
import com.ralrovio.android.prilalio.life.model.movie.MovieOrder;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.util.Arith;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.widget.seat.SeatInfo;
import com.ralrovio.android.prilalio.life.widget.seat.SeatView;

import java.util.List;

import org.calbenor.utils.logger.L;
import org.calbenor.widget.MultiSwipeRefreshLayout;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class SelectSeatActivity extends SwipeBackActivity {

    /**
     * Both paths that open MovieOrderActivity use this code, and onActivityResult reacts to no
     * other.
     */
    private static final int SELECT_SEAT_REQUEST_CODE = 7;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.btn_confirm_order)
    Button btnSeat;
    @BindView(R.id.mSwipeRefresh)
    MultiSwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.tv_cinema_name)
    TextView tvCinemaName;
    @BindView(R.id.tv_movie_info)
    TextView tvMovieInfo;
    @BindView(R.id.tv_hall)
    TextView tvHall;
    @BindView(R.id.seat_view)
    SeatView mSeatView;
    @BindView(R.id.tv_movie_supplier)
    TextView tvSupplier;
    @BindView(R.id.tv_selected_seats)
    TextView tvSelectedSeats;
    @BindView(R.id.tv_need_pay)
    TextView tvNeedPay;

    /**
     * Stays null until the first sticky MovieOrder arrives, and onEvent ignores later ones.
     * submitSeats and onLoginEvent fill in its seat, count, price and user fields.
     */
    private MovieOrder mMovieOrder;

    @Override
    protected int getLayoutId() {
        return R.layout.act_select_seat;
    }

    @Override
    protected void afterViews() {
        // The title starts blank, and onEvent replaces it with the movie name.
        toolbar.setTitle("");
        setSupportToolbar(toolbar);

        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        btnSeat.setText(R.string.select_seat);
        // This placeholder price stands whenever nothing is selected, and onCancel and
        // onActivityResult restore the same text.
        tvNeedPay.setText("￥---");

        // Registration comes after the views exist because a sticky MovieOrder is delivered during
        // registration, and onEvent writes to the toolbar and text views straight away.
        EventBus.getDefault().register(this);
    }

    /**
     * Requires mMovieOrder to be set. The spinner stops on completion or on error. A non-zero code
     * or missing data goes to queryError with the server message, so the user can retry or leave.
     */
    public void querySeatInfo() {
        UIHelper.setRefreshing(mSwipeRefresh, true);

        addSubscriptions(BlmRetrofit.get().getMovieApi().querySeatInfo(mMovieOrder.supplier, mMovieOrder.cinemaId, mMovieOrder.hallId, mMovieOrder.showId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<SeatInfo>>() {
                    @Override
                    public void onCompleted() {
                        UIHelper.setRefreshing(mSwipeRefresh, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        UIHelper.setRefreshing(mSwipeRefresh, false);
                        // Network failures pass an empty prefix, so the dialog shows only the
                        // fixed text saying the seat map failed to load.
                        queryError("");

                        L.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<SeatInfo> seat) {
                        if (seat.code == 0 && seat.data != null) {
                            setSeats(seat.data);
                        } else {
                            queryError(seat.message);
                        }
                    }
                }));
    }

    private void queryError(String message) {
        // Retry runs the same query again. Cancel goes through onBackPressed, which asks for
        // confirmation only if seats are already selected.
        new AlertDialog.Builder(this)
                .setTitle(R.string.warm_tips)
                .setMessage(message + "获取座位图失败，请重试~")
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        querySeatInfo();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                }).show();
    }

    private void setSeats(SeatInfo seat) {
        mSeatView.setSeatsList(seat.seats, seat.rowMax, seat.colMax);

        mSeatView.setOnSeatItemClickListener(new SeatView.OnSeatItemClickListener() {
            @Override
            public void onSelected(int row, int col, SeatInfo.Seat select) {
                // A selection appends to the text instead of rebuilding it; picking row 5 seat 8
                // adds "5排8座" and three spaces. The price is the unit price times the selected
                // count, rounded to 2 places: 45.5 × 3 gives 136.5.
                tvSelectedSeats.append(String.format("%1$s排%2$s座   ", select.seatRow, select.seatCol));

                tvNeedPay.setText(StringUtils.formatPrice(Arith.round(Arith.mul(mMovieOrder.price, mSeatView.getSelectedSeats().size()), 2)));

                // The button stays disabled while nothing is selected, so the first pick enables
                // it and changes its label.
                if (!btnSeat.isEnabled()) {
                    btnSeat.setText(R.string.select_ok);
                    btnSeat.setEnabled(true);
                }
            }

            @Override
            public void onCancel(int row, int col, SeatInfo.Seat cancel) {
                // A cancel rebuilds the whole seat text from getSelectedSeats, because one entry
                // cannot be cut out of the appended text. An empty selection resets the button,
                // text and price to their starting state.
                if (mSeatView.getSelectedSeats().size() == 0) {
                    btnSeat.setText(R.string.select_seat);
                    btnSeat.setEnabled(false);
                    tvSelectedSeats.setText("");
                    tvNeedPay.setText("￥---");
                } else {
                    btnSeat.setEnabled(true);
                    StringBuilder builder = new StringBuilder();
                    for (SeatInfo.Seat seat : mSeatView.getSelectedSeats()) {
                        builder.append(String.format("%1$s排%2$s座   ", seat.seatRow, seat.seatCol));
                    }
                    tvSelectedSeats.setText(builder.toString());

                    tvNeedPay.setText(StringUtils.formatPrice(Arith.round(Arith.mul(mMovieOrder.price, mSeatView.getSelectedSeats().size()), 2)));
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the order screen resets the selection UI. RESULT_OK locks the chosen
        // seats in the map, and RESULT_CANCELED clears them.
        if (requestCode == SELECT_SEAT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                mSeatView.lockSelect();
            } else if (resultCode == RESULT_CANCELED) {
                mSeatView.clearSelect();
            }

            btnSeat.setText(R.string.select_seat);
            btnSeat.setEnabled(false);
            tvSelectedSeats.setText("");
            tvNeedPay.setText("￥---");
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving with seats selected asks for confirmation. Confirming calls finish directly, so
        // the check does not run again.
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
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //检测左边座位是否合理【选多了，或者留个空位让人夹在中间】
    private int checkLeft(List<SeatInfo.Seat> seats, int position) {
        // Walks left from position, counting free unselected seats. It stops at a booked seat
        // (status 1), an aisle (type 1), a column jump over 1, or a non-free seat after the run
        // has started. For example, [free, free, selected] from position 1 gives 2, and [booked,
        // free, selected] gives 1.
        int last_not_seat_pos = 0;
        // While hasGap is true, selected seats beside the start are skipped, so a block of several
        // selected seats is measured from its outer edge.
        boolean hasGap = true;
        List<SeatInfo.Seat> selectSeats = mSeatView.getSelectedSeats();

        for (int i = position; i >= 0; i--) {
            SeatInfo.Seat seat = seats.get(i);

            //当前座位已预定或者过道
            if (seat.status == 1 || seat.type == 1)
                return last_not_seat_pos;

            if (seat.status == 0 && !selectSeats.contains(seat)) {
                last_not_seat_pos++;

                //判断当前位置与上一个位置的座位间隔
                if (i > 1) {
                    SeatInfo.Seat last_seat = seats.get(i - 1);
                    // A column difference over 1 marks a physical gap to the next seat leftward,
                    // which ends the run as an aisle would.
                    if (seat.col - last_seat.col > 1) {
                        return last_not_seat_pos;
                    }
                }

                hasGap = false;
            } else {
                // Once a free run has begun, a selected seat or any other status closes it.
                if (!hasGap)//已经有空隙不再次判断
                    return last_not_seat_pos;
            }
        }

        return last_not_seat_pos;
    }

    //检测右边座位是否合理【选多了，或者留个空位让人夹在中间】
    private int checkRight(List<SeatInfo.Seat> seats, int position) {
        // Mirrors checkLeft, walking right to the end of the row. The column gap is measured
        // against the seat at i + 1.
        int last_seat_pos = 0;
        boolean hasGap = true;
        List<SeatInfo.Seat> selectSeats = mSeatView.getSelectedSeats();

        int total = seats.size();
        for (int i = position; i < total; i++) {
            SeatInfo.Seat seat = seats.get(i);

            //当前座位已预定或者过道
            if (seat.status == 1 || seat.type == 1)
                return last_seat_pos;

            if (seat.status == 0 && !selectSeats.contains(seat)) {
                last_seat_pos++;

                //判断当前位置与下一个位置的座位间隔
                if (i < total - 1) {
                    SeatInfo.Seat last_seat = seats.get(i + 1);
                    if (last_seat.col - seat.col > 1) {
                        return last_seat_pos;
                    }
                }

                hasGap = false;
            } else {
                if (!hasGap)
                    return last_seat_pos;
            }
        }

        return last_seat_pos;
    }

    @OnClick(R.id.btn_confirm_order)
    void submitSeats() {
        // Fast repeat clicks are ignored. The button stays disabled until the login path below
        // re-enables it or the next seat selection does.
        if (ViewUtils.isFastDoubleClick()) return;

        btnSeat.setEnabled(false);

        //检测要处理的座位图
        List<List<SeatInfo.Seat>> mSeats = mSeatView.getSeats();
        List<SeatInfo.Seat> mSelectSeats = mSeatView.getSelectedSeats();
        List<Integer> mSelectRows = mSeatView.getSelectedRows();

        boolean ok = true;
        // Only rows holding a selection are scanned. A side count of exactly 1, with at least one
        // free seat on the other side, strands a seat: [free, selected, free, free] gives left 1
        // and right 2 and fails, while [selected, free, free] gives left 0 and passes.
        for (int i = 0, total = mSelectRows.size(); i < total; i++) {
            List<SeatInfo.Seat> seats = mSeats.get(mSelectRows.get(i));
            for (int j = 0, j_total = seats.size(); j < j_total; j++) {
                SeatInfo.Seat seat = seats.get(j);
                if (mSelectSeats.contains(seat)) {//当前选中的座位
                    int left = 0;
                    int right = 0;

                    //检测左边 判断前一个座位
                    if (j > 0) {
                        left = checkLeft(seats, j - 1);
                    }

                    //检测右边 判断后一个座位
                    if (j < j_total - 1) {
                        right = checkRight(seats, j + 1);
                    }

                    //包住一个空位【如果两边有一个空位则都会有一个值为1】
                    if (left == 1 && right >= 1 || right == 1 && left >= 1) {
                        ok = false;
                        break;
                    }
                }
            }

            // Stops the outer loop as soon as one seat fails.
            if (!ok) break;//判断结果跳出大循环
        }

        if (ok) {//检测通过
            List<SeatInfo.Seat> selectSeats = mSeatView.getSelectedSeats();

            StringBuilder seatNo = new StringBuilder();

            // The seat string depends on the supplier. "kou" joins seat ids with commas, "zzw"
            // joins row:col pairs with '|', and any other supplier joins ids with '|'. The
            // trailing separator is then cut, so ids 12 and 13 become "12,13".
            if ("kou".equals(mMovieOrder.supplier)) {
                for (SeatInfo.Seat seat : selectSeats) {
                    seatNo.append(seat.id).append(",");
                }
            } else if ("zzw".equals(mMovieOrder.supplier)) {
                for (SeatInfo.Seat seat : selectSeats) {
                    seatNo.append(seat.seatRow).append(":").append(seat.seatCol).append("|");
                }
            } else {
                for (SeatInfo.Seat seat : selectSeats) {
                    seatNo.append(seat.id).append("|");
                }
            }
            mMovieOrder.seatNo = seatNo.substring(0, seatNo.length() - 1);
            // The on-screen seat text goes to the order unchanged. The count and a total rounded
            // to 2 places follow.
            mMovieOrder.selectedSeats = tvSelectedSeats.getText().toString();

            //总数
            mMovieOrder.count = selectSeats.size();
            //总金额
            mMovieOrder.orderPrice = (float) Arith.round((mMovieOrder.price * mMovieOrder.count), 2);

            //检查是否已经登陆
            if (TextUtils.isEmpty(mMovieOrder.userId)) {
                // Login is checked only when the order has no user id. A logged-out user gets a
                // re-enabled button and LoginActivity, and onLoginEvent finishes the hand-off.
                User user = AppContext.getCurrentUser();

                if (!user.isLogin()) {
                    btnSeat.setEnabled(true);
                    start(LoginActivity.class);
                    return;
                }

                mMovieOrder.userId = user.getId();
                mMovieOrder.userPhone = user.getPhone();
            }

            //创建订单页面
            EventBus.getDefault().postSticky(mMovieOrder);
            // The order reaches MovieOrderActivity as the sticky event posted just above. Its
            // result returns to onActivityResult under SELECT_SEAT_REQUEST_CODE.
            startForResult(MovieOrderActivity.class, SELECT_SEAT_REQUEST_CODE);
        } else {//检测不通过，提示[选座不能隔空哦~]
            // The toast says seats may not leave a gap.
            UIHelper.showToast("选座不能隔空哦~");
        }
    }

    @Subscribe(sticky = true)
    public void onEvent(MovieOrder movieOrder) {
        // Only the first order is taken. Removing the sticky event stops it from being delivered
        // again to any later registration.
        if (mMovieOrder != null) return;

        mMovieOrder = movieOrder;
        EventBus.getDefault().removeStickyEvent(movieOrder);

        toolbar.setTitle(mMovieOrder.movieName);
        tvSupplier.setText("服务来自 " + mMovieOrder.supplierName);

        tvCinemaName.setText(mMovieOrder.cinemaName);
        tvMovieInfo.setText(mMovieOrder.movieInfo);
        tvHall.setText(String.format("%s银幕", mMovieOrder.hall));

        // The header shows movieInfo before the hall is appended, and the order carries the longer
        // text onward.
        mMovieOrder.movieInfo += "   " + mMovieOrder.hall;

        // When movieInfo does not start with "today", a dialog highlights the date from val. The
        // whole value is shown if it starts with "tomorrow"; otherwise its first two characters
        // are dropped.
        if (!mMovieOrder.movieInfo.startsWith("今天")) {
            new AlertDialog.Builder(this).setMessage(ViewUtils.fromHtml("您选择的是<font color=\"#FF6666\">" + (mMovieOrder.val.startsWith("明天") ? mMovieOrder.val : mMovieOrder.val.substring(2)) + "</font>的场次，请看仔细哦"))
                    .setPositiveButton(R.string.i_know, null)
                    .show();
        }

        // The query starts only now, because querySeatInfo reads mMovieOrder's fields.
        querySeatInfo();
    }

    @Subscribe
    public void onLoginEvent(String string) {
        // This acts only on "login_success" and only while the order still lacks a user id, so an
        // order already sent by submitSeats is not posted again.
        if ("login_success".equals(string) && TextUtils.isEmpty(mMovieOrder.userId)) {
            User user = AppContext.getCurrentUser();
            mMovieOrder.userId = user.getId();
            mMovieOrder.userPhone = user.getPhone();

            //登陆成功，创建订单页面
            EventBus.getDefault().postSticky(mMovieOrder);
            startForResult(MovieOrderActivity.class, SELECT_SEAT_REQUEST_CODE);
        }
    }
}
