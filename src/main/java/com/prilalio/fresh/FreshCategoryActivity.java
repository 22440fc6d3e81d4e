/*
 * Shows the commodities of one sub-category next to a sub-category menu, and lets the user step
 * item counts into the cart list that FreshActivity holds statically. Setup waits for a sticky
 * EventBus event that carries the top-level categories. That event builds both adapters, adds the
 * existing cart into the badge and starts the first loadCommodities. After that, the sub-category
 * menu and the title popup change selectedCategoryIndex and reload. The commodity adapter calls
 * onIncrease and onDecrease, which keep shopCount and FreshActivity.shopCarList in step. A local
 * broadcast receiver re-syncs both from the cart, and onDestroy sends the same action with
 * shop_count if anything changed.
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
import android.graphics.Typeface;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import prilalio.common.activity.BaseActivity;
import prilalio.common.adapter.ItemViewHolder;
import prilalio.common.adapter.MenuAdapter;
import prilalio.common.support.ErrorHelper;
import prilalio.common.listener.ImageScrollListener;
import prilalio.common.listener.OnItemClickListener;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.api.ApiClient;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.widget.IncAndDecButton;
import prilalio.common.widget.recycler.SuperRecyclerView;
import prilalio.common.widget.view.BadgeView;

import butterknife.BindView;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.prilalio.fresh.adapter.CategoryMenuAdapter;
import com.prilalio.fresh.adapter.CommodityAdapter;
import com.ralrovio.android.prilalio.life.api.FreshApi;
import com.prilalio.fresh.model.Commodity;
import com.prilalio.fresh.model.FreshCategory;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registers this screen with ARouter under this path, so it can be opened by route as well as by
 * class.
 */
@Route(path = "/shengxian/menu")
public class FreshCategoryActivity extends BaseActivity implements OnItemClickListener, IncAndDecButton.OnIncOrDecChangeListener {
    @BindView(R.id.center_toolbar)
    View toolbar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_fresh_category_name)
    TextView tvCategoryName;
    @BindView(R.id.mSwipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.lv_fresh_menu)
    ListView menuListView;
    @BindView(R.id.mSuperRecyclerView)
    SuperRecyclerView mSuperRecyclerView;
    @BindView(R.id.mBadgeView)
    BadgeView mBadgeView;
    @BindView(R.id.view_cart_add)
    View viewCartAdd;

    /**
     * API proxy created in initView and used only by loadCommodities.
     */
    private FreshApi freshService;

    /**
     * Position of the checked row in the sub-category menu. It picks the idList that
     * loadCommodities sends and is reset to 0 whenever the top category changes.
     */
    private int selectedCategoryIndex = 0;

    /**
     * Created in onEvent, so the popup in choseCategory depends on that event having arrived
     * first.
     */
    private CategoryMenuAdapter categoryAdapter;
    /**
     * Built on the first title click and reused afterwards.
     */
    private ListPopupWindow categoryPopup;

    /**
     * Holds the sub-categories of the checked top category. A category switch replaces its items
     * rather than the adapter itself.
     */
    private MenuAdapter<FreshCategory.SubCategory> subCategoryAdapter;
    private CommodityAdapter commodityAdapter;

    /**
     * Read from the launching intent and passed unchanged to the query and to the search and
     * detail screens.
     */
    private String supplier, areaId;
    /**
     * The query in flight. It is unsubscribed before a new load and in onDestroy, so only the
     * latest response reaches the list.
     */
    private Subscription subscription;
    private CartCountReceiver cartReceiver;
    /**
     * Set by every increase or decrease; onDestroy broadcasts the count only when it is true.
     */
    private boolean cartChanged;
    /**
     * Total units in the cart, as shown on the badge. onEvent seeds it from the cart, the step
     * callbacks move it by one, and the receiver recomputes it.
     */
    private int shopCount = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.act_fresh_category;
    }

    @Override
    protected void initView() {
        // Puts the spinner arrow drawable at the right end of the title, which opens the category
        // popup when clicked.
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.abc_spinner_mtrl_am_alpha, 0);
        supplier = getIntent().getStringExtra("supplier");
        areaId = getIntent().getStringExtra("areaId");

        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        // The pull gesture is off. Loads start only from the menu, the popup, the reload listener
        // and onEvent, and the indicator is driven through UiHelper.setRefreshing.
        mSwipeRefresh.setEnabled(false);

        freshService = ApiClient.getInstance().create(FreshApi.class);

        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Paging is not needed, because loadCommodities asks for a single page of up to 1000
        // items.
        mSuperRecyclerView.setLoadMoreEnabled(false);
        commodityAdapter = new CommodityAdapter(this);
        mSuperRecyclerView.setAdapter(commodityAdapter);

        // Repeats the query for the current sub-category when the list's reload action fires.
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void onReload(View view) {
                loadCommodities();
            }
        });

        // Makes the adapter's count buttons call onIncrease and onDecrease, and row taps call
        // onItemClick.
        commodityAdapter.setChangeListener(this);
        commodityAdapter.setItemClickListener(this);

        mSuperRecyclerView.addOnScrollListener(new ImageScrollListener(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering delivers the sticky category event at once, so onEvent runs during the first
        // onStart.
        EventBus.getDefault().register(this);
        // One receiver instance is kept across start and stop cycles. It listens for the same
        // action that onDestroy sends.
        if (cartReceiver == null) {
            cartReceiver = new CartCountReceiver();
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(cartReceiver, new IntentFilter("com.action.prilalio_SHENGXIAN"));
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        // Paired with onStart, so the subscriber and the receiver are active only between start
        // and stop.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartReceiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending query so its callbacks do not touch views after destruction.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        mSuperRecyclerView.destroy();
        // Cancels image loads that were tagged with this activity.
        Picasso.with(this).cancelTag(this);
        // Listeners are removed before cancel, so cancelling does not run the visibility callbacks
        // on a destroyed screen.
        if (cartAnimator != null) {
            cartAnimator.removeAllListeners();
            cartAnimator.cancel();
            cartAnimator = null;
        }
        super.onDestroy();
        // The receiver was unregistered in onStop, so this broadcast reaches other registered
        // listeners but not this activity.
        if (cartChanged) {
            Intent shopCart = new Intent("com.action.prilalio_SHENGXIAN");
            shopCart.putExtra("shop_count", shopCount);
            LocalBroadcastManager.getInstance(this).sendBroadcast(shopCart);
            cartChanged = false;
        }
    }

    /**
     * Replaces the list with the commodities of the checked sub-category. It shows the indicator,
     * drops any pending query, empties the adapter, then requests page 0 with pageSize 1000 so one
     * response holds everything. It reads subCategoryAdapter, which onEvent creates.
     */
    private void loadCommodities() {
        UiHelper.setRefreshing(mSwipeRefresh, true);
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        commodityAdapter.clear();
        mSuperRecyclerView.reset();
        // The capacity matches the five parameters put below.
        ArrayMap<String, Object> params = new ArrayMap<>(5);
        params.put("channel", supplier);
        params.put("areaId", areaId);
        // Sends the id list of the checked sub-category, not a single id.
        params.put("categoryIdList", subCategoryAdapter.getItem(selectedCategoryIndex).idList);
        params.put("pageSize", 1000);
        params.put("currentPage", 0);
        subscription = freshService.queryCommodities(params)
                .map(new Func1<Result<JsonObject>, List<Commodity>>() {
                    @Override
                    public List<Commodity> call(Result<JsonObject> result) {
                        List<Commodity> list = null;
                        if (result.code == 0 && result.data != null) {
                            // The TypeToken keeps the generic element type, so the
                            // commodityInfoList array parses into Commodity objects.
                            list = (List<Commodity>) GsonUtils.fromJson(result.data.get("commodityInfoList"), new TypeToken<ArrayList<Commodity>>() {
                            }.getType());
                            if (ListUtils.isEmpty(list)) {
                                return null;
                            }
                            // Copies cart counts onto the freshly parsed objects by commodityCode,
                            // so each row shows the quantity already in the cart. Example: cart
                            // entry A with count 3 gives row A a count of 3. These rows stay
                            // separate objects from the cart entries, which is why onIncrease
                            // copies counts across by code.
                            if (!ListUtils.isEmpty(FreshActivity.shopCarList)) {
                                for (Commodity commodity : FreshActivity.shopCarList) {
                                    for (Commodity c : list) {
                                        if (c.commodityCode.equals(commodity.commodityCode)) {
                                            c.count = commodity.count;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        return list;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Commodity>>() {
                    @Override
                    public void onNext(List<Commodity> data) {
                        showCommodities(data);
                    }

                    @Override
                    public void onCompleted() {
                        UiHelper.setRefreshing(mSwipeRefresh, false);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The error view replaces the cleared list, and the throwable's message is
                        // also logged.
                        UiHelper.setRefreshing(mSwipeRefresh, false);
                        mSuperRecyclerView.showError(R.mipmap.ic_net_error, ErrorHelper.getMessage(throwable));
                        ErrorLogger.e(throwable.getMessage());
                    }

                    public void showCommodities(List<Commodity> list) {
                        // A null list means no items or a failed result code. It gets the
                        // empty-state image and message instead of rows.
                        if (list == null) {
                            mSuperRecyclerView.showEmpty(R.mipmap.ic_sx_no_data, "商品都卖完了\n下次记得早点来噢~");
                        } else {
                            commodityAdapter.addAll(list);
                        }
                    }
                });
    }

    @OnClick(R.id.iv_btn_back)
    void backToWorld() {
        finish();
    }

    @OnClick(R.id.iv_btn_search)
    void searchCommodity() {
        Intent searchIntent = new Intent(this, FreshSearchActivity.class);
        searchIntent.putExtra("areaId", areaId);
        searchIntent.putExtra("supplier", supplier);
        startActivity(searchIntent);
    }

    @OnClick(R.id.tv_title)
    void choseCategory() {
        if (categoryPopup == null) {
            categoryPopup = new ListPopupWindow(this);
            categoryPopup.setAdapter(categoryAdapter);
            // -1 is MATCH_PARENT, so the popup spans the width of the toolbar it is anchored to.
            categoryPopup.setWidth(-1);
            categoryPopup.setAnchorView(toolbar);
            // A modal popup takes outside touches to dismiss itself instead of passing them to the
            // screen.
            categoryPopup.setModal(true);
            categoryPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    categoryPopup.dismiss();
                    // Picking the already checked category does nothing.
                    if (position != categoryAdapter.getCheckedPosition()) {
                        FreshCategory item = categoryAdapter.getItem(position);
                        // A category with no sub-categories is not selected. Only the sub-category
                        // label is cleared and a toast shown, and the previous list stays.
                        if (ListUtils.isEmpty(item.subcategoryList)) {
                            tvCategoryName.setText("");
                            UiHelper.showToast("该城市暂无此品类");
                        } else {
                            categoryAdapter.setCheckedPosition(position);
                            subCategoryAdapter.replaceAll(item.subcategoryList);
                            tvTitle.setText(item.name);
                            // The sub-category list is known to be non-empty here, so reading row
                            // 0 is valid.
                            tvCategoryName.setText(subCategoryAdapter.getItem(0).name);
                            selectedCategoryIndex = 0;
                            // Checks and scrolls to the first row to match the
                            // selectedCategoryIndex reset just above, then reloads.
                            menuListView.setItemChecked(0, true);
                            menuListView.setSelection(0);
                            loadCommodities();
                        }
                    }
                }
            });
        }
        categoryPopup.show();
    }

    @OnClick(R.id.layout_shop_car)
    void goShopCar() {
        startActivity(new Intent(this, FreshShopCarActivity.class));
    }

    /**
     * Each press adds one unit. An item already in the cart takes the row's count, which the
     * adapter has already stepped; otherwise the adapter's own Commodity object is added with
     * count 1, so the cart and the list share that instance. Returning true accepts the change.
     */
    @Override
    public boolean onIncrease(View view, int position) {
        // The flight animation starts from the pressed button's screen position.
        playAddToCartAnimation(view);
        // Pre-increment, so the badge shows the new total.
        mBadgeView.setText(String.valueOf(++shopCount));
        mBadgeView.show();
        Commodity commodity = commodityAdapter.getCommodity(position);
        boolean have = false;
        if (!ListUtils.isEmpty(FreshActivity.shopCarList)) {
            for (Commodity c : FreshActivity.shopCarList) {
                if (commodity.commodityCode.equals(c.commodityCode)) {
                    c.count = commodity.count;
                    have = true;
                    break;
                }
            }
            if (!have) {
                commodity.count = 1;
                FreshActivity.shopCarList.add(commodity);
            }
        } else {
            commodity.count = 1;
            FreshActivity.shopCarList.add(commodity);
        }
        cartChanged = true;
        return true;
    }

    @Override
    public boolean onDecrease(View view, int position) {
        shopCount--;
        // At 0 or below the badge is hidden instead of showing a number.
        if (shopCount > 0) {
            mBadgeView.setText(String.valueOf(shopCount));
        } else {
            mBadgeView.hide();
        }
        Commodity commodity = commodityAdapter.getCommodity(position);
        for (Iterator<Commodity> iterator = FreshActivity.shopCarList.iterator(); iterator.hasNext(); ) {
            Commodity c = iterator.next();
            if (c.commodityCode.equals(commodity.commodityCode)) {
                c.count = commodity.count;
                if (c.count == 0) {
                    iterator.remove();
                }
                break;
            }
        }
        cartChanged = true;
        return true;
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent commodityIntent = new Intent(this, CommodityInfoActivity.class);
        commodityIntent.putExtra("supplier", supplier);
        commodityIntent.putExtra("areaId", areaId);
        commodityIntent.putExtra("commodityCode", commodityAdapter.getCommodity(position).commodityCode);
        startActivity(commodityIntent);
    }

    @Subscribe(sticky = true)
    public void onEvent(ArrayList<FreshCategory> event) {
        int position = getIntent().getIntExtra("position", 0);
        categoryAdapter = new CategoryMenuAdapter(this, event);
        categoryAdapter.setCheckedPosition(position);
        FreshCategory selectedCategory = event.get(position);
        // Removing the sticky event stops later onStart registrations from rebuilding the screen.
        EventBus.getDefault().removeStickyEvent(event);
        tvTitle.setText(selectedCategory.name);
        if (!ListUtils.isEmpty(FreshActivity.shopCarList)) {
            for (Commodity commodity : FreshActivity.shopCarList) {
                shopCount += commodity.count;
            }
        }
        if (shopCount > 0) {
            mBadgeView.setText(String.valueOf(shopCount));
            mBadgeView.show();
        }

        // Binds each sub-category into text1, with the row checked in menuListView shown in bold.
        subCategoryAdapter = new MenuAdapter<FreshCategory.SubCategory>(this, selectedCategory.subcategoryList) {

            @Override
            protected void bindView(ItemViewHolder holder, FreshCategory.SubCategory item, int position) {
                TextView tv = holder.getView(android.R.id.text1);
                tv.setText(item.name);
                if (menuListView.getCheckedItemPosition() == position) {
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    tv.setTypeface(Typeface.DEFAULT);
                }
            }
        };
        tvCategoryName.setText(subCategoryAdapter.getItem(0).name);
        menuListView.setAdapter(subCategoryAdapter);
        // Checks row 0 to match selectedCategoryIndex before the first load.
        menuListView.setItemChecked(0, true);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the current row does not reload.
                if (position != selectedCategoryIndex) {
                    menuListView.setItemChecked(position, true);
                    selectedCategoryIndex = position;
                    tvCategoryName.setText(subCategoryAdapter.getItem(position).name);
                    loadCommodities();
                }
            }
        });
        // First load, for sub-category 0 of the chosen category.
        loadCommodities();
    }

    // Keeps the badge and the listed item counts in step when the cart changes elsewhere.
    private class CartCountReceiver extends BroadcastReceiver {
        /**
         * Brings the badge and every listed row into line with the cart. A row found in the cart
         * takes its count and is redrawn only if the count differs. A row missing from the cart is
         * set to 0 and redrawn. Example: cart {A:2} with rows A(1) and B(1) gives a badge of 2, A
         * becomes 2 and B becomes 0.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips the update once the view bindings have been cleared.
            if (mBadgeView != null) {
                // Screens that only send "update_shop_car" carry no count, so it is summed from the
                // shared cart.
                shopCount = 0;
                for (Commodity c : FreshActivity.shopCarList) {
                    shopCount += c.count;
                }
                if (shopCount > 0) {
                    mBadgeView.setText(String.valueOf(shopCount));
                    mBadgeView.show();
                    int count = commodityAdapter.getItemCount();
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            boolean have = false;
                            Commodity commodity = commodityAdapter.getCommodity(i);
                            for (Commodity c : FreshActivity.shopCarList) {
                                if (c.commodityCode.equals(commodity.commodityCode)) {
                                    have = true;
                                    if (commodity.count != c.count) {
                                        commodity.count = c.count;
                                        commodityAdapter.notifyItemChanged(i);
                                    }
                                    break;
                                }
                            }
                            if (!have) {
                                commodity.count = 0;
                                commodityAdapter.notifyItemChanged(i);
                            }
                        }
                    }
                } else {
                    // With an empty cart every row with a count is reset to 0 and redrawn.
                    mBadgeView.hide();
                    int count = commodityAdapter.getItemCount();
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            Commodity commodity = commodityAdapter.getCommodity(i);
                            if (commodity.count > 0) {
                                commodity.count = 0;
                                commodityAdapter.notifyItemChanged(i);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * One set is kept. It is swapped for a fresh one on each press, and its visibility listeners
     * are carried over.
     */
    private AnimatorSet cartAnimator;
    /**
     * Screen positions of the marker and the badge target, measured on the first press and reused
     * afterwards.
     */
    private int[] cartAddLocation, badgeLocation;

    /**
     * Flies the viewCartAdd marker from the pressed view to a point near the badge. Screen
     * coordinates are turned into translations relative to the marker's own screen position. X
     * decelerates while Y accelerates, which bends the path into a curve.
     */
    private void playAddToCartAnimation(View view) {
        if (cartAnimator == null) {
            cartAnimator = new AnimatorSet()
                    .setDuration(500);
            cartAnimator.addListener(
                    new android.animation.AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            viewCartAdd.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            viewCartAdd.setVisibility(View.INVISIBLE);
                        }
                    });
        } else {
            // Cancelling ends the running flight and hides the marker. A new set is built so that
            // the playTogether call below starts from an empty set.
            cartAnimator.cancel();
            AnimatorSet nextAnimator = new AnimatorSet().setDuration(500);
            for (Animator.AnimatorListener listener : cartAnimator.getListeners()) {
                nextAnimator.addListener(listener);
            }
            cartAnimator = nextAnimator;
        }
        if (cartAddLocation == null) {
            cartAddLocation = new int[2];
            // Read before this method sets any translation on the marker.
            viewCartAdd.getLocationOnScreen(cartAddLocation);
        }
        if (badgeLocation == null) {
            badgeLocation = new int[2];
            mBadgeView.getLocationOnScreen(badgeLocation);
            // Moves the target 12dp left and 16dp down from the badge's top-left corner.
            badgeLocation[0] = badgeLocation[0] - getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
            badgeLocation[1] = badgeLocation[1] + getResources().getDimensionPixelSize(R.dimen.dimen_16dp);
        }

        int[] itemXY = new int[2];
        view.getLocationOnScreen(itemXY);
        // Places the marker over the pressed view. Example: view at (100, 800) and marker at (300,
        // 1500) give a translation of (-200, -700).
        viewCartAdd.setTranslationX(itemXY[0] - cartAddLocation[0]);
        viewCartAdd.setTranslationY(itemXY[1] - cartAddLocation[1]);

        ObjectAnimator addToCartXAnimatior = ObjectAnimator.ofFloat(viewCartAdd, "translationX",
                viewCartAdd.getTranslationX(),
                badgeLocation[0] - cartAddLocation[0]);
        addToCartXAnimatior.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator addToCartYAnimator = ObjectAnimator.ofFloat(viewCartAdd, "translationY",
                viewCartAdd.getTranslationY(),
                badgeLocation[1] - cartAddLocation[1]);
        addToCartYAnimator.setInterpolator(new AccelerateInterpolator());
        cartAnimator.playTogether(addToCartXAnimatior, addToCartYAnimator);
        // Each animation runs from the current translation to the badge target minus the marker's
        // position.
        cartAnimator.start();
    }
}
