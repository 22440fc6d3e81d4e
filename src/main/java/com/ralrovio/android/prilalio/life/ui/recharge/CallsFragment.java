/*
 * Drives a phone top-up screen hosted by RechargeActivity. The user types a mobile number or picks
 * one from contacts, and the RechargeContract presenter is asked for the cards available to that
 * number. The user then picks a card and optionally a coupon, and the order is placed. The
 * presenter owns the shared RechargeOrder and coupon parameters: this view writes into them on
 * login, on card selection and on coupon choice, and the presenter calls back the view methods
 * here to show progress, cards, tips, coupons and order results. A disabled grid holding six
 * placeholder cards marks the empty state. setPresenter must run before afterViews, because
 * afterViews reads the presenter at once.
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

public class CallsFragment extends BaseFragment implements RechargeContract.View, MobileEditText.OnMobileTextListener,
    MobileLayout.OnChoiceContactListener, AdapterView.OnItemClickListener {

    /**
     * The two request codes let onActivityResult tell a coupon pick from a contact pick. The
     * coupon code is also the one passed to startForResult in onChoiceCoupon.
     */
    public static final int PICK_COUPON_REQUEST_CODE = 0x21;
    public static final int PICK_CONTACT_REQUEST_CODE = 0x01;

    @BindView(R.id.mMobileLayout)
    MobileLayout mMobileLayout;
    @BindView(R.id.mContentLoadingProgressBar)
    ContentLoadingProgressBar mContentLoadingProgressBar;
    @BindView(R.id.tv_recharge_tips)
    TextView tvTips;
    @BindView(R.id.recharge_gridView)
    GridView mGridView;
    @BindView(R.id.tv_need_pay)
    TextView tvNeedPay;
    @BindView(R.id.layout_pay_tips)
    View viewPayTips;
    @BindView(R.id.tv_pay_tips)
    TextView tvPayTips;
    @BindView(R.id.btn_confirm_order)
    Button btnPlaceOrder;
    /**
     * Gray is used for normal tips and red for errors and unknown numbers. The view binding fills
     * these in, along with the strings below.
     */
    @BindColor(R.color.a1_gray)
    int gray;
    @BindColor(R.color.a1_red)
    int red;
    /**
     * Each of these two format strings takes the area followed by the isp as its single argument
     * in showMobileTips. couponReduceStr is the prefix shown before the red amount in the coupon
     * tip.
     */
    @BindString(R.string.bind_mobile_tips)
    String bingMobileTips;
    @BindString(R.string.strange_number)
    String strangeNum;
    @BindString(R.string.coupon_reduce)
    String couponReduceStr;

    /**
     * Grid position of the chosen card, or -1 when none is chosen. onItemClick ignores a click on
     * this same position. showEmpty resets it, so the next selection always goes through.
     */
    private int currentCheckedItem = -1;
    private RechargeActivity rechargeActivity;
    private RechargeAdapter mAdapter;
    private RechargeContract.Presenter mPresenter;
    /**
     * Format template made of a contact name followed by a %1$s slot, built after a contact pick
     * or a name lookup. Null or empty means the number has no known contact name. It is reset
     * whenever the number is cleared or rejected.
     */
    private String mobileTips;

    @Override
    protected int getLayoutId() {
        return R.layout.fm_recharge;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a RechargeActivity, or this cast throws. The reference is used later
        // for the content resolver, the keyboard, the progress dialog and finish.
        rechargeActivity = (RechargeActivity) context;
    }

    @Override
    protected void afterViews() {
        mAdapter = new RechargeAdapter(getContext());
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mMobileLayout.setMobileTextListener(this);
        mMobileLayout.setChoiceContactListener(this);

        //是否登录
        User user = AppContext.getCurrentUser();
        // When logged out, show the placeholder grid and stop the spinner, since no query will
        // run. When logged in, prefill the user's phone and copy the user id and phone into the
        // order. Later checks treat an empty user id as logged out.
        if (!user.isLogin()) {
            showEmpty();
            mContentLoadingProgressBar.hide();
        } else {
            mMobileLayout.setMobile(user.getPhone());
            mPresenter.getRechargeOrder().setUserId(user.getId());
            mPresenter.getRechargeOrder().setMobile(user.getPhone());
            mPresenter.getCouponParams().setUserId(user.getId());
        }
        // The coupon order type is set in both branches.
        mPresenter.getCouponParams().setOrderType(getOrderType()); //话费券
    }

    @Override
    public void onChoiceContact() {
        //选择联系人
        Intent mIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // The picked contact comes back through onActivityResult with PICK_CONTACT_REQUEST_CODE.
        startActivityForResult(mIntent, PICK_CONTACT_REQUEST_CODE);
    }

    @Override
    public void onTextDone(EditText editText, String phoneNo) {
        // Look up a contact name only when none is known from a contact pick and the number
        // differs from the order's own mobile. The order's own mobile is labelled with
        // bingMobileTips instead. The card query runs either way.
        if (TextUtils.isEmpty(mobileTips) && !phoneNo.equals(mPresenter.getRechargeOrder().getMobile())) {
            mPresenter.queryContactName(rechargeActivity.getContentResolver(), phoneNo);
        }
        mPresenter.queryRecharge(phoneNo);
        AndroidUtils.hideSoftKeyboard(rechargeActivity, editText);
    }

    @Override
    public void onErrorPhone() {
        // Dropping mobileTips stops an earlier contact name from labelling the next number.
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
        if (Activity.RESULT_OK == resultCode && PICK_CONTACT_REQUEST_CODE == requestCode) {

            // Two queries run here. The picked contact row gives the display name and _ID, then
            // the phone table filtered by that CONTACT_ID gives the first number. Nothing changes
            // if either cursor is empty or the number is blank.
            Uri contactData = data.getData();
            final ContentResolver contentResolver = rechargeActivity.getContentResolver();
            Cursor cursor = null;
            Cursor phone = null;
            try {
                cursor = contentResolver.query(contactData, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    final String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    final String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    phone = contentResolver.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contactId}, null);
                    if (phone != null && phone.moveToFirst()) {
                        final String phoneNo = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if (!TextUtils.isEmpty(phoneNo)) {
                            tvTips.setText("");
                            showEmpty();
                            mMobileLayout.setMobile(phoneNo);
                            // The name is later used as a format template in showMobileTips, so
                            // each % is doubled. For example, a name like 50% Club becomes 50%%
                            // Club（%1$s）, which formats back to 50% Club followed by area and isp.
                            mobileTips = String.valueOf(name).replace("%", "%%") + "（%1$s）";
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes both cursors whether the queries succeeded or threw. Either one may still
                // be null at this point.
                IOUtils.closeQuietly(phone, cursor);
            }
        } else if (Activity.RESULT_OK == resultCode && PICK_COUPON_REQUEST_CODE == requestCode) {//选择优惠券回来
            // Uncheck every coupon first, so only the returned one ends up checked when showCoupon
            // marks it.
            for (Coupon coupon : mPresenter.getCouponList()) {
                coupon.isChecked = false;
            }
            int position = data.getIntExtra("select_coupon_position", 0);
            showCoupon(mPresenter.getCouponList().get(position));
        } else if (-2 == resultCode && PICK_COUPON_REQUEST_CODE == requestCode) {//没有用优惠券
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
        // The stored presenter is used throughout this class, starting in afterViews.
        mPresenter = AndroidUtils.checkNotNull(presenter);
    }

    @Override
    public void setSubscriptions(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public void showProgress() {
        // Blanks the amount to pay, hides the coupon row and disables ordering while a query runs.
        // Clearing the isp is what lets onReload retry if this query fails.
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

    @Override
    public void onError(String error) {
        // Enabling tvTips makes the red error tappable, since a disabled view does not fire its
        // click listener. A tap then reaches onReload, and showMobileTips disables the view again.
        tvTips.setTextColor(red);
        tvTips.setText(error);
        tvTips.setEnabled(true);
        showEmpty();
    }

    @Override
    public void reLogin(String error) {
        UIHelper.showToast(error);
        start(LoginActivity.class);
    }

    @Override
    public void showContactName(String contactName) {
        // Percent signs are doubled here for the same reason as after a contact pick.
        mobileTips = contactName.replace("%", "%%")+"（%1$s）";
    }

    @Override
    public String getOrderType() {
        // Used as the order type of the coupon query parameters in afterViews.
        return "huafei";
    }

    @Override
    public void showMobileTips(Recharge recharge) {
        // Three labels are possible. The order's own mobile gets bingMobileTips. A number with a
        // known contact name gets that name. Any other number is shown in red with strangeNum.
        // Each takes area plus isp as its single argument.
        if (mMobileLayout.getMobile().equals(mPresenter.getRechargeOrder().getMobile())) {
            tvTips.setTextColor(gray);
            tvTips.setText(String.format(bingMobileTips, recharge.area + recharge.isp));
        } else if (!TextUtils.isEmpty(mobileTips)) {
            tvTips.setTextColor(gray);
            tvTips.setText(String.format(mobileTips, recharge.area + recharge.isp));
        } else {
            tvTips.setTextColor(red);
            tvTips.setText(String.format(strangeNum, recharge.area + recharge.isp));
        }
        tvTips.setEnabled(false);
    }

    @Override
    public void showCards(List<Recharge.Card> cardList) {
        mAdapter.clear();
        mAdapter.addAll(cardList);
        mGridView.setEnabled(true);
        // Enabling the grid takes it out of the empty state. The simulated click on the first
        // child then goes through onItemClick, which selects that card, fills the order and may
        // query coupons.
        mGridView.performItemClick(mGridView.getChildAt(0), 0, 0);
        btnPlaceOrder.setEnabled(true);
    }

    @Override
    public boolean isEmpty() {
        // A disabled grid is the empty state. showEmpty disables the grid and showCards enables
        // it.
        return !mGridView.isEnabled();
    }

    @Override
    public void showEmpty() {
        // Acts only when the grid is still enabled. Once it is disabled, the placeholders are
        // already in place.
        if (!isEmpty()) {
            // The six placeholder cards carry only display labels, from 30元 to 500元, so the grid
            // keeps its shape while no real cards exist.
            ArrayList<Recharge.Card> cardList = new ArrayList<>(6);
            for (int i = 0; i < 6; i++) {
                Recharge.Card card = new Recharge.Card();
                if (i == 0) {
                    card.display = "30元";
                } else if (i == 1) {
                    card.display = "50元";
                } else if (i == 2) {
                    card.display = "100元";
                } else if (i == 3) {
                    card.display = "200元";
                } else if (i == 4) {
                    card.display = "300元";
                } else if (i == 5) {
                    card.display = "500元";
                }
                cardList.add(card);
            }
            btnPlaceOrder.setEnabled(false);
            viewPayTips.setEnabled(false);
            //清空选择
            mGridView.clearChoices();
            mGridView.setEnabled(false);
            mAdapter.clear();
            mAdapter.addAll(cardList);
            viewPayTips.setVisibility(View.INVISIBLE);
            tvNeedPay.setText("");
            currentCheckedItem = -1;
        }
    }

    @Override
    public void queryCouponStart() {
        // Hides and disables the coupon row while coupons load, so it cannot be tapped during the
        // query.
        viewPayTips.setEnabled(false);
        viewPayTips.setVisibility(View.INVISIBLE);
    }

    @Override
    public void queryCouponError(String error) {
        // Shows the error in the coupon row and enables the row so it can be tapped again.
        viewPayTips.setVisibility(View.VISIBLE);
        tvPayTips.setText(error);
        viewPayTips.setEnabled(true);
    }

    @Override
    public void showCoupon(Coupon coupon) {
        // Marks the coupon checked and shows the row; only types 1 and 2 store the coupon id and
        // change the amounts. Type 1 subtracts a fixed value: price 50 with value 10 shows 40 to
        // pay and 10 off. When the value reaches the price, for example price 30 with value 50,
        // the amount to pay is pinned at ￥0.01 and the saving shown is price minus 0.01, here
        // 29.99.
        coupon.isChecked = true;
        viewPayTips.setVisibility(View.VISIBLE);
        viewPayTips.setEnabled(true);
        if (coupon.type == 1) {//立减券
            mPresenter.getRechargeOrder().setCouponId(coupon.id);
            if (mPresenter.getRechargeOrder().getPrice() > coupon.value) {
                float isp = (float) Arith.round(Arith.sub(mPresenter.getRechargeOrder().getPrice(), coupon.value), 2);
                tvNeedPay.setText(StringUtils.formatPrice(isp));
                tvPayTips.setText(Html.fromHtml(couponReduceStr + "<font color=\"#FF6666\">" + StringUtils.formatPrice(coupon.value) + "</font>"));
            } else {
                tvNeedPay.setText("￥0.01");
                tvPayTips.setText(Html.fromHtml(couponReduceStr + "<font color=\"#FF6666\">" +
                        StringUtils.formatPrice((float) Arith.round(Arith.sub(mPresenter.getRechargeOrder().getPrice(), 0.01), 2)) + "</font>"));
            }
        } else if (coupon.type == 2) {
            mPresenter.getRechargeOrder().setCouponId(coupon.id);
            // Type 2 is a discount rate. The saving is price × (1 − discount), rounded to 2 places
            // and capped at coupon.value. For example, price 100 with discount 0.9 saves 10. If
            // the value is 5, the saving is 5 and 95 is shown as the amount to pay.
            float isp = (float) Arith.round(Arith.mul(mPresenter.getRechargeOrder().getPrice(), 1 - coupon.discount), 2);
            //比较优惠券折扣后，返回的额度与优惠券总金额作比
            isp = isp > coupon.value ? coupon.value : isp;
            tvNeedPay.setText(StringUtils.formatPrice(Arith.round(Arith.sub(mPresenter.getRechargeOrder().getPrice(), isp), 2)));
            tvPayTips.setText(Html.fromHtml(couponReduceStr + "<font color=\"#FF6666\">" + StringUtils.formatPrice(isp) + "</font>"));
        }
    }

    @Override
    public void noCoupon() {//没有优惠券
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
        // The result is posted as a sticky event before PayOrderActivity starts, so a subscriber
        // that registers later still receives it. The recharge screen then closes.
        EventBus.getDefault().postSticky(result);
        start(PayOrderActivity.class);
        rechargeActivity.finish();
    }

    @Override
    public void placeOrderError(String error) {
        rechargeActivity.dismissProgressDialog();
        UIHelper.showToast(error);
    }

    @OnClick(R.id.tv_recharge_tips)
    void onReload() {
        // Retries the card query only when the tap is not a fast double click, no query is in
        // progress, and the order has no isp. showProgress clears the isp at the start of every
        // query.
        if (!ViewUtils.isFastDoubleClick()
                && !mContentLoadingProgressBar.isShown()
                && TextUtils.isEmpty(mPresenter.getRechargeOrder().getIsp())) {
            mPresenter.queryRecharge(mMobileLayout.getMobile());
        }
    }

    @OnClick(R.id.layout_pay_tips)
    void onChoiceCoupon() {
        // Logged-out users are sent to login. A null coupon list means coupons were never fetched,
        // so they are fetched now. A non-empty list is posted as a sticky event and the picker is
        // opened with PICK_COUPON_REQUEST_CODE. An empty list does nothing.
        if (TextUtils.isEmpty(mPresenter.getRechargeOrder().getUserId())) {
            start(LoginActivity.class);
        } else if (mPresenter.getCouponList() == null) {
            mPresenter.queryCoupon();
        } else if (ListUtils.getSize(mPresenter.getCouponList()) > 0) {
            EventBus.getDefault().postSticky(mPresenter.getCouponList());
            startForResult(PayCouponActivity.class, PICK_COUPON_REQUEST_CODE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click on the card that is already chosen is ignored. Otherwise the card's id, price
        // and real price are copied into the order, the real price becomes the coupon query
        // amount, and coupons are fetched when the user is logged in. showCoupon and
        // onActivityResult later read this price.
        if (currentCheckedItem != position) {
            mGridView.setItemChecked(position, true);
            currentCheckedItem = position;
            Recharge.Card selectedCard = mAdapter.getItem(position);
            tvNeedPay.setText(StringUtils.formatPrice(selectedCard.price));//设置需要支付的金额
            RechargeOrder rechargeOrder = mPresenter.getRechargeOrder();
            rechargeOrder.setCardId(selectedCard.id);
            rechargeOrder.setPrice(selectedCard.price);
            rechargeOrder.setRealPrice(selectedCard.realPrice);
            mPresenter.getCouponParams().setAmount(selectedCard.realPrice);
            if (!TextUtils.isEmpty(rechargeOrder.getUserId())) {
                mPresenter.queryCoupon();
            }
        }
    }

    @OnClick(R.id.btn_confirm_order)
    void onPlaceOrder() {
        // Fast repeat taps are dropped. A missing user id sends the user to login instead of
        // placing the order.
        if (!ViewUtils.isFastDoubleClick()) {
            if (TextUtils.isEmpty(mPresenter.getRechargeOrder().getUserId())) {
                start(LoginActivity.class);
            } else {
                mPresenter.placeOrder();
            }
        }
    }
}
