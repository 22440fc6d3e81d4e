/*
 * Runs the fuel-recharge page inside RechargeActivity as the view half of a presenter contract.
 * presenter.start leads to showCardList, which adds one tab per card category. Selecting a tab
 * resets the page and loads the default card, and showDefaultCard stores that card as tvCard's tag
 * before loading records. showRecords fills the grid and preselects an amount, which confirmOrder
 * submits through presenter.placeOrder. The chosen card lives in tvCard's tag and the chosen
 * amount in selectedPosition, and both are read back by the presenter-facing getters. Both card
 * screens report back through request code 0x12.
 */
package com.prilalio.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.TextView;

import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemViewHolder;
import prilalio.common.app.BaseApplication;
import prilalio.common.fragment.DelayLoadFragment;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;
import prilalio.common.support.Router;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import prilalio.common.widget.GridViewWithHeaderAndFooter;
import prilalio.common.widget.PlaceOrderLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.prilalio.recharge.model.FuelCard;
import com.prilalio.recharge.model.FuelRecharge;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;
import java.util.Locale;

import rx.Subscription;

/**
 * 加油
 */
public class FuelRechargeFragment extends DelayLoadFragment implements AdapterView.OnItemClickListener, FuelRechargeContract.View2 {

    @BindView(R.id.main_tabs)
    TabLayout mTabLayout;
    @BindView(R.id.tv_card)
    TextView tvCard;
    @BindView(R.id.tv_card_name)
    TextView tvCardName;
    @BindView(R.id.layout_header)
    View headerView;
    @BindView(R.id.gv_recharge)
    GridViewWithHeaderAndFooter mGridView;
    @BindView(R.id.layout_place_order)
    PlaceOrderLayout mPlaceOrderLayout;
    @BindView(R.id.mViewStub)
    ViewStub mViewStub;

    private TextView tvTips;
    private RechargeActivity rechargeActivity;

    private FuelRechargeContract.Presenter presenter;

    /**
     * Index of the chosen grid item, or -1 when none is chosen. getSelectedRecharge returns null
     * for -1.
     */
    private int selectedPosition = -1;

    private BaseListAdapter<FuelRecharge> rechargeAdapter;
    private View addCardView;

    @Override
    public void onSuccess(Object data) {
        // Whatever object arrives here is cast to the presenter, so any other type throws
        // ClassCastException.
        setPresenter((FuelRechargeContract.Presenter) data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a RechargeActivity, because progress display and finishing go through
        // it.
        rechargeActivity = (RechargeActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fm_recharge_fuel;
    }

    @Override
    protected void initData() {

        Context context = getContext();
        // The tips text is added as a grid footer, so it takes a grid position after the last
        // item; onItemClick relies on this.
        tvTips = new TextView(context);
        tvTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvTips.setTextColor(ContextCompat.getColor(context, R.color.a1_gray));
        mGridView.addFooterView(tvTips);
        mGridView.setOnItemClickListener(this);

        mPlaceOrderLayout.setButtonText(R.string.now_recharge);

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Logged-out users change tabs without any reload. Otherwise the old card, records
                // and tips are cleared before the default card for the new category loads.
                if (BaseApplication.getCurrentUser().isLogin()) {
                    dismissSnackbar();
                    if (rechargeAdapter != null) rechargeAdapter.clear();
                    if (addCardView != null && addCardView.getVisibility() == View.VISIBLE) {
                        addCardView.setVisibility(View.GONE);
                    }
                    tvCard.setText("");
                    tvCard.setTag(null);
                    tvCardName.setText("");
                    tvTips.setText("");
                    if (headerView.getVisibility() == View.VISIBLE) {
                        // INVISIBLE rather than GONE keeps the header's space in the layout.
                        headerView.setVisibility(View.INVISIBLE);
                    }

                    showProgress();
                    presenter.loadDefaultCard();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The instance is not kept here; the presenter field is set only through onSuccess or
        // setPresenter.
        new FuelRechargePresenter(this);

        if (!BaseApplication.getCurrentUser().isLogin()) {
            showAddCardView();
        }

        // Registered here and unregistered in onDestroy, so login events arrive for the fragment's
        // whole life.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void lazyLoad() {
        //延迟加载：按当前状态加载油卡分类、默认油卡或充值列表
        if (mTabLayout.getTabCount() == 0) {
            // No tabs yet means the categories never loaded. With tabs and the add-card prompt
            // hidden, a missing card tag reloads the default card, and a card with no records
            // reloads records. Nothing loads while the prompt is visible.
            presenter.start();
        } else if (addCardView == null || addCardView.getVisibility() != View.VISIBLE) {
            if (tvCard.getTag() == null) {
                showProgress();
                presenter.loadDefaultCard();
            } else if (rechargeAdapter == null || rechargeAdapter.isEmpty()) {
                showProgress();
                presenter.loadRecords();
            }
        }
    }

    @Override
    protected void onInvisible() {
        // snackbarShowing is the base class flag, checked so a hidden page doesn't keep an
        // indefinite snackbar.
        if (snackbarShowing)
            dismissSnackbar();
    }

    void showAddCardView() {
        // A ViewStub can inflate only once, so the first call inflates it and later calls just
        // show the kept view again.
        if (addCardView == null) {
            mViewStub.inflate();
            addCardView = getView().findViewById(R.id.view_add_fuel_card);
            TextView tvAddFuelCard = (TextView) addCardView.findViewById(R.id.add_fuel_card);
            tvAddFuelCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!BaseApplication.getCurrentUser().isLogin()) {
                        Router.login();
                    } else {
                        Intent intent = new Intent(getContext(), EditFuelCardActivity.class);
                        intent.putExtra("fuel_card_type", getCardCategory());
                        // Shares request code 0x12 with myCard, so onActivityResult handles both
                        // screens the same way.
                        startActivityForResult(intent, 0x12);
                    }
                }
            });
        } else {
            addCardView.setVisibility(View.VISIBLE);
        }
    }

    public void setPresenter(FuelRechargeContract.Presenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void addSubscriptions(Subscription... subscriptions) {
        addSubscription(subscriptions);
    }

    @Override
    public void showProgress() {
        rechargeActivity.navigateTo(getString(R.string.plase_wait));
    }

    @Override
    public void hideProgress() {
        rechargeActivity.closePage();
    }

    @Override
    public void onError(String msg) {
        hideProgress();
        showSnackbar(msg, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the step that failed, judged by the same state as lazyLoad: no tabs,
                // then no card, then records.
                if (mTabLayout.getTabCount() == 0) {
                    presenter.start();
                } else if (tvCard.getTag() == null) {
                    presenter.loadDefaultCard();
                } else
                    presenter.loadRecords();
            }
        });
    }

    @Override
    public String getCardCategory() {
        // The category id comes from the JsonObject stored as the tab tag in showCardList. It is
        // null when no tab is selected or the tab has no tag.
        TabLayout.Tab tabAt = mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition());
        if (tabAt == null) return null;
        JsonObject categoryJson = (JsonObject) tabAt.getTag();
        return categoryJson == null ? null : categoryJson.get("categoryId").getAsString();
    }

    @Override
    public void showCardList(Result<JsonArray> arrayResult) {
        // A failed or empty reply only shows the server message; no tabs are added, and progress
        // is hidden here.
        if (arrayResult.code != 0 || arrayResult.data == null || arrayResult.data.size() <= 0) {
            hideProgress();
            UiHelper.showToast(arrayResult.message);
        } else {
            int count = arrayResult.data.size();
            for (int i = 0; i < count; i++) {
                JsonObject page = arrayResult.data.get(i).getAsJsonObject();
                // Adding the first tab to an empty TabLayout selects it, which fires onTabSelected
                // and starts the default-card load.
                TabLayout.Tab tab = mTabLayout.newTab().setText(page.get("name").getAsString()).setTag(page);
                mTabLayout.addTab(tab);
            }
        }

        // When the add-card prompt is showing, no card load follows, so progress is closed here.
        if (addCardView != null && addCardView.getVisibility() == View.VISIBLE) {
            hideProgress();
        }

    }

    @Override
    public void showDefaultCard(FuelCard card) {
        // A null card means the category has no default card: the tag is cleared and the add-card
        // prompt appears.
        if (card == null) {
            hideProgress();
            tvCard.setTag(null);
            showAddCardView();
        } else {
            if (addCardView != null && addCardView.getVisibility() == View.VISIBLE) {
                addCardView.setVisibility(View.GONE);
            }
            if (headerView.getVisibility() != View.VISIBLE) {
                headerView.setVisibility(View.VISIBLE);
            }
            tvCard.setTag(card);
            tvCard.setText(card.cardId);
            tvCardName.setVisibility(View.VISIBLE);
            tvCardName.setText(card.userName);
            // Progress stays up across this step; showRecords does not hide it.
            presenter.loadRecords();
        }
    }

    @Override
    public void showRecords(List<FuelRecharge> list) {
        if (rechargeAdapter == null) {
            // The adapter is created on the first result and reused afterwards, with later lists
            // replacing its contents.
            rechargeAdapter = new BaseListAdapter<FuelRecharge>(getContext(), R.layout.item_recharge, list) {
                @Override
                protected void bindView(ItemViewHolder holder, FuelRecharge item, int itemPosition) {
                    holder.findTextView(R.id.tv_recharge_price).setText(item.facePrice);
                    holder.findTextView(R.id.tv_recharge_price_tips).setText(String.format(Locale.CHINA, "仅售%s", FormatUtils.formatYuanString(item.payPrice)));
                }
            };
            mGridView.setAdapter(rechargeAdapter);
        } else {
            rechargeAdapter.clear();
            rechargeAdapter.addAll(list);
        }
        // 默认选中面值100的充值项，没有则选中第一项
        selectedPosition = -1;
        boolean isCheck = false;
        for (int i = 0; i < list.size(); i++) {
            FuelRecharge fuelRecharge = list.get(i);
            if (TextUtils.equals(FormatUtils.formatYuanString(fuelRecharge.facePrice), "￥100")) {
                mGridView.performItemClick(mGridView.getChildAt(i), i, mGridView.getItemIdAtPosition(i));
                isCheck = true;
            }
        }
        if (!isCheck) {
            mGridView.performItemClick(mGridView.getChildAt(0), 0, 0L);
        }
        mPlaceOrderLayout.setEnabled(true);

        // Base-class flag that marks this page's data as loaded.
        dataLoaded = true;

        // Sets category-specific tips for "1" and "2". Other categories keep the text cleared by
        // tab selection.
        if (TextUtils.equals(getCardCategory(), "1")) {
            tvTips.setText(R.string.zsh_tip);
        } else if (TextUtils.equals(getCardCategory(), "2")) {
            tvTips.setText(R.string.zsy_tip);
        }
    }

    @Override
    public FuelCard getSelectedCard() {
        return (FuelCard) tvCard.getTag();
    }

    @Override
    public FuelRecharge getSelectedRecharge() {
        return selectedPosition != -1 && rechargeAdapter != null ? rechargeAdapter.getItem(selectedPosition) : null;
    }

    @Override
    public void showSubmitProgress() {
        rechargeActivity.navigateTo("充值中...");
        // The order button stays disabled until showOrderError or showMessage re-enables it.
        mPlaceOrderLayout.setEnabled(false);
    }

    @Override
    public void showOrderSuccess(OrderResult result) {
        hideProgress();
        // Saves the card number before leaving for the order page, which also closes the recharge
        // screen.
        DeviceIdStore.saveLastCardId(tvCard.getText().toString());
        Router.openOrder(result.id, result.orderType);
        rechargeActivity.finish();
    }

    @Override
    public void showOrderError(int code, String msg) {
        hideProgress();
        mPlaceOrderLayout.setEnabled(true);
        // Code 10003 shows an alert that finishes the activity. Other codes offer a retry that
        // calls confirmOrder again.
        if (10003 == code) {
            UiHelper.showAlertAndFinish(rechargeActivity, msg);
        } else {
            showSnackbar(msg, Snackbar.LENGTH_LONG, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmOrder();
                }
            });
        }
    }

    @Override
    public void showMessage(String msg) {
        UiHelper.showToast(msg);
        mPlaceOrderLayout.setEnabled(true);
        hideProgress();
        // 跳转登录页面
        Router.login();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x12) {
            // An OK result with a card makes it the current card and reloads records. Result code
            // -2 clears the card and shows the add-card prompt. Any other result changes nothing.
            if (Activity.RESULT_OK == resultCode) {
                FuelCard fuelCard = data.getParcelableExtra("fuel_card");
                if (fuelCard != null) {
                    if (rechargeAdapter != null) rechargeAdapter.clear();
                    if (addCardView != null && addCardView.getVisibility() == View.VISIBLE) {
                        addCardView.setVisibility(View.GONE);
                    }
                    if (headerView.getVisibility() != View.VISIBLE) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    tvCard.setTag(fuelCard);
                    tvCard.setText(fuelCard.cardId);
                    tvCardName.setVisibility(View.VISIBLE);
                    tvCardName.setText(fuelCard.userName);
                    showProgress();
                    presenter.loadRecords();
                }
            } else if (-2 == resultCode) {
                if (rechargeAdapter != null)
                    rechargeAdapter.clear();
                tvCard.setTag(null);
                if (headerView.getVisibility() == View.VISIBLE)
                    headerView.setVisibility(View.INVISIBLE);
                showAddCardView();
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        //点击同一个单元格返回
        if (selectedPosition == position) {
            return;
        }
        // A position at or past the item count is the tips footer. The check mark goes back to the
        // previous selection and the selection is left unchanged.
        if (position >= rechargeAdapter.getCount()) {
            mGridView.setItemChecked(selectedPosition, true);
        } else {
            selectedPosition = position;
            mGridView.setItemChecked(selectedPosition, true);
            FuelRecharge recharge = rechargeAdapter.getItem(selectedPosition);
            // The amount due shown in the order bar follows the chosen item's pay price.
            mPlaceOrderLayout.setNeedPay(FormatUtils.parseFloat(recharge.payPrice));
        }
    }

    @OnClick(R.id.iv_my_flue_card)
    void myCard() {
        Intent intent = new Intent(getContext(), MyFuelCardActivity.class);
        intent.putExtra("fuel_card_type", getCardCategory());
        // Passes the current card, which may be null, so the card list can tell which one is in
        // use.
        intent.putExtra("fuel_card", (FuelCard) tvCard.getTag());
        startActivityForResult(intent, 0x12);
    }

    @OnClick(R.id.btn_place_order)
    void confirmOrder() {
        // 防重复点击
        if (DisplayUtils.isFastDoubleClick())
            return;
        presenter.placeOrder(BaseApplication.getCurrentUser());
    }

    @Override
    public void onDestroy() {
        // Unregistered before super so no login event reaches a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onLoginEvent(String event) {
        // Reloads the card only for "login_success" and only when a category tab is selected,
        // since loadDefaultCard works per category.
        if ("login_success".equals(event) && getCardCategory() != null) {
            // 登录成功后更新卡号
            presenter.loadDefaultCard();
        }
    }
}
