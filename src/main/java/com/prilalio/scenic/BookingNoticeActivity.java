/*
 * Shows booking notes for one ticket in a dialog-sized window. The ticket arrives as a sticky
 * EventBus event delivered when the activity registers in onStart. onEvent then fills the name,
 * included costs, pickup and entry notes, important notes, sale state and price. The confirm
 * button re-posts the ticket sticky, opens the order route and closes this screen, and an
 * is_special extra hides the bottom bar.
 */
package com.prilalio.scenic;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import prilalio.common.activity.BaseActivity;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.ListUtils;

import butterknife.OnClick;

import com.prilalio.scenic.model.Product;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 订单须知
 */
public class BookingNoticeActivity extends BaseActivity {

    /**
     * Stays null until the first sticky event arrives; onEvent uses that to fill the views only
     * once.
     */
    private Product.Good good;

    @Override
    protected int getLayoutId() {
        return R.layout.act_scenic_booking_notice;
    }

    @Override
    protected void initView() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window is 90% of screen width by 75% of height; for example, 1080×1920 gives
        // 972×1440.
        params.width = (int) (DisplayUtils.getScreenWidth(this) * 0.9);
        params.height = (int) (DisplayUtils.getScreenHeight(this) * 0.75);
        window.setAttributes(params);

        // 如果是特价票则隐藏下方按钮
        boolean isSpecial = getIntent().getBooleanExtra("is_special", false);
        if (isSpecial) {
            findViewById(R.id.order_bottom_container).setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputed because the screen's width and height change on rotation, so the same
        // fractions must be reapplied.
        super.onConfigurationChanged(newConfig);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (DisplayUtils.getScreenWidth(this) * 0.9);
        params.height = (int) (DisplayUtils.getScreenHeight(this) * 0.75);
        window.setAttributes(params);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering delivers any stored sticky Product.Good straight to onEvent; onStop
        // unregisters so a stopped screen gets no events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @OnClick
    void closeDialog() {
        this.onBackPressed();
    }

    @OnClick
    void setBtnConfirmOrder() {
        // Re-posted because onEvent removed the sticky copy, so the ticket is available again for
        // the order route.
        EventBus.getDefault().postSticky(good);
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/menpiao/order").navigation(this);
        // Closes the notice once the order screen has been launched.
        onBackPressed();
    }

    @Subscribe(sticky = true)
    public void onEvent(Product.Good good) {
        // Later deliveries are ignored, and removing the sticky event keeps it from being
        // redelivered on the next onStart.
        if (this.good == null) {
            this.good = good;
            EventBus.getDefault().removeStickyEvent(good);

            TextView ticketNameView = (TextView) findViewById(R.id.ticket_name);
            ticketNameView.setText(this.good.name);
            TextView ticketPriceView = (TextView) findViewById(R.id.ticket_price_contains);
            ticketPriceView.setText(DisplayUtils.fromHtml(this.good.costInclude));

            TextView noticeView = (TextView) findViewById(R.id.ticket_into_xuzhi);
            if (this.good.notice != null) {
                JsonObject noticeObj = this.good.notice;

                //取票时间
                if (noticeObj.has("getTicketTime") && !noticeObj.get("getTicketTime").isJsonNull()) {
                    // The first field uses setText, replacing the view's text; later fields
                    // append, each ending in a newline except the validity line.
                    noticeView.setText("取票时间：" + noticeObj.get("getTicketTime").getAsString() + "\n");
                }
                //取票地点
                if (noticeObj.has("getTicketPlace") && !noticeObj.get("getTicketPlace").isJsonNull()) {
                    noticeView.append("取票地点：" + noticeObj.get("getTicketPlace").getAsString() + "\n");
                }
                //入园方式
                if (noticeObj.has("ways") && !noticeObj.get("ways").isJsonNull()) {
                    noticeView.append("入园方式：" + noticeObj.get("ways").getAsString() + "\n");
                }
                // 入园限制时间
                if (noticeObj.has("enterLimit") && !noticeObj.get("enterLimit").isJsonNull()) {
                    // An entry limit is shown only when limitFlag is true, with limitTime read as
                    // a string.
                    JsonObject enterObj = noticeObj.getAsJsonObject("enterLimit");
                    if (enterObj != null && enterObj.has("limitFlag") && enterObj.get("limitFlag").getAsBoolean()) { // 如果有限制
                        noticeView.append("入院时间：有限制，请在入园当天的" + enterObj.get("limitTime").getAsString() + "之前入园" + "\n");
                    }
                }
                //有效期
                if (noticeObj.has("effectiveDesc") && !noticeObj.get("effectiveDesc").isJsonNull()) {
                    noticeView.append("有效期：" + noticeObj.get("effectiveDesc").getAsString());
                }
            } else {
                // A ticket with no notice object shows 暂无.
                noticeView.setText("暂无");
            }

            //重要须知
            TextView importantXuzhiView = (TextView) findViewById(R.id.ticket_important_xuzhi);
            if (TextUtils.isEmpty(this.good.importentPoint)) {
                importantXuzhiView.setText("暂无");
            } else {
                importantXuzhiView.setText(DisplayUtils.fromHtml(this.good.importentPoint));
            }

            Button orderButton = (Button) findViewById(R.id.btn_confirm_order);
            // With no prices the confirm button shows sold out and is disabled.
            if (ListUtils.isEmpty(this.good.prices)) {
                orderButton.setText("已售罄");
                orderButton.setEnabled(false);
            } else {
                orderButton.setText("立即预订");
                orderButton.setEnabled(true);
            }

            // 显示支付方式和票价
            TextView orderAmount = (TextView) findViewById(R.id.tv_order_price);
            orderAmount.setTextSize(14);
            // The price is formatted once. Its label is 在线支付 only for paymentType "online";
            // anything else, including null, shows 景区到付.
            String price = FormatUtils.formatYuan(this.good.sellPrice);
            if (TextUtils.equals("online", this.good.paymentType)) { // 在线支付
                orderAmount.setText("在线支付：" + price);
            } else { // 景区到付
                orderAmount.setText("景区到付：" + price);
            }
        }
    }
}
