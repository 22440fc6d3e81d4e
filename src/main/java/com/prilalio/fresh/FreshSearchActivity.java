/*
 * Runs a commodity search screen: the user submits a keyword or taps a remembered one, results
 * load ten at a time into a recycler list, and each row's plus/minus buttons edit the cart list
 * held in FreshActivity.shopCarList. Every cart edit, whether from a row, the cart dialog or a
 * local broadcast, ends in refreshCartBar, which recomputes the bottom bar's total, badge and
 * button states from that list. Past keywords are kept as one comma-joined string under
 * "shengxian" in DeviceIdStore and shown on the history child of a ViewSwitcher. Cart edits made
 * here set a flag, and onDestroy then broadcasts so other screens can resync their rows.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import prilalio.common.activity.HandlerActivity;
import prilalio.common.adapter.SearchResultAdapter;
import prilalio.common.api.ApiClient;
import prilalio.common.listener.ItemClickListener;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.widget.IncAndDecButton;
import android.support.v7.widget.DividerItemDecoration;
import prilalio.common.widget.recycler.SuperRecyclerView;
import prilalio.common.widget.view.BadgeView;
import prilalio.common.widget.view.SearchView;

import butterknife.BindView;
import butterknife.OnClick;

import com.prilalio.fresh.api.FreshApi;
import com.prilalio.fresh.model.Commodity;
import com.prilalio.fresh.model.CommodityStatus;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The adapter calls onIncrease and onDecrease after changing the row's own count, so both handlers
 * copy that count into the cart rather than stepping it themselves.
 */
public class FreshSearchActivity extends HandlerActivity implements ItemClickListener, IncAndDecButton.OnIncOrDecChangeListener {

    /**
     * Registered in initViews and unregistered first thing in onDestroy.
     */
    private FreshSearchActivity.ShopCartReceiver shopCarReceiver;
    /**
     * Built on the first tap of the cart button while the cart holds items, then reused with the
     * same listeners until onDestroy.
     */
    private ShopCarDialog shopCarDialog;
    private String supplier;
    /**
     * The empty default is replaced in init by the intent extra, which may be null.
     */
    private String areaId = "";
    /**
     * The running search request; each new search or an emptied query unsubscribes it, so a late
     * reply for an old keyword is never appended to the current list.
     */
    private Subscription searchSubscription;
    private FreshApi apiService;
    /**
     * One map reused for every page request: channel, areaId and limit are set once in init, while
     * keyword and offset are rewritten on each searchCommodities call.
     */
    private android.support.v4.util.ArrayMap<String, Object> requestParams = new android.support.v4.util.ArrayMap<>(5);
    private com.prilalio.fresh.adapter.CommodityAdapter commodityAdapter;
    @BindView(R.id.view_switcher)
    ViewSwitcher mViewSwitcher;
    @BindView(R.id.history_list)
    ListView historyList;
    @BindView(R.id.recycler_view)
    SuperRecyclerView mSuperRecyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.shop_car_container)
    View mShopCarContainer;
    @BindView(R.id.shop_car)
    ImageButton mShopCarBtn;
    @BindView(R.id.shop_car_badge)
    BadgeView mBadgeView;
    @BindView(R.id.tv_shop_car_tips)
    TextView tvShopCarTips;
    @BindView(R.id.tv_goods_price)
    TextView tvGoodsPrice;
    @BindView(R.id.btn_settlement)
    Button btnSettlement;
    @BindView(R.id.mSearchView)
    SearchView mSearchView;
    /**
     * Set by every cart edit made on this screen; onDestroy broadcasts only when it is true.
     */
    private boolean shopCarChanged;

    @Override
    protected int getLayoutId() {
        return R.layout.act_search_fresh;
    }

    @Override
    protected void initViews() {
        // The swipe layout only serves as a spinner during a search, so its pull gesture is turned
        // off, and the cart button stays disabled until refreshCartBar finds a positive total.
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefresh.setEnabled(false);
        mShopCarBtn.setEnabled(false);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        commodityAdapter = new com.prilalio.fresh.adapter.CommodityAdapter(this);
        mSuperRecyclerView.setAdapter(commodityAdapter);
        // Reload and load-more both call searchCommodities with the current query; the offset
        // comes from the adapter size, so a reload on an empty list asks from 0 and load-more
        // continues after the rows already shown.
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void onReload(View view) {
                searchCommodities(mSearchView.getQuery().toString());
            }
        });
        mSuperRecyclerView.setOnLoadMoreListener(new SuperRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                searchCommodities(mSearchView.getQuery().toString());
            }
        });
        commodityAdapter.setItemClickListener(this);
        commodityAdapter.setChangeListener(this);
        // 注册广播接收者
        shopCarReceiver = new FreshSearchActivity.ShopCartReceiver();
        // The same action string is sent by onDestroy, so every screen that registers it can
        // resync after cart edits.
        LocalBroadcastManager.getInstance(this).registerReceiver(shopCarReceiver, new IntentFilter("com.action.prilalio_SHENGXIAN"));
    }


    /**
     * 购物车广播接收者
     */
    private class ShopCartReceiver extends BroadcastReceiver {

        /**
         * Acts only when the intent carries update_shop_car set to true, and always recomputes the
         * bar before resyncing the rows.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("update_shop_car", false)) {
                refreshCartBar();
                if (FreshActivity.shopCarList.isEmpty()) {
                    // 购物车被清空，重置所有按钮
                    if (shopCarDialog != null && shopCarDialog.isShowing())
                        shopCarDialog.dismiss();
                    // With an empty cart the dialog is closed and every row with a non-negative
                    // count is set back to zero and to isBuy 0.
                    int itemCount = commodityAdapter.getItemCount();
                    for (int i = 0; i < itemCount; i++) {
                        Commodity commodity = commodityAdapter.getCommodity(i);
                        if (commodity.count >= 0) {
                            commodity.count = 0;
                            commodity.isBuy = 0;
                            commodityAdapter.notifyItemChanged(i);
                        }
                    }
                } else {
                    // Each row takes its count from the first cart entry with both the same
                    // commodityId and commodityCode; rows with no match are zeroed. Example: cart
                    // holds A with count 2, rows A=1 and B=3 become A=2 and B=0.
                    int itemCount = commodityAdapter.getItemCount();
                    for (int i = 0; i < itemCount; i++) {
                        Commodity current = commodityAdapter.getCommodity(i);
                        boolean change = false;
                        for (Commodity shopCar : FreshActivity.shopCarList) {
                            if (TextUtils.equals(shopCar.commodityId, current.commodityId)
                                    && TextUtils.equals(shopCar.commodityCode, current.commodityCode)) {
                                current.count = shopCar.count;
                                change = true;
                                commodityAdapter.notifyItemChanged(i);
                                break;
                            }
                        }
                        if (!change && current.count >= 0) {
                            current.count = 0;
                            current.isBuy = 0;
                            commodityAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void init() {
        mSearchView.setExpanded(true);
        setupSearchView();
        final String history = DeviceIdStore.getString("shengxian");
        if (!TextUtils.isEmpty(history)) {
            showHistory(history);
            mViewSwitcher.showNext();
        }
        refreshCartBar();
        supplier = getIntent().getStringExtra("supplier");
        areaId = getIntent().getStringExtra("areaId");
        requestParams.put("channel", supplier);
        requestParams.put("areaId", areaId);
        requestParams.put("limit", 10);
        apiService = ApiClient.of().create(FreshApi.class);
    }

    /**
     * Null until showHistory first runs; while null, the history list has no header, footer or
     * adapter yet.
     */
    private SearchResultAdapter historyAdapter;

    /**
     * The header sits at list position 0, entries at 1 to n and the clear footer at n + 1, so
     * click positions are shifted by one. Header and footer are added only once, since later saves
     * reuse this adapter.
     */
    private void showHistory(String history) {
        final String[] histories = history.split(",");
        if (histories.length > 0) {
            // Header
            TextView headerView = new TextView(this);
            headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            headerView.setTextColor(ContextCompat.getColor(this, R.color.main_color));
            headerView.setMinHeight(getResources().getDimensionPixelOffset(R.dimen.preference_height));
            headerView.setGravity(Gravity.CENTER_VERTICAL);
            headerView.setPadding(getResources().getDimensionPixelOffset(R.dimen.dimen_16dp), 0, 0, 0);
            headerView.setText(R.string.history_search);
            historyList.addHeaderView(headerView);
            // Foot view
            View footerView = LayoutInflater.from(this).inflate(R.layout.layout_suggest_list_foot, null);
            historyList.addFooterView(footerView);
            historyAdapter = new SearchResultAdapter(this, histories);
            historyList.setAdapter(historyAdapter);
            historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Example with three entries: positions 1 to 3 are keywords and position 4 is
                    // the footer that clears them.
                    if (position != 0) {
                        if (position == historyAdapter.getCount() + 1) {
                            // 清空历史记录
                            mViewSwitcher.showPrevious();
                            historyAdapter.clear();
                            DeviceIdStore.putString("shengxian", null);
                        } else {
                            // Passing true submits the query, which runs onQueryTextSubmit and so
                            // also moves this keyword to the front of the saved history.
                            mSearchView.setQuery(historyAdapter.getItemAt(position - 1), true);// submit search
                        }
                    }
                }
            });
        }
    }

    private void setupSearchView() {
        mSearchView.setQueryHint("请输入商品名称");
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Typing text does nothing here; searches run only on submit. An emptied field cancels
            // the pending request, empties the rows and shows history when there are entries and
            // it is not already displayed.
            @Override
            public boolean onQueryTextChange(String newText) {
                if (TextUtils.isEmpty(newText)) {
                    if (searchSubscription != null && !searchSubscription.isUnsubscribed())
                        searchSubscription.unsubscribe();
                    commodityAdapter.clear();
                    mSuperRecyclerView.completeLoadMore();
                    mSuperRecyclerView.setLoadMoreEnabled(true);
                    if (historyAdapter != null && !historyAdapter.isEmpty()
                            && mViewSwitcher.getDisplayedChild() != 1) {
                        mViewSwitcher.showNext();
                    }
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Emptying the rows first makes the request's offset start at 0, and load-more is
                // turned back on because an earlier keyword may have ended with showNoMore.
                UiHelper.setRefreshingDelayed(mSwipeRefresh, true);
                commodityAdapter.clear();
                mSuperRecyclerView.completeLoadMore();
                mSuperRecyclerView.setLoadMoreEnabled(true);
                // 搜索
                searchCommodities(query);
                // Results live on child 0, so the history child is left before the new rows
                // arrive.
                if (mViewSwitcher.getDisplayedChild() != 0)
                    mViewSwitcher.showPrevious();
                // 搜索记录
                saveHistory(query);
                return false;
            }
        });
    }

    /**
     * Offset equals the rows already shown, so after two full pages the next request asks for
     * offset 20 with limit 10. A null item from the map step means the server gave nothing usable.
     */
    private void searchCommodities(String keyword) {
        if (searchSubscription != null && !searchSubscription.isUnsubscribed())
            searchSubscription.unsubscribe();
        requestParams.put("keyword", keyword);
        requestParams.put("offset", commodityAdapter.getItemCount());
        searchSubscription = apiService.searchCommodities(requestParams)
                .map((Func1<Result<JsonArray>, List<Commodity>>) result -> {
                    List<Commodity> data = null;
                    // A non-zero code or missing data yields null and is handled like an empty
                    // page, not as an error.
                    if (result.code == 0 && result.data != null) {
                        data = GsonUtils.fromJson(result.data, new TypeToken<ArrayList<Commodity>>() {
                        }.getType());
                        if (ListUtils.isEmpty(data)) {
                            // An empty array is folded into null so onNext has a single no-data
                            // branch.
                            data = null;
                        } else if (!ListUtils.isEmpty(FreshActivity.shopCarList)) {
                            //处理原有购物车中的配置
                            for (Commodity shopCar : FreshActivity.shopCarList) {
                                for (Commodity search : data) {
                                    if (TextUtils.equals(shopCar.commodityId, search.commodityId) && TextUtils.equals(shopCar.commodityCode, search.commodityCode)) {
                                        search.count = shopCar.count;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    return data;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Commodity>>() {
                    @Override
                    public void onCompleted() {
                        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
                        // On the first page the whole list shows the error with a reload; with
                        // rows already shown only the load-more footer is stopped so scrolling can
                        // try again.
                        if (commodityAdapter.isEmpty()) {
                            mSuperRecyclerView.showError(0,
                                    ErrorHelper.getErrorMessage(e));
                        } else {
                            mSuperRecyclerView.completeLoadMore();
                        }
                        ErrorLogger.log(e, e.getMessage());
                    }

                    @Override
                    public void onNext(List<Commodity> list) {
                        // Null on the first page shows the empty state; null on a later page just
                        // ends paging.
                        if (list == null) {
                            if (commodityAdapter.isEmpty()) {
                                mSuperRecyclerView.showEmpty(
                                        R.mipmap.ic_search_empty,
                                        "哎呀～没有找到该商品哦\n换个关键字试试吧");
                            } else {
                                mSuperRecyclerView.showNoMore();
                            }
                        } else {
                            commodityAdapter.addAll(list);
                            // A page shorter than the limit of 10 ends paging. Example: 7 rows
                            // stop it at once, while exactly 10 rows allow one more request, whose
                            // null reply then shows no more.
                            if (list.size() < 10) {
                                mSuperRecyclerView.showNoMore();
                            } else {
                                mSuperRecyclerView.completeLoadMore();
                            }
                            // Slides the cart bar back to its resting place once results are on
                            // screen.
                            if (mShopCarContainer.getTranslationY() != 0)
                                ViewCompat.animate(mShopCarContainer).translationY(0).start();
                        }
                    }
                });

    }

    /**
     * Keeps history newest first without duplicates. Example: stored "b,a" and query "a" gives
     * "a,b".
     */
    private void saveHistory(final String query) {
        // First save on this screen: the query alone is stored and the history list is built with
        // header and footer.
        if (historyAdapter == null) {
            DeviceIdStore.putString("shengxian", query);
            showHistory(query);
        } else {
            // After the list was cleared the adapter exists but is empty, so the query alone is
            // stored.
            if (historyAdapter.isEmpty()) {
                DeviceIdStore.putString("shengxian", query);
            } else {
                final StringBuilder history = new StringBuilder(query);
                // Builds the string with the query first and every older entry that differs from
                // it, removing the duplicate from the list getItems returns.
                for (Iterator<String> it = historyAdapter.getItems().iterator(); it.hasNext(); ) {
                    String next = it.next();
                    if (TextUtils.equals(next, query)) {
                        it.remove();
                    } else {
                        history.append(",").append(next);
                    }
                }
                DeviceIdStore.putString("shengxian", history.toString());
            }
            historyAdapter.add(query);
        }
    }

    @Override
    public void onItemClick(View view, int adapterPosition) {
        // The detail screen gets the supplier, areaId and the tapped row's commodityCode.
        Bundle bundle = new Bundle(3);
        bundle.putString("supplier", supplier);
        bundle.putString("areaId", areaId);
        bundle.putString("commodityCode", commodityAdapter.getCommodity(adapterPosition).commodityCode);
        openActivity(CommodityInfoActivity.class, bundle);
    }

    @OnClick(R.id.btn_settlement)
    void placeOrder() {
        submitOrder();
    }

    /**
     * Asks the server for the status of every cart entry before checkout; the settle button stays
     * disabled until the reply or an error, which blocks a second submit.
     */
    private void submitOrder() {
        btnSettlement.setEnabled(false);
        showLoading();
        android.support.v4.util.ArrayMap<String, Object> params = new android.support.v4.util.ArrayMap<>(2);
        params.put("channel", "yiguo");
        List<CommodityStatus> list = new ArrayList<>(FreshActivity.shopCarList.size());
        for (Commodity commodity : FreshActivity.shopCarList) {
            CommodityStatus status = new CommodityStatus();
            status.commodityId = commodity.commodityId;
            status.commodityCode = commodity.commodityCode;
            status.areaId = commodity.areaId;
            status.number = commodity.count;
            list.add(status);
        }
        params.put("commodityList", list);
        // The doOnNext step writes each returned isBuy onto the cart entry with the same code and
        // id before the main thread sees the result.
        addSubscription(apiService.getCommodityStatus(params).doOnNext(new Action1<Result<List<CommodityStatus>>>() {
            @Override
            public void call(Result<List<CommodityStatus>> result) {
                // Cart entries that the reply does not mention keep their earlier isBuy value.
                if (!ListUtils.isEmpty(result.data)) {
                    for (Commodity shopCar : FreshActivity.shopCarList) {
                        for (CommodityStatus commodityStatus : result.data) {
                            if (TextUtils.equals(shopCar.commodityCode, commodityStatus.commodityCode) && TextUtils.equals(shopCar.commodityId, commodityStatus.commodityId)) {
                                shopCar.isBuy = commodityStatus.isBuy;
                                break;
                            }
                        }
                    }
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Result<List<CommodityStatus>>>() {

            @Override
            public void call(Result<List<CommodityStatus>> listResult) {
                hideLoading();
                checkCartAndPay();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On failure the button is enabled again so the user can retry, and the message is
                // shown as a toast.
                hideLoading();
                btnSettlement.setEnabled(true);
                UiHelper.showToast(ErrorHelper.getErrorMessage(throwable));
                ErrorLogger.log(throwable, throwable.getMessage());
            }
        }));
    }

    /**
     * isBuy == 1 marks an entry that cannot be ordered; one such entry stops checkout, leaves the
     * settle button disabled and refreshes the dialog's delete button if it is open. Otherwise the
     * button is enabled again and the order screen opens.
     */
    private void checkCartAndPay() {
        for (Commodity cur : FreshActivity.shopCarList) {
            if (cur.isBuy == 1) {
                UiHelper.showToast("购物车有失效商品，请清空后下单");
                if (shopCarDialog != null && shopCarDialog.isShowing()) {
                    shopCarDialog.refreshDeleteButton();
                }
                return;
            }
        }
        btnSettlement.setEnabled(true);
        //没有失效商品，跳转界面
        FreshOrderActivity.launch(this);
    }

    @OnClick(R.id.shop_car)
    void onShowShopCar() {
        if (!ListUtils.isEmpty(FreshActivity.shopCarList)) {
            if (shopCarDialog == null) {
                shopCarDialog = new ShopCarDialog(this);
                // The dialog changes the count on the cart entry at position in shopCarList; both
                // handlers copy that count onto the matching row and refresh the bar.
                shopCarDialog.setChangeListener(new IncAndDecButton.OnIncOrDecChangeListener() {
                    @Override
                    public boolean onIncrease(View view, int position) {
                        Commodity shopCar = FreshActivity.shopCarList.get(position);
                        int itemCount = commodityAdapter.getItemCount();
                        for (int i = 0; i < itemCount; i++) {
                            Commodity current = commodityAdapter.getCommodity(i);
                            if (TextUtils.equals(shopCar.commodityId, current.commodityId)
                                    && TextUtils.equals(shopCar.commodityCode, current.commodityCode)) {
                                current.count = shopCar.count;
                                commodityAdapter.notifyItemChanged(i);
                                break;
                            }
                        }
                        refreshCartBar();
                        shopCarChanged = true;
                        return true;
                    }

                    @Override
                    public boolean onDecrease(View view, int position) {
                        Commodity shopCar = FreshActivity.shopCarList.get(position);
                        int itemCount = commodityAdapter.getItemCount();
                        for (int i = 0; i < itemCount; i++) {
                            Commodity current = commodityAdapter.getCommodity(i);
                            if (TextUtils.equals(shopCar.commodityId, current.commodityId)
                                    && TextUtils.equals(shopCar.commodityCode, current.commodityCode)) {
                                current.count = shopCar.count;
                                commodityAdapter.notifyItemChanged(i);
                                break;
                            }
                        }
                        refreshCartBar();
                        shopCarChanged = true;
                        return true;
                    }
                });
                shopCarDialog.setOnClearListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empties the cart, zeros each row that still shows a positive count, then
                        // closes the dialog.
                        FreshActivity.shopCarList.clear();
                        int itemCount = commodityAdapter.getItemCount();
                        for (int i = 0; i < itemCount; i++) {
                            Commodity current = commodityAdapter.getCommodity(i);
                            if (current.count > 0) {
                                current.count = 0;
                                current.isBuy = 0;
                                commodityAdapter.notifyItemChanged(i);
                            }
                        }
                        refreshCartBar();
                        shopCarChanged = true;
                        shopCarDialog.dismiss();
                    }
                });
                shopCarDialog.setOnDeleteListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes every entry with isBuy == 1 through the iterator while looping,
                        // and zeros its matching row so the row's buttons show none in the cart.
                        for (Iterator<Commodity> it = FreshActivity.shopCarList.iterator(); it.hasNext(); ) {
                            Commodity cur = it.next();
                            if (cur.isBuy == 1) {
                                int itemCount = commodityAdapter.getItemCount();
                                for (int i = 0; i < itemCount; i++) {
                                    Commodity current = commodityAdapter.getCommodity(i);
                                    if (TextUtils.equals(cur.commodityId, current.commodityId)
                                            && TextUtils.equals(cur.commodityCode, current.commodityCode)) {
                                        current.count = 0;
                                        current.isBuy = 0;
                                        commodityAdapter.notifyItemChanged(i);
                                        break;
                                    }
                                }
                                it.remove();
                            }
                        }
                        refreshCartBar();
                        shopCarChanged = true;
                    }
                });
            } else if (shopCarDialog.isShowing()) {
                shopCarDialog.dismiss();
                return;
            }
            // The anchor offset is the y where the bar starts: screen height minus status bar
            // minus bar height, e.g. 1920 - 72 - 150 = 1698.
            shopCarDialog.showAnchored(mShopCarContainer, DisplayUtils.getScreenHeight(this) - DisplayUtils.getStatusBarHeight(this) - mShopCarContainer.getHeight());
        }
    }

    @Override
    public boolean onIncrease(View v, int position) {
        playAddToCartAnimation(v);
        Commodity search = commodityAdapter.getCommodity(position);
        if (!ListUtils.isEmpty(FreshActivity.shopCarList)) {
            boolean exist = false;
            for (Commodity shopCar : FreshActivity.shopCarList) {
                if (TextUtils.equals(shopCar.commodityId, search.commodityId)
                        && TextUtils.equals(shopCar.commodityCode, search.commodityCode)) {
                    shopCar.count = search.count;
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                FreshActivity.shopCarList.add(search);
            }
        } else {
            FreshActivity.shopCarList.add(search);
        }
        refreshCartBar();
        shopCarChanged = true;
        return true;
    }

    @Override
    public boolean onDecrease(View v, int position) {
        Commodity search = commodityAdapter.getCommodity(position);
        for (Iterator<Commodity> it = FreshActivity.shopCarList.iterator(); it.hasNext(); ) {
            Commodity shopCar = it.next();
            if (TextUtils.equals(shopCar.commodityId, search.commodityId)
                    && TextUtils.equals(shopCar.commodityCode, search.commodityCode)) {
                shopCar.count = search.count;
                if (search.count == 0)
                    it.remove();
                break;
            }
        }
        refreshCartBar();
        shopCarChanged = true;
        return true;
    }

    @Override
    public void onBackPressed() {
        if (shopCarDialog != null && shopCarDialog.isShowing()) {
            shopCarDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(shopCarReceiver);
        if (searchSubscription != null && !searchSubscription.isUnsubscribed()) {
            searchSubscription.unsubscribe();
            searchSubscription = null;
        }
        if (addCartAnimator != null) {
            addCartAnimator.removeAllListeners();
            addCartAnimator.cancel();
            addCartAnimator = null;
        }
        if (badgeAnimator != null) {
            badgeAnimator.removeAllListeners();
            badgeAnimator.cancel();
            badgeAnimator = null;
        }
        if (shopCarDialog != null && shopCarDialog.isShowing()) {
            shopCarDialog.dismiss();
            shopCarDialog = null;
        }
        ViewCompat.animate(mShopCarContainer).cancel();
        if (shopCarChanged) {
            Intent intent = new Intent("com.action.prilalio_SHENGXIAN");
            intent.putExtra("update_shop_car", true);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            shopCarChanged = false;
        }
        super.onDestroy();
    }

    //购物车添加动画
    private AnimatorSet addCartAnimator;
    /**
     * The scale pulse of the cart button played when a flight lands.
     */
    private AnimatorSet badgeAnimator;
    @BindView(R.id.view_add_cart)
    View viewAddCart;
    /**
     * Screen positions are measured once on the first tap and reused, so they hold only while the
     * layout does not move.
     */
    private int[] viewAddCartLocation;
    private int[] badgeLocation;

    private void playAddToCartAnimation(View viewAdd) {
        // A new tap cancels the flight that is still running and starts a new one in a fresh set
        // that keeps the same listeners; each landing bounces the badge in a fresh set too.
        if (addCartAnimator == null) {
            if (badgeAnimator == null) {
                badgeAnimator = new AnimatorSet().setDuration(300);
                badgeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            }
            // First tap: one listener shows viewAddCart when the flight starts, hides it when it
            // ends, and then starts a new badge pulse.
            addCartAnimator = new AnimatorSet().setDuration(500);
            addCartAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    viewAddCart.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    viewAddCart.setVisibility(View.INVISIBLE);
                    ObjectAnimator sx = ObjectAnimator.ofFloat(mShopCarBtn, "scaleX", 1.0f, 0.8f, 1.0f);
                    ObjectAnimator sy = ObjectAnimator.ofFloat(mShopCarBtn, "scaleY", 1.0f, 0.8f, 1.0f);
                    // The running pulse is cancelled before a new set starts, so overlapping
                    // landings do not fight over the button's scale.
                    badgeAnimator.cancel();
                    badgeAnimator = new AnimatorSet().setDuration(300);
                    badgeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    badgeAnimator.playTogether(sx, sy);
                    badgeAnimator.start();
                }
            });
        } else {
            addCartAnimator.cancel();
            AnimatorSet freshAnimator = new AnimatorSet().setDuration(500);
            // The listeners are copied from the old set, so the new flight shows, hides and pulses
            // the same way.
            for (Animator.AnimatorListener listener : new ArrayList<>(addCartAnimator.getListeners())) {
                freshAnimator.addListener(listener);
            }
            addCartAnimator = freshAnimator;
        }
        if (viewAddCartLocation == null) {
            viewAddCartLocation = new int[2];
            viewAddCart.getLocationOnScreen(viewAddCartLocation);
        }
        //badgeView 的位置
        if (badgeLocation == null) {
            badgeLocation = new int[2];
            mBadgeView.getLocationOnScreen(badgeLocation);
            // The target point is shifted 12dp left and 16dp down from the badge's top-left
            // corner.
            badgeLocation[0] = badgeLocation[0] - getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
            badgeLocation[1] = badgeLocation[1] + getResources().getDimensionPixelSize(R.dimen.dimen_16dp);
        }
        int[] addLocation = new int[2];
        viewAdd.getLocationOnScreen(addLocation);
        // Translations are differences of screen positions. Example: viewAddCart at (0,1800),
        // button at (900,600), target (120,1700) gives a start of (900,-1200) and an end of
        // (120,-100).
        viewAddCart.setTranslationX(addLocation[0] - viewAddCartLocation[0]);
        viewAddCart.setTranslationY(addLocation[1] - viewAddCartLocation[1]);
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(viewAddCart, "translationX",
                viewAddCart.getTranslationX(), badgeLocation[0] - viewAddCartLocation[0]);
        // x slows down while y speeds up, so the two together trace a curved path rather than a
        // straight line.
        xAnim.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator yAnim = ObjectAnimator
                .ofFloat(viewAddCart, "translationY",
                        viewAddCart.getTranslationY(),
                        badgeLocation[1] - viewAddCartLocation[1]);
        yAnim.setInterpolator(new AccelerateInterpolator());
        addCartAnimator.playTogether(xAnim, yAnim);
        addCartAnimator.start();
    }

    /**
     * Derives the whole bar from the cart each time it is called, so it can be called after any
     * edit in any order.
     */
    private void refreshCartBar() {
        if (tvShopCarTips.getVisibility() != View.VISIBLE) {
            tvShopCarTips.setVisibility(View.VISIBLE);
        }
        if (ListUtils.isEmpty(FreshActivity.shopCarList)) {
            // The bar is slid down by 56dp only from its resting place, so repeated calls do not
            // restart the animation.
            if (mShopCarContainer.getTranslationY() == 0)
                ViewCompat.animate(mShopCarContainer)
                        .translationY(getResources().getDimensionPixelOffset(R.dimen.dimen_56dp))
                        .setDuration(200)
                        .start();
            tvGoodsPrice.setText("");
            tvShopCarTips.setText("");
            mShopCarBtn.setEnabled(false);
            btnSettlement.setEnabled(false);
            if (mBadgeView.isVisible()) {
                mBadgeView.setText("0");
                mBadgeView.hide();
            }
        } else {
            if (mShopCarContainer.getTranslationY() != 0)
                ViewCompat.animate(mShopCarContainer).translationY(0).setDuration(200).start();
            // Sums MathUtils.multiply(price, count) and the counts over all entries and notes
            // whether any entry has isBuy == 1. Example: counts 2 and 1 give a badge of 3.
            float perMoneyPrice = 0;
            int perMoneyCount = 0;
            boolean isBuy = false;
            for (Commodity commodity2 : FreshActivity.shopCarList) {
                perMoneyPrice += MathUtils.multiply(commodity2.price, commodity2.count);
                perMoneyCount += commodity2.count;
                if (commodity2.isBuy == 1)
                    isBuy = true;
            }
            // A positive total enables the cart button, and settle is enabled only when no entry
            // is marked unbuyable. A zero total clears the texts and disables both buttons like an
            // empty cart, but the bar stays up.
            if (perMoneyPrice > 0) {
                float price = (float) MathUtils.round(perMoneyPrice, 2);
                tvGoodsPrice.setText(FormatUtils.formatYuan(price));
                tvShopCarTips.setText("不含运费");
                mShopCarBtn.setEnabled(true);
                // 无效商品重置按钮
                btnSettlement.setEnabled(isBuy ? false : true);
            } else {
                tvGoodsPrice.setText("");
                tvShopCarTips.setText("");
                mShopCarBtn.setEnabled(false);
                btnSettlement.setEnabled(false);
            }

            // The badge shows the total count of items, not the number of distinct entries.
            if (perMoneyCount > 0) {
                mBadgeView.setText(String.valueOf(perMoneyCount));
                mBadgeView.show();
            } else {
                mBadgeView.setText("0");
                mBadgeView.hide();
            }
        }
    }
}
