/*
 * Mobile top-up screen: the user enters or picks a phone number, the presenter looks up its area,
 * carrier and available cards, and the user picks a card and places an order. Text changes in
 * MobileLayout reach onMobileChanged, which asks the presenter for phone info. The presenter
 * answers through showPhoneInfo or onError. The grid has two adapters: a disabled placeholder list
 * of values from resources, and the real card list. Its enabled flag records which one is showing.
 * Card clicks write the card id and data amount into the presenter's order, which placeOrder
 * submits, or sends the user to login when no user id is set.
 */
package com.prilalio.recharge;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemViewHolder;
import prilalio.common.app.BaseApplication;
import prilalio.common.fragment.DelayLoadFragment;
import prilalio.common.model.User;
import prilalio.common.model.order.OrderResult;
import prilalio.common.support.Router;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.PermissionUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import prilalio.common.util.Validator;
import prilalio.common.widget.ContentLoadingProgressBar;
import prilalio.common.widget.GridViewWithHeaderAndFooter;
import prilalio.common.widget.PlaceOrderLayout;
import prilalio.common.widget.mobile.MobileNumberEditText;
import prilalio.common.widget.mobile.MobileLayout;

import butterknife.BindArray;
import butterknife.BindColor;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.prilalio.recharge.model.MobileRecharge;
import com.prilalio.recharge.model.MobileRechargeOrder;

import rx.Subscription;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 手机充值
 */
public class MobileRechargeFragment extends DelayLoadFragment implements AdapterView.OnItemClickListener, MobileNumberEditText.MobileTextListener, MobileRechargeContract.View2 {

    /**
     * Display name of the matched contact. When it is non-empty, showPhoneInfo uses it as the tip
     * text and onMobileChanged skips a new contact lookup. A wrong or cleared number resets it to
     * null.
     */
    private String contactName;

    @BindView(R.id.mMobileLayout) MobileLayout mMobileLayout;
    @BindView(R.id.mContentLoadingProgressBar) ContentLoadingProgressBar mContentLoadingProgressBar;
    @BindView(R.id.main_tabs) TabLayout mTabLayout;
    @BindView(R.id.tv_recharge_tips) TextView tvTips;
    @BindView(R.id.gv_recharge) GridViewWithHeaderAndFooter mGridView;
    @BindView(R.id.layout_place_order) PlaceOrderLayout placeOrderLayout;

    @BindArray(R.array.recharge_calls_values) String[] rechargeCallsValues;
    @BindArray(R.array.recharge_flow_values) String[] rechargeFlowValues;
    @BindColor(R.color.a1_gray)
    int gray;
    @BindColor(R.color.a1_red)
    int red;
    @BindString(R.string.bind_mobile_tips)
    String bingMobileTips;
    @BindString(R.string.strange_number) String strangeNum;

    /**
     * Owns the order being built; it is stored through setPresenter or onSuccess.
     */
    private MobileRechargeContract.Presenter presenter;
    private TextView footerTipsView;
    private BaseListAdapter<MobileRecharge.Card> cardAdapter;
    /**
     * Placeholder adapter, created on first use in showEmptyState and reused after that.
     */
    private BaseListAdapter<String> emptyAdapter;
    /**
     * Grid position of the chosen card; -1 means no card is chosen. onItemClick ignores a click on
     * this same position.
     */
    private int selectedPosition = -1;

    public void setPresenter(MobileRechargeContract.Presenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fm_mobile_recharge;
    }

    @Override
    public void onSuccess(Object data) {
        // The presenter arrives untyped here; any other object makes the cast throw
        // ClassCastException.
        setPresenter((MobileRechargeContract.Presenter) data);
    }

    @Override
    protected void initView() {

        //设置Tab
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.huafei));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.liuliang));

        placeOrderLayout.setButtonText(R.string.now_recharge);
        // Both tabs reset to the placeholder and query again for the current number; they differ
        // only in the footer tip. Clearing dataLoaded lets onVisible retry when the number is not
        // yet valid.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                dataLoaded = false;
                dismissSnackbar();
                if (tab.getPosition() == 0) {
                    footerTipsView.setText("");
                    // showEmptyState does nothing while the grid is disabled, so enabling it first
                    // forces the placeholder to be rebuilt with the newly selected tab's values.
                    mGridView.setEnabled(true);
                    showEmptyState();
                    if (Validator.isPhoneNumber(mMobileLayout.getMobile())) {
                        presenter.queryPhoneInfo(mMobileLayout.getMobile());
                    }
                } else if (tab.getPosition() == 1) {
                    footerTipsView.setText(R.string.recharge_liuliang_tips);
                    mGridView.setEnabled(true);
                    showEmptyState();
                    if (Validator.isPhoneNumber(mMobileLayout.getMobile())) {
                        presenter.queryPhoneInfo(mMobileLayout.getMobile());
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

        Context context = getContext();

        // The footer sits below the cards and shows the data-plan tip only on the second tab.
        footerTipsView = new TextView(context);
        footerTipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        footerTipsView.setTextColor(ContextCompat.getColor(context, R.color.a1_gray));
        mGridView.addFooterView(footerTipsView);

        cardAdapter = new BaseListAdapter<MobileRecharge.Card>(context, R.layout.item_recharge) {
            @Override
            protected void bindView(ItemViewHolder holder, MobileRecharge.Card item, int position) {
                holder.getTextView(R.id.tv_recharge_price).setText(item.display);
                holder.getTextView(R.id.tv_recharge_price_tips).setText(String.format(Locale.CHINA, "", FormatUtils.formatYuan(item.price)));
            }
        };
        mGridView.setOnItemClickListener(this);

        mMobileLayout.setMobileTextListener(this);

        // The lines below use presenter at once, so this constructor must pass itself back to the
        // view through setPresenter or onSuccess.
        new MobileRechargePresenter(this);
        // The grid starts enabled, so this call fills in the placeholder values for the first tab.
        showEmptyState();

        User user = BaseApplication.getCurrentUser();
        // A logged-in user's own phone is filled in, and its id is put into the order, which
        // placeOrder checks. dataLoaded is set to true so that onVisible does not query again.
        if (user.isLogin()) {
            dataLoaded = true;
            mMobileLayout.setMobile(user.getPhone());
            presenter.getOrder().customerUserId = user.getId();
            presenter.getOrder().userPhone = user.getPhone();
        } else {
            mContentLoadingProgressBar.hide();
        }
        // Needed for onLoginEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        if (!PermissionUtils.hasPermission(getContext(), Manifest.permission.READ_CONTACTS)) {
            // Asks for contacts access, which the contact-name lookup needs; the result for
            // request code 10011 is not handled in this class.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, 10011);
        }
    }

    @Override
    protected void onVisible() {
        // Lazy load: the query runs only when the fragment becomes visible with no data yet and a
        // valid number.
        if (!dataLoaded && Validator.isPhoneNumber(mMobileLayout.getMobile())) {
            presenter.queryPhoneInfo(mMobileLayout.getMobile());
        }
    }

    @Override
    protected void onInvisible() {
        // viewPrepared guards against being hidden before the views are bound.
        if (viewPrepared) {
            dismissSnackbar();
        }
    }

    @Override
    public void onMobileChanged(EditText mobile, String newMobile) {
        // A contact name is looked up only when none is known yet and the number is not the user's
        // own bound phone.
        if (TextUtils.isEmpty(contactName) && !newMobile.equals(presenter.getOrder().userPhone)) {
            presenter.queryContactName(getContext().getContentResolver(), newMobile);
        }

        presenter.queryPhoneInfo(newMobile);
        Preconditions.hideKeyboard(getContext(), mobile);
    }

    @Override
    public void onMobileError() {
        // Dropping the name means the next valid number is looked up in contacts again.
        contactName = null;
        tvTips.setText("手机号码有误，请重新输入~");
        tvTips.setTextColor(red);
        showEmptyState();
    }

    @Override
    public void onMobileCleared() {
        dismissSnackbar();
        contactName = null;
        tvTips.setText("");
        showEmptyState();
    }

    /**
     * Reads the display name from the first row of the picked contact's Uri, resets the tip and
     * placeholder, then hands the open cursor to MobileLayout. The cursor is not closed here.
     */
    public void loadContactName(Uri uri) {
        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            tvTips.setText("");
            contactName = displayName + "";
            showEmptyState();
            mMobileLayout.setCursor(cursor);
        }
    }

    @Override
    public void addSubscriptions(Subscription... subscriptions) {
        // Passes the presenter's requests to the base class's subscription list.
        addSubscription(subscriptions);
    }

    @Override
    public void showProgress() {
        dismissSnackbar();
        mContentLoadingProgressBar.show();
    }

    @Override
    public void hideProgress() {
        mContentLoadingProgressBar.hide();
    }

    @Override
    public void onError(String message) {
        // Falls back to the placeholder and shows an indefinite snackbar whose action repeats the
        // query for the current number. Clearing dataLoaded makes onVisible retry as well.
        showEmptyState();
        showSnackbar(message, Snackbar.LENGTH_INDEFINITE,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.queryPhoneInfo(mMobileLayout.getMobile());
                    }
                });
        dataLoaded = false;
    }

    @Override
    public void showContactName(String displayName) {
        contactName = displayName + "";
    }

    @Override
    public String getOrderType() {
        // The first tab maps to the empty order type and any other tab to "liuliang".
        return mTabLayout.getSelectedTabPosition() == 0 ? "" : "liuliang";
    }

    @Override
    public void showPhoneInfo(MobileRecharge phoneInfo) {
        if (mMobileLayout.getMobile().equals(presenter.getOrder().userPhone)) {
            tvTips.setTextColor(gray);
            tvTips.setText(String.format(bingMobileTips, phoneInfo.area + phoneInfo.isp));
        } else if (!TextUtils.isEmpty(contactName)) {
            tvTips.setTextColor(gray);
            tvTips.setText(String.format(contactName.replace("%", "%%"), phoneInfo.area + phoneInfo.isp));
        } else {
            tvTips.setTextColor(red);
            tvTips.setText(String.format(strangeNum, phoneInfo.area + phoneInfo.isp));
        }
        // A disabled grid means the placeholder is attached, so the real adapter must be swapped
        // in before it is filled.
        if (isEmpty()) {
            mGridView.setAdapter(cardAdapter);
        }
        cardAdapter.clear();
        cardAdapter.addAll(phoneInfo.list);
        mGridView.setEnabled(true);
        // Simulating a click on the first cell selects the first card through onItemClick, which
        // sets the price and the order's card fields.
        mGridView.performItemClick(mGridView.getChildAt(0), 0, 0);
        placeOrderLayout.setEnabled(true);
        dataLoaded = true;
    }

    /**
     * Enabled state doubles as the marker: disabled means the placeholder values are showing and
     * no card can be ordered.
     */
    public boolean isEmpty() {
        return !mGridView.isEnabled();
    }

    /**
     * Does nothing while the placeholder is already showing. Otherwise it refills the placeholder
     * for the current tab, clears the selection and the price, disables ordering, and resets
     * selectedPosition so the next card click is not ignored.
     */
    public void showEmptyState() {
        if (!isEmpty()) {
            if (emptyAdapter == null) {
                emptyAdapter = new BaseListAdapter<String>(getContext(), R.layout.item_recharge_empty) {
                    @Override
                    protected void bindView(ItemViewHolder holder, String item, int position) {
                        holder.getTextView(R.id.tv_recharge_value).setText(item);
                    }
                };
                mGridView.setAdapter(emptyAdapter);
            } else {
                emptyAdapter.clear();
            }
            if (mTabLayout.getSelectedTabPosition() == 0) {
                emptyAdapter.addAll(rechargeCallsValues);
            } else {
                emptyAdapter.addAll(rechargeFlowValues);
            }
            mGridView.clearChoices();
            mGridView.setEnabled(false);
            // If real cards were showing, they are dropped and the placeholder adapter is attached
            // again.
            if (!cardAdapter.isEmpty()) {
                cardAdapter.clear();
                mGridView.setAdapter(emptyAdapter);
            }
            placeOrderLayout.setEnabled(false);
            placeOrderLayout.setNeedPay(0.0f);
            selectedPosition = -1;
        }
    }

    @Override
    public void showSubmitProgress() {
        ((RechargeActivity) getActivity()).navigateTo("");
        // Ordering is disabled while the submit is in progress; showOrderError and showMessage
        // enable it again.
        placeOrderLayout.setEnabled(false);
    }

    @Override
    public void showOrderSuccess(OrderResult result) {
        ((RechargeActivity) getActivity()).closePage();
        // On success the order page opens and this activity closes.
        Router.openOrder(result.id, result.orderType);
        getActivity().finish();
    }

    @OnClick
    void placeOrder() {
        // Rapid double taps are ignored. An order with no customer user id means nobody is logged
        // in, so login opens instead of submitting.
        if (!DisplayUtils.isFastDoubleClick()) {
            if (TextUtils.isEmpty(presenter.getOrder().customerUserId)) {
                Router.login();
            } else {
                presenter.placeOrder();
            }
        }
    }

    @Override
    public void showOrderError(int code, String message) {
        ((RechargeActivity) getActivity()).closePage();
        placeOrderLayout.setEnabled(true);
        // Code -1 gets a snackbar whose action submits again; any other code only shows a toast.
        if (code == -1) {
            showSnackbar(message, Snackbar.LENGTH_LONG, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.placeOrder();
                }
            });
        } else {
            UiHelper.showToast(message);
        }
    }

    @Override
    public void showMessage(String message) {
        // Besides showing the message, this re-enables ordering and routes to login.
        UiHelper.showToast(message);
        placeOrderLayout.setEnabled(true);
        hideProgress();
        Router.login();
    }

    @Subscribe
    public void onLoginEvent(String login) {
        // The bus delivers plain strings; only "login_success" is acted on.
        if ("login_success".equals(login)) {
            presenter.onLogin();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the card count, such as the footer or a placeholder cell, restore
        // the check on the previous choice. For example, with 6 cards, a click at position 6
        // re-checks selectedPosition.
        if (selectedPosition == position) return;
        if (position >= cardAdapter.getCount()) {
            mGridView.setItemChecked(selectedPosition, true);
            return;
        }
        selectedPosition = position;
        MobileRecharge.Card card = cardAdapter.getItem(position);
        placeOrderLayout.setNeedPay(card.price);
        MobileRechargeOrder order = presenter.getOrder();
        order.cardId = card.id;
        // The calls tab sets flow to null, so that a data plan chosen earlier does not stay in the
        // order.
        if (mTabLayout.getSelectedTabPosition() == 0) {
            order.flow = null;
        } else {
            order.flow = card.flow;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from the bus, stops the presenter and empties both adapters. cardAdapter is
        // assumed to exist because initView creates it.
        EventBus.getDefault().unregister(this);
        if (presenter != null) presenter.stop();
        if (emptyAdapter != null) {
            emptyAdapter.clear();
            emptyAdapter = null;
        }
        cardAdapter.clear();
        cardAdapter = null;
        super.onDestroy();
    }
}
