/*
 * Drives a fresh-food shop screen made of two tab strips (categories and sub-categories), a paged
 * commodity list, and a cart bar with a total, a badge and a checkout button. A presenter loads
 * categories, commodity pages and commodity status, and calls back through the view methods here.
 * Selecting a top tab rebuilds the sub tabs, and selecting a sub tab clears the list and loads
 * that sub-category. The cart is the static shopCarList, matched to list rows by the pair
 * commodityId and commodityCode; the row buttons, the cart dialog and an update broadcast each
 * change it and then call refreshCartSummary. Checkout first asks the presenter for commodity
 * status and opens the order screen only if no cart entry has isBuy == 1.
 */
package com.prilalio.fresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import prilalio.common.activity.HandlerActivity;
import prilalio.common.listener.ItemClickListener;
import prilalio.common.location.LocationHelper;
import prilalio.common.model.City;
import prilalio.common.support.Router;
import prilalio.common.util.AppState;
import prilalio.common.util.ArrayUtils;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import prilalio.common.widget.IncAndDecButton;
import android.support.v7.widget.DividerItemDecoration;
import prilalio.common.widget.recycler.SuperRecyclerView;
import prilalio.common.widget.view.BadgeView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.prilalio.fresh.adapter.CommodityAdapter;
import com.prilalio.fresh.model.Commodity;
import com.prilalio.fresh.model.FreshCategory;

import rx.Subscription;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Route(path = "/shengxian/home")
public class FreshActivity extends HandlerActivity implements ItemClickListener, IncAndDecButton.IncOrDecListener, FreshHomeContract.FreshHomeView {

    /**
     * Static, so every instance of this activity reads the same list and it outlives any single
     * one. canIncrement appends the object returned by commodityAdapter.getCommodity, and all
     * other paths find entries by the commodityId and commodityCode pair.
     */
    public static ArrayList<Commodity> shopCarList = new ArrayList<>();
    /**
     * Hidden when the notice message view is tapped, through the tv_notice_msg branch of
     * onClickListener.
     */
    @BindView(R.id.iv_notice_msg_close)
    TextView tvNoticeMsg;
    @BindView(R.id.iv_shop_car_btn)
    ImageButton mShopCarBtn;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_shop_car_mini_tips)
    TextView tvShopCarTips;
    @BindView(R.id.tv_shop_car_tips)
    TextView tvGoodsPrice;
    @BindView(R.id.view_add_cart)
    View viewAddCart;
    @BindView(R.id.bottombar_shopcar)
    View mShopCarContainer;
    @BindView(R.id.btn_settlement)
    Button btnSettlement;
    @BindView(R.id.view_line)
    View viewLine;
    @BindView(R.id.tabLayout)
    TabLayout mTabLayout;
    @BindView(R.id.tab_layout_sub)
    TabLayout mSubLayout;
    @BindView(R.id.lv_children_category)
    SuperRecyclerView mSuperRecyclerView;
    @BindView(R.id.badge_view)
    BadgeView mBadgeView;
    /**
     * Registered at the end of initView and unregistered first thing in onDestroy.
     */
    private CartReceiver cartReceiver;
    private FreshHomeContract.FreshHomePresenter presenter;
    public CommodityAdapter commodityAdapter;
    private List<FreshCategory> categories;
    /**
     * Moves viewAddCart from a tapped button to the badge. It is replaced on every tap after the
     * first, and its listeners are carried over.
     */
    private AnimatorSet addCartAnimSet;
    /**
     * Scale bounce of the cart button, started each time a flight ends.
     */
    private AnimatorSet bounceAnimSet;
    /**
     * Both screen positions are measured on the first animation only and reused after that, so
     * they reflect the layout as it stood at that moment.
     */
    private int[] addCartLocation;
    private int[] badgeLocation;
    /**
     * Reset in every onStart, so onStop measures only the latest visible stretch.
     */
    private long lastStartTime;
    private SubCategoryPopup subCategoryPopup;
    private ShopCarDialog shopCarDialog;

    /**
     * Casts an untyped object, so anything that is not a FreshHomePresenter fails with a
     * ClassCastException.
     */
    public void bindPresenter(Object presenter) {
        setPresenter((FreshHomeContract.FreshHomePresenter) presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Location tracking starts before the superclass setup. onDestroy tears it down only when
        // AppState reports that the main activity is gone.
        LocationHelper.getInstance().start();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_fresh;
    }

    @Override
    protected void initView() {
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // Starts disabled; refreshCartSummary enables it once the cart has a positive total.
        mShopCarBtn.setEnabled(false);
        commodityAdapter = new CommodityAdapter(this);
        mSuperRecyclerView.setAdapter(commodityAdapter);
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void onReload(View view) {
                // With no categories loaded, the whole flow restarts. Otherwise only the
                // sub-category selected in both strips is requested again.
                if (ListUtils.isNullOrEmpty(categories)) {
                    presenter.start();
                } else {
                    presenter.loadCommodities(categories.get(mTabLayout.getSelectedTabPosition())
                            .subcategoryList.get(mSubLayout.getSelectedTabPosition()).idList);
                }
            }
        });
        mSuperRecyclerView.setOnLoadMoreListener(new SuperRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Passes null instead of an id list, unlike the reload and sub-tab paths.
                presenter.loadCommodities(null);
            }
        });
        commodityAdapter.setChangeListener(this);
        commodityAdapter.setItemClickListener(this);
        // The new instance is not stored here. The presenter field is assigned only through
        // setPresenter or bindPresenter, and init() calls presenter.start(), so it has to be set
        // by then.
        new FreshHomePresenterImpl(this);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Stops any running load before the sub strip is rebuilt. TabLayout selects the
                // first tab added to an empty strip, so the first addTab below fires the sub
                // listener, which loads that sub-category. With no sub-categories, the list is
                // cleared and shown as empty instead.
                presenter.stop();
                mSubLayout.removeAllTabs();
                mSubLayout.clearFocus();
                FreshCategory freshCategory = categories.get(tab.getPosition());
                if (ListUtils.isNullOrEmpty(freshCategory.subcategoryList)) {
                    commodityAdapter.clear();
                    showEmptyCommodities();
                } else {
                    for (FreshCategory.SubCategory category : freshCategory.subcategoryList) {
                        mSubLayout.addTab(mSubLayout.newTab().setText(category.name));
                    }
                    // Delayed 50 ms so the strip can lay out its new tabs before it scrolls to the
                    // selected one. The null check covers the view being gone when the runnable
                    // fires.
                    mSubLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mSubLayout != null) {
                                mSubLayout.setScrollPosition(mSubLayout.getSelectedTabPosition(), 0.0F, false);
                            }
                        }
                    }, 50L);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a top tab only re-scrolls the sub strip; nothing is reloaded.
                mSubLayout.setScrollPosition(mSubLayout.getSelectedTabPosition(), 0.0F, false);
            }
        });
        mSubLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                presenter.stop();
                // Clearing first makes getOffset return 0 for the new sub-category. It also lets
                // showProgress show its indicator, which it does only while the adapter is empty.
                commodityAdapter.clear();
                mSuperRecyclerView.setRefreshing(true);
                mSuperRecyclerView.finishLoading();
                FreshCategory.SubCategory subCategory = categories
                        .get(mTabLayout.getSelectedTabPosition()).subcategoryList
                        .get(tab.getPosition());
                // An id list with no entries shows the empty state without sending any request.
                if (ArrayUtils.lengthOf(subCategory.idList) > 0) {
                    presenter.loadCommodities(subCategory.idList);
                } else {
                    showEmptyCommodities();
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        cartReceiver = new CartReceiver();
        // Only broadcasts with this action, sent through LocalBroadcastManager, reach
        // CartReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(cartReceiver, new IntentFilter("com.action.prilalio_SHENGXIAN"));
    }

    @Override
    protected void init() {
        // The title also holds the current city name, which onActivityResult compares against a
        // newly picked city.
        tvTitle.setText(LocationHelper.getInstance().getCityName());
        presenter.start();
    }

    public void setPresenter(FreshHomeContract.FreshHomePresenter p) {
        // Rejects null through Preconditions.checkNotNull with this message.
        this.presenter = Preconditions.checkNotNull(p, "Presenter must not be Null");
    }

    @Override
    public void addSubscription(Subscription... resources) {
        addSubscriptions(resources);
    }

    @Override
    public void showProgress() {
        // The loading indicator appears only before the first page arrives; once rows are shown,
        // no indicator is added.
        if (commodityAdapter.isEmpty()) {
            showLoadingIndicator();
        }
    }

    @Override
    public void hideProgress() {
        hideLoadingIndicator();
    }

    @Override
    public void onError(String msg) {
        // With nothing loaded, the error view replaces the list. Otherwise the loaded rows stay
        // and only the loading state ends.
        if (commodityAdapter.isEmpty()) {
            mSuperRecyclerView.showError(0, msg);
        } else {
            mSuperRecyclerView.finishLoading();
        }
    }

    @Override
    public void showCategories(List<FreshCategory> categories) {
        // Null or empty categories mean the city is not served, so the no-support image is shown.
        // Otherwise the tabs are rebuilt, and adding the first tab to the emptied strip selects
        // it, which starts the top-tab listener.
        if (ListUtils.isNullOrEmpty(categories)) {
            hideLoadingIndicator();
            mSuperRecyclerView.showEmpty(R.mipmap.ic_sx_no_support, "该城市暂不支持生鲜配送\n敬请期待～");
        } else {
            this.categories = categories;
            mTabLayout.removeAllTabs();
            for (FreshCategory freshCategory : this.categories) {
                mTabLayout.addTab(mTabLayout.newTab().setText(freshCategory.name));
            }
        }
    }

    @Override
    public void showCommodities(List<Commodity> commodities) {
        commodityAdapter.addAll(commodities);
        // A page with fewer than 10 items counts as the last page. For example, 7 items calls
        // setNoMore, while 10 items keeps load-more open; an empty page also ends paging.
        if (commodities.size() < 10) {
            mSuperRecyclerView.setNoMore();
        } else {
            mSuperRecyclerView.finishLoading();
        }
    }

    @Override
    public void showEmptyCommodities() {
        hideLoadingIndicator();
        // The empty-state picture appears only when nothing has been loaded at all. After earlier
        // pages, only further paging is stopped.
        if (commodityAdapter.isEmpty()) {
            mSuperRecyclerView.showEmpty(R.mipmap.ic_sx_no_data, "商品都卖完了\n下次记得早点来噢~");
        } else {
            mSuperRecyclerView.setNoMore();
        }
    }

    @Override
    public int getOffset() {
        // The number of rows already loaded, which grows by one page with each successful load.
        return commodityAdapter.getItemCount();
    }

    @Override
    public void onCommodityStatusLoaded(int from) {
        // from selects between two callers. 0 refreshes the summary and warns once about invalid
        // entries; 1 is the checkout check sent by placeOrder.
        if (from == 0) {
            refreshCartSummary();
            for (Commodity commodity : shopCarList) {
                if (commodity.isBuy == 1) {
                    UiHelper.showToast("购物车有失效商品");
                    if (shopCarDialog != null && shopCarDialog.isShowing()) {
                        shopCarDialog.refreshDeleteButton();
                    }
                    break;
                }
            }

        } else if (from == 1) {
            // Any entry with isBuy == 1 stops checkout, and the settlement button stays disabled
            // from placeOrder until refreshCartSummary next runs. Otherwise the button is
            // re-enabled and the order screen opens.
            for (Commodity commodity : shopCarList) {
                if (commodity.isBuy == 1) {
                    UiHelper.showToast("购物车有失效商品，请清空后下单");
                    if (shopCarDialog != null && shopCarDialog.isShowing()) {
                        shopCarDialog.refreshDeleteButton();
                    }
                    return;
                }
            }
            btnSettlement.setEnabled(true);
            FreshOrderActivity.launch(this);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Sized for the three extras passed to the detail screen.
        Bundle bundle = new Bundle(3);
        bundle.putString("supplier", "yiguo");
        bundle.putString("areaId", presenter.getAreaId());
        bundle.putString("commodityCode", commodityAdapter.getCommodity(position).commodityCode);
        openActivity(CommodityInfoActivity.class, bundle);
    }

    @Override
    public boolean canIncrement(View view, int position) {
        // The flight animation runs first, whatever state the cart is in.
        animateAddToCart(view);
        Commodity commodity = commodityAdapter.getCommodity(position);
        // An existing entry with the same commodityId and commodityCode takes the row's count;
        // otherwise the row's commodity is appended. This path therefore never adds a second entry
        // for the same pair.
        if (!ListUtils.isNullOrEmpty(shopCarList)) {
            boolean find = false;
            for (Commodity car : shopCarList) {
                if (TextUtils.equals(car.commodityId, commodity.commodityId) && TextUtils.equals(car.commodityCode, commodity.commodityCode)) {
                    car.count = commodity.count;
                    find = true;
                    break;
                }
            }
            if (!find) {
                shopCarList.add(commodity);
            }
        } else {
            shopCarList.add(commodity);
        }
        refreshCartSummary();
        return true;
    }

    @Override
    public boolean canDecrement(View view, int position) {
        Commodity commodity = commodityAdapter.getCommodity(position);
        // An explicit iterator lets an entry be removed mid-loop without a
        // ConcurrentModificationException. An entry whose row count reaches 0 leaves the cart, and
        // a row with no matching entry leaves the cart unchanged.
        for (Iterator it = shopCarList.iterator(); it.hasNext(); ) {
            Commodity car = (Commodity) it.next();
            if (TextUtils.equals(car.commodityId, commodity.commodityId) && TextUtils.equals(car.commodityCode, commodity.commodityCode)) {
                car.count = commodity.count;
                if (commodity.count == 0) {
                    it.remove();
                }
                break;
            }
        }
        refreshCartSummary();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A switch happens only for an OK result with requestCode 1 and a "_city" extra whose
            // name differs from the current title.
            if (requestCode == 1) {
                City city = data.getParcelableExtra("_city");
                if (city != null && !TextUtils.equals(tvTitle.getText(), city.name)) {
                    tvTitle.setText(city.name);
                    // All category, tab and list state is dropped before presenter.setCity, so no
                    // tab from the previous city stays selectable while the new data loads.
                    if (categories != null) {
                        categories.clear();
                        categories = null;
                    }
                    mTabLayout.removeAllTabs();
                    mSubLayout.removeAllTabs();
                    commodityAdapter.clear();
                    mSuperRecyclerView.setRefreshing(true);
                    mSuperRecyclerView.finishLoading();
                    presenter.setCity(city);
                }
            }
        }
    }

    @OnClick({R.id.iv_btn_back, R.id.tv_title, R.id.iv_btn_search, R.id.iv_arrow_down, R.id.tv_notice_msg})
    void onClickListener(View view) {
        int vid = view.getId();
        if (vid == R.id.iv_btn_back) {
            onBackPressed();
        } else if (vid == R.id.tv_title) {
            Router.openCityPicker(this, "shengxian", "yiguo");
        } else if (vid == R.id.iv_btn_search) {
            Bundle bundle = new Bundle(2);
            bundle.putString("supplier", "yiguo");
            bundle.putString("areaId", presenter.getAreaId());
            openActivity(FreshSearchActivity.class, bundle);
        } else if (vid == R.id.iv_arrow_down) {
            // The popup lists the current top tab's sub-categories and is created once, then
            // reused. Picking a different entry selects that sub tab, whose listener loads it;
            // picking the selected one only closes the popup.
            if (!ListUtils.isNullOrEmpty(categories)) {
                List<FreshCategory.SubCategory> subCategories = categories.get(mTabLayout.getSelectedTabPosition()).subcategoryList;
                if (!ListUtils.isNullOrEmpty(subCategories)) {
                    if (subCategoryPopup == null) {
                        subCategoryPopup = new SubCategoryPopup(this, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (mSubLayout.getSelectedTabPosition() != position) {
                                    TabLayout.Tab tab = mSubLayout.getTabAt(position);
                                    tab.select();
                                }
                                subCategoryPopup.dismiss();
                            }
                        });
                    }
                    subCategoryPopup.showSubCategories(subCategories, mSubLayout.getSelectedTabPosition());
                    subCategoryPopup.showAsDropDown(viewLine);
                }
            }
        } else if (vid == R.id.tv_notice_msg) {
            tvNoticeMsg.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.btn_settlement)
    void placeOrder() {
        // Disabled during the status check so repeated taps send no further requests.
        // onCommodityStatusLoaded(1) re-enables it only when no entry is invalid.
        btnSettlement.setEnabled(false);
        showLoadingIndicator();
        presenter.loadCommodityStatus(1);
    }

    @OnClick(R.id.iv_shop_car_btn)
    void onShowShopCar() {
        // An empty cart does nothing. A tap while the dialog is showing closes it; otherwise the
        // dialog is shown anchored to the cart bar.
        if (!ListUtils.isNullOrEmpty(shopCarList)) {
            if (shopCarDialog == null) {
                shopCarDialog = new ShopCarDialog(this);
                shopCarDialog.setChangeListener(new IncAndDecButton.IncOrDecListener() {
                    @Override
                    public boolean canIncrement(View view, int position) {
                        // Dialog positions index shopCarList. The entry's new count is copied to
                        // the matching list row, which is redrawn; cart entries with no loaded row
                        // change only the summary.
                        Commodity commodity = shopCarList.get(position);
                        int count = commodityAdapter.getItemCount();
                        for (int i = 0; i < count; i++) {
                            Commodity next = commodityAdapter.getCommodity(i);
                            if (TextUtils.equals(commodity.commodityId, next.commodityId)
                                    && TextUtils.equals(commodity.commodityCode, next.commodityCode)) {
                                next.count = commodity.count;
                                commodityAdapter.notifyItemChanged(i);
                                break;
                            }
                        }
                        refreshCartSummary();
                        return true;
                    }

                    @Override
                    public boolean canDecrement(View view, int position) {
                        Commodity commodity = shopCarList.get(position);
                        int count = commodityAdapter.getItemCount();
                        for (int i = 0; i < count; i++) {
                            Commodity next = commodityAdapter.getCommodity(i);
                            if (TextUtils.equals(commodity.commodityId, next.commodityId)
                                    && TextUtils.equals(commodity.commodityCode, next.commodityCode)) {
                                next.count = commodity.count;
                                commodityAdapter.notifyItemChanged(i);
                                break;
                            }
                        }
                        refreshCartSummary();
                        return true;
                    }
                });
                shopCarDialog.setOnClearListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empties the cart and resets every row that had a count, including its
                        // isBuy flag.
                        shopCarList.clear();
                        int count = commodityAdapter.getItemCount();
                        for (int i = 0; i < count; i++) {
                            Commodity commodity = commodityAdapter.getCommodity(i);
                            if (commodity.count > 0) {
                                commodity.count = 0;
                                commodity.isBuy = 0;
                                commodityAdapter.notifyItemChanged(i);
                            }
                        }
                        refreshCartSummary();
                        shopCarDialog.dismiss();
                    }
                });
                shopCarDialog.setOnDeleteListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes only entries with isBuy == 1 and zeroes their matching rows. The
                        // iterator allows removal during the loop.
                        for (Iterator it = shopCarList.iterator(); it.hasNext(); ) {
                            Commodity commodity = (Commodity) it.next();
                            if (commodity.isBuy == 1) {
                                int count = commodityAdapter.getItemCount();
                                for (int i = 0; i < count; i++) {
                                    Commodity next = commodityAdapter.getCommodity(i);
                                    if (TextUtils.equals(commodity.commodityId, next.commodityId)
                                            && TextUtils.equals(commodity.commodityCode, next.commodityCode)) {
                                        next.count = 0;
                                        next.isBuy = 0;
                                        commodityAdapter.notifyItemChanged(i);
                                        break;
                                    }
                                }
                                it.remove();
                            }
                        }
                        refreshCartSummary();
                    }
                });
            } else if (shopCarDialog.isShowing()) {
                shopCarDialog.dismiss();
                return;
            }
            // Height available below the system bars. For example, a 2340 px screen with an 80 px
            // status bar and a 168 px action bar gives 2092.
            shopCarDialog.showAnchored(mShopCarContainer, DisplayUtils.getScreenHeight(this) - DisplayUtils.getStatusBarHeight(this) - DisplayUtils.getActionBarSize(this));
        }
    }

    private void refreshCartSummary() {
        // Made visible on every refresh, even when its text ends up blank.
        if (tvShopCarTips.getVisibility() != View.VISIBLE) {
            tvShopCarTips.setVisibility(View.VISIBLE);
        }
        // A cart with entries but a zero total, for instance all counts 0, gets the same blank,
        // disabled state as an empty one.
        if (ListUtils.isNullOrEmpty(shopCarList)) {
            tvGoodsPrice.setText("");
            tvShopCarTips.setText("");
            mShopCarBtn.setEnabled(false);
            btnSettlement.setEnabled(false);
            if (mBadgeView.isShowing()) {
                mBadgeView.setText("0");
                mBadgeView.hide();
            }
        } else {
            boolean hasInvalid = false;
            float totalPrice = 0f;
            int totalCount = 0;
            for (Commodity commodity : shopCarList) {
                // Each entry adds price times count through MathUtils.multiply. For example,
                // entries 12.5 × 2 and 3.2 × 1 give a total of 28.2 rounded to 2 places, and a
                // badge of 3.
                totalPrice += MathUtils.multiply(commodity.price, commodity.count);
                totalCount += commodity.count;
                if (commodity.isBuy == 1) {
                    hasInvalid = true;
                }
            }
            if (totalPrice > 0) {
                tvGoodsPrice.setText(FormatUtils.formatYuan((float) MathUtils.roundTo(totalPrice, 2)));
                tvShopCarTips.setText("不含运费");
                mShopCarBtn.setEnabled(true);
                // Settlement is allowed only when no entry has isBuy == 1.
                btnSettlement.setEnabled(!hasInvalid);
            } else {
                tvGoodsPrice.setText("");
                tvShopCarTips.setText("");
                mShopCarBtn.setEnabled(false);
                btnSettlement.setEnabled(false);
            }
            if (totalCount > 0) {
                mBadgeView.setText(String.valueOf(totalCount));
                mBadgeView.show();
            } else {
                mBadgeView.setText("0");
                mBadgeView.hide();
            }
        }
    }

    private void animateAddToCart(View view) {
        // The first call builds both sets. Later calls cancel the running flight and build a fresh
        // set that carries over the listeners.
        if (addCartAnimSet == null) {
            if (bounceAnimSet == null) {
                bounceAnimSet = new AnimatorSet().setDuration(300L);
                bounceAnimSet.setInterpolator(new AccelerateDecelerateInterpolator());
            }
            addCartAnimSet = new AnimatorSet().setDuration(500L);
            addCartAnimSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    viewAddCart.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    viewAddCart.setVisibility(View.INVISIBLE);
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(mShopCarBtn, "scaleX", 1f, 0.8f, 1f);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(mShopCarBtn, "scaleY", 1f, 0.8f, 1f);
                    // The previous bounce is cancelled before it is rebuilt, so two bounces never
                    // overlap.
                    bounceAnimSet.cancel();
                    bounceAnimSet = new AnimatorSet().setDuration(300L);
                    bounceAnimSet.setInterpolator(new AccelerateDecelerateInterpolator());
                    bounceAnimSet.playTogether(scaleX, scaleY);
                    bounceAnimSet.start();
                }
            });
        } else {
            // Cancelling an Android Animator also delivers onAnimationEnd, so a quick second tap
            // hides the flying view and bounces the button before the new flight starts.
            addCartAnimSet.cancel();
            AnimatorSet previous = addCartAnimSet;
            addCartAnimSet = new AnimatorSet().setDuration(500L);
            for (Animator.AnimatorListener listener : previous.getListeners()) {
                addCartAnimSet.addListener(listener);
            }
        }
        if (addCartLocation == null) {
            addCartLocation = new int[2];
            // step 1: record the flying view's own position as the origin of its translation
            viewAddCart.getLocationOnScreen(addCartLocation);
        }
        if (badgeLocation == null) {
            badgeLocation = new int[2];
            // step 2: calculate the target position
            mBadgeView.getLocationOnScreen(badgeLocation);
            // The target is moved 12dp left of and 16dp below the badge's top-left corner.
            badgeLocation[0] -= getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
            badgeLocation[1] += getResources().getDimensionPixelSize(R.dimen.dimen_16dp);
        }
        int[] iconLocation = new int[2];
        // step 3: get the starting position
        view.getLocationOnScreen(iconLocation);

        // Translation is the tapped view's position minus the flying view's resting position. For
        // example, a rest point of (40,1800) and a tap at (900,600) start the flight at
        // (860,-1200); a badge target of (100,1750) ends it at (60,-50).
        viewAddCart.setTranslationX(iconLocation[0] - addCartLocation[0]);
        viewAddCart.setTranslationY(iconLocation[1] - addCartLocation[1]);

        ObjectAnimator translationX = ObjectAnimator.ofFloat(viewAddCart, "translationX", new float[]{viewAddCart.getTranslationX(), badgeLocation[0] - addCartLocation[0]});
        // A decelerating X paired with an accelerating Y bends the flight path into a curve.
        translationX.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator translationY = ObjectAnimator.ofFloat(viewAddCart, "translationY", new float[]{viewAddCart.getTranslationY(), badgeLocation[1] - addCartLocation[1]});
        translationY.setInterpolator(new AccelerateInterpolator());

        addCartAnimSet.playTogether(translationX, translationY);
        addCartAnimSet.start();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the cart dialog, if it is showing, before leaving the screen.
        if (shopCarDialog != null && shopCarDialog.isShowing()) {
            shopCarDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        lastStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // only recorded when the page stayed open for more than 10 seconds
        if (System.currentTimeMillis() - lastStartTime > 10000) {
            DeviceIdStore.saveScanSupplier("yiguo");
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered and loads are stopped before teardown.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartReceiver);
        presenter.stop();
        if (addCartAnimSet != null) {
            // Listeners are removed before cancel, so the end callback neither starts a bounce nor
            // touches views on a screen being destroyed.
            addCartAnimSet.removeAllListeners();
            addCartAnimSet.cancel();
            addCartAnimSet = null;
        }
        if (bounceAnimSet != null) {
            bounceAnimSet.removeAllListeners();
            bounceAnimSet.cancel();
            bounceAnimSet = null;
        }
        if (shopCarDialog != null && shopCarDialog.isShowing()) {
            shopCarDialog.dismiss();
            shopCarDialog = null;
        }
        super.onDestroy();
        if (!AppState.isMainActivityAlive()) {
            LocationHelper.getInstance().destroy();
        }
    }

    private class CartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents whose update_shop_car extra is true are handled.
            if (intent.getBooleanExtra("update_shop_car", false)) {
                refreshCartSummary();
                // An empty cart closes the dialog and resets every row to count 0 with isBuy
                // cleared.
                if (shopCarList.isEmpty()) {
                    if (shopCarDialog != null && shopCarDialog.isShowing()) {
                        shopCarDialog.dismiss();
                    }
                    int count = commodityAdapter.getItemCount();
                    for (int i = 0; i < count; i++) {
                        Commodity commodity = commodityAdapter.getCommodity(i);
                        if (commodity.count >= 0) {
                            commodity.count = 0;
                            commodity.isBuy = 0;
                            commodityAdapter.notifyItemChanged(i);
                        }
                    }
                } else {
                    // Otherwise each row takes its count from the cart entry with the same id and
                    // code, and rows with no entry are reset to 0. The work grows as the number of
                    // rows times the number of cart entries.
                    int count = commodityAdapter.getItemCount();
                    for (int i = 0; i < count; i++) {
                        Commodity next = commodityAdapter.getCommodity(i);
                        boolean find = false;
                        for (Commodity car : shopCarList) {
                            if (TextUtils.equals(car.commodityId, next.commodityId) && TextUtils.equals(car.commodityCode, next.commodityCode)) {
                                next.count = car.count;
                                find = true;
                                commodityAdapter.notifyItemChanged(i);
                                break;
                            }
                        }
                        if (!find && next.count >= 0) {
                            next.count = 0;
                            next.isBuy = 0;
                            commodityAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    }
}
