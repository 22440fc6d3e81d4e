/*
 * Hosts the product menu screen: it settles on a delivery address, asks the presenter to load the
 * menu, and shows categories in a left list that stays in step with a sticky-header product list.
 * Cart contents live in the static cartItems list. The menu's plus and minus buttons, the cart
 * popup and local broadcasts from other screens all change that list. After each change,
 * refreshCartSummary recomputes the badge, total and enabled buttons, and visible rows are redrawn
 * through CoffeeListAdapter.refreshCount. init, the click handler, the error callbacks and
 * onLoginEvent all call the presenter, so setPresenter must have run before any of them. Adding an
 * item flies a marker view from the tapped button to the cart icon, then pulses the icon.
 */
package com.prilalio.coffee;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import prilalio.common.activity.HandlerActivity;
import prilalio.common.adapter.ItemViewHolder;
import prilalio.common.adapter.MenuAdapter;
import prilalio.common.app.BaseApplication;
import prilalio.common.location.LocationHelper;
import prilalio.common.model.Address;
import prilalio.common.model.User;
import prilalio.common.support.Router;
import prilalio.common.util.AppState;
import prilalio.common.util.BrowserLauncher;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import prilalio.common.widget.IncAndDecButton;
import prilalio.common.widget.MultiSwipeRefreshLayout;
import prilalio.common.widget.TipPopup;
import prilalio.common.widget.view.BadgeView;

import butterknife.BindView;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.prilalio.coffee.adapter.CoffeeListAdapter;
import com.prilalio.coffee.model.Coffee;
import com.prilalio.coffee.model.CoffeeCar;
import com.prilalio.coffee.model.CoffeeModel;

import rx.Subscription;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@Route(path = "/coffee/home")
public class CoffeeActivity extends HandlerActivity implements StickyListHeadersListView.OnStickyHeaderChangedListener,
        IncAndDecButton.IncOrDecListener, CoffeeDetailContract.CoffeeDetailView {

    /**
     * Static, so it outlives this activity instance. It is set by showAddress, by the address
     * chooser result (request code 4) and by nothing else shown. It is cleared by init when it
     * belongs to another logged-in user, and by a login_success event.
     */
    public static Address selectedAddress;
    /**
     * Static shared cart. The same list instance is handed to ShopCarDialog, so the popup and this
     * screen see one list. canIncrement keeps one entry per productId, but the broadcast handler
     * allows several entries of one product. The list is emptied on load errors, on the
     * unsupported-area state, by the popup's clear action and by a clear_car broadcast.
     */
    public static ArrayList<CoffeeCar> cartItems = new ArrayList<>();
    public static long lastAddressTime;

    @BindView(2131427632)
    MultiSwipeRefreshLayout mSwipeRefresh;
    @BindView(2131427640)
    ListView menuList;
    @BindView(2131427677)
    BadgeView mBadgeView;
    @BindView(2131427683)
    StickyListHeadersListView mStickylist;
    @BindView(2131427694)
    ImageButton mShopCar;
    @BindView(2131427695)
    View mShopCarContainer;
    @BindView(2131427709)
    View view_divider_line;
    @BindView(R.id.tv_car_tips)
    TextView tvCarTips;
    @BindView(R.id.tv_goods_price)
    TextView tvGoodsPrice;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.view_add_cart)
    View viewAddCart;
    @BindView(R.id.btn_settlement)
    Button btnSettlement;
    @BindView(R.id.iv_btn_voice_assistant)
    View btn_voice_assistant;

    private MenuAdapter<String> menuAdapter;
    private CoffeeListAdapter coffeeAdapter;
    private AnimatorSet addCartAnimator;
    private AnimatorSet shopCarAnimator;
    private CartReceiver cartReceiver;
    /**
     * Screen position of the flying marker's resting place. It is filled on the first animation
     * and reused afterwards.
     */
    private int[] addCartLocation;
    /**
     * Target point of the fly animation. It is computed once and then reused, so later moves of
     * the cart icon are not picked up.
     */
    private int[] shopCarLocation;
    /**
     * Button the next broadcast-triggered fly animation starts from. It is set on row click, when
     * the spec dialog opens, and after returning from the detail screen. If it is still null,
     * animateAddToCart returns without animating.
     */
    private View incrementButton;
    /**
     * Inflated lazily from the stub on the first error or unsupported-area state. After that,
     * onError and hideLoading reuse it. The retry button's visibility tells them which of the two
     * states it last showed.
     */
    private View errorView;
    /**
     * Built once, on the first cart tap while the cart has items, then reused for every later
     * toggle.
     */
    private ShopCarDialog cartPopup;

    private CoffeeDetailContract.CoffeeDetailPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Location starts before the base setup runs, so it has the whole setup time to get a fix.
        // init reads getLocation() and treats null as a failure.
        LocationHelper.getInstance().start();
        super.onCreate(savedInstanceState);
        // Registers onLoginEvent. The matching unregister is the first step of onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_coffee;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.iv_btn_search).setVisibility(View.INVISIBLE);
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        // Pull-to-refresh is off. The spinner is driven only by showProgress and hideProgress.
        mSwipeRefresh.setEnabled(false);

        // The cart bar starts pushed down by 56dp, out of view. showCoffee slides it to 0 after
        // the first successful load, and animateAddToCart adjusts its target while it is still
        // offset.
        mShopCarContainer.setTranslationY(getResources().getDimensionPixelOffset(R.dimen.dimen_56dp));
        tvCarTips.setText("不含配送费");
        // Stays disabled until refreshCartSummary sees at least one item.
        mShopCar.setEnabled(false);

        // init uses the presenter field, which is filled only through setPresenter, so that call
        // must have happened by the time init runs.
        new CoffeeMenuPresenter(this);
    }

    @Override
    protected void init() {
        // A logged-in user never keeps another user's address. A guest keeps whatever address is
        // stored.
        if (selectedAddress != null) {
            if (BaseApplication.getCurrentUser().isLogin() && !TextUtils.equals(selectedAddress.userId, BaseApplication.getCurrentUser().getId())) {
                selectedAddress = null;
            }
        }

        if (selectedAddress != null) {
            tvTitle.setText(selectedAddress.address);
            // With a saved address, the menu is loaded for it directly, without presenter.start.
            presenter.loadData();

            // Ask for another address when the saved one is more than 2 km from the current location
            BDLocation location = LocationHelper.getInstance().getLocation();
            if(location != null) {
                double distance = DistanceUtil.getDistance(new LatLng(location.getLatitude(), location.getLongitude()),
                        new LatLng(selectedAddress.latitude, selectedAddress.longitude));
                // DistanceUtil returns meters. A saved address 2500 m away exceeds 2000, so
                // showLoading opens the address chooser, while the menu already requested above
                // still loads for the old address.
                if (distance > 2000) {
                    showLoading();
                }
            }
        } else {
            // Without a saved address, the location fix decides the title and whether data is
            // loaded at all.
            BDLocation location = LocationHelper.getInstance().getLocation();
            if(location == null) {
                tvTitle.setText("定位失败");
                UiHelper.showToast("定位失败，请选取配送地址~");
                ChoseAddressActivity.launch(this, 4);
            } else {
                // On a network failure, only the settings dialog is shown. No data is loaded and
                // the chooser is not opened.
                if(BDLocation.TypeNetWorkException == location.getLocType()) {
                    tvTitle.setText("定位失败");
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.warm_tips)
                            .setMessage("网络连接失败，无法获取位置信息，请前往开启网络设置")
                            .setPositiveButton("开启", (dialog, which) -> BrowserLauncher.openNetworkSettings(CoffeeActivity.this))
                            .setNegativeButton("不了", null)
                            .show();
                } else if(BDLocation.TypeServerError == location.getLocType()
                        || BDLocation.TypeCriteriaException == location.getLocType()) {
                    tvTitle.setText("定位失败");
                    UiHelper.showToast("定位失败，请选取配送地址~");
                    ChoseAddressActivity.launch(this, 4);
                } else {
                    // The title falls back from street, to full address string, to city, taking
                    // the first non-empty one.
                    String address = location.getStreet();
                    if (TextUtils.isEmpty(address)) {
                        address = location.getAddrStr();
                        if (TextUtils.isEmpty(address)) {
                            address = location.getCity();
                        }
                    }
                    tvTitle.setText(address);

                    // A logged-in user goes through presenter.start and a guest through loadData.
                    // showAddress is the view callback that fills selectedAddress.
                    if (BaseApplication.getCurrentUser().isLogin()) {
                        presenter.start();
                    } else {
                        presenter.loadData();
                    }
                }
            }
        }
    }

    /**
     * One handler for all bound clicks, dispatched on view id.
     */
    @OnClick
    void onClickListener(View v) {
        int id = v.getId();
        if (id == R.id.iv_btn_back) {
            onBackPressed();
        } else if (id == R.id.tv_title) {
            Router.openAddressPage(this, selectedAddress);
        } else if (id == R.id.shop_car_container) {
            // If the cart is empty on the first tap, no popup is built and nothing is shown.
            if (cartPopup == null && cartItems.size() > 0) {
                cartPopup = new ShopCarDialog(this, cartItems);
                // These callbacks mirror the popup's cart changes into the menu rows, so the plus
                // and minus counts under the list stay in step.
                cartPopup.setChangeListener(new IncAndDecButton.IncOrDecListener() {
                    @Override
                    public boolean canIncrement(View v, int position) {
                        refreshCartSummary();
                        CoffeeCar car = cartItems.get(position);
                        // Finds the menu row with the same productId as the cart entry.
                        // wantedChild is that row's index among visible children: with j=7 and
                        // first visible position 5, child 2 is redrawn. Rows above the first
                        // visible one are skipped.
                        int n = coffeeAdapter.getCount();
                        for (int j = 0; j < n; j++) {
                            Coffee coffee = coffeeAdapter.getCoffee(j);
                            if (coffee.productId == car.productId) {
                                coffee.count++;
                                int firstPosition = mStickylist.getFirstVisiblePosition();
                                int wantedChild = j - firstPosition;
                                if (wantedChild >= 0) {
                                    View wantedView = mStickylist.getListChildAt(wantedChild);
                                    coffeeAdapter.refreshCount(wantedView, j);
                                }
                                break;
                            }
                        }

                        // Pulses the cart icon 1 → 0.8 → 1 over 300 ms. The set is shared with
                        // animateAddToCart, which creates it the same way.
                        ObjectAnimator animator1 = ObjectAnimator.ofFloat(mShopCar, "scaleX", 1f, 0.8f, 1f);
                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mShopCar, "scaleY", 1f, 0.8f, 1f);
                        if (shopCarAnimator == null) {
                            shopCarAnimator = new AnimatorSet().setDuration(300);
                            shopCarAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        }
                        shopCarAnimator.playTogether(animator1, animator2);
                        shopCarAnimator.start();
                        return true;
                    }

                    @Override
                    public boolean canDecrement(View v, int position) {
                        refreshCartSummary();
                        CoffeeCar car = cartItems.get(position);
                        int n = coffeeAdapter.getCount();
                        for (int j = 0; j < n; j++) {
                            Coffee coffee = coffeeAdapter.getCoffee(j);
                            if (coffee.productId == car.productId) {
                                coffee.count--;
                                // Counts cart entries of this product that still have a positive
                                // count. Two spec variants in the cart give num=2, so canDec
                                // becomes false and the menu's minus button shows a tip instead.
                                int num = 0;
                                for (CoffeeCar coffeeCar : cartItems) {
                                    if (coffeeCar.count > 0) {
                                        if (coffeeCar.productId == coffee.productId) {
                                            num++;
                                        }
                                    }
                                }
                                coffee.canDec = num <= 1;

                                int firstPosition = mStickylist.getFirstVisiblePosition();
                                int wantedChild = j - firstPosition;
                                // Row is above the visible area. Its model is already updated, so
                                // the callback ends here without redrawing.
                                if (wantedChild < 0) {
                                    return true;
                                }
                                View wantedView = mStickylist.getListChildAt(wantedChild);
                                coffeeAdapter.refreshCount(wantedView, j);
                                break;
                            }
                        }
                        return true;
                    }
                });
                cartPopup.setClearListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resets every product's count and canDec, redraws the visible rows, then
                        // empties the cart. The bar ends in the same state refreshCartSummary
                        // gives for a zero total.
                        int n = coffeeAdapter.getCount();
                        for (int j = 0; j < n; j++) {
                            Coffee coffee = coffeeAdapter.getCoffee(j);
                            if (coffee.count > 0) {
                                coffee.count = 0;
                                coffee.canDec = true;
                                int firstPosition = mStickylist.getFirstVisiblePosition();
                                int wantedChild = j - firstPosition;
                                if (wantedChild < 0) {
                                    continue;
                                }
                                View wantedView = mStickylist.getListChildAt(wantedChild);
                                coffeeAdapter.refreshCount(wantedView, j);
                            }
                        }

                        cartItems.clear();
                        mBadgeView.setText("0");
                        mBadgeView.hide();
                        tvGoodsPrice.setText("");
                        mShopCar.setEnabled(false);
                        tvCarTips.setVisibility(View.GONE);
                        btnSettlement.setEnabled(false);
                        cartPopup.dismiss();
                    }
                });
            }
            // The same tap toggles the popup: it closes if showing, otherwise it opens when the
            // cart has items.
            if (cartPopup != null && cartPopup.isShowing()) {
                cartPopup.dismiss();
            } else if (cartPopup != null && cartItems.size() > 0) {
                // Space above the cart bar. For example, a 1920 px screen, a 72 px status bar and
                // a 150 px bar give 1698 px for the popup.
                int height = DisplayUtils.getScreenHeight(this) - DisplayUtils.getStatusBarHeight(this) - mShopCarContainer.getHeight();
                cartPopup.showAtAnchor(mShopCarContainer, height);
            }
        } else if (id == R.id.btn_settlement) {
            // Settlement needs both a login and an address. Otherwise it goes to login or to the
            // address chooser, in that order of checks.
            if (!BaseApplication.getCurrentUser().isLogin()) {
                Router.login();
            } else if (selectedAddress == null) {
                showLoading();
            } else {
                CoffeeOrderActivity.launch(this);
            }
        } else if (id == R.id.iv_btn_voice_assistant) {
            User user = BaseApplication.getCurrentUser();
            if (!user.isLogin()) {
                Router.login();
            } else if (selectedAddress == null) {
                showLoading();
            } else {
                // The voice screen receives the user id, avatar and the chosen address id. The
                // address id is read only after the null check above.
                ARouter.getInstance().build("/voice/coffee")
                        .withString("user_id", user.getId())
                        .withString("user_icon", user.getAvatar())
                        .withString("contact_id", selectedAddress.id)
                        .navigation(CoffeeActivity.this);
            }
        }
    }

    @Override
    public void setPresenter(CoffeeDetailContract.CoffeeDetailPresenter presenter) {
        // Rejects a null presenter, since every other callback dereferences it.
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void addSubscription(Subscription... messages) {
        // Hands subscriptions to the inherited handleMessages.
        handleMessages(messages);
    }

    @Override
    public void showProgress() {
        UiHelper.setRefreshingDelayed(mSwipeRefresh, true);
        // The divider is hidden while loading. showCoffee makes it visible again.
        if (view_divider_line.isShown()) {
            view_divider_line.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
    }

    @Override
    public void onError(String error) {
        // On the first error, the stub is inflated and filled with the error icon, text and retry
        // button.
        if (errorView == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.mViewStub);
            viewStub.inflate();
            errorView = findViewById(R.id.layout_recycler_body);
            ((ImageView) findViewById(R.id.iv_load_state)).setImageResource(R.mipmap.ic_net_error);
            ((TextView) findViewById(R.id.tv_load_state)).setText(error);
            Button btn = (Button) findViewById(R.id.btn_do_next);
            btn.setText("重新加载");
            // Retry calls start when there is no address and loadData otherwise, matching the
            // paths init takes.
            btn.setOnClickListener(v -> {
                errorView.setVisibility(View.GONE);
                if (selectedAddress == null) {
                    presenter.start();
                } else {
                    presenter.loadData();
                }
            });
        } else {
            errorView.setVisibility(View.VISIBLE);
            Button btn = (Button) findViewById(R.id.btn_do_next);
            // A hidden retry button means the view last showed the unsupported-area state, so its
            // content is switched back to the error state. Otherwise only its visibility is
            // restored.
            if (btn.getVisibility() != View.VISIBLE) {
                ((ImageView) findViewById(R.id.iv_load_state)).setImageResource(R.mipmap.ic_net_error);
                ((TextView) findViewById(R.id.tv_load_state)).setText(error);
                btn.setVisibility(View.VISIBLE);
                btn.setText("重新加载");
                btn.setOnClickListener(v -> {
                    errorView.setVisibility(View.GONE);
                    if (selectedAddress == null) {
                        presenter.start();
                    } else {
                        presenter.loadData();
                    }
                });
            }
        }
        // A failed load empties the cart and resets the bar.
        if (cartItems.size() > 0) {
            cartItems.clear();
            refreshCartSummary();
        }
    }

    @Override
    public void showAddress(Address address) {
        // Presenter callback. It updates both the shared address and the title.
        selectedAddress = address;
        tvTitle.setText(address.address);
    }

    @Override
    public void showLoading() {
        // Opens the address chooser under request code 4, which onActivityResult handles.
        ChoseAddressActivity.launch(this, 4);
    }

    @Override
    public void showCoffee(CoffeeModel coffeeModel) {
        view_divider_line.setVisibility(View.VISIBLE);
        mStickylist.setVisibility(View.VISIBLE);

        // Both adapters are created on the first call. Later loads replace their data and keep the
        // listeners set up here.
        if (menuAdapter == null) {
            menuAdapter = new MenuAdapter<String>(this, coffeeModel.tags) {
                @Override
                protected void bindView(ItemViewHolder holder, String title, int position) {
                    TextView mTextView = holder.findTextView(android.R.id.text1);
                    mTextView.setText(title);
                    // The checked category is drawn bold. The checked position is moved by
                    // setItemChecked calls in the click and header-change handlers.
                    if (menuList.getCheckedItemPosition() == position) {
                        mTextView.setTypeface(Typeface.DEFAULT_BOLD);
                    } else {
                        mTextView.setTypeface(Typeface.DEFAULT);
                    }
                }
            };
            menuList.setAdapter(menuAdapter);
        } else {
            menuAdapter.replaceAll(coffeeModel.tags);
        }

        if (coffeeAdapter == null) {
            coffeeAdapter = new CoffeeListAdapter(this, coffeeModel.coffeeList);
            mStickylist.setAdapter(coffeeAdapter);
            mStickylist.setDrawingListUnderStickyHeader(false);
            mStickylist.setAreHeadersSticky(true);
            mStickylist.setOnStickyHeaderChangedListener(this);
            coffeeAdapter.setListener(this);
            mStickylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Debounced, so a quick double tap opens the detail screen once.
                    if (!DisplayUtils.isFastDoubleClick()) {
                        int firstPosition = mStickylist.getFirstVisiblePosition();
                        int wantedPosition = position - firstPosition;
                        // Remembers the tapped row's plus button, so a later do_anim broadcast
                        // flies from it. Positions above the first visible row leave the old
                        // button in place.
                        if (position >= firstPosition) {
                            View wantedView = mStickylist.getListChildAt(wantedPosition);
                            View mIncAndDecButton = wantedView.findViewById(R.id.mIncAndDecButton);
                            incrementButton = mIncAndDecButton.findViewById(R.id.btn_increment);
                        }
                        // The detail screen gets the full product list, the presenter params and
                        // the position as a sticky event. It is opened with request code 29.
                        EventBus.getDefault().postSticky(new CoffeeDetailActivity.CoffeeDetailData(coffeeAdapter.getCoffees(), presenter.getParams(), position));
                        ARouter.getInstance().build("/coffee/detail").navigation(CoffeeActivity.this, 29);
                    }
                }
            });
            menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    menuList.setItemChecked(position, true);
                    if(coffeeAdapter != null) {
                        // Detach the header listener while jumping so the menu selection is not overwritten
                        mStickylist.setOnStickyHeaderChangedListener(null);
                        // Jumps to the first row of the chosen category. The header listener comes
                        // back 200 ms later, after the scroll has settled.
                        int headerPosition = coffeeAdapter.getPositionForSection(position);
                        mStickylist.setSelection(headerPosition);
                        mStickylist.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(mStickylist != null)
                                mStickylist.setOnStickyHeaderChangedListener(CoffeeActivity.this);
                            }
                        }, 200);
                    }
                }
            });
        } else {
            coffeeAdapter.replaceData(coffeeModel.coffeeList);
        }

        // The first category is checked after every load, matching the list's start.
        menuList.setItemChecked(0, true);

        refreshCartSummary();
        // Slides the cart bar into view on the first successful load. After that its offset is 0
        // and this is skipped.
        if (mShopCarContainer.getTranslationY() != 0) {
            ViewCompat.animate(mShopCarContainer).translationY(0).setDuration(300).withLayer().start();
        }
    }

    @Override
    public void hideLoading() {
        // Shows the unsupported-area state: the list is hidden and the state view has no retry
        // button.
        mStickylist.setVisibility(View.INVISIBLE);
        if (errorView == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.mViewStub);
            viewStub.inflate();
            errorView = findViewById(R.id.layout_recycler_body);
            ((ImageView) findViewById(R.id.iv_load_state)).setImageResource(R.mipmap.no_starbucks);
            ((TextView) findViewById(R.id.tv_load_state)).setText("当前地址尚未支持星巴克配送\n敬请期待~");
            findViewById(R.id.btn_do_next).setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.VISIBLE);
            Button btn = (Button) findViewById(R.id.btn_do_next);
            // A visible retry button means the view last showed the error state, so its content is
            // switched over.
            if (btn.getVisibility() == View.VISIBLE) {
                btn.setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.iv_load_state)).setImageResource(R.mipmap.no_starbucks);
                ((TextView) findViewById(R.id.tv_load_state)).setText("当前地址尚未支持星巴克配送\n敬请期待~");
            }
        }
        if (cartItems.size() > 0) {
            cartItems.clear();
            refreshCartSummary();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (cartReceiver == null) {
            cartReceiver = new CartReceiver();
            // The receiver is registered on the first start and kept until onDestroy, so cart
            // broadcasts sent while the detail screen covers this one are still applied. The
            // action string must match the sender's.
            LocalBroadcastManager.getInstance(this).registerReceiver(cartReceiver, new IntentFilter("com.action.prilalio_COFFEE"));
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the cart popup first and leaves only when no popup is showing.
        if (cartPopup != null && cartPopup.isShowing()) {
            cartPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Cancels image loads tagged with this activity.
        Picasso.with(this).cancelTag(this);
        if (cartReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(cartReceiver);
            cartReceiver = null;
        }
        // Listeners are removed first because AnimatorSet.cancel calls onAnimationEnd, which would
        // otherwise start the cart pulse on a finishing activity.
        if (addCartAnimator != null) {
            addCartAnimator.removeAllListeners();
            addCartAnimator.cancel();
            addCartAnimator = null;
        }

        if (shopCarAnimator != null) {
            shopCarAnimator.removeAllListeners();
            shopCarAnimator.cancel();
            shopCarAnimator = null;
        }
        ViewCompat.animate(mShopCarContainer).cancel();
        if (cartPopup != null && cartPopup.isShowing()) {
            cartPopup.dismiss();
            cartPopup = null;
        }
        super.onDestroy();
        // The location helper is shared, so it is destroyed only when the main activity is gone.
        if (!AppState.isMainActivityAlive()) {
            LocationHelper.getInstance().destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            // A new address resets the total and badge, clears both lists, hides any error view
            // and reloads for that address.
            if (requestCode == 4) {
                Address address = data.getParcelableExtra("receive_address");
                if (address != null) {
                    selectedAddress = address;
                    tvTitle.setText(address.address);
                    tvGoodsPrice.setText("");
                    btnSettlement.setEnabled(false);
                    mBadgeView.hide();
                    if (menuAdapter != null && coffeeAdapter != null) {
                        menuAdapter.clear();
                        coffeeAdapter.clear();
                    }
                    if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
                        errorView.setVisibility(View.GONE);
                    }
                    presenter.loadData();
                }
            } else if (requestCode == 29) {
                // The detail screen returns the row position to scroll to, with 0 as the default.
                // The plus button is looked up 200 ms later, after the list has laid out at the
                // new position.
                int position = data.getIntExtra("position", 0);
                mStickylist.setSelection(position);
                if(position == 0) {
                    menuList.setItemChecked(0, true);
                    menuList.setSelection(0);
                }
                mStickylist.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mStickylist != null) {
                            int firstPosition = mStickylist.getFirstVisiblePosition();
                            int wantedPosition = position - firstPosition;
                            if (position >= firstPosition) {
                                View wantedView = mStickylist.getListChildAt(wantedPosition);
                                View mIncAndDecButton = wantedView.findViewById(R.id.mIncAndDecButton);
                                incrementButton = mIncAndDecButton.findViewById(R.id.btn_increment);
                            }
                        }
                    }
                }, 200);
            }
        }
    }

    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
        // Maps the item under the sticky header to its category, keeping the menu in step while
        // scrolling.
        int position = coffeeAdapter.getSectionForPosition(itemPosition);
        menuList.setItemChecked(position, true);
        menuList.setSelection(position);
    }

    @Override
    public boolean canIncrement(View v, int position) {
        Coffee coffee = coffeeAdapter.getCoffee(position);
        boolean isOk = true;
        // Products with attributes are chosen through the spec dialog instead
        if (coffee.attribute != null && !coffee.attribute.isJsonNull()) {
            isOk = false;
            incrementButton = v;
            new CoffeeSpecDialog(CoffeeActivity.this, coffee, presenter.getParams()).show();
            return false;
        }
        animateAddToCart(v);
        // Adding merges by productId. Two taps on one plain product give a single entry with count
        // 2.
        if (ListUtils.isNullOrEmpty(cartItems)) {
            CoffeeCar car = new CoffeeCar(coffee.productId, coffee.productName,
                    coffee.price, coffee.unit, coffee.productName, coffee.photoUrl, presenter.getParams());
            car.count = 1;
            cartItems.add(car);
        } else {
            boolean isExists = false;

            for (CoffeeCar car : cartItems) {
                if (coffee.productId == car.productId) {
                    isExists = true;
                    car.count++;
                    break;
                }
            }

            if (!isExists) {
                CoffeeCar car = new CoffeeCar(coffee.productId, coffee.productName,
                        coffee.price, coffee.unit, coffee.productName, coffee.photoUrl, presenter.getParams());
                car.count = 1;
                cartItems.add(car);
            }
        }

        // The row's own count moves with the cart, so the button shows the new number.
        coffee.count++;

        refreshCartSummary();

        return isOk;
    }

    @Override
    public boolean canDecrement(View v, int position) {
        Coffee coffee = coffeeAdapter.getCoffee(position);
        boolean isOk = true;

        // Only products with an attribute and a count above 1 check canDec. A count of 1, or a
        // plain product, goes to the else branch and decrements normally.
        if (coffee.attribute != null && coffee.count > 1) {
            if (coffee.canDec) {
                if (coffee.count != 0) {
                    coffee.count--;

                    // Takes one unit from the first cart entry of this product and drops the entry
                    // when it reaches 0.
                    Iterator<CoffeeCar> iterator = cartItems.iterator();
                    while (iterator.hasNext()) {
                        CoffeeCar car = iterator.next();
                        if (coffee.productId == car.productId) {
                            car.count--;
                            if (car.count == 0) {
                                iterator.remove();
                            }
                            break;
                        }
                    }
                    refreshCartSummary();
                }
            } else {
                isOk = false;
                // When decrementing is blocked, a tinted tip is shown next to the button for 1000
                // ms, and false leaves the count unchanged.
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_tips_right_pop);
                DrawableCompat.setTint(DrawableCompat.wrap(drawable), ContextCompat.getColor(this, R.color.alpha_black_80));
                TipPopup popup = new TipPopup(this, drawable, "多规格商品只能去购物车删除哦");
                popup.show(v, DisplayUtils.dpToPx(65), DisplayUtils.dpToPx(30), 1000);
            }
        } else {
            if (coffee.count != 0) {
                coffee.count--;

                Iterator<CoffeeCar> iterator = cartItems.iterator();
                while (iterator.hasNext()) {
                    CoffeeCar car = iterator.next();
                    if (coffee.productId == car.productId) {
                        car.count--;
                        if (car.count == 0) {
                            iterator.remove();
                        }
                        break;
                    }
                }
                refreshCartSummary();
            } else {
                // At count 0, false keeps the button from going below zero.
                isOk = false;
            }

        }
        return isOk;
    }

    /**
     * A null view (for example, no remembered button yet) skips the animation entirely.
     */
    private void animateAddToCart(View v) {
        if (v == null) {
            return;
        }
        // The first call creates the pulse set and the flight set. The flight set's end listener
        // hides the marker and pulses the cart icon.
        if (addCartAnimator == null) {
            if (shopCarAnimator == null) {
                shopCarAnimator = new AnimatorSet().setDuration(300);
                shopCarAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            }
            addCartAnimator = new AnimatorSet().setDuration(500);
            addCartAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    viewAddCart.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    viewAddCart.setVisibility(View.INVISIBLE);

                    ObjectAnimator animator1 = ObjectAnimator.ofFloat(mShopCar, "scaleX", 1f, 0.8f, 1f);
                    ObjectAnimator animator2 = ObjectAnimator.ofFloat(mShopCar, "scaleY", 1f, 0.8f, 1f);
                    shopCarAnimator.playTogether(animator1, animator2);
                    shopCarAnimator.start();
                }
            });
        } else {
            // Only one flight runs at a time. A new tap cancels the previous one and starts a
            // fresh set with the same listener.
            addCartAnimator.cancel();
            AnimatorSet set = new AnimatorSet().setDuration(500);
            for (Animator.AnimatorListener listener : addCartAnimator.getListeners()) {
                set.addListener(listener);
            }
            addCartAnimator = set;
        }

        if (addCartLocation == null) {
            addCartLocation = new int[2];
            viewAddCart.getLocationOnScreen(addCartLocation);
        }

        if (shopCarLocation == null) {
            shopCarLocation = new int[2];
            mShopCar.getLocationOnScreen(shopCarLocation);
            // Aims 12dp right of the cart icon's left edge.
            shopCarLocation[0] += getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
            // The cart bar is still slid down, so aim at where it will end up
            if(mShopCarContainer.getTranslationY() > 0) {
                // Subtracts 48dp from the target's y while the bar is still pushed down, because
                // the cached target is computed only once.
                shopCarLocation[1] -= getResources().getDimensionPixelSize(R.dimen.dimen_48dp);
            }
        }

        int[] incrementLocation = new int[2];
        v.getLocationOnScreen(incrementLocation);
        // Moves the marker onto the tapped view. With the button at (900,1200) and the marker's
        // rest at (500,1700), the translation is (400,-500).
        viewAddCart.setTranslationX(incrementLocation[0] - addCartLocation[0]);
        viewAddCart.setTranslationY(incrementLocation[1] - addCartLocation[1]);

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(viewAddCart, "translationX", viewAddCart.getTranslationX(),
                shopCarLocation[0] - addCartLocation[0]);
        // X decelerates while Y accelerates, so the marker travels on a curve rather than a
        // straight line.
        animator1.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(viewAddCart, "translationY", viewAddCart.getTranslationY(),
                shopCarLocation[1] - addCartLocation[1]);
        animator2.setInterpolator(new AccelerateInterpolator());

        addCartAnimator.playTogether(animator1, animator2);
        addCartAnimator.start();
    }

    /**
     * Recomputes the whole summary from cartItems. Each entry adds count × (price + diffPrice),
     * and the total is rounded to 2 decimals after every entry. For example, 2×(30+3)=66 plus
     * 1×28.5 gives 94.5.
     */
    private void refreshCartSummary() {
        int totalNum = 0;
        float totalPrice = 0;
        for (CoffeeCar coffeeCar : cartItems) {
            totalNum += coffeeCar.count;
            totalPrice += coffeeCar.count * (coffeeCar.price + coffeeCar.diffPrice);
            totalPrice = (float) MathUtils.round(totalPrice, 2);
        }
        mBadgeView.setText(String.valueOf(totalNum));
        // With a positive count, the badge, settlement button, cart button and tip are enabled and
        // the total is shown. Otherwise all of them are reset.
        if (totalNum > 0) {
            mBadgeView.show();
            btnSettlement.setEnabled(true);
            mShopCar.setEnabled(true);
            tvCarTips.setVisibility(View.VISIBLE);
            tvGoodsPrice.setText(FormatUtils.formatYuan(totalPrice));
        } else {
            tvGoodsPrice.setText("");
            mShopCar.setEnabled(false);
            tvCarTips.setVisibility(View.GONE);
            mBadgeView.hide();
            btnSettlement.setEnabled(false);
        }
    }

    @Subscribe
    public void onLoginEvent(String event) {
        if (TextUtils.equals("login_success", event)) {
            selectedAddress = null;
            if (menuAdapter != null && coffeeAdapter != null) {
                menuAdapter.clear();
                coffeeAdapter.clear();
            }
            presenter.start();
        }
    }

    private class CartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // clear_car does the same reset as the popup's clear action, then returns without
            // touching product counts from the other extras.
            boolean clear_car = intent.getBooleanExtra("clear_car", false);
            if (clear_car) {
                cartItems.clear();
                mBadgeView.setText("0");
                mBadgeView.hide();
                btnSettlement.setEnabled(false);
                tvGoodsPrice.setText("");
                mShopCar.setEnabled(false);
                tvCarTips.setVisibility(View.GONE);
                if (coffeeAdapter != null) {
                    int n = coffeeAdapter.getCount();
                    for (int j = 0; j < n; j++) {
                        Coffee coffee = coffeeAdapter.getCoffee(j);
                        if (coffee.count > 0) {
                            coffee.count = 0;
                            coffee.canDec = true;
                            int firstPosition = mStickylist.getFirstVisiblePosition();
                            int wantedChild = j - firstPosition;
                            if (wantedChild < 0) {
                                continue;
                            }
                            View wantedView = mStickylist.getListChildAt(wantedChild);
                            coffeeAdapter.refreshCount(wantedView, j);
                        }
                    }
                }
                return;
            }

            // Recomputes the bar from cartItems as they stand when the broadcast arrives.
            refreshCartSummary();

            if (coffeeAdapter != null) {

                // A missing product_id defaults to 0, and only a row with a matching productId is
                // updated.
                long product_id = intent.getLongExtra("product_id", 0L);
                int n = coffeeAdapter.getCount();
                for (int j = 0; j < n; j++) {
                    Coffee coffee = coffeeAdapter.getCoffee(j);
                    if (product_id == coffee.productId) {
                        int count = 0;
                        for (CoffeeCar car : cartItems) {
                            if (car.productId == product_id) {
                                count++;
                            }
                        }
                        // Several cart entries of one product can only be removed from the cart
                        if (count > 1) {
                            coffee.canDec = false;
                        } else {
                            coffee.canDec = true;
                        }

                        // add_count (default 0) is added to the row's count. A negative value
                        // lowers it.
                        int addCount = intent.getIntExtra("add_count", 0);

                        coffee.count += addCount;

                        int firstPosition = mStickylist.getFirstVisiblePosition();
                        int wantedChild = j - firstPosition;
                        if (wantedChild >= 0) {
                            View wantedView = mStickylist.getListChildAt(wantedChild);
                            coffeeAdapter.refreshCount(wantedView, j);
                        }
                        break;
                    }
                }
            }

            // do_anim flies the marker from the last remembered plus button. When none has been
            // remembered, animateAddToCart returns without animating.
            if (intent.getBooleanExtra("do_anim", false)) {
                animateAddToCart(incrementButton);
            }
        }
    }
}
