/*
 * Lists a hotel room's rate plans and carries the chosen plan on to the order screen. afterViews
 * registers with the default EventBus, and onDestroy unregisters. The data arrives in a sticky
 * RoomEvent, which onEvent keeps, removes from the bus and turns into the list's adapter. A tap
 * stores the chosen plan and its matching rules in that event, then either opens LoginActivity or
 * reposts the event and opens HotelOrderActivity. After a successful login, onLoginEvent adds the
 * user to the event and takes the same path.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerAdapter;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerViewHolder;
import com.ralrovio.android.prilalio.life.listener.OnItemClickListener;
import com.ralrovio.android.prilalio.life.model.User;
import com.ralrovio.android.prilalio.life.model.hotel.HotelDetail;
import com.ralrovio.android.prilalio.life.model.hotel.Room;
import com.ralrovio.android.prilalio.life.model.hotel.RoomEvent;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;

import org.calbenor.recycler.DividerItemDecoration;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HotelRoomsActivity extends SwipeBackActivity implements OnItemClickListener {


    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;


    /**
     * Set by the first sticky RoomEvent and kept for the life of the screen; onItemClick and
     * onLoginEvent both read it without a null check.
     */
    private RoomEvent roomEvent;
    private RecyclerAdapter<Room.RatePlan> mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.act_hotel_rooms;
    }

    @Override
    protected void afterViews() {
        Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        setSupportToolbar(toolbar);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        // Registering after the recycler view is set up means a sticky RoomEvent already on the
        // bus is delivered to onEvent at once, and onEvent then sets the adapter.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(View view, int position) {
        roomEvent.ratePlan = mAdapter.getItem(position);
        // Rules from an earlier tap are cleared first, so a plan with no matching rule leaves both
        // rules null.
        roomEvent.guaranteeRule = null;
        roomEvent.bookingRule = null;

        // Only the first id in the comma-separated guaranteeRuleIds is looked up; for "12,15" the
        // id is "12", and the first rule whose guranteeruleid equals it wins.
        if (!TextUtils.isEmpty(roomEvent.ratePlan.guaranteeRuleIds) && !ListUtils.isEmpty(roomEvent.guaranteeRules)) {
            String guranteeruleId;
            if (roomEvent.ratePlan.guaranteeRuleIds.contains(",")) {
                guranteeruleId = roomEvent.ratePlan.guaranteeRuleIds.split(",")[0];
            } else {
                guranteeruleId = roomEvent.ratePlan.guaranteeRuleIds;
            }
            for (HotelDetail.GuaranteeRule r : roomEvent.guaranteeRules) {
                if (guranteeruleId.equals(r.guranteeruleid)) {
                    roomEvent.guaranteeRule = r;
                    break;
                }
            }
        }

        // Booking rules are resolved the same way, from the first id in bookingRuleIds.
        if (!TextUtils.isEmpty(roomEvent.ratePlan.bookingRuleIds) && !ListUtils.isEmpty(roomEvent.bookingRules)) {
            String bookingruleId;
            if (roomEvent.ratePlan.bookingRuleIds.contains(",")) {
                bookingruleId = roomEvent.ratePlan.bookingRuleIds.split(",")[0];
            } else {
                bookingruleId = roomEvent.ratePlan.bookingRuleIds;
            }
            for (HotelDetail.BookingRule r : roomEvent.bookingRules) {
                if (bookingruleId.equals(r.bookingruleid)) {
                    roomEvent.bookingRule = r;
                    break;
                }
            }
        }

        // Without a user id the event is not posted here; the order screen is reached later
        // through onLoginEvent.
        if (TextUtils.isEmpty(roomEvent.userId)) {
            start(LoginActivity.class);
        } else {
            EventBus.getDefault().postSticky(roomEvent);
            start(HotelOrderActivity.class);
        }
    }

    /**
     * Handles only the first RoomEvent, because later ones find roomEvent already set. The event
     * is removed from the bus so that later registrations don't receive it again. Its ratePlanList
     * becomes the adapter's data.
     */
    @Subscribe(sticky = true)
    public void onEvent(RoomEvent event) {
        if (roomEvent == null) {
            roomEvent = event;
            EventBus.getDefault().removeStickyEvent(event);

            final int colorRed = ContextCompat.getColor(this, R.color.a1_red);
            final int colorOrange = ContextCompat.getColor(this, R.color.a1_orange);

            mAdapter = new RecyclerAdapter<Room.RatePlan>(this, R.layout.item_hotel_room_type
                    , roomEvent.ratePlanList) {
                @Override
                protected void bindData(RecyclerViewHolder holder, Room.RatePlan ratePlan, int position) {
                    holder.getText(R.id.tv_room_type_name).setText(ratePlan.name);
                    holder.getText(R.id.tv_room_type_price).setText(StringUtils.formatPrice(ratePlan.averageRate));

                    TextView tv_room_special_price = holder.getText(R.id.tv_room_special_price);
                    if (ratePlan.isLastMinuteSale) {
                        tv_room_special_price.setVisibility(View.VISIBLE);
                        tv_room_special_price.setText("特价");
                    } else {
                        tv_room_special_price.setVisibility(View.INVISIBLE);
                    }

                    TextView tv_room_confirmation_now = holder.getText(R.id.tv_room_confirmation_now);
                    if (ratePlan.instantConfirmation) {
                        tv_room_confirmation_now.setVisibility(View.VISIBLE);
                        tv_room_confirmation_now.setText("立即确认");
                    } else {
                        tv_room_confirmation_now.setVisibility(View.INVISIBLE);
                    }

                    TextView tv_room_pay_type = holder.getText(R.id.tv_room_pay_type);
                    // Only the exact paymentType "SelfPay" gets the red pay-at-hotel label; any
                    // other value, null included, is shown in orange as prepaid.
                    if ("SelfPay".equals(ratePlan.paymentType)) {
                        tv_room_pay_type.setTextColor(colorRed);
                        tv_room_pay_type.setText("到店付");
                    } else {
                        tv_room_pay_type.setTextColor(colorOrange);
                        tv_room_pay_type.setText("预付");
                    }


                }
            };
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(this);

            // A user who is already logged in is copied into the event here, so a tap can go
            // straight to the order screen.
            User user = AppContext.getCurrentUser();
            if (user.isLogin()) {
                roomEvent.userId = user.getId();
                roomEvent.mobile = user.getPhone();
            }
            // The list is dropped from the event once the adapter has it, so the event reposted to
            // HotelOrderActivity carries no plan list.
            roomEvent.ratePlanList = null;

        }
    }

    /**
     * Acts only on the "login_success" string, and only while the event still has no user id and
     * the current user reports being logged in. It then stores the user's id, phone and nickname
     * and continues to the order screen, as onItemClick would.
     */
    @Subscribe
    public void onLoginEvent(String event) {
        if ("login_success".equals(event)) {
            if (TextUtils.isEmpty(roomEvent.userId)) {
                User user = AppContext.getCurrentUser();
                if (user.isLogin()) {
                    roomEvent.userId = user.getId();
                    roomEvent.mobile = user.getPhone();
                    roomEvent.userName = user.getNickname();

                    EventBus.getDefault().postSticky(roomEvent);
                    start(HotelOrderActivity.class);
                }
            }
        }
    }
}
