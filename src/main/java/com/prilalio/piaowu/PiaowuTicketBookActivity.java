/*
 * Lets the user pick a show session, a ticket tier and a quantity, then hands the filled-in
 * PiaowuInfo to the order screen. The PiaowuInfo arrives as a sticky EventBus event after onStart
 * registers the activity, and only then does the presenter start, so getInfo returns null before
 * that. Sessions become tabs; selecting one copies its details into ticketInfo and resetSelection
 * reloads tickets. Picking a ticket builds countOptions, the allowed purchase counts, and the +/-
 * buttons and three quick-pick labels move index through that list while the amount to pay is
 * recomputed from dealPrice.
 */
package com.prilalio.piaowu;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.app.BaseApplication;
import prilalio.common.support.Router;
import prilalio.common.util.ListUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import prilalio.common.widget.IncAndDecButton;
import prilalio.common.widget.PlaceOrderLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.piaowu.adapter.PiaowuTicketAdapter;
import com.prilalio.piaowu.model.PiaowuEvent;
import com.prilalio.piaowu.model.PiaowuInfo;
import com.prilalio.piaowu.model.PiaowuTicket;
import com.prilalio.piaowu.view.TicketCountView;

import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Route(path = "/piaowu/tickets")
public class PiaowuTicketBookActivity extends SwipeBackActivity
        implements TabLayout.OnTabSelectedListener, AdapterView.OnItemClickListener, IncAndDecButton.OnIncOrDecChangeListener, EventTicketContract.EventView {

    @BindView(R.id.tabs) TabLayout mTabLayout;
    @BindView(R.id.mGridView) GridView mGridView;
    @BindView(R.id.layout_place_order) PlaceOrderLayout mPlaceOrderLayout;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.mIncAndDecButton) IncAndDecButton mIncAndDecButton;
    @BindView(R.id.layout_chose_ticket_count) View layout_chose_ticket_count;
    /**
     * The three quick-pick labels, showing the third, fourth and fifth entries of countOptions
     * when there are more than five.
     */
    @BindView(R.id.tv_left) TicketCountView tvLeft;
    @BindView(R.id.tv_center) TicketCountView tvCenter;
    @BindView(R.id.tv_right) TicketCountView tvRight;

    private PiaowuTicketAdapter ticketAdapter;
    /**
     * Filled only through setPresenter; the EventTicketPresenter built in initView is not
     * otherwise kept here.
     */
    private EventTicketContract.EventPresenter presenter;

    /**
     * Sessions in tab order, so a tab's position indexes this list.
     */
    private List<PiaowuEvent> events;
    /**
     * Set once from the sticky event and updated as the user chooses a session, ticket and count;
     * this is the object posted to the order screen.
     */
    private PiaowuInfo ticketInfo;
    /**
     * -1 means no ticket is selected; onItemClick ignores a tap on the already selected position,
     * so resets must restore -1 for the same ticket to be chosen again.
     */
    private int selectedPosition = -1;
    /**
     * Allowed purchase counts for the selected ticket, in ascending order.
     */
    private ArrayList<Integer> countOptions = new ArrayList<>();
    /**
     * Position in countOptions of the count currently shown.
     */
    private int index = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.act_piaowu_ticket_book;
    }

    @Override
    protected void initView() {
        setupToolbar(toolbar);
        new EventTicketPresenter(this);
        mIncAndDecButton.setOnIncOrDecChangeListener(this);
        mIncAndDecButton.setMargin(getResources().getDimensionPixelOffset(R.dimen.dimen_32dp));
        // Until a ticket is chosen the counter shows 1 and its buttons and the quick picks are
        // inert.
        mIncAndDecButton.setCount(1);
        mIncAndDecButton.setIncClickable(false);
        mIncAndDecButton.setDecClickable(false);

        tvLeft.setEnabled(false);
        tvCenter.setEnabled(false);
        tvRight.setEnabled(false);
    }

    @Override
    public void setPresenter(EventTicketContract.EventPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void bindSubscriptions(Subscription... s) {
        addSubscriptions(s);
    }

    @Override
    public void showProgress() {
        showLoading();
    }

    @Override
    public void hideProgress() {
        hideLoading();
    }

    @Override
    public void onError(String msg) {
        // Retry here restarts the presenter from scratch, unlike showError, whose retry only
        // reloads tickets for the current session.
        showSnackbar(toolbar, msg, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.start();
            }
        });
    }

    @Override
    public PiaowuInfo getInfo() {
        return ticketInfo;
    }

    @Override
    public void showError(String msg) {
        hideLoading();
        showSnackbar(toolbar, msg, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSelection();
            }
        });
    }

    /**
     * Returns the ticket area to its no-selection state (empty grid, no count options, counter at
     * 1, ordering disabled, nothing to pay) and then asks the presenter for tickets of the session
     * now in ticketInfo.
     */
    private void resetSelection() {
        showLoading();
        if (ticketAdapter != null) {
            ticketAdapter.clear();
            mGridView.clearChoices();
        }
        countOptions.clear();
        index = 0;
        selectedPosition = -1;
        mIncAndDecButton.setCount(1);
        mIncAndDecButton.setIncClickable(false);
        mIncAndDecButton.setDecClickable(false);

        tvLeft.setEnabled(false);
        tvCenter.setEnabled(false);
        tvRight.setEnabled(false);

        mPlaceOrderLayout.setEnabled(false);
        mPlaceOrderLayout.setNeedPay(0f);

        presenter.loadTickets();
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab positions match the events list because showEvents adds one tab per event, in order.
        PiaowuEvent event = events.get(tab.getPosition());
        ticketInfo.eventId = event.id;
        ticketInfo.eventName = event.name;
        // Venue fields are overwritten only when the session supplies them; otherwise the values
        // already in ticketInfo are kept.
        if (!TextUtils.isEmpty(event.venuesName)) {
            ticketInfo.eventVenuesName = event.venuesName;
        }
        if (!TextUtils.isEmpty(event.venuesAddr)) {
            ticketInfo.eventVenuesAddr = event.venuesAddr;
        }
        ticketInfo.eventImgUrlv = event.eventImgUrlv;
        // Sessions without eventDate use eventDatetime as given; otherwise the date, weekday and
        // time strings are joined with no separator.
        ticketInfo.showTime = TextUtils.isEmpty(event.eventDate) ? event.eventDatetime : event.eventDate + event.eventWeekday + event.eventTime;
        ticketInfo.smzqAddress = event.smzqAddress;
        ticketInfo.smzqTime = event.smzqTime;
        ticketInfo.smzqMessage = event.smzqMessage;
        // Changing session invalidates the ticket and count choice, so everything is cleared and
        // tickets are reloaded.
        resetSelection();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    @Override
    public void showEvents(List<PiaowuEvent> events) {
        // No sessions means nothing can be booked; a toast says the activity is off sale and no
        // tabs are built.
        if (ListUtils.isEmpty(events)) {
            hideLoading();
            UiHelper.showToast("该活动已下架~");
            return;
        }
        this.events = events;
        // Registered before the tabs are added: TabLayout selects the first tab it receives, so
        // the first addTab already triggers onTabSelected and the first ticket load.
        mTabLayout.addOnTabSelectedListener(this);
        for (PiaowuEvent event : this.events) {
            if (TextUtils.isEmpty(event.eventDate)) {
                TabLayout.Tab tab = mTabLayout.newTab().setText(event.eventDatetime);
                mTabLayout.addTab(tab);
            } else {
                // The tab strip is made taller once, before the first custom three-line tab; if
                // the first event has no eventDate, later dated tabs keep the height from the
                // layout.
                if (mTabLayout.getTabCount() == 0) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTabLayout.getLayoutParams();
                    params.height = getResources().getDimensionPixelOffset(R.dimen.dimen_65dp);
                }
                TextView view = new TextView(this);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                view.setTextColor(android.support.v4.content.ContextCompat.getColorStateList(this, R.color.lite_black_orange_color));
                view.setGravity(Gravity.CENTER);
                // Each dated tab shows date, time and weekday on separate lines.
                view.setText(String.format("%1$s\n%2$s\n%3$s", event.eventDate, event.eventTime, event.eventWeekday));
                TabLayout.Tab tab = mTabLayout.newTab().setCustomView(view);
                mTabLayout.addTab(tab);
            }
        }
    }

    @Override
    public void showTickets(List<PiaowuTicket> tickets) {
        hideLoading();
        if (!ListUtils.isEmpty(tickets)) {
            // The adapter is created once and reused; after resetSelection clears it, later loads
            // refill it through addAll.
            if (ticketAdapter == null) {
                ticketAdapter = new PiaowuTicketAdapter(this, tickets);
                mGridView.setAdapter(ticketAdapter);
                mGridView.setOnItemClickListener(this);
            } else {
                ticketAdapter.addAll(tickets);
            }
            //选中第一张有余票的票
            int length = tickets.size();
            // performItemClick runs onItemClick for the first ticket with stock, so a count and
            // price are ready without a tap; if none has stock, nothing is selected.
            for (int i = 0; i < length; i++) {
                if (tickets.get(i).quantity > 0) {
                    mGridView.performItemClick(mGridView.getChildAt(i), i, i);
                    break;
                }
            }
        } else {
            UiHelper.showToast("票已经被黄牛哥哥吃掉了，下次小觅绝对不会容忍");
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the selected ticket again does nothing, so the current count is kept.
        if (selectedPosition != position) {
            PiaowuTicket ticket = this.ticketAdapter.getTicket(position);
            // A ticket is accepted only if it is in stock, and a splitStyle 4 ticket also needs at
            // least two left.
            if (ticket.quantity > 0 && !(ticket.splitStyle == 4 && ticket.quantity < 2)) {
                selectedPosition = position;
                ticketInfo.ticketId = ticket.ticketsId;
                ticketInfo.dealPrice = ticket.dealPrice;
                ticketInfo.facePrice = ticket.facePrice;
                ticketInfo.seatRow = ticket.seatRow;
                ticketInfo.seatType = ticket.seatType;
                ticketInfo.ticketsType = ticket.ticketsType;
                ticketInfo.receivingStyle = ticket.receivingStyle;
                ticketInfo.splitStyle = ticket.splitStyle;
                ticketInfo.kdpsDispatchWay = ticket.kdpsDispatchWay;
                ticketInfo.kdpsMessage = ticket.kdpsMessage;

                countOptions.clear();
                index = 0;
                mIncAndDecButton.setIncClickable(true);
                mIncAndDecButton.setDecClickable(true);
                mIncAndDecButton.setIncEnabled(true);
                mIncAndDecButton.setDecEnabled(true);

                // countOptions by splitStyle: 2 offers only the full quantity (5 left gives [5]);
                // 3 steps by two from 2 when quantity is even (6 gives [2,4,6]) or from 1 when odd
                // (5 gives [1,3,5]); 4 steps by two from 2; any other style allows every count
                // from 1 (4 gives [1,2,3,4]).
                if (ticketInfo.splitStyle == 2) {
                    countOptions.add(ticket.quantity);
                } else if (ticketInfo.splitStyle == 3) {
                    if (ticket.quantity % 2 == 0) {//偶数
                        for (int i = 2; i <= ticket.quantity; i += 2) {//下限为2，上限为购票数量，步进2
                            countOptions.add(i);
                        }
                    } else {
                        for (int i = 1; i <= ticket.quantity; i += 2) {//下限为1，上限为购票数量，步进2
                            countOptions.add(i);
                        }
                    }
                } else if (ticketInfo.splitStyle == 4) {
                    // With quantity 1 this loop would add nothing, so such a ticket is not
                    // selected above.
                    for (int i = 2; i <= ticket.quantity; i += 2) {//下限为2，上限为购票数量，步进2
                        countOptions.add(i);
                    }
                } else {
                    for (int i = 1; i <= ticket.quantity; i += 1) {//下限为1，上限为购票数量，步进1
                        countOptions.add(i);
                    }
                }
                // The counter starts at the smallest allowed count, matching index 0.
                mIncAndDecButton.setCount(countOptions.get(0));

                mPlaceOrderLayout.setEnabled(true);
                // Amount to pay is dealPrice times the count, rounded to two places; for example
                // 180.5 for 3 tickets gives 541.5.
                mPlaceOrderLayout.setNeedPay((float) MathUtils.round(ticket.dealPrice * mIncAndDecButton.getCount(), 2));

                // Quick picks appear only with more than five options and show the entries at
                // indexes 2 to 4; with options 1 to 8 they read 3张, 4张 and 5张.
                if (countOptions.size() > 5) {
                    layout_chose_ticket_count.setVisibility(View.VISIBLE);
                    tvLeft.setText(String.valueOf(countOptions.get(2)) + "张");
                    tvCenter.setText(String.valueOf(countOptions.get(3)) + "张");
                    tvRight.setText(String.valueOf(countOptions.get(4)) + "张");
                    tvLeft.setEnabled(true);
                    tvCenter.setEnabled(true);
                    tvRight.setEnabled(true);
                } else {
                    layout_chose_ticket_count.setVisibility(View.GONE);
                }
            } else {
                // A rejected ticket leaves the previous selection in force, and its cell is
                // checked again so the grid does not show the rejected ticket as chosen.
                mGridView.setItemChecked(selectedPosition, true);
            }
        }
    }

    //  +
    @Override
    public boolean onIncrease(View view, int count) {
        if (countOptions.size() > 0) {
            // At the last option a toast names the maximum and the count stays; with [1,3,5] at
            // index 2 it says at most 5.
            if (index == countOptions.size() - 1) {
                UiHelper.showToast(String.format("亲 最多购买%s张", countOptions.get(index)));
            } else {
                index++;
                // Reaching the last entry disables +, and leaving index 0 re-enables -.
                if (index == countOptions.size() - 1) {//选中最大值时，禁用+
                    mIncAndDecButton.setIncEnabled(false);
                }
                if (index == 1) {//当不是最小值时，-可用
                    mIncAndDecButton.setDecEnabled(true);
                }
                // Stepping moves off the quick-pick value, so none of the three labels stays
                // selected.
                tvLeft.setSelected(false);
                tvCenter.setSelected(false);
                tvRight.setSelected(false);
                mIncAndDecButton.setCount(countOptions.get(index));
                mPlaceOrderLayout.setEnabled(true);
                mPlaceOrderLayout.setNeedPay((float) MathUtils.round(ticketInfo.dealPrice * mIncAndDecButton.getCount(), 2));
            }
        }
        return false;
    }

    //  -
    @Override
    public boolean onDecrease(View view, int count) {
        if (countOptions.size() > 0) {
            // At index 0 a toast names the minimum, the first entry of countOptions, and nothing
            // changes.
            if (index == 0) {
                UiHelper.showToast(String.format("亲 至少购买%s张", countOptions.get(0)));
            } else {
                index--;
                if (index == 0) {//选中最小值时，禁用-
                    mIncAndDecButton.setDecEnabled(false);
                }
                // Dropping from the last entry to the one before it re-enables +.
                if (index == countOptions.size() - 2) {//当不是最大值时，+可用
                    mIncAndDecButton.setIncEnabled(true);
                }
                tvLeft.setSelected(false);
                tvCenter.setSelected(false);
                tvRight.setSelected(false);
                mIncAndDecButton.setCount(countOptions.get(index));
                mPlaceOrderLayout.setEnabled(true);
                mPlaceOrderLayout.setNeedPay((float) MathUtils.round(ticketInfo.dealPrice * mIncAndDecButton.getCount(), 2));
            }
        }
        return false;
    }

    @OnClick
    void choseTicketCount(View v) {
        // Each label maps to a fixed index (left 2, center 3, right 4), the same entries
        // onItemClick wrote into their text; the labels are on screen only when countOptions has
        // more than five entries, so these indexes exist.
        int id = v.getId();
        if (id == R.id.tv_left) {
            tvLeft.setSelected(true);
            tvCenter.setSelected(false);
            tvRight.setSelected(false);
            mIncAndDecButton.setDecEnabled(true);
            mIncAndDecButton.setIncEnabled(true);
            mIncAndDecButton.setCount(countOptions.get(2));
            index = 2;
        } else if (id == R.id.tv_center) {
            tvLeft.setSelected(false);
            tvCenter.setSelected(true);
            tvRight.setSelected(false);
            mIncAndDecButton.setDecEnabled(true);
            mIncAndDecButton.setIncEnabled(true);
            mIncAndDecButton.setCount(countOptions.get(3));
            index = 3;
        } else if (id == R.id.tv_right) {
            tvLeft.setSelected(false);
            tvCenter.setSelected(false);
            tvRight.setSelected(true);
            mIncAndDecButton.setDecEnabled(true);
            mIncAndDecButton.setIncEnabled(true);
            mIncAndDecButton.setCount(countOptions.get(4));
            index = 4;
        }
        mPlaceOrderLayout.setEnabled(true);
        mPlaceOrderLayout.setNeedPay((float) MathUtils.round(ticketInfo.dealPrice * mIncAndDecButton.getCount(), 2));
    }

    @OnClick
    void buyTicket() {
        // The chosen count is copied into ticketInfo before posting, since the order screen
        // receives this object.
        ticketInfo.quantity = mIncAndDecButton.getCount();
        if (BaseApplication.getCurrentUser().isLogin()) {
            // Posted sticky so PiaowuOrderActivity can pick it up after it starts; without a
            // logged-in user nothing is posted and the login route opens instead.
            EventBus.getDefault().postSticky(ticketInfo);
            PiaowuOrderActivity.launch(this);
        } else {
            Router.login();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering delivers any pending sticky PiaowuInfo to onEvent, which is what starts the
        // presenter.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        presenter.stop();
        super.onDestroy();
        countOptions.clear();
    }

    public static void launch(Context context) {
        // Same route path as the Route annotation on this class.
        ARouter.getInstance().build("/piaowu/tickets").navigation(context);
    }

    @Subscribe(sticky = true)
    public void onEvent(PiaowuInfo info) {
        // Only the first PiaowuInfo is taken, so a later one cannot replace the user's session and
        // ticket choices; the sticky event is removed so it is not delivered again.
        if (this.ticketInfo == null) {
            this.ticketInfo = info;
            EventBus.getDefault().removeStickyEvent(info);
            presenter.start();
        }
    }
}
