/*
 * Shows the booking notes for one ticket product in a window sized to 90% of screen width and 75%
 * of height. The product arrives as a sticky EventBus event that is delivered when onStart
 * registers the activity, and onEvent fills every text view from it. Confirming re-posts the same
 * product as a sticky event, opens AttractionsOrderActivity and closes this window. The window
 * size is set in onCreate and set again on every configuration change, with the same factors.
 */
package com.ralrovio.android.prilalio.life.ui.attractions;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.model.attrations.Product;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BookingNoticeActivity extends SwipeBackActivity {

    private Product.Good mGood;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this call has to come
        // before super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The int casts truncate: on a 1080x1920 screen the window becomes 972 wide and 1440 high.
        params.width = (int) (ViewUtils.getScreenWidth(this) * 0.9);
        params.height = (int) (ViewUtils.getScreenHeight(this) * 0.75);
        window.setAttributes(params);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_booking_notice;
    }

    @Override
    protected void afterViews() {
        // When the caller marks the item as special, the bottom bar holding the confirm button is
        // hidden, so no order can start from here.
        boolean is_special = getIntent().getBooleanExtra("is_special", false);
        if (is_special) {
            findViewById(R.id.order_bottom_container).setVisibility(View.GONE);
        }
    }

    /**
     * Screen width and height change on rotation, so the same 0.9 and 0.75 factors are applied
     * again to the new size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (ViewUtils.getScreenWidth(this) * 0.9);
        params.height = (int) (ViewUtils.getScreenHeight(this) * 0.75);
        window.setAttributes(params);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering as a sticky subscriber delivers any pending Product.Good straight to
        // onEvent; onStop unregisters, so each start pairs with one stop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @OnClick(R.id.btn_close_dialog)
    void closeDialog() {
        onBackPressed();
    }

    @OnClick(R.id.btn_confirm_order)
    void setBtnConfirmOrder() {
        // The product is re-posted as sticky so the order screen can read it after it starts; this
        // dialog then closes itself.
        EventBus.getDefault().postSticky(mGood);
        start(AttractionsOrderActivity.class);
        onBackPressed();
    }

    @Subscribe(sticky = true)
    public void onEvent(Product.Good good) {
        // The null check fills the views only on the first delivery, and removing the sticky event
        // stops later registrations from receiving the same product again.
        if (null == mGood) {
            mGood = good;
            EventBus.getDefault().removeStickyEvent(good);


            TextView mTextView = ButterKnife.findById(this, R.id.ticket_name);
            mTextView.setText(mGood.name);


            mTextView = ButterKnife.findById(this, R.id.ticket_price_contains);
            mTextView.setText(ViewUtils.fromHtml(mGood.costInclude));

            mTextView = ButterKnife.findById(this, R.id.ticket_into_xuzhi);
            JsonObject obj = mGood.notice;
            if (obj != null) {
                // The first present field replaces the text and later fields are appended, each on
                // its own line, with the validity text last and without a trailing newline; absent
                // or JSON-null fields are skipped.
                if (obj.has("getTicketTime") && !obj.get("getTicketTime").isJsonNull()) {
                    mTextView.setText("取票时间：" + obj.get("getTicketTime").getAsString() + "\n");
                }
                if (obj.has("getTicketPlace") && !obj.get("getTicketPlace").isJsonNull()) {
                    mTextView.append("取票地点：" + obj.get("getTicketPlace").getAsString() + "\n");
                }
                if (obj.has("ways") && !obj.get("ways").isJsonNull()) {
                    mTextView.append("入园方式：" + obj.get("ways").getAsString() + "\n");
                }
                if (obj.has("enterLimit") && !obj.get("enterLimit").isJsonNull()) {
                    JsonObject limit = obj.getAsJsonObject("enterLimit");
                    // The entry-time line appears only when limitFlag is present and true, and it
                    // then reads limitTime.
                    if (limit != null && limit.has("limitFlag") && limit.get("limitFlag").getAsBoolean()) {
                        mTextView.append("入院时间：有限制，请在入园当天的" + limit.get("limitTime").getAsString() + "之前入园\n");
                    }
                }
                if (obj.has("effectiveDesc") && !obj.get("effectiveDesc").isJsonNull()) {
                    mTextView.append("有效期：" + obj.get("effectiveDesc").getAsString());
                }
            } else {
                mTextView.setText("暂无");
            }

            mTextView = ButterKnife.findById(this, R.id.ticket_important_xuzhi);
            if (TextUtils.isEmpty(mGood.importentPoint)) {
                mTextView.setText("暂无");
            } else {
                mTextView.setText(ViewUtils.fromHtml(mGood.importentPoint));
            }

            Button mTextView2 = (Button) findViewById(R.id.btn_confirm_order);
            // An empty price list shows the sold-out label and disables the button, so
            // setBtnConfirmOrder cannot run for this product.
            if (ListUtils.isEmpty(mGood.prices)) {
                mTextView2.setText("已售罄");
                mTextView2.setEnabled(false);
            } else {
                mTextView2.setText("立即预订");
                mTextView2.setEnabled(true);
            }


            mTextView = ButterKnife.findById(this, R.id.tv_need_pay);
            mTextView.setTextSize(14);
            String priceStr = StringUtils.formatPrice(mGood.sellPrice);
            // TextUtils.equals tolerates null, so any payment type other than "online", null
            // included, gets the pay-at-the-site label.
            if (TextUtils.equals("online", mGood.paymentType)) {
                mTextView.setText("在线支付：" + priceStr);
            } else {
                mTextView.setText("景区到付：" + priceStr);
            }

        }
    }

}
