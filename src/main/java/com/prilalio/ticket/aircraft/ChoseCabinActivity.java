/*
 * Concrete cabin screen for normal booking. Its adapter row shows price, cabin class and discount.
 * Tapping the rule area runs a price check that opens the price dialog; tapping book checks the
 * price and goes straight to the order screen, after login if needed. A login event finishes the
 * interrupted step, and goToOrder hands the FlightEvent to the order screen as a sticky event.
 */
package com.prilalio.ticket.aircraft;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.app.BaseApplication;
import prilalio.common.model.User;
import prilalio.common.support.Router;
import prilalio.common.util.FormatUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.ticket.TicketResources;
import com.prilalio.ticket.model.Cabin;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 选择舱位
 */
@Route(path = "/jipiao/cabin")
public class ChoseCabinActivity extends BaseCabinActivity {

    @Override protected void initView() {
        super.initView();
        // Created here, in initView, so the adapter exists before onEvent can deliver cabins to
        // it.
        cabinAdapter = new RecyclerAdapterBase<Cabin>(this, TicketResources.Layout.item_aircraft_seat) {
            @Override protected void bindItem(ItemHolder itemHolder, final Cabin cabin, int position) {
                itemHolder.getTextView(TicketResources.Id.tv_aircraft_seat_price).setText(FormatUtils.formatYuan(cabin.facePrice));
                // Discounts are in tenths of the displayed unit. For example, 85 becomes 8.5 and
                // is shown after the cabin name with the suffix character. A discount of 0, or 100
                // and above, shows only the cabin name.
                if (cabin.discount > 0 && cabin.discount < 100) {
                    itemHolder.getTextView(TicketResources.Id.tv_aircraft_seat_name).setText(String.format("%1$s  %2$s%3$s",
                            cabin.cabinRankDetail,
                            FormatUtils.trimFloatZeros(cabin.discount / 10f), "折"));
                } else {
                    itemHolder.getTextView(TicketResources.Id.tv_aircraft_seat_name).setText(cabin
                            .cabinRankDetail);
                }

                itemHolder.getView(TicketResources.Id.layout_rule).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // Earlier price results are cleared so a quote for a different cabin is
                        // never reused; checkPrice(false) then opens the price dialog.
                        flightEvent.cabin = cabin;
                        flightEvent.aduPriceInfo = null;
                        flightEvent.chdPriceInfo = null;
                        flightEvent.infPriceInfo = null;
                        checkPrice(false);
                    }
                });

                Button btnPreBook = (Button) itemHolder.getView(TicketResources.Id.btn_prebook);
                View preBook = itemHolder.getView(TicketResources.Id.layout_pre_book);
                // Both branches set text, enabled state and listener, because recycled holders
                // would otherwise keep another cabin's state.
                if (cabin.restSeatNumber > 0) {
                    btnPreBook.setText("预订");
                    btnPreBook.setEnabled(true);
                    preBook.setEnabled(true);
                    preBook.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            flightEvent.cabin = cabin;
                            flightEvent.aduPriceInfo = null;
                            flightEvent.chdPriceInfo = null;
                            flightEvent.infPriceInfo = null;
                            // Without a user id, login comes first; onLoginEvent then runs the
                            // price check, since the prices were just cleared.
                            if (TextUtils.isEmpty(flightEvent.userId)) {
                                Router.login();
                            } else {
                                checkPrice(true);
                            }
                        }
                    });
                } else {
                    btnPreBook.setText("无票");
                    btnPreBook.setEnabled(false);
                    preBook.setEnabled(false);
                    preBook.setOnClickListener(null);
                }
            }
        };
        mRecyclerView.setAdapter(cabinAdapter);
    }

    /**
     * Acts only on the login_success string while no user id is set yet, so a repeated event does
     * nothing.
     */
    @Subscribe
    public void onLoginEvent(String event) {

        if ("login_success".equals(event)
                && TextUtils.isEmpty(flightEvent.userId)) {
            User user = BaseApplication.getCurrentUser();
            flightEvent.userId = user.getId();
            flightEvent.mobile = user.getPhone();

            // No price yet means login was started from the book button, so the direct price check
            // runs. An existing price means it came from the price dialog, so the order screen
            // opens at once.
            if (flightEvent.aduPriceInfo == null) {
                checkPrice(true);
            } else {
                EventBus.getDefault().postSticky(flightEvent);
                ARouter.getInstance().build("/jipiao/order").navigation(ChoseCabinActivity.this);
            }
        }
    }

    @Override protected void goToOrder() {
        // The order screen receives the whole FlightEvent as a sticky event, so it is posted
        // before navigating.
        EventBus.getDefault().postSticky(flightEvent);
        ARouter.getInstance().build("/jipiao/order").navigation(ChoseCabinActivity.this);
    }

    /**
     * Change mode is not handled on this screen, so this does nothing.
     */
    @Override protected void submitChange() {
    }
}
