/*
 * Runs a mobile top-up screen: the user types or picks a phone number, the presenter looks it up
 * and returns purchasable cards, the user selects one, coupon promotions are queried for logged-in
 * users, and an order is placed and handed to the payment screen. Two tabs switch between the
 * "huafei" and "liuliang" order types, and each switch resets the grid and queries again. The
 * grid's enabled flag doubles as the "no cards loaded" state: showEmpty disables it and shows
 * placeholder values, while showCards enables it and swaps in the card adapter. init and every
 * later callback dereference mPresenter, which is assigned only through setPresenter.
 */
package com.ralrovio.android.prilalio.life.ui.recharge;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindColor;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.base.Adapter;
import com.ralrovio.android.prilalio.life.adapter.base.ViewHolder;
import com.ralrovio.android.prilalio.life.model.User;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.model.recharge.Recharge;
import com.ralrovio.android.prilalio.life.model.recharge.RechargeOrder;
import com.ralrovio.android.prilalio.life.ui.base.DelayLoadActivity;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.ui.order.PayCouponActivity;
import com.ralrovio.android.prilalio.life.ui.order.PayOrderActivity;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.VerificationUtils;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.util.io.IOUtils;
import com.ralrovio.android.prilalio.life.widget.view.MobileEditText;
import com.ralrovio.android.prilalio.life.widget.view.MobileLayout;

import java.util.List;

import org.calbenor.widget.ContentLoadingProgressBar;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;

public class RechargeActivity extends DelayLoadActivity implements RechargeContract.View, MobileEditText.OnMobileTextListener,
        MobileLayout.OnChoiceContactListener, AdapterView.OnItemClickListener {

    @BindView(R.id.tv_recharge_tips)
    TextView tvTips;
    @BindView(R.id.mContentLoadingProgressBar)
    ContentLoadingProgressBar mContentLoadingProgressBar;
    @BindView(R.id.gv_recharge)
    GridView mGridView;

    @BindView(R.id.btn_confirm_order)
    Button btnPlaceOrder;
    @BindView(R.id.tv_need_pay)
    TextView tvNeedPay;
    @BindArray(R.array.recharge_calls_values)
    String[] rechargeCallsValues;
    @BindView(R.id.mMobileLayout)
    MobileLayout mMobileLayout;
    @BindView(R.id.main_tabs)
    TabLayout mTabLayout;

    @BindView(R.id.tv_recharge_pay_tips)
    TextView tvPayTips;
    @BindView(R.id.layout_recharge_pay_tips)
    View viewPayTips;

    @BindArray(R.array.recharge_flow_values)
    String[] rechargeFlowValues;

    @BindString(R.string.bind_mobile_tips)
    String bingMobileTips;
    @BindString(R.string.strange_number)
    String strangeNum;
    @BindString(R.string.coupon_reduce)
    String couponReduceStr;

    @BindView(R.id.tv_recharge_flow_tips)
    TextView tv_recharge_flow_tips;

    @BindColor(R.color.a1_gray)
    int gray;
    @BindColor(R.color.a1_red)
    int red;
    /**
     * Holds the purchasable cards; the placeholder values live in emptyAdapter, and the grid shows
     * one adapter or the other.
     */
    private Adapter<Recharge.Card> mAdapter;
    private Adapter<String> emptyAdapter;
    /**
     * -1 means no card is selected; showEmpty resets it so that the simulated click at position 0
     * in showCards is not ignored as a repeat.
     */
    private int currentCheckedItem = -1;
    // Format template for the contact tip, "%1$s" receives area + isp
    private String mobileTips;
    private RechargeContract.Presenter mPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.act_recharge;
    }

    @Override
    protected void afterViews() {
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.calls));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.traffic));
        // Each card cell shows the card's display text and its formatted price behind a fixed
        // prefix.
        mAdapter = new Adapter<Recharge.Card>(this, R.layout.item_recharge) {
            @Override
            protected void bindData(ViewHolder vh, Recharge.Card item, int position) {
                vh.getText(R.id.tv_recharge_price).setText(item.display);
                vh.getText(R.id.tv_recharge_price_tips).setText("仅售" + StringUtils.formatPrice(item.price));
            }
        };
        mGridView.setOnItemClickListener(this);
        mMobileLayout.setMobileTextListener(this);
        mMobileLayout.setChoiceContactListener(this);
        new RechargePresenter(this);
        // The grid starts enabled, so this first call passes the isEmpty guard and installs the
        // placeholder adapter.
        showEmpty();
        EventBus.getDefault().register(this);
        // The contacts permission is requested only on devices where AndroidUtils.isM() holds and
        // only while it is denied; 17 is the request code passed with the request.
        if (AndroidUtils.isM() && PackageManager.PERMISSION_DENIED == ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 17);
        }
    }

    @Override
    protected void init() {
        User user = AppContext.getCurrentUser();
        // A logged-in user's phone prefills the field, and their id and phone go into both the
        // order and the promotion parameters; a guest gets no order user id, so ordering and
        // coupon taps send them to login.
        if (user.isLogin()) {
            mMobileLayout.setMobile(user.getPhone());
            mPresenter.getRechargeOrder().userId = user.getId();
            mPresenter.getRechargeOrder().userPhone = user.getPhone();
            mPresenter.getPromotionParams().userId = user.getId();
        } else {
            mContentLoadingProgressBar.hide();
        }
        // The default matches tab 0, which is selected first.
        mPresenter.getPromotionParams().orderType = "huafei";
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Both branches reset the grid to placeholders, set the order type to match the
                // tab, and query again only when the current number passes the phone check.
                if (tab.getPosition() == 0) {
                    tv_recharge_flow_tips.setVisibility(View.INVISIBLE);
                    mGridView.setEnabled(true);
                    showEmpty();
                    mPresenter.getPromotionParams().orderType = "huafei";
                    if (VerificationUtils.matcherPhoneNum(mMobileLayout.getMobile())) {
                        mPresenter.queryRecharge(mMobileLayout.getMobile());
                    }
                } else if (tab.getPosition() == 1) {
                    tv_recharge_flow_tips.setVisibility(View.VISIBLE);
                    mGridView.setEnabled(true);
                    showEmpty();
                    mPresenter.getPromotionParams().orderType = "liuliang";
                    if (VerificationUtils.matcherPhoneNum(mMobileLayout.getMobile())) {
                        mPresenter.queryRecharge(mMobileLayout.getMobile());
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onTextDone(EditText editText, String phoneNo) {
        // A contact-name lookup runs only when no contact label is set yet and the number is not
        // the user's own; the card query runs on every completed number.
        if (TextUtils.isEmpty(mobileTips) && !phoneNo.equals(mPresenter.getRechargeOrder().userPhone))
            mPresenter.queryContactName(getContentResolver(), phoneNo);
        mPresenter.queryRecharge(phoneNo);
        AndroidUtils.hideSoftKeyboard(this, editText);
    }

    @Override
    public void onErrorPhone() {
        // Clearing the contact label stops a name from an earlier number being shown against the
        // next one.
        mobileTips = null;
        tvTips.setText("手机号码有误，请重新输入~");
        tvTips.setTextColor(red);
        showEmpty();
    }

    @Override
    public void onTextClear() {
        dismissSnackbar();
        mobileTips = null;
        tvTips.setText("");
        showEmpty();
    }

    @Override
    public void onChoiceContact() {
        Intent pickContacts = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(pickContacts, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the contact picker started in onChoiceContact.
        if (Activity.RESULT_OK == resultCode && 1 == requestCode) {
            Uri uri = data.getData();
            ContentResolver contentResolver = getContentResolver();
            Cursor cursor = null, phones = null;
            try {
                cursor = contentResolver.query(uri, null, null, null, null);
                // A null cursor, or one with no rows, leads to the dialog about contacts access.
                if (null != cursor && cursor.moveToFirst()) {
                    String username = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    String userid = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    // Reads the phone rows of the picked contact by its id and uses the first row
                    // only.
                    phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, "contact_id=?", new String[]{userid}, null);

                    if (null != phones && phones.moveToFirst()) {
                        String phoneNo = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if (!TextUtils.isEmpty(phoneNo)) {
                            tvTips.setText("");
                            showEmpty();
                            mMobileLayout.setMobile(phoneNo);
                            // Escaping "%" keeps the name literal when showMobileTips passes this
                            // template to String.format; for example, a name "A%B" becomes
                            // "A%%B（%1$s）" and formats back to "A%B（…）". String.valueOf turns a
                            // null name into the text "null".
                            mobileTips = String.valueOf(username).replace("%", "%%") + "（%1$s）";
                        }
                    }
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.warm_tips)
                            .setMessage("此应用程序没有权限访问您的通讯录，您可以手动开启相应权限。")
                            .setPositiveButton(R.string.i_know, null)
                            .show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes both cursors, including when a query or column lookup threw.
                IOUtils.closeQuietly(phones, cursor);
            }
        } else if (Activity.RESULT_OK == resultCode && 33 == requestCode) {
            tvNeedPay.setText(StringUtils.formatPrice(mPresenter.getRechargeOrder().price));
            String couponId = data.getStringExtra("coupon_id");
            if (TextUtils.isEmpty(couponId)) {
                // An empty coupon id from the coupon screen is sent as "-1".
                mPresenter.getPromotionParams().couponId = "-1";
            } else {
                mPresenter.getPromotionParams().couponId = couponId;
            }
            mPresenter.queryPromotions();
        }
    }

    @Override
    public void setPresenter(@NonNull RechargeContract.Presenter presenter) {
        mPresenter = AndroidUtils.checkNotNull(presenter);
    }

    @Override
    public void setSubscriptions(Subscription... subscription) {
        addSubscriptions(subscription);
    }

    @Override
    public void showProgress() {
        dismissSnackbar();
        mContentLoadingProgressBar.show();
        tvNeedPay.setText("￥---");
        viewPayTips.setVisibility(View.INVISIBLE);
        // Clearing isp and disabling the order button keep an order from being placed against
        // stale lookup data; showCards enables the button again.
        mPresenter.getRechargeOrder().isp = "";
        btnPlaceOrder.setEnabled(false);
    }

    @Override
    public void hideProgress() {
        mContentLoadingProgressBar.hide();
    }

    @Override
    public void onError(String error) {
        showEmpty();
        // The indefinite snackbar lets the user retry the card query for whatever number is
        // currently entered.
        showSnackbar(mTabLayout, error, Snackbar.LENGTH_INDEFINITE,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.queryRecharge(mMobileLayout.getMobile());
                    }
                });
    }

    @Override
    public void showContactName(String contactName) {
        mobileTips = contactName.replace("%", "%%") + "（%1$s）";
    }

    @Override
    public String getOrderType() {
        // Derived from the selected tab on every call, not from the promotion parameters.
        return (mTabLayout.getSelectedTabPosition() == 0) ? "huafei" : "liuliang";
    }

    @Override
    public void showMobileTips(Recharge recharge) {
        // Three labels: the user's own number uses the bound-mobile text, a number with a contact
        // label uses that label, and any other number gets the stranger text in red; each receives
        // area and isp joined as one argument.
        if (mMobileLayout.getMobile().equals(mPresenter.getRechargeOrder().userPhone)) {
            tvTips.setTextColor(gray);
            tvTips.setText(String.format(bingMobileTips, recharge.area + recharge.isp));
        } else if (!TextUtils.isEmpty(mobileTips)) {
            tvTips.setTextColor(gray);
            tvTips.setText(String.format(mobileTips, recharge.area + recharge.isp));
        } else {
            tvTips.setTextColor(red);
            tvTips.setText(String.format(strangeNum, recharge.area + recharge.isp));
        }
    }

    @Override
    public void showCards(List<Recharge.Card> cardList) {
        // A disabled grid means placeholders are showing, so the card adapter must be attached
        // before it is filled.
        if (isEmpty()) {
            mGridView.setAdapter(mAdapter);
        }
        mAdapter.clear();
        mAdapter.addAll(cardList);
        mGridView.setEnabled(true);
        // Simulating a click on the first cell selects the first card, which fills the price and
        // the order fields through onItemClick.
        mGridView.performItemClick(mGridView.getChildAt(0), 0, 0L);
        btnPlaceOrder.setEnabled(true);
    }

    @Override
    public boolean isEmpty() {
        return !mGridView.isEnabled();
    }

    @Override
    public void showEmpty() {
        // The guard makes repeated calls a no-op while placeholders are already shown.
        if (!isEmpty()) {
            if (null == emptyAdapter) {
                emptyAdapter = new Adapter<String>(this, R.layout.item_recharge_empty) {
                    @Override
                    protected void bindData(ViewHolder vh, String item, int position) {
                        vh.getText(R.id.tv_recharge_value).setText(item);
                    }
                };
                mGridView.setAdapter(emptyAdapter);
            } else {
                emptyAdapter.clear();
            }
            // Placeholder values follow the selected tab, drawn from the calls or traffic string
            // array.
            if (mTabLayout.getSelectedTabPosition() == 0) {
                emptyAdapter.addAll(rechargeCallsValues);
            } else {
                emptyAdapter.addAll(rechargeFlowValues);
            }
            mGridView.clearChoices();
            mGridView.setEnabled(false);
            // If cards were loaded, they are dropped and the placeholder adapter is swapped back
            // in.
            if (!mAdapter.isEmpty()) {
                mAdapter.clear();
                mGridView.setAdapter(emptyAdapter);
            }
            btnPlaceOrder.setEnabled(false);
            viewPayTips.setEnabled(false);
            viewPayTips.setVisibility(View.INVISIBLE);
            tvNeedPay.setText("￥---");
            currentCheckedItem = -1;
        }
    }

    @Override
    public void queryCouponStart() {
        tvPayTips.setText("");
        viewPayTips.setEnabled(false);
        viewPayTips.setVisibility(View.INVISIBLE);
    }

    @Override
    public void queryCouponError(String error) {
        // Showing the error in the tappable tip area lets a tap retry the promotion query through
        // onClickListener.
        viewPayTips.setVisibility(View.VISIBLE);
        tvPayTips.setText(error);
        viewPayTips.setEnabled(true);
    }

    @Override
    public void showPromotions(Promotions promotions) {
        if (null != promotions) {
            // "unavailable" shows the coupon count, or a no-coupon message when the count is zero;
            // "coupon" shows either the applied deduction or the full price. Any other target, or
            // null, changes nothing.
            if ("unavailable".equals(promotions.target)) {
                viewPayTips.setVisibility(View.VISIBLE);
                viewPayTips.setEnabled(true);
                if (promotions.couponNum > 0) {
                    tvPayTips.setText(getString(R.string.coupon_num, promotions.couponNum));
                } else {
                    tvPayTips.setText(R.string.no_coupon_use);
                }
            } else if ("coupon".equals(promotions.target)) {
                viewPayTips.setVisibility(View.VISIBLE);
                viewPayTips.setEnabled(true);
                if (null != promotions.coupon && !promotions.coupon.isJsonNull()) {
                    float couponPrice = promotions.coupon.get("deductionPrice").getAsFloat();
                    tvPayTips.setText(ViewUtils.fromHtml(couponReduceStr + "<font color=\"#FF6666\">" + StringUtils.formatPrice(couponPrice) + "</font>"));
                    tvNeedPay.setText(StringUtils.formatPrice(promotions.payPrice));
                    // Storing the applied coupon's id means the coupon screen opens with it
                    // preselected and later promotion queries keep it.
                    mPresenter.getPromotionParams().couponId = promotions.coupon.get("id").getAsString();
                } else {
                    tvNeedPay.setText(StringUtils.formatPrice(mPresenter.getRechargeOrder().price));
                    tvPayTips.setText(getString(R.string.coupon_num, promotions.couponNum));
                }
            }
        }
    }

    @Override
    public void placeOrderStart() {
        showProgressDialog();
        btnPlaceOrder.setEnabled(false);
    }

    @Override
    public void placeOrderSuccess(OrderResult orderResult) {
        dismissProgressDialog();
        // The result is posted sticky so that PayOrderActivity can still receive it after it
        // starts; this screen then closes.
        EventBus.getDefault().postSticky(orderResult);
        start(PayOrderActivity.class);
        finish();
    }

    @Override
    public void placeOrderError(String error) {
        dismissProgressDialog();
        btnPlaceOrder.setEnabled(true);
        showSnackbar(mTabLayout, error, Snackbar.LENGTH_LONG,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The snackbar action retries placing the same order.
                        mPresenter.placeOrder();
                    }
                });
    }

    @Override
    public void reLogin(String error) {
        UIHelper.showToast(error);
        btnPlaceOrder.setEnabled(true);
        dismissProgressDialog();
        // After login, the "login_success" event reaches onLoginEvent, which hands control back to
        // the presenter.
        start(LoginActivity.class);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicking the already selected cell does nothing, so promotions are not queried again.
        if (currentCheckedItem != position) {
            this.currentCheckedItem = position;
            mGridView.setItemChecked(position, true);
            Recharge.Card card = mAdapter.getItem(position);
            tvNeedPay.setText(StringUtils.formatPrice(card.price));
            RechargeOrder rechargeOrder = mPresenter.getRechargeOrder();
            rechargeOrder.cardId = card.id;
            rechargeOrder.price = card.price;
            // Calls orders carry realPrice and no flow; traffic orders carry the card's flow and a
            // realPrice of 0.
            if (mTabLayout.getSelectedTabPosition() == 0) {
                rechargeOrder.realPrice = card.realPrice;
                rechargeOrder.flow = null;
            } else {
                rechargeOrder.flow = card.flow;
                rechargeOrder.realPrice = 0;
            }
            mPresenter.getPromotionParams().amount = card.price;
            // Promotions are queried only for a logged-in user, since guests have no user id in
            // the order.
            if (!TextUtils.isEmpty(rechargeOrder.userId)) {
                mPresenter.queryPromotions();
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (null != mPresenter) {
            mPresenter.stop();
        }
        if (null != emptyAdapter) {
            emptyAdapter.clear();
            emptyAdapter = null;
        }
        mAdapter.clear();
        mAdapter = null;
        super.onDestroy();
    }

    @OnClick({R.id.iv_btn_back, R.id.btn_confirm_order, R.id.layout_recharge_pay_tips})
    void onClickListener(View view) {
        // Taps that isViewUtils.isFastDoubleClick() reports as a double click are ignored.
        if (!ViewUtils.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.iv_btn_back:
                    finish();
                    break;
                case R.id.btn_confirm_order:
                    if (TextUtils.isEmpty(mPresenter.getRechargeOrder().userId)) {
                        start(LoginActivity.class);
                    } else {
                        mPresenter.placeOrder();
                    }
                    break;
                case R.id.layout_recharge_pay_tips:
                    if (TextUtils.isEmpty(mPresenter.getRechargeOrder().userId)) {
                        start(LoginActivity.class);
                    } else if (null == mPresenter.getPromotions()) {
                        mPresenter.queryPromotions();
                        break;
                    }
                    Promotions.Params params = mPresenter.getPromotionParams();
                    // These promotion parameters go to PayCouponActivity under request code 33,
                    // which onActivityResult handles.
                    Bundle bundle = new Bundle(5);
                    bundle.putString("order_type", params.orderType);
                    bundle.putString("supplier", params.channel);
                    bundle.putFloat("amount", params.amount);
                    bundle.putInt("count", params.count);
                    bundle.putString("coupon_id", params.couponId);
                    startForResult(PayCouponActivity.class, 33, bundle);
                    break;
            }
        }
    }

    @Subscribe
    public void onLoginEvent(String loginEvent) {
        // Only the "login_success" string triggers the presenter's login handling; other string
        // events are ignored.
        if ("login_success".equals(loginEvent)) {
            mPresenter.onLogin();
        }
    }
}
