/*
 * Shows one product's detail page, keeps its quantity counter in step with the shared cart list,
 * and can hand the cart to checkout. setupViews reads the intent extras and registers a local
 * broadcast receiver, then loadCommodity fetches the product; bindCommodity fills the views and
 * attaches the counter listeners. Every cart edit, whether from the counter, the cart popup or a
 * broadcast from another screen, ends in refreshCartSummary, which recomputes total, badge and
 * button states from FreshActivity.shopCarList. Checkout first asks the server for each entry's
 * isBuy flag and opens the order screen only when no entry has isBuy 1; onDestroy broadcasts once
 * if anything changed.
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
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.BannerImageHolder;
import prilalio.common.support.ErrorHelper;
import prilalio.common.support.ShareHelper;
import prilalio.common.api.ApiClient;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.widget.AlphaToolbar;
import prilalio.common.widget.IncAndDecButton;
import prilalio.common.widget.convenientbanner.BannerPageAdapter;
import prilalio.common.widget.convenientbanner.ConvenientBanner;
import prilalio.common.widget.convenientbanner.ViewHolderCreator;
import prilalio.common.widget.view.BadgeView;

import butterknife.BindView;
import butterknife.OnClick;

import com.prilalio.fresh.api.FreshApi;
import com.prilalio.fresh.model.Commodity;
import com.prilalio.fresh.model.CommodityStatus;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.umeng.socialize.UMShareAPI;

import rx.Observer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Product detail screen for one commodity, identified by the "supplier", "areaId" and
 * "commodityCode" intent extras. It reads and edits the shared cart in FreshActivity.shopCarList
 * directly, so every count change here is visible to other screens at once; cartChanged records
 * that a broadcast is owed when this screen is destroyed.
 */
public class CommodityInfoActivity extends SwipeBackActivity {

    @BindView(R.id.convenient_banner)
    ConvenientBanner mConvenientBanner;
    @BindView(R.id.btn_shopcar)
    ImageButton mShopCarBtn;
    @BindView(R.id.shopcar_container)
    View mShopCarContainer;
    @BindView(R.id.badge)
    BadgeView mBadgeView;
    @BindView(R.id.incAndDecButton)
    IncAndDecButton mIncAndDecButton;
    @BindView(R.id.mAlphaToolbar)
    AlphaToolbar mAlphaToolbar;
    @BindView(R.id.scrollview)
    NestedScrollView mScrollView;
    @BindView(R.id.btn_settlement)
    Button btnSettlement;
    @BindView(R.id.tv_goods_price)
    TextView tvGoodsPrice;
    @BindView(R.id.tv_shopcar_tips)
    TextView tvShopCarTips;
    @BindView(R.id.view_shopcar_add_anim)
    View viewAddCart;

    /**
     * Retrofit-style service created in setupViews; used for both the product fetch and the
     * pre-checkout status check.
     */
    private FreshApi cartService;
    /**
     * Set from the intent extras in setupViews; also reused to build the share link.
     */
    private String supplier;
    private String areaId;
    /**
     * Besides the fetch, this extra code (not currentCommodity's) is what findCurrentInCart
     * matches against.
     */
    private String commodityCode;

    /**
     * Null until the first successful load; the share, cart-popup and receiver paths check it, and
     * findCurrentInCart assumes it is set.
     */
    private Commodity currentCommodity;
    /**
     * Set by every local cart edit and read only in onDestroy, so other screens get one update
     * broadcast however many edits were made.
     */
    private boolean cartChanged = false;

    protected void onCreate(Bundle savedInstanceState) {
        // The translucent-status flag exists only from KitKat on; it lets the page draw under the
        // status bar, with the alpha toolbar fading in over it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_commodity_info;
    }

    @Override
    protected void setupViews() {
        mAlphaToolbar.setTitle(getTitle());
        mAlphaToolbar.setOnBackListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mAlphaToolbar.addMenuIcon(R.mipmap.ic_menu_share, R.mipmap.ic_share_shadow, new OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The toolbar reaches full opacity after one action-bar height of scrolling: with
                // a 168 px action bar, scrollY 84 gives 0.5 and scrollY 300 gives about 1.8, which
                // is clamped to 1.
                int toolbarOffset = DisplayUtils.getActionBarSize(CommodityInfoActivity.this);
                double percent = MathUtils.divide(Math.abs(scrollY), toolbarOffset);
                float alpha = (float) MathUtils.round(percent, 1);
                if (alpha > 1) {
                    mAlphaToolbar.setAlpha(1);
                } else {
                    mAlphaToolbar.setAlpha(alpha);
                }
            }
        });

        // Both controls stay disabled until data exists: bindCommodity enables the increase button
        // and refreshCartSummary enables the cart button once the cart has a positive total.
        mShopCarBtn.setEnabled(false);
        mIncAndDecButton.setIncreaseEnabled(false);

        supplier = getIntent().getStringExtra("supplier");
        areaId = getIntent().getStringExtra("areaId");
        commodityCode = getIntent().getStringExtra("commodityCode");

        cartService = ApiClient.of().createService(FreshApi.class);
        cartReceiver = new CartUpdateReceiver();
        // The same action is sent by onDestroy, but the receiver is unregistered there first, so
        // this screen never reacts to its own broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(cartReceiver, new IntentFilter("com.action.prilalio_SHENGXIAN"));
        loadCommodity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner turns only while the screen is in the foreground; onPause stops it and
        // bindCommodity also starts it once pages exist.
        mConvenientBanner.startTurning(3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mConvenientBanner.stopTurning();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK needs the activity result forwarded to complete its callbacks after a
        // share target returns.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    public void loadCommodity() {
        showProgress();
        // A result with a non-zero code or no data counts as failure and shows the retry snackbar,
        // just like a network error.
        addSubscription(cartService.getCommodity(supplier, areaId, commodityCode).
                observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).
                subscribe(new Observer<Result<Commodity>>() {
                    @Override
                    public void onNext(Result<Commodity> result) {
                        if (result.code == 0 && result.data != null) {
                            bindCommodity(result.data);
                        } else {
                            showLoadError(result.message);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        dismissProgress();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // onCompleted is not called after onError, so progress has to be dismissed
                        // here as well.
                        dismissProgress();
                        showLoadError(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.logMessage(throwable.getMessage());
                    }
                }));
    }

    private void showLoadError(String message) {
        // -2: the snackbar stays until dismissed
        showSnackbar(mConvenientBanner, message, -2, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry calls loadCommodity again, which rebinds all views and reattaches the
                // counter listener.
                loadCommodity();
            }
        });
    }

    /**
     * Stores the product, fills the banner, text and HTML detail, then syncs the counter with any
     * matching cart entry and attaches its listeners; runs again after each successful retry.
     */
    private void bindCommodity(Commodity detail) {
        currentCommodity = detail;

        int size = 0;
        if (detail.commodityPicList != null) size = detail.commodityPicList.size();
        if (size > 0) {
            final String[] picUrls = new String[size];
            for (int i = 0; i < size; i++) {
                String url;
                // A picture without picUrl keeps an empty string in its slot, so banner positions
                // stay aligned with commodityPicList indexes for the gallery.
                JsonElement picUrl = detail.commodityPicList.get(i).getAsJsonObject().get("picUrl");
                if (picUrl != null && !picUrl.isJsonNull()) {
                    url = picUrl.getAsString();
                } else {
                    url = "";
                }
                picUrls[i] = url;
            }

            int INDICATOR_GRAY = R.drawable.page_indicator_gray;
            int INDICATOR_ORANGE = R.drawable.page_indicator_orange_focused;

            mConvenientBanner.setPages(new BannerPageAdapter<>(new ViewHolderCreator<BannerImageHolder>() {
                @Override
                public BannerImageHolder createHolder() {
                    return new BannerImageHolder(null, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The gallery gets the full URL array and the banner's current index,
                            // so it opens on the tapped picture.
                            com.alibaba.android.arouter.launcher.ARouter.getInstance().
                                    build("/image/gallery").
                                    withCharSequenceArray("_images", picUrls).
                                    withInt("_position", mConvenientBanner.getCurrentItem()).
                                    navigation(CommodityInfoActivity.this);
                        }
                    });
                }
            }, picUrls), true).setPageIndicator(new int[]{INDICATOR_GRAY, INDICATOR_ORANGE});
            mConvenientBanner.startTurning(3000);
        }


        TextView tvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
        tvGoodsName.setText(detail.commodityName);

        final TextView tvPrice = (TextView) findViewById(R.id.tv_price);
        tvPrice.setText(FormatUtils.formatYuanShort(detail.price));

        TextView tvSpec = (TextView) findViewById(R.id.tv_goods_spec);
        tvSpec.setText(detail.spec);

        TextView tvOrigin = (TextView) findViewById(R.id.tv_goods_origin_place);
        tvOrigin.setText(detail.placeOfOrigin);

        TextView tvTips = (TextView) findViewById(R.id.tv_fresh_tips);
        tvTips.setText(DisplayUtils.fromHtml(detail.deliveryTips));

        if (!TextUtils.isEmpty(detail.tabDetail)) {
            WebView webView = (WebView) findViewById(R.id.mWebView);
            UiHelper.configureWebView(webView);
            // The detail HTML is wrapped with a device-width viewport and an image max-width rule
            // so large images scale to the screen instead of forcing horizontal scrolling.
            webView.loadDataWithBaseURL(null, "<html>" +
                            "<head>" +
                            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                            "<style>img{max-width: 100%; width:auto; height:auto;}</style>" +
                            "</head>" +
                            "<body>" +
                            detail.tabDetail +
                            "</body>" +
                            "</html>",
                    "text/html", "utf-8", null);
        }

        // update shopcar status
        Commodity current = findCurrentInCart();
        // 20 is the per-product cap: an entry already at 20 opens with increase disabled, while
        // anything lower, or no entry at all, leaves it enabled.
        if (current != null) {
            mIncAndDecButton.setCount(current.count);
            if (current.count == 20)
                mIncAndDecButton.setIncreaseEnabled(false);
            else
                mIncAndDecButton.setIncreaseEnabled(true);
        } else {
            mIncAndDecButton.setIncreaseEnabled(true);
        }
        mIncAndDecButton.setOnIncOrDecChangeListener(new IncAndDecButton.OnIncOrDecChangeListener() {
            @Override
            public boolean onIncrease(View view, int count) {
                // The flying-dot animation starts from the tapped view's position on screen,
                // before the cart is changed.
                playAddToCartAnimation(view);
                Commodity current = findCurrentInCart();
                if (current == null) {
                    // On the first add, the loaded object itself goes into the shared list with
                    // count 1, so later lookups return this same instance.
                    currentCommodity.count = 1;
                    FreshActivity.shopCarList.add(currentCommodity);
                } else {
                    current.count++;
                    // Going from 19 to 20 locks the increase button and tells the user the limit.
                    if (current.count == 20) {
                        mIncAndDecButton.setIncreaseEnabled(false);
                        UiHelper.showToastCentered("该商品最多购买20份");
                    }
                }
                refreshCartSummary();
                cartChanged = true;
                return true;
            }

            @Override
            public boolean onDecrease(View view, int count) {
                Commodity current = findCurrentInCart();
                if (current != null) {
                    // Reaching 0 removes the entry from the shared list; stepping from 20 down to
                    // 19 unlocks increase again. If the product is not in the cart, only the
                    // summary refresh runs.
                    current.count--;
                    if (current.count == 0) {
                        FreshActivity.shopCarList.remove(current);
                    }
                    if (current.count == 19) {
                        mIncAndDecButton.setIncreaseEnabled(true);
                    }
                }
                refreshCartSummary();
                cartChanged = true;
                return true;
            }
        });
        refreshCartSummary();
    }

    private CartUpdateReceiver cartReceiver;

    /**
     * Handles cart changes made on other screens: the totals are always recomputed, and when the
     * shared list has become empty the popup is closed and this product's counter and isBuy flag
     * are reset to 0.
     */
    private class CartUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("update_shop_car", false)) {
                refreshCartSummary();
                if (FreshActivity.shopCarList.isEmpty()) {
                    if (cartPopup != null && cartPopup.isShowing()) {
                        cartPopup.dismiss();
                    }
                    if (currentCommodity != null) {
                        currentCommodity.count = 0;
                        currentCommodity.isBuy = 0;
                        mIncAndDecButton.setCount(0);
                    }
                }
            }
        }
    }


    @OnClick(R.id.btn_settlement)
    void placeOrder() {
        submitOrder();
    }

    private void submitOrder() {
        // The button stays disabled while the status request is running, so a second tap cannot
        // start another check; every failure path re-enables it.
        btnSettlement.setEnabled(false);
        showProgress();
        android.support.v4.util.ArrayMap<String, Object> request = new android.support.v4.util.ArrayMap<>(2);
        request.put("channel", "yiguo");
        // One status entry per cart line, carrying the quantity as number; the server answers with
        // isBuy per product.
        List<CommodityStatus> commodityStatuses = new ArrayList<>(FreshActivity.shopCarList.size());
        for (Commodity commodity : FreshActivity.shopCarList) {
            CommodityStatus commodityStatus = new CommodityStatus();
            commodityStatus.commodityId = commodity.commodityId;
            commodityStatus.commodityCode = commodity.commodityCode;
            commodityStatus.areaId = commodity.areaId;
            commodityStatus.number = commodity.count;
            commodityStatuses.add(commodityStatus);
        }
        request.put("commodityList", commodityStatuses);
        addSubscription(cartService.getCommodityStatus(request)
                .doOnNext(new rx.functions.Action1<Result<List<CommodityStatus>>>() {
                    @Override
                    public void call(Result<List<CommodityStatus>> result) {
                        if (!ListUtils.isEmpty(result.data)) {
                            for (Commodity commodity : FreshActivity.shopCarList) {
                                for (CommodityStatus commodityStatus : result.data) {
                                    if (TextUtils.equals(commodity.commodityCode, commodityStatus.commodityCode)
                                            && TextUtils.equals(commodity.commodityId, commodityStatus.commodityId)) {
                                        commodity.isBuy = commodityStatus.isBuy;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<Result<List<CommodityStatus>>>() {
                    @Override
                    public void call(Result<List<CommodityStatus>> result) {
                        dismissProgress();
                        // An error code or an empty status list aborts checkout with the server
                        // message and makes the button usable again.
                        if (result.code != 0 || ListUtils.isEmpty(result.data)) {
                            btnSettlement.setEnabled(true);
                            UiHelper.showToast(result.message);
                            return;
                        }
                        checkCartBeforeOrder();
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissProgress();
                        btnSettlement.setEnabled(true);
                        UiHelper.showToast(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.logThrowable(throwable, throwable.getMessage());
                    }
                }));
    }

    /**
     * A cart line with isBuy 1 is treated as no longer purchasable. If any exists, the button
     * stays disabled and the user is told to clear the cart; otherwise the order screen opens.
     */
    private void checkCartBeforeOrder() {
        boolean hasInvalidCommodity = false;
        for (Commodity commodity : FreshActivity.shopCarList) {
            if (commodity.isBuy == 1) {
                hasInvalidCommodity = true;
                break;
            }
        }
        if (hasInvalidCommodity) {
            UiHelper.showToast("购物车有失效商品，请清空后下单");
            if (cartPopup != null && cartPopup.isShowing()) {
                // If the popup is open, refreshing its delete button makes the newly flagged
                // entries removable at once.
                cartPopup.refreshDeleteButton();
            }
        } else {
            btnSettlement.setEnabled(true);
            FreshOrderActivity.launch(this);
        }
    }

    /***********SHOPCAR******************/
    private ShopCarDialog cartPopup;

    @OnClick(R.id.btn_shopcar)
    void onShowShopCar() {
        // Does nothing before the product has loaded or when the cart is empty. A second tap while
        // the popup is open just closes it.
        if (currentCommodity != null) {
            if (ListUtils.isEmpty(FreshActivity.shopCarList)) return;
            // The popup and its listeners are created once and reused. Its callbacks receive a row
            // position into FreshActivity.shopCarList and read that entry's count, which the popup
            // has already changed.
            if (cartPopup == null) {
                cartPopup = new ShopCarDialog(this);
                cartPopup.setChangeListener(new IncAndDecButton.OnIncOrDecChangeListener() {
                    @Override
                    public boolean onIncrease(View view, int position) {
                        Commodity commodity = FreshActivity.shopCarList.get(position);
                        // Only the row for the displayed product touches the page counter; changes
                        // to other rows only refresh totals.
                        if (TextUtils.equals(commodity.commodityId, currentCommodity.commodityId)
                                && TextUtils.equals(commodity.commodityCode, currentCommodity.commodityCode)) {
                            currentCommodity.count = commodity.count;
                            mIncAndDecButton.setCount(currentCommodity.count);
                            if (currentCommodity.count == 20) {
                                mIncAndDecButton.setIncreaseEnabled(false);
                                UiHelper.showToastCentered("该商品最多购买20件");
                            }
                        }
                        cartChanged = true;
                        refreshCartSummary();
                        return true;
                    }

                    @Override
                    public boolean onDecrease(View view, int position) {
                        Commodity commodity = FreshActivity.shopCarList.get(position);
                        if (TextUtils.equals(commodity.commodityId, currentCommodity.commodityId)
                                && TextUtils.equals(commodity.commodityCode, currentCommodity.commodityCode)) {
                            currentCommodity.count = commodity.count;
                            mIncAndDecButton.setCount(currentCommodity.count);
                            if (currentCommodity.count == 19) {
                                mIncAndDecButton.setDecreaseEnabled(true);
                            }
                        }
                        cartChanged = true;
                        refreshCartSummary();
                        return true;
                    }
                });
                cartPopup.setOnClearListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shared list is emptied in place, so every screen holding it sees an
                        // empty cart; the counter is reset only if this product had a quantity.
                        FreshActivity.shopCarList.clear();
                        if (currentCommodity.count != 0) {
                            currentCommodity.count = 0;
                            currentCommodity.isBuy = 0;
                            mIncAndDecButton.setCount(0);
                            mIncAndDecButton.setIncreaseEnabled(true);
                            mIncAndDecButton.setDecreaseEnabled(true);
                        }
                        cartChanged = true;
                        refreshCartSummary();
                        cartPopup.dismiss();
                    }
                });
                cartPopup.setOnDeleteListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The iterator is used so invalid entries can be removed while walking the
                        // shared list. The displayed commodity's counter is reset when its
                        // entry is found and that entry is invalid.
                        for (Iterator<Commodity> iterator = FreshActivity.shopCarList.iterator(); iterator.hasNext(); ) {
                            Commodity commodity = iterator.next();
                            if (TextUtils.equals(commodity.commodityId, currentCommodity.commodityId)
                                    && TextUtils.equals(commodity.commodityCode, currentCommodity.commodityCode)
                                    && commodity.isBuy == 1) {
                                if (currentCommodity.count != 0) {
                                    currentCommodity.count = 0;
                                    currentCommodity.isBuy = 0;
                                    mIncAndDecButton.setCount(0);
                                    mIncAndDecButton.setIncreaseEnabled(true);
                                    mIncAndDecButton.setDecreaseEnabled(true);
                                }
                            }
                            // This removes every entry flagged isBuy 1, not only the displayed
                            // product.
                            if (commodity.isBuy == 1)
                                iterator.remove();
                        }
                        cartChanged = true;
                        refreshCartSummary();
                    }
                });
            } else if (cartPopup.isShowing()) {
                cartPopup.dismiss();
                return;
            }
            // The popup may use the screen height minus the status bar and the bottom cart bar;
            // for example, 1920 - 72 - 144 gives 1704 px.
            int availableHeight = DisplayUtils.getScreenHeight(this) - DisplayUtils.getStatusBarHeight(this) -
                    mShopCarContainer.getHeight();
            cartPopup.showAnchored(mShopCarContainer, availableHeight);
        }
    }

    /**
     * Looks up the cart entry with currentCommodity's id and the intent's commodityCode. Returns
     * null for an empty list or when there is no match. It dereferences currentCommodity, so it is
     * only called after bindCommodity has set it.
     */
    private Commodity findCurrentInCart() {
        if (!ListUtils.isEmpty(FreshActivity.shopCarList)) {
            for (Commodity commodity : FreshActivity.shopCarList) {
                if (TextUtils.equals(commodity.commodityId, currentCommodity.commodityId)
                        && TextUtils.equals(commodity.commodityCode, commodityCode)) {
                    return commodity;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * addCartAnimSet moves the dot from the tapped button to the badge. scaleAnimSet then bounces
     * the cart button, starting when the move ends.
     */
    private AnimatorSet addCartAnimSet, scaleAnimSet;
    /**
     * Screen positions cached on the first animation; later runs assume the dot view and badge
     * have not moved on screen.
     */
    private int[] viewAddCartLocation;
    private int[] badgeLocation;

    private void playAddToCartAnimation(View clickedView) {
        // The first run builds the set and its listener. Later taps cancel the running set and
        // copy the same listener to a fresh set, because the old set already holds the previous
        // translation animators.
        if (addCartAnimSet == null) {
            if (scaleAnimSet == null) {
                scaleAnimSet = new AnimatorSet().setDuration(300);
                scaleAnimSet.setInterpolator(new AccelerateDecelerateInterpolator());
            }
            addCartAnimSet = new AnimatorSet().setDuration(500);
            addCartAnimSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    viewAddCart.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    viewAddCart.setVisibility(View.INVISIBLE);

                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(mShopCarBtn, View.SCALE_X, 1, 0.8f, 1);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(mShopCarBtn, View.SCALE_Y, 1, 0.8f, 1);
                    // Any bounce still running is cancelled and replaced so fast repeated adds
                    // restart the bounce instead of stacking.
                    scaleAnimSet.cancel();
                    scaleAnimSet = new AnimatorSet().setDuration(300);
                    scaleAnimSet.setInterpolator(new AccelerateDecelerateInterpolator());
                    scaleAnimSet.playTogether(scaleX, scaleY);
                    scaleAnimSet.start();
                }
            });
        } else {
            addCartAnimSet.cancel();
            AnimatorSet nextSet = new AnimatorSet().setDuration(500);
            for (Animator.AnimatorListener listener : addCartAnimSet.getListeners()) {
                nextSet.addListener(listener);
            }
            addCartAnimSet = nextSet;
        }

        if (viewAddCartLocation == null) {
            viewAddCartLocation = new int[2];
            viewAddCart.getLocationOnScreen(viewAddCartLocation);
        }

        if (badgeLocation == null) {
            badgeLocation = new int[2];
            mBadgeView.getLocationOnScreen(badgeLocation);
            // The target is shifted 12dp left and 16dp down from the badge's top-left corner, so
            // the dot lands on the cart icon rather than the badge's edge.
            badgeLocation[0] = badgeLocation[0] - getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
            badgeLocation[1] = badgeLocation[1] + (getResources().getDimensionPixelSize(R.dimen.dimen_16dp));
        }

        int[] addToCartLocationInWindow = new int[2];
        clickedView.getLocationOnScreen(addToCartLocationInWindow);

        // The dot is first jumped over the tapped view. For example, a tap at (900, 1500) with the
        // dot's home at (100, 1700) gives a starting translation of (800, -200).
        viewAddCart.setTranslationX(addToCartLocationInWindow[0] - viewAddCartLocation[0]);
        viewAddCart.setTranslationY(addToCartLocationInWindow[1] - viewAddCartLocation[1]);
        ObjectAnimator translationX = ObjectAnimator.ofFloat(viewAddCart, View.TRANSLATION_X,
                viewAddCart.getTranslationX(), badgeLocation[0] - viewAddCartLocation[0]);
        // X decelerates while Y accelerates, so the dot follows a curved path instead of a
        // straight line.
        translationX.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator translationY = ObjectAnimator.ofFloat(viewAddCart, View.TRANSLATION_Y,
                viewAddCart.getTranslationY(), badgeLocation[1] - viewAddCartLocation[1]);
        translationY.setInterpolator(new AccelerateInterpolator());
        addCartAnimSet.playTogether(translationX, translationY);
        addCartAnimSet.start();

    }

    public void onBackPressed() {
        // An open cart popup takes the back press; only a second press leaves the screen.
        if (cartPopup != null && cartPopup.isShowing()) {
            cartPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering comes before the broadcast below, so this screen does not handle its own
        // update.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartReceiver);
        if (addCartAnimSet != null) {
            // Listeners are removed before cancel; otherwise cancelling would call onAnimationEnd
            // and start a new bounce on a dying screen.
            addCartAnimSet.removeAllListeners();
            addCartAnimSet.cancel();
            addCartAnimSet = null;
        }
        if (scaleAnimSet != null) {
            scaleAnimSet.removeAllListeners();
            scaleAnimSet.cancel();
            scaleAnimSet = null;
        }
        if (cartPopup != null && cartPopup.isShowing()) {
            cartPopup.dismiss();
            cartPopup = null;
        }

        // Sent at most once per screen instance, so other screens reload their cart views a single
        // time.
        if (cartChanged) {
            Intent intent = new Intent("com.action.prilalio_SHENGXIAN");
            intent.putExtra("update_shop_car", true);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            cartChanged = false;
        }
        super.onDestroy();
    }

    /**
     * Built on the first share and reused, so the title, link and thumbnail come from the product
     * loaded at that time.
     */
    private com.umeng.socialize.media.UMWeb shareAction;

    private void share() {
        if (currentCommodity != null) {
            if (shareAction == null) {
                ShareHelper.init();
                // The link is rebuilt from the intent extras, not from the loaded object, so it
                // points to the same product the page requested.
                String shareUrl = "https://fresh.example/info/shengxian?channel=" + supplier
                        + "&areaId=" + areaId + "&commodityCode=" + commodityCode + "&app=1";
                shareAction = new com.umeng.socialize.media.UMWeb(shareUrl);
                shareAction.setTitle(getString(R.string.app_name));
                shareAction.setDescription(currentCommodity.commodityName);
                // Only the first picture is used as the thumbnail, and only when its picUrl exists
                // and is not null.
                if (currentCommodity.commodityPicList != null && currentCommodity.commodityPicList.size() > 0) {
                    JsonObject coverUrl = currentCommodity.commodityPicList.get(0).getAsJsonObject();
                    if (coverUrl.has("picUrl") && !coverUrl.get("picUrl").isJsonNull()) {
                        shareAction.setThumb(new com.umeng.socialize.media.UMImage(this, coverUrl.get("picUrl").getAsString()));
                    }
                }
            }
            ShareHelper.share(this, shareAction, null,
                    com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE,
                    com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN,
                    com.umeng.socialize.bean.SHARE_MEDIA.QQ,
                    com.umeng.socialize.bean.SHARE_MEDIA.QZONE);
        }
    }

    /**
     * Recomputes everything shown in the bottom bar from the shared list; every cart change in
     * this class ends here.
     */
    private void refreshCartSummary() {
        if (tvShopCarTips.getVisibility() != View.VISIBLE) {
            tvShopCarTips.setVisibility(View.VISIBLE);
        }
        if (ListUtils.isEmpty(FreshActivity.shopCarList)) {
            tvGoodsPrice.setText("");
            tvShopCarTips.setText("");
            mShopCarBtn.setEnabled(false);
            btnSettlement.setEnabled(false);
            if (mBadgeView.isShowing()) {
                mBadgeView.setText("0");
                mBadgeView.hide();
            }
        } else {
            boolean hasInvalidCommodity = false;
            float priceTotal = 0;
            int countTotal = 0;
            for (Commodity commodity : FreshActivity.shopCarList) {
                // For example, lines at 12.5 × 2 and 3.8 × 1 give a total of 28.8 (rounded to 2
                // places below) and a badge count of 3.
                priceTotal += MathUtils.multiply(commodity.price, commodity.count);
                countTotal += commodity.count;
                if (commodity.isBuy == 1)
                    hasInvalidCommodity = true;
            }
            // A non-positive total is shown like an empty cart. Otherwise settlement is allowed
            // only when no line has isBuy 1.
            if (priceTotal > 0) {
                priceTotal = (float) MathUtils.round(priceTotal, 2);
                tvGoodsPrice.setText(FormatUtils.formatYuan(priceTotal));
                tvShopCarTips.setText("不含运费");
                mShopCarBtn.setEnabled(true);
                btnSettlement.setEnabled(!hasInvalidCommodity);
            } else {
                tvGoodsPrice.setText("");
                tvShopCarTips.setText("");
                mShopCarBtn.setEnabled(false);
                btnSettlement.setEnabled(false);
            }
            // The badge follows the item count, not the number of lines, and is hidden at 0.
            if (countTotal > 0) {
                mBadgeView.setText(String.valueOf(countTotal));
                mBadgeView.show();
            } else {
                mBadgeView.setText("0");
                mBadgeView.hide();
            }
        }
    }
}
