/*
 * Lists the cabins of a chosen flight for rescheduling and submits the ticket change. initView
 * sets change mode, then installs an adapter whose rows show the price, a discount label, a rule
 * link and a change button. Both row actions store the cabin in the shared flightEvent and clear
 * its three price infos. The rule link then calls checkPrice(false). The change button opens login
 * when there is no user id, and otherwise calls submitChange. That call sends the order, the
 * chosen tickets and the new flight and cabin to endorseTicket, opens the pay-success page on code
 * 0, and otherwise offers a retry.
 */
package com.prilalio.ticket.aircraft.change;

import android.support.design.widget.Snackbar;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.support.Router;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.log.ErrorLogger;

import com.prilalio.ticket.TicketResources;
import com.prilalio.ticket.aircraft.BaseCabinActivity;
import com.prilalio.ticket.model.Cabin;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ChangeCabinActivity extends BaseCabinActivity {
    @Override
    protected void initView() {
        // Set before super.initView() runs, so the flag is already true during the base class
        // setup.
        changeMode = true;
        super.initView();
        cabinAdapter = new RecyclerAdapterBase<Cabin>(this, TicketResources.Layout.item_aircraft_seat) {
            @Override
            protected void bindItem(ItemHolder holder, final Cabin cabin, int position) {
                holder.getTextView(TicketResources.Id.tv_aircraft_seat_price).setText(FormatUtils.formatYuan(cabin.facePrice));
                // 处理折扣
                if (cabin.discount > 0 && cabin.discount < 100) {
                    holder.getTextView(TicketResources.Id.tv_aircraft_seat_name)
                            .setText(String.format("%1$s  %2$s%3$s", cabin.cabinRankDetail, FormatUtils.trimFloatZeros(cabin.discount / 10f), "折"));
                } else {
                    holder.getTextView(TicketResources.Id.tv_aircraft_seat_name).setText(cabin.cabinRankDetail);
                }
                holder.getView(TicketResources.Id.layout_rule).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The earlier cabin's adult, child and infant price infos are cleared, so
                        // none of them carries over to this cabin.
                        flightEvent.cabin = cabin;
                        flightEvent.aduPriceInfo = null;
                        flightEvent.chdPriceInfo = null;
                        flightEvent.infPriceInfo = null;
                        checkPrice(false);
                    }
                });
                // 预定按钮
                Button preBookButton = (Button) holder.getView(TicketResources.Id.btn_prebook);
                View preBookLayout = holder.getView(TicketResources.Id.layout_pre_book);
                // Rows are recycled, so the sold-out branch must disable the views and remove the
                // listener; otherwise a listener left from a previous cabin would stay active.
                if (cabin.restSeatNumber > 0) {
                    preBookButton.setText("改签");
                    preBookButton.setEnabled(true);
                    preBookLayout.setEnabled(true);
                    preBookLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            flightEvent.cabin = cabin;
                            flightEvent.aduPriceInfo = null;
                            flightEvent.chdPriceInfo = null;
                            flightEvent.infPriceInfo = null;
                            // An empty or null userId sends the user to login instead of
                            // submitting.
                            if (TextUtils.isEmpty(flightEvent.userId)) {
                                Router.login();
                            } else {
                                submitChange();
                            }
                        }
                    });
                } else {
                    preBookButton.setText("无票");
                    preBookButton.setEnabled(false);
                    preBookLayout.setEnabled(false);
                    preBookLayout.setOnClickListener(null);
                }
            }
        };
        mRecyclerView.setAdapter(cabinAdapter);
    }

    @Override
    protected void goToOrder() {
    }

    @Override
    protected void submitChange() {
        showLoadingDialog(getString(TicketResources.Strings.plase_wait));
        // The capacity hints match the entries put: two here plus endorseFlight, and four in the
        // nested map.
        ArrayMap<String, Object> orderParams = new ArrayMap<>(3);
        // These extras come through unchanged from ChangeFlightActivity, which copies its own
        // intent extras into the intent that starts this screen.
        orderParams.put("orderId", getIntent().getStringExtra("order_id"));
        orderParams.put("tickets", getIntent().getStringArrayListExtra("chose_change_ticket"));

        ArrayMap<String, Object> endorseParams = new ArrayMap<>(4);
        endorseParams.put("flightNo", flightEvent.flight.flightNo);
        // The flight's fromDate and toDate are sent under the keys departmentDate and arrivalDate.
        endorseParams.put("departmentDate", flightEvent.flight.fromDate);
        endorseParams.put("arrivalDate", flightEvent.flight.toDate);
        endorseParams.put("classCode", flightEvent.cabin.cabinRank);
        orderParams.put("endorseFlight", endorseParams);
        // Results are handled on the main thread because they update dialogs and start pages;
        // addSubscription registers the request with the activity.
        addSubscription(cabinApi.endorseTicket(orderParams).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<String>>() {
                    @Override
                    public void call(Result<String> result) {
                        hideLoading();
                        // Code 0 means the change was accepted, and result.data is handed to the
                        // pay-success page.
                        if (result.code == 0) {
                            Router.openPaySuccess(result.data);
                        } else {
                            showRetrySnackbar(result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideLoading();
                        showRetrySnackbar(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    /**
     * The snackbar action reruns submitChange with the same flightEvent, so a retry resends the
     * same flight and cabin.
     */
    private void showRetrySnackbar(String message) {
        showSnackbar(toolbar, message, Snackbar.LENGTH_SHORT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitChange();
            }
        });
    }
}
