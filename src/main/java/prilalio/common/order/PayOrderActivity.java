/*
 * Shows an order that is waiting for payment and lets the user pay it with account balance, with
 * another channel, or with both. The order comes either from the presenter through loadOrder with
 * the intent extras or from a sticky OrderResult event. showOrder stores it and starts the
 * presenter, whose showPayMethods callback builds the method list and the pay footer. One listener
 * is shared by the balance checkbox and every row's radio button, and it keeps
 * selectedPayMethodIndex, each row's isChecked flag and each row's price in step, working in cents
 * so the selected row shows what the balance does not cover. submitPayment sends full-balance
 * payments to a separate balance page and every other case to presenter.pay, whose charge is
 * launched through a bank web page or Pingpp. Results arrive in onActivityResult or as string
 * events and end in onPaymentComplete.
 */
package prilalio.common.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import prilalio.common.activity.BaseActivity;
import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemViewHolder;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.support.Router;
import prilalio.common.util.AppState;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.StringUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.PayMethodModel;
import com.ralrovio.android.prilalio.life.model.order.UpdateEvent;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.common.R;
import com.google.gson.JsonObject;
import com.pingplusplus.android.Pingpp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 支付订单页面
 */
@Route(path = "/pay/order")
public class PayOrderActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OrderContract.View2 {

    /**
     * These request codes let onActivityResult tell the two bank routes (which share one code)
     * from the balance page, while Pingpp results come back under Pingpp.REQUEST_CODE_PAYMENT.
     */
    private static final int REQUEST_CODE_PAYMENT_BANK_CARD = 136;
    private static final int REQUEST_CODE_PAYMENT_BLM = 153;

    private OrderContract.Presenter presenter;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.mSwipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.tv_pay_time)
    TextView tvPayTime;
    @BindView(R.id.layout_balance)
    View layoutBalance;
    @BindView(R.id.cb_balance_checked)
    AppCompatCheckBox cbBalance;
    @BindView(R.id.tv_balance)
    TextView tvBalance;
    @BindView(R.id.lv_pay_method)
    ListView lvPayMethod;
    /**
     * Stays null until showOrder runs; onBackPressed and onRefresh branch on that.
     */
    private OrderResult order;
    /**
     * 以分为单位的余额
     */
    private int balanceAmount = 0;
    /**
     * -1 means no row is selected; otherwise it is an adapter position, which is also the tag
     * stored on that row's radio button.
     */
    private int selectedPayMethodIndex = -1;
    private BaseListAdapter<PayMethodModel.PayMethod> payMethodAdapter;
    private AppCompatButton payButton;
    /**
     * The balance checkbox and every row's radio button share this listener, so it branches on the
     * view id. Prices are compared in cents: with a price of 12.5 and a balance of 800,
     * Math.round(1250.0) gives 1250, and the selected row shows (1250 - 800) / 100f = 4.5.
     */
    private final CompoundButton.OnCheckedChangeListener balanceCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

            if (compoundButton.getId() == R.id.cb_balance_checked) {
                if (isChecked) {

                    // When the balance falls short of the total, a channel is still needed for the
                    // rest, so row 0 is picked if nothing is selected yet.
                    if (balanceAmount < Math.round(order.price * 100)) {

                        if (selectedPayMethodIndex == -1) {
                            selectedPayMethodIndex = 0;
                        }

                        int count = payMethodAdapter.getCount();
                        for (int i = 0; i < count; i++) {
                            PayMethodModel.PayMethod payMethod = payMethodAdapter.getItem(i);
                            if (selectedPayMethodIndex == i) {
                                payMethod.isChecked = true;
                                payMethod.price = (Math.round(order.price * 100) - balanceAmount) / 100f;
                            } else {
                                payMethod.isChecked = false;
                                payMethod.price = 0;
                            }
                        }
                        payMethodAdapter.notifyDataSetChanged();
                    } else {
                        // When the balance covers the whole price, no channel is needed, so every
                        // row is cleared and the selection is reset to -1.
                        selectedPayMethodIndex = -1;
                        int count = payMethodAdapter.getCount();
                        for (int i = 0; i < count; i++) {
                            PayMethodModel.PayMethod payMethod = payMethodAdapter.getItem(i);
                            payMethod.isChecked = false;
                            payMethod.price = 0;
                        }
                        payMethodAdapter.notifyDataSetChanged();
                    }

                } else {

                    // When the balance is unchecked, the selected row (or row 0 if none is
                    // selected) takes the full order price.
                    if (selectedPayMethodIndex == -1) {
                        selectedPayMethodIndex = 0;
                    }

                    PayMethodModel.PayMethod payMethod = payMethodAdapter.getItem(selectedPayMethodIndex);
                    payMethod.isChecked = true;
                    payMethod.price = order.price;
                    payMethodAdapter.notifyDataSetChanged();
                }
            } else {
                if (isChecked) {

                    // The row's position comes from the tag that bindView set on the radio button.
                    selectedPayMethodIndex = StringUtils.toInt(compoundButton.getTag());
                    if (balanceAmount > 0) {
                        if (cbBalance.isChecked()) {

                            if (balanceAmount < Math.round(order.price * 100)) {

                                int count = payMethodAdapter.getCount();
                                for (int i = 0; i < count; i++) {
                                    PayMethodModel.PayMethod payMethod = payMethodAdapter.getItem(i);
                                    if (selectedPayMethodIndex == i) {
                                        payMethod.isChecked = true;
                                        payMethod.price = (Math.round(order.price * 100) - balanceAmount) / 100f;
                                    } else {
                                        payMethod.isChecked = false;
                                        payMethod.price = 0;
                                    }
                                }
                                payMethodAdapter.notifyDataSetChanged();
                            } else {
                                // A checked balance that already covers the total cannot be
                                // combined with a channel, so the box is unchecked instead. That
                                // call comes back into this listener on the balance branch with
                                // isChecked false, and that branch gives the selected row the full
                                // price.
                                cbBalance.setChecked(false);
                            }
                        } else {

                            int count = payMethodAdapter.getCount();
                            for (int i = 0; i < count; i++) {
                                PayMethodModel.PayMethod payMethod = payMethodAdapter.getItem(i);
                                if (selectedPayMethodIndex == i) {
                                    payMethod.isChecked = true;
                                    payMethod.price = order.price;
                                } else {
                                    payMethod.isChecked = false;
                                    payMethod.price = 0;
                                }
                            }
                            payMethodAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // With no balance, the selected row always pays the full price.
                        int count = payMethodAdapter.getCount();
                        for (int i = 0; i < count; i++) {
                            PayMethodModel.PayMethod payMethod = payMethodAdapter.getItem(i);
                            if (selectedPayMethodIndex == i) {
                                payMethod.isChecked = true;
                                payMethod.price = order.price;
                            } else {
                                payMethod.isChecked = false;
                                payMethod.price = 0;
                            }
                        }
                        payMethodAdapter.notifyDataSetChanged();
                    }
                }
            }

        }
    };

    @Override
    public void setPresenter(Object presenter) {
        attachPresenter((OrderContract.Presenter) presenter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_pay_order;
    }

    @Override
    protected void initView() {
        setSupportActionBar(toolbar);
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefresh.setOnRefreshListener(this);

        // Defaults to true. It decides whether confirming the back dialog moves on to the trip or
        // success page.
        shouldRedirect = getIntent().getBooleanExtra("is_redirect_to", true);

        // The constructed object is not kept here; the field is filled through setPresenter.
        new OrderPresenter(this);

        // Without order_id, the order can still arrive as a sticky OrderResult, which EventBus
        // delivers during the register call below.
        if (getIntent().hasExtra("order_id")) {
            presenter.loadOrder(getIntent().getExtras());
        }

        EventBus.getDefault().register(this);
    }

    public void attachPresenter(OrderContract.Presenter presenter) {
        // Fails fast on null, because every later callback dereferences presenter.
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showLoading() {
        UiHelper.setRefreshingDelayed(mSwipeRefresh, true);
    }

    @Override
    public void hideLoading() {
        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
    }

    @Override
    public void onError(String message) {
        // Retrying reloads the order from the same intent extras.
        Snackbar.make(toolbar, message, Snackbar.LENGTH_LONG).setAction(R.string.re_try, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                presenter.loadOrder(getIntent().getExtras());
            }
        }).show();
    }

    @Override
    public void manageSubscriptions(rx.Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public void showOrder(OrderResult order) {
        // The rounded price is the value used by all later cents math and display.
        order.price = (float) MathUtils.round(order.price, 2);
        this.order = order;
        ((TextView) findViewById(R.id.tv_order_name)).setText(order.name);
        ((TextView) findViewById(R.id.tv_need_pay)).setText(FormatUtils.formatYuan(this.order.price));

        if (!TextUtils.isEmpty(this.order.subTitle)) {
            ((TextView) findViewById(R.id.tv_order_name_tips)).setText(this.order.subTitle);
        }

        // Only the stored copy is cut to 32 characters; the title already set above keeps the full
        // name.
        if (this.order.name != null && this.order.name.length() > 32) {
            this.order.name = this.order.name.substring(0, 32);
        }

        // The countdown only starts for a positive expiry.
        if (order.expiredTime > 0) {
            presenter.startCountdown(order.expiredTime);
        }

        // This runs after order is stored, because later callbacks such as submitPayment and the
        // price listener read it.
        presenter.start();
    }

    @Override
    public OrderResult getOrder() {
        return order;
    }

    @Override
    public void showNetworkError(String message) {
        // This snackbar stays until it is acted on; unlike onError, its retry restarts the
        // presenter rather than reloading the order.
        Snackbar.make(toolbar, message, Snackbar.LENGTH_INDEFINITE).setAction(R.string.re_try, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                presenter.start();
            }
        }).show();
    }

    @Override
    public void showPayMethods(PayMethodModel model) {
        // The balance row is shown and wired only when the JSON has an amount above zero.
        // Otherwise balanceAmount keeps its value and the checkbox gets no listener.
        if (model.balanceJson != null && !model.balanceJson.isJsonNull()) {
            if (model.balanceJson.has("amount")) {
                balanceAmount = model.balanceJson.get("amount").getAsInt();
                if (balanceAmount > 0) {
                    layoutBalance.setVisibility(View.VISIBLE);
                    // amount (cents) drives all the math, while the display string is only shown.
                    tvBalance.setText("￥" + model.balanceJson.get("display").getAsString());
                    cbBalance.setOnCheckedChangeListener(balanceCheckedListener);
                    layoutBalance.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cbBalance.toggle();
                        }
                    });
                }
            }
        }

        // The footer sits at adapter position count in the ListView, which onItemClick treats as a
        // press of the pay button.
        View footerView = LayoutInflater.from(this).inflate(R.layout.button_primary_light, null);
        lvPayMethod.addFooterView(footerView);

        payButton = (AppCompatButton) footerView.findViewById(R.id.mAppCompatButton);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quick repeated taps are dropped, so one tap submits once.
                if (!DisplayUtils.isFastDoubleClick()) {
                    submitPayment();
                }
            }
        });

        lvPayMethod.clearFocus();
        // The adapter wraps model.payMethods, and the listeners change those items in place before
        // calling notifyDataSetChanged.
        payMethodAdapter = new BaseListAdapter<PayMethodModel.PayMethod>(this, R.layout.item_pay_method, model.payMethods) {
            @Override
            protected void bindView(ItemViewHolder holder, PayMethodModel.PayMethod item, int position) {

                ImageLoaderUtils.loadImage(PayOrderActivity.this, item.iconUrl, holder.getImageView(R.id.iv_label_pay_method));

                holder.getTextView(R.id.tv_label_pay_method).setText(item.channelName);

                // Only the selected row ever carries a nonzero price, so the other rows show a
                // blank amount.
                if (item.price > 0) {
                    holder.getTextView(R.id.tv_pay_method_price).setText(FormatUtils.formatYuan(item.price));
                } else {
                    holder.getTextView(R.id.tv_pay_method_price).setText("");
                }

                AppCompatRadioButton radioButton = (AppCompatRadioButton) holder.getView(R.id.radio_btn_pay_method);
                // The tag must be set before the listener can fire. Because the listener is
                // attached before setChecked, rebinding a row whose state changes runs the shared
                // listener, which recomputes prices.
                radioButton.setTag(position);
                radioButton.setOnCheckedChangeListener(balanceCheckedListener);
                radioButton.setChecked(item.isChecked);
            }
        };
        lvPayMethod.setAdapter(payMethodAdapter);
        lvPayMethod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Tapping the row that is already selected does nothing.
                if (position != selectedPayMethodIndex) {
                    // The double-click guard only applies once something is selected, so the first
                    // programmatic performItemClick below is not swallowed.
                    if (selectedPayMethodIndex != -1 && DisplayUtils.isFastDoubleClick()) {
                        return;
                    }
                    final int count = payMethodAdapter.getCount();
                    // 点击的是底部的支付按钮
                    if (position == count) {
                        submitPayment();
                        return;
                    }
                    // Only isChecked is changed here; the price moves when the rebound radio
                    // button fires the shared listener.
                    selectedPayMethodIndex = position;
                    for (int i = 0; i < count; i++) {
                        PayMethodModel.PayMethod payMethod = payMethodAdapter.getItem(i);
                        payMethod.isChecked = i == position;
                    }
                    payMethodAdapter.notifyDataSetChanged();
                    // The rebinding checks the row's radio button, whose listener moves the price
                    // onto it while the list is laid out; the rows show that once it is done.
                    lvPayMethod.post(new Runnable() {
                        @Override
                        public void run() {
                            payMethodAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });

        // Checking the box runs the listener. A balance that falls short selects row 0 with the
        // remainder, and a balance that covers the total clears every row. Without a balance, a
        // click on row 0 is simulated instead.
        if (balanceAmount > 0) {
            cbBalance.setChecked(true);
        } else {
            lvPayMethod.performItemClick(lvPayMethod.getChildAt(0), 0, 0);
        }

        // The pay button is enabled only once methods exist to pay with.
        payButton.setEnabled(true);
    }

    @Override
    public void onPaying() {
        // The button stays disabled until onPayFailed, a cancelled or failed Pingpp result, or a
        // non-OK bank result turns it back on.
        payButton.setEnabled(false);
        showProgress();
    }

    @Override
    public void onPayFailed(String errorMsg) {
        payButton.setEnabled(true);
        UiHelper.showToast(errorMsg);
        hideProgress();
    }

    @Override
    public void launchPayment(final JsonObject charge) {
        hideProgress();
        // A charge with a url but no id opens the bank web page. A charge with tranData is passed
        // whole to the same bank route. Anything else goes to Pingpp. Both bank routes use one
        // request code, so their results are handled alike.
        if (charge.has("url") && !charge.has("id")) {
            String url = charge.get("url").getAsString();

            if (TextUtils.isEmpty(url)) {
                UiHelper.showToast("获取支付信息失败，请重试~");
            } else {
                // 建行取网页地址
                ARouter.getInstance().build("/pay/bank")
                        .withString("pay_channel", "ccb")
                        .withString("web_url", url)
                        .navigation(this, REQUEST_CODE_PAYMENT_BANK_CARD);
            }
        } else if (charge.has("tranData")) {
            // 工行取Json
            ARouter.getInstance().build("/pay/bank")
                    .withString("pay_channel", "icbc")
                    .withString("result_data", charge.toString())
                    .navigation(this, REQUEST_CODE_PAYMENT_BANK_CARD);
        } else {
            Pingpp.createPayment(this, charge.toString());
        }
    }

    @Override
    public void showOrderTimeout() {
        // Clearing shouldRedirect keeps later back handling from moving on to a result page.
        payButton.setEnabled(false);
        shouldRedirect = false;

        if (AppState.isLoggedIn()) {
            EventBus.getDefault().post(new UpdateEvent(true));
        }

        // The dialog cannot be cancelled, so its button, which finishes the activity, is the only
        // way out.
        new AlertDialog.Builder(this)
                .setMessage("付款超时，该订单已自动取消，请重新下单~")
                .setCancelable(false)
                .setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }).show();
    }

    @Override
    public void showPayTime(String payTime) {
        tvPayTime.setText(getString(R.string.pay_time_tips, payTime));
    }

    @Override
    public void showPayTimeout(String errorMsg) {
        UiHelper.showToast(errorMsg);
        // After the message, the user is routed to login.
        Router.login();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Among OK results, only Pingpp reports a result string; the balance and bank pages count
        // as paid on RESULT_OK alone.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
                final String result = data.getStringExtra("pay_result");
                if ("success".equals(result)) {
                    UiHelper.showToast("支付成功~");
                    onPaymentComplete();
                } else {
                    if ("cancel".equals(result)) {
                        UiHelper.showToast("您已取消支付~");
                    } else if ("fail".equals(result)) {
                        UiHelper.showToast("支付失败，请重试~");
                    } else if ("invalid".equals(result)) {
                        UiHelper.showToast("未安装客户端");
                    }
                    // Any Pingpp result other than success, including one not listed above, turns
                    // the pay button back on.
                    payButton.setEnabled(true);
                }
            } else if (requestCode == REQUEST_CODE_PAYMENT_BLM) {
                UiHelper.showToast("支付成功~");
                onPaymentComplete();
            } else if (REQUEST_CODE_PAYMENT_BANK_CARD == requestCode) {
                UiHelper.showToast("支付成功~");
                onPaymentComplete();
            }
        } else {
            if (requestCode == REQUEST_CODE_PAYMENT_BLM) {
                UiHelper.showToast("您已取消支付~");
            } else if (REQUEST_CODE_PAYMENT_BANK_CARD == requestCode && -2 == resultCode) {
                onPaymentComplete();
            } else if (REQUEST_CODE_PAYMENT_BANK_CARD == requestCode) {
                payButton.setEnabled(true);
            }
        }
    }

    /**
     * Needs a non-null order. zhuanche orders open the trip page, posting "order_back" when the
     * user is logged in. Other types open the order's url only when one is set. The activity
     * finishes in every case.
     */
    public void onPaymentComplete() {
        shouldRedirect = false;

        if (TextUtils.equals("zhuanche", order.orderType)) {

            if (AppState.isLoggedIn()) {
                EventBus.getDefault().post("order_back");
            }

            ARouter.getInstance().build("/zhuanche/stroke")
                    .withString("order_id", order.id)
                    .withString("order_type", order.orderType)
                    .navigation(this);
        } else {
            if (!TextUtils.isEmpty(order.url)) {
                Router.openPaySuccess(order.url);
            }
        }
        finish();
    }

    /**
     * Read by the back dialog. It is cleared once payment completes or the order times out.
     */
    boolean shouldRedirect;

    @Override
    public void onBackPressed() {
        // Before an order has loaded there is nothing to abandon, so the activity closes without
        // asking.
        if (order == null) {
            finish();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.warm_tips)
                    .setMessage(R.string.cancle_pay_tips)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // This redirect mirrors onPaymentComplete, but only while
                            // shouldRedirect is still true.
                            if (shouldRedirect) {
                                if (TextUtils.equals("zhuanche", order.orderType)) {

                                    ARouter.getInstance().build("/zhuanche/stroke")
                                            .withString("order_id", order.id)
                                            .withString("order_type", order.orderType)
                                            .navigation(PayOrderActivity.this);

                                    if (AppState.isLoggedIn()) {
                                        EventBus.getDefault().post("order_back");
                                    }

                                } else {
                                    if (!TextUtils.isEmpty(order.url)) {
                                        Router.openPaySuccess(order.url);
                                    }
                                }
                            }
                            finish();
                        }
                    }).setNegativeButton(R.string.no, null).show();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only reloads while no order is loaded; after that it just stops the
        // spinner.
        if (order == null) {
            presenter.loadOrder(getIntent().getExtras());
        } else {
            UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
        }
    }

    private void submitPayment() {

        // The balance page is used only when the box is checked and the balance covers the whole
        // total in cents.
        if (balanceAmount >= Math.round(order.price * 100) && cbBalance.isChecked()) {
            // When DeviceIdStore.isChecked() is false, the user is offered the payment password
            // page instead of paying.
            if (DeviceIdStore.isChecked()) {
                ARouter.getInstance().build("/blm/pay")
                        .withString("order_id", order.id)
                        .withString("order_type", order.orderType)
                        .withString("serial_num", order.serialNum)
                        .withFloat("order_price", order.price)
                        .withString("_balance", tvBalance.getText().toString())
                        .navigation(this, REQUEST_CODE_PAYMENT_BLM);
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.warm_tips)
                        .setMessage("为了保证您的账户安全，首次使用余额支付需设置支付密码")
                        .setPositiveButton("立即设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ARouter.getInstance().build("/blm/payPassword")
                                        .navigation(PayOrderActivity.this);
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
            }
        } else {
            // This branch covers both no balance and a partial balance.
            if (selectedPayMethodIndex == -1) {
                UiHelper.showToast("请选择支付方式");
            } else {
                // A partial balance prefixes the code, so a selected channelCode of X becomes
                // "balance,X".
                String channelCode = ((balanceAmount > 0 && cbBalance.isChecked()) ? "balance," : "") + payMethodAdapter.getItem(selectedPayMethodIndex).channelCode;
                presenter.pay(channelCode);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // presenter can be null here if the activity is destroyed before setPresenter has run.
        if (presenter != null) {
            presenter.stop();
        }
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A sticky OrderResult can stand in for loading by order_id. After it is handled, it is
     * removed from the bus.
     */
    @Subscribe(sticky = true)
    public void onEvent(OrderResult order) {
        showLoading();
        showOrder(order);
        // Removing the event keeps a later registration from replaying this order.
        EventBus.getDefault().removeStickyEvent(order);
    }

    @Subscribe
    public void payEvent(String action) {
        // Both strings end in onPaymentComplete. The "order_back" strings this activity posts on
        // the same bus match neither and are ignored.
        if (TextUtils.equals(action, "pay_success")) {
            onPaymentComplete();
        } else if (TextUtils.equals(action, "cancel_pay")) {
            onPaymentComplete();
        }
    }

}
