/*
 * Runs a screen where the user enters or picks a mobile number, sees the plans returned for that
 * number in a grid, can apply a coupon, and places an order. It is the view side of
 * RechargeContract. It writes the user, mobile, chosen card and coupon into the presenter's
 * RechargeOrder and coupon parameters, and the presenter calls back into the show, query and
 * placeOrder methods with results. Whether the grid is enabled doubles as the "no real data" flag:
 * showEmpty fills it with placeholder cards and disables it, while showCards enables it and
 * selects the first card. The host must be a RechargeActivity, and setPresenter must run before
 * afterViews, which uses the presenter unconditionally.
 */
package com.ralrovio.android.prilalio.life.ui.recharge;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.RechargeAdapter;
import com.ralrovio.android.prilalio.life.model.User;
import com.ralrovio.android.prilalio.life.model.order.Coupon;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.recharge.Recharge;
import com.ralrovio.android.prilalio.life.model.recharge.RechargeOrder;
import com.ralrovio.android.prilalio.life.ui.base.BaseFragment;
import com.ralrovio.android.prilalio.life.ui.coupon.PayCouponActivity;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.ui.order.PayOrderActivity;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.Arith;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.util.io.IOUtils;
import com.ralrovio.android.prilalio.life.widget.view.MobileEditText;
import com.ralrovio.android.prilalio.life.widget.view.MobileLayout;

import java.util.ArrayList;
import java.util.List;

import org.calbenor.widget.ContentLoadingProgressBar;
import org.greenrobot.eventbus.EventBus;

import rx.Subscription;

public class FlowFragment extends BaseFragment implements RechargeContract.View, MobileEditText.OnMobileTextListener, MobileLayout.OnChoiceContactListener, AdapterView.OnItemClickListener {

    /**
     * Tip line above the grid. It shows carrier info in gray, or errors and unknown numbers in
     * red, and tapping it retries the query through onReload.
     */
    @BindView(R.id.tv_recharge_tips)
    TextView tvTips;
    @BindView(R.id.btn_confirm_order)
    Button btnPlaceOrder;
    @BindView(R.id.recharge_gridView)
    GridView mGridView;
    @BindView(R.id.mContentLoadingProgressBar)
    ContentLoadingProgressBar mContentLoadingProgressBar;
    @BindView(R.id.mMobileLayout)
    MobileLayout mMobileLayout;
    @BindView(R.id.tv_need_pay)
    TextView tvNeedPay;
    @BindView(R.id.layout_pay_tips)
    View viewPayTips;// 优惠券
    @BindView(R.id.tv_pay_tips)
    TextView tvPayTips;

    /**
     * Gray is used for normal tips and red for errors and unrecognised numbers.
     */
    @BindColor(R.color.a1_gray)
    int gray;
    @BindColor(R.color.a1_red)
    int red;
    /**
     * Format string that takes the carrier text; it is used when the entered number equals the
     * logged-in user's own number.
     */
    @BindString(R.string.bind_mobile_tips)
    String bingMobileTips;
    @BindString(R.string.strange_number)
    String strangeNum;
    @BindString(R.string.coupon_reduce)
    String couponReduceStr;

    /**
     * Owns the RechargeOrder and coupon parameters that this fragment fills in and later submits.
     */
    private RechargeContract.Presenter mPresenter;
    /**
     * Format string with a single %1$s slot for the carrier text, built from a contact name with
     * each % doubled so String.format prints the name literally. Null or empty means the number is
     * not a known contact.
     */
    private String mobileTips;

    /**
     * Index of the selected card. -1 means nothing is selected, so the next click on any position,
     * including 0, counts as a change.
     */
    private int currentCheckedItem = -1;
    /**
     * Host activity, used for its content resolver, the keyboard, the progress dialog and
     * finishing after an order.
     */
    private RechargeActivity rechargeActivity;
    private RechargeAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fm_recharge;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a RechargeActivity.
        rechargeActivity = (RechargeActivity) context;
    }

    @Override
    protected void afterViews() {
        mAdapter = new RechargeAdapter(getContext());
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mMobileLayout.setMobileTextListener(this);
        mMobileLayout.setChoiceContactListener(this);
        User user = AppContext.getCurrentUser();
        // When logged out no query starts, so the spinner is hidden and placeholders are shown.
        // The order keeps no user id, so order and coupon taps route to login.
        if (!user.isLogin()) {
            showEmpty();
            mContentLoadingProgressBar.hide();
        } else {
            // Storing the user's own number in the order lets onTextDone and showMobileTips tell
            // when the entered number is the user's own.
            mMobileLayout.setMobile(user.getPhone());
            mPresenter.getRechargeOrder().setUserId(user.getId());
            mPresenter.getRechargeOrder().setMobile(user.getPhone());
            mPresenter.getCouponParams().setUserId(user.getId());
        }
        // Set whether or not the user is logged in, and matches the value getOrderType returns.
        mPresenter.getCouponParams().setOrderType("liuliang");
    }

    // 选择联系人
    @Override
    public void onChoiceContact() {
        // Request code 1 selects the contact branch in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onTextDone(EditText editText, String mobile) {
        // The contact name is looked up only when no name is already known, for example from the
        // picker, and the number is not the user's own. The plan query below always runs.
        if (TextUtils.isEmpty(mobileTips) && !mobile
                .equals(mPresenter.getRechargeOrder().getMobile())) {
            mPresenter.queryContactName(rechargeActivity.getContentResolver(), mobile);
        }
        mPresenter.queryRecharge(mobile);
        AndroidUtils.hideSoftKeyboard(rechargeActivity, editText);
    }

    @Override
    public void onErrorPhone() {
        // Clearing the name keeps a later valid number from being labelled with an earlier
        // contact's name.
        mobileTips = null;
        tvTips.setText("手机号码有误，请重新输入~");
        tvTips.setTextColor(red);
        showEmpty();
    }

    @Override
    public void onTextClear() {
        mobileTips = null;
        tvTips.setText("");
        showEmpty();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Contact picker result: reads the picked contact's display name and id, then queries the
        // phone table for that contact and takes its first number.
        if (Activity.RESULT_OK == resultCode && 1 == requestCode) {
            Uri uri = data.getData();
            ContentResolver contentResolver = rechargeActivity.getContentResolver();
            Cursor phoneCur = null, cursor = null;
            try {
                cursor = contentResolver.query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String display_name = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String contact_id = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                    phoneCur = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contact_id, null, null);
                    if (phoneCur != null && phoneCur.moveToFirst()) {
                        String number = phoneCur.getString(
                                phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if (!TextUtils.isEmpty(number)) {
                            tvTips.setText("");
                            showEmpty();
                            mMobileLayout.setMobile(number);
                            // The name is escaped for formatting. For example, "A%B" becomes
                            // "A%%B（%1$s）", which showMobileTips formats to "A%B（carrier text）".
                            mobileTips = String.valueOf(display_name).replace("%", "%%") + "（%1$s）";
                        }
                    }
                }
            } finally {
                // Closes both cursors; either may still be null if a query was never reached.
                IOUtils.closeQuietly(phoneCur, cursor);
            }
        } else if (33 == requestCode && Activity.RESULT_OK == resultCode) {
            for (Coupon coupon : mPresenter.getCouponList()) {
                coupon.isChecked = false;
            }
            // Falls back to the first coupon if the extra is missing.
            int position = data.getIntExtra("select_coupon_position", 0);
            Coupon coupon = mPresenter.getCouponList().get(position);
            showCoupon(coupon);
        } else if (33 == requestCode && -2 == resultCode) {
            mPresenter.getRechargeOrder().setCouponId("");
            for (Coupon coupon : mPresenter.getCouponList()) {
                coupon.isChecked = false;
            }
            tvNeedPay.setText(StringUtils.formatPrice(mPresenter.getRechargeOrder().getPrice()));
            tvPayTips.setText(getString(R.string.coupon_num, mPresenter.getCouponCount()));
        }
    }

    @Override
    public void setPresenter(@NonNull RechargeContract.Presenter presenter) {
        mPresenter = AndroidUtils.checkNotNull(presenter);
    }

    @Override
    public void setSubscriptions(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    /**
     * Clearing the carrier in the order re-arms onReload. The order button stays disabled until
     * showCards enables it.
     */
    @Override
    public void showProgress() {
        mContentLoadingProgressBar.show();
        tvNeedPay.setText("");
        viewPayTips.setVisibility(View.INVISIBLE);
        mPresenter.getRechargeOrder().setIsp("");
        btnPlaceOrder.setEnabled(false);
    }

    @Override
    public void hideProgress() {
        mContentLoadingProgressBar.hide();
    }

    /**
     * Enabling the tip makes it tappable so the user can retry; showMobileTips disables it again
     * on success.
     */
    @Override
    public void onError(String error) {
        tvTips.setTextColor(red);
        tvTips.setText(error);
        tvTips.setEnabled(true);
        showEmpty();
    }

    @Override
    public void reLogin(String message) {
        UIHelper.showToast(message);
        start(LoginActivity.class);
    }

    @Override
    public void showContactName(String name) {
        // Uses the same % escaping and format slot as the contact picker branch.
        mobileTips = name.replace("%", "%%") + "（%1$s）";
    }

    @Override
    public String getOrderType() {
        return "liuliang";
    }

    @Override
    public void showMobileTips(Recharge recharge) {
        // Carrier text is the area followed by the carrier name, with nothing between them.
        String isp = recharge.area + recharge.isp;
        // Three cases: the user's own number uses the bound-number text, a known contact uses its
        // name, and any other number uses the strange-number text in red.
        if (mMobileLayout.getMobile().equals(mPresenter.getRechargeOrder().getMobile())) {
            tvTips.setTextColor(gray);
            tvTips.setText(String.format(bingMobileTips, isp));
        } else if (!TextUtils.isEmpty(mobileTips)) {
            tvTips.setTextColor(gray);
            tvTips.setText(String.format(mobileTips, isp));
        } else {
            tvTips.setTextColor(red);
            tvTips.setText(String.format(strangeNum, isp));
        }
        // Disabled after a successful lookup so that taps on the tip no longer reload.
        tvTips.setEnabled(false);
    }

    @Override
    public void showCards(List<Recharge.Card> cards) {
        mAdapter.clear();
        mAdapter.addAll(cards);
        mGridView.setEnabled(true);
        // Routes through onItemClick, so the price, order fields and coupon query update just as
        // they would for a user tap on the first card.
        mGridView.performItemClick(mGridView.getChildAt(0), 0, 0);
        btnPlaceOrder.setEnabled(true);
    }

    @Override
    public boolean isEmpty() {
        // A disabled grid means it holds placeholders, not plans for the entered number.
        return !mGridView.isEnabled();
    }

    @Override
    public void showEmpty() {
        // Placeholders are rebuilt only when real data is shown, so repeated calls do nothing.
        if (!isEmpty()) {
            // Six placeholder cards with display labels only; they carry no id or price.
            List<Recharge.Card> fake = new ArrayList<>(6);
            Recharge.Card fCard;
            for (int i = 0; i < 6; i++) {
                fCard = new Recharge.Card();
                if (i == 0) {
                    fCard.display = "30M";
                } else if (i == 1) {
                    fCard.display = "70M";
                } else if (i == 2) {
                    fCard.display = "150M";
                } else if (i == 3) {
                    fCard.display = "500M";
                } else if (i == 4) {
                    fCard.display = "1G";
                } else if (i == 5) {
                    fCard.display = "3G";
                }
                fake.add(fCard);
            }

            // The button and grid are disabled, and the choice is reset to -1, so the first real
            // card click after showCards registers as a change.
            btnPlaceOrder.setEnabled(false);
            viewPayTips.setEnabled(false);
            mGridView.clearChoices();
            mGridView.setEnabled(false);
            mAdapter.clear();
            mAdapter.addAll(fake);
            viewPayTips.setVisibility(View.INVISIBLE);
            tvNeedPay.setText("");
            currentCheckedItem = -1;
        }
    }

    @Override
    public void queryCouponStart() {
        // The coupon panel is hidden and untappable while the coupon query runs.
        viewPayTips.setEnabled(false);
        viewPayTips.setVisibility(View.INVISIBLE);
    }

    @Override
    public void queryCouponError(String msg) {
        // The error message is shown in the coupon panel, which becomes tappable again.
        viewPayTips.setVisibility(View.VISIBLE);
        tvPayTips.setText(msg);
        viewPayTips.setEnabled(true);
    }

    @Override
    public void showCoupon(Coupon coupon) {
        coupon.isChecked = true;
        viewPayTips.setVisibility(View.VISIBLE);
        viewPayTips.setEnabled(true);
        // Type 1 takes a fixed amount off the price. For example, price 30 and value 5 gives a
        // payment of 25.00 and a shown reduction of 5. Any type other than 1 or 2 only marks the
        // coupon checked and shows the panel, leaving the coupon id and price text unchanged.
        if (coupon.type == 1) {
            mPresenter.getRechargeOrder().setCouponId(coupon.id);
            if (mPresenter.getRechargeOrder().getPrice() > coupon.value) {
                // 抵扣金额大于0
                float price = (float) Arith.round(Arith.sub(mPresenter.getRechargeOrder().getPrice(), coupon.value), 2);
                tvNeedPay.setText(StringUtils.formatPrice(price));
                tvPayTips.setText(Html.fromHtml(couponReduceStr + "<font color=\"#FF6666\">" + StringUtils.formatPrice(coupon.value) + "</font>"));
            } else {
                // 优惠金额不低于订单价格，最低支付0.01
                tvNeedPay.setText("￥0.01");
                tvPayTips.setText(Html.fromHtml(couponReduceStr + "<font color=\"#FF6666\">" + StringUtils.formatPrice((float) Arith.round(Arith.sub(mPresenter.getRechargeOrder().getPrice(), 0.01), 2)) + "</font>"));
            }
        } else if (coupon.type == 2) {
            mPresenter.getRechargeOrder().setCouponId(coupon.id);
            // Type 2 is a discount rate with value as its cap. The reduction is price × (1 −
            // discount), rounded to 2 places and capped at value. For example, price 50 and
            // discount 0.9 gives 5.00; with value 3 the reduction is 3 and the payment is 47.00.
            float coup = (float) Arith.round(Arith.mul(mPresenter.getRechargeOrder().getPrice(), 1 - coupon.discount), 2);
            if (coup > coupon.value) {
                coup = coupon.value;
            }
            tvNeedPay.setText(StringUtils.formatPrice(Arith.round(Arith.sub(mPresenter.getRechargeOrder().getPrice(), coup), 2)));
            tvPayTips.setText(Html.fromHtml(couponReduceStr + "<font color=\"#FF6666\">" + StringUtils.formatPrice(coup) + "</font>"));
        }
    }

    @Override
    public void noCoupon() {
        // An empty coupon id means the order is placed without a coupon.
        mPresenter.getRechargeOrder().setCouponId("");
    }

    @Override
    public void placeOrderStart() {
        rechargeActivity.showProgressDialog();
    }


    @Override
    public void placeOrderSuccess(OrderResult result) {
        rechargeActivity.dismissProgressDialog();
        // The result is posted sticky so PayOrderActivity can read it after it starts. The host is
        // then finished so Back does not return to this screen.
        EventBus.getDefault().postSticky(result);
        start(PayOrderActivity.class);
        rechargeActivity.finish();
    }

    @Override
    public void placeOrderError(String err) {
        rechargeActivity.dismissProgressDialog();
        UIHelper.showToast(err);
    }

    @OnClick(R.id.tv_recharge_tips)
    void onReload() {
        // A retry runs only when the tap is not a quick repeat, no query is in progress, and the
        // order has no carrier yet, which showProgress ensures by clearing it.
        if (!ViewUtils.isFastDoubleClick() && !mContentLoadingProgressBar.isShown() && TextUtils.isEmpty(mPresenter.getRechargeOrder().getIsp())) {
            mPresenter.queryRecharge(mMobileLayout.getMobile());
        }
    }

    // 查看优惠劵列表
    @OnClick(R.id.layout_pay_tips)
    void onChoiceCoupon() {
        // An empty user id means logged out, because afterViews sets it only for a logged-in user.
        if (TextUtils.isEmpty(mPresenter.getRechargeOrder().getUserId())) {
            start(LoginActivity.class);
        } else {
            // A null list means coupons were never fetched, so they are fetched instead of opening
            // the picker. An empty list does nothing. A non-empty list is posted sticky for the
            // picker, and its result returns under request code 33.
            if (mPresenter.getCouponList() == null) {
                mPresenter.queryCoupon();
            } else if (ListUtils.getSize(mPresenter.getCouponList()) > 0) {
                EventBus.getDefault().postSticky(mPresenter.getCouponList());
                startForResult(PayCouponActivity.class, 33);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Tapping the selected card again does nothing, which avoids a repeat coupon query.
        if (currentCheckedItem != i) {
            mGridView.setItemChecked(i, true);
            currentCheckedItem = i;
            Recharge.Card card = mAdapter.getItem(i);
            tvNeedPay.setText(StringUtils.formatPrice(card.price));
            RechargeOrder payParams = mPresenter.getRechargeOrder();
            payParams.setCardId(card.id);
            payParams.setPrice(card.price);
            payParams.setFlow(card.flow);
            // Coupons are queried against the card price, and only for a logged-in user.
            mPresenter.getCouponParams().setAmount(card.price);
            if (!TextUtils.isEmpty(payParams.getUserId())) {
                mPresenter.queryCoupon();
            }
        }
    }

    @OnClick(R.id.btn_confirm_order)
    void onPlaceOrder() {
        // Quick repeated taps are ignored so the order is not submitted twice.
        if (!ViewUtils.isFastDoubleClick()) {
            if (TextUtils.isEmpty(mPresenter.getRechargeOrder().getUserId())) {
                start(LoginActivity.class);
            } else {
                // 下单支付
                mPresenter.placeOrder();
            }
        }
    }
}
