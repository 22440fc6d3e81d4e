/*
 * Shows one fresh-produce commodity, fetched from the fresh API by the supplier, area and
 * commodity code passed in the launching intent, and lets the user pick a quantity from 1 to 20
 * and add it to a cart. The cart is the static FreshActivity.selectCommodities list. This screen
 * sums that list into shopCount for a badge, updates it on add, and broadcasts the new total on a
 * shared action so every registered screen, this one included, refreshes its badge. Loading runs
 * from afterViews through queryCommodityInfo to showCommodityInfo, and a failure shows a snackbar
 * that retries the query. The detail and share actions do nothing until a successful load has set
 * mCommodity.
 */
package com.ralrovio.android.prilalio.life.ui.fresh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppManager;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.BannerAdapter;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.fresh.Commodity;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.ui.common.ImageGalleryActivity;
import com.ralrovio.android.prilalio.life.ui.main.CommonWebActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.widget.view.BadgeView;
import com.ralrovio.android.prilalio.life.widget.view.IncAndDecButton;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;

import org.calbenor.convenientbanner.CBPageAdapter;
import org.calbenor.convenientbanner.CBViewHolderCreator;
import org.calbenor.convenientbanner.ConvenientBanner;
import org.calbenor.utils.logger.L;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class CommodityInfoActivity extends SwipeBackActivity {

    @BindView(R.id.mBadgeView)
    BadgeView mBadgeView;
    @BindView(R.id.btn_add_shop_car)
    Button btnAdd;
    @BindView(R.id.mIncAndDecButton)
    IncAndDecButton mIncAndDecButton;
    @BindView(R.id.mConvenientBanner)
    ConvenientBanner mConvenientBanner;

    private Intent intent;
    private FreshBroadcastReceiver broadcastReceiver;
    private Commodity mCommodity;
    /**
     * Total units across the whole cart, not just this commodity; it is recomputed in afterViews
     * and then overwritten by every cart broadcast.
     */
    private int shopCount = 0;
    /**
     * Read from intent extras; they key the detail query and are also reused as query parameters
     * in the detail and share links.
     */
    private String supplier, areaId, commodityCode;

    private ArrayList<ImageView> mPointViews;

    /**
     * Built on the first share that finds a usable picture, then reused for later shares.
     */
    private UMImage umImage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On KitKat and later the status bar is made translucent; the flag is added before calling
        // super.onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_commodity_info;
    }

    @Override
    protected void afterViews() {
        supplier = getIntent().getStringExtra("supplier");
        areaId = getIntent().getStringExtra("areaId");
        commodityCode = getIntent().getStringExtra("commodityCode");
        // The query is asynchronous, so the badge below is computed from the cart before the
        // commodity arrives.
        queryCommodityInfo();
        // Sums each cart entry's shopCount; for example, entries holding 3 and 2 give a badge of
        // 5.
        for (Commodity commodity : FreshActivity.selectCommodities) {
            shopCount += commodity.shopCount;
        }
        if (shopCount > 0) {
            mBadgeView.setText(String.valueOf(shopCount));
            mBadgeView.show();
        }
        // The receiver is registered for the whole lifetime, up to onDestroy, so the badge also
        // follows changes sent while this screen is paused.
        broadcastReceiver = new FreshBroadcastReceiver();
        registerReceiver(broadcastReceiver, new IntentFilter("com.action.prilalio_SHENGXIAN"));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Auto-scrolls the banner every 3000 ms only while visible; onPause stops it.
        mConvenientBanner.startTurning(3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mConvenientBanner.stopTurning();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share API so share flows that return through another activity
        // can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        broadcastReceiver = null;
        super.onDestroy();
    }

    public void queryCommodityInfo() {
        showProgressDialog();
        // Results are observed on the main thread because every callback touches views.
        addSubscriptions(
                BlmRetrofit.get()
                        .getFreshApi()
                        .queryFreshDetail(supplier, areaId, commodityCode)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Result<Commodity>>() {
                            @Override
                            public void onCompleted() {
                                // The progress dialog is closed on completion and on error, but
                                // not in onNext.
                                dismissProgressDialog();
                            }

                            @Override
                            public void onError(Throwable e) {
                                dismissProgressDialog();
                                loadError(NetworkFactory.parseErrorMessage(e));
                                L.ee(e.getMessage());

                            }

                            @Override
                            public void onNext(Result<Commodity> response) {
                                // Only code 0 with non-null data counts as success; anything else
                                // shows the server's message with a retry action.
                                if (response.code == 0 && response.data != null) {
                                    showCommodityInfo(response.data);
                                } else {
                                    loadError(response.message);
                                }
                            }
                        })
        );

    }

    private void loadError(String message) {
        // An indefinite snackbar stays until its action is tapped, and each retry shows the
        // progress dialog again.
        showSnackbar(findViewById(R.id.mScrollView), message, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                queryCommodityInfo();
            }
        });
    }

    private void showCommodityInfo(Commodity commodity) {
        mCommodity = commodity;
        // count is the quantity currently chosen on this screen and starts at 1; shopCount on the
        // same object is what is in the cart.
        mCommodity.count = 1;
        //banner
        int count = commodity.commodityPicList == null ? 0 : commodity.commodityPicList.size();
        if (count > 0) {
            final String[] images = new String[count];
            for (int i = 0; i < count; i++) {
                JsonElement picElement = commodity.commodityPicList.get(i).getAsJsonObject().get("picUrl");
                // A missing or JSON-null picUrl becomes an empty string, so array indices stay
                // aligned with banner pages and gallery positions.
                if (picElement == null || picElement.isJsonNull()) {
                    images[i] = "";
                } else {
                    images[i] = picElement.getAsString();
                }
            }
            // The final images array is captured by each page's click listener, so tapping any
            // page opens the gallery with all URLs, starting at the banner's current page.
            mConvenientBanner.setPages(new CBPageAdapter<>(new CBViewHolderCreator<BannerAdapter>() {
                @Override
                public BannerAdapter createHolder() {
                    return new BannerAdapter(null, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle extras = new Bundle(2);
                            extras.putStringArray("_images", images);
                            extras.putInt("_position", mConvenientBanner.getCurrentItem());
                            start(ImageGalleryActivity.class, extras);
                        }
                    });
                }
            }, images), true)
                    .setPageIndicator(new int[]{R.drawable.page_indicator_gray, R.drawable.page_indicator_orange_focused});
            mConvenientBanner.startTurning(3000);
        }
        //基础信息
        TextView tvCommodityName = (TextView) ButterKnife.findById(this, R.id.tv_commdity_name);
        tvCommodityName.setText(commodity.commodityName);
        TextView tvCommodityPrice = (TextView) ButterKnife.findById(this, R.id.tv_commdity_price);
        tvCommodityPrice.setText(StringUtils.formatPrice(commodity.price));
        TextView tvCommoditySpec = (TextView) ButterKnife.findById(this, R.id.tv_commdity_spec);
        tvCommoditySpec.setText(commodity.spec);
        TextView tvCommodityOrigin = (TextView) ButterKnife.findById(this, R.id.tv_commdity_origin);
        tvCommodityOrigin.setText(commodity.placeOfOrigin);
        TextView tvCommodityTips = (TextView) ButterKnife.findById(this, R.id.tv_commodity_tips);
        // Delivery tips arrive as HTML and are rendered as styled text.
        tvCommodityTips.setText(Html.fromHtml(commodity.deliveryTips));
        // The quantity control starts at 1 with decrement disabled, so the range 1 to 20 is kept
        // by toggling the buttons rather than by clamping.
        mIncAndDecButton.setCount(mCommodity.count);
        mIncAndDecButton.decEnable(false);
        mIncAndDecButton.setOnIncOrDecChangeListener(new IncAndDecButton.OnIncOrDecChangeListener() {
            @Override
            public void onIncrement(View view, int currentCount) {
                mCommodity.count = currentCount;
                // Rising from 1 to 2 re-enables decrement, and reaching 20 disables increment and
                // shows the limit toast.
                if (currentCount == 2) mIncAndDecButton.decEnable(true);
                if (currentCount == 20) {
                    mIncAndDecButton.incEnable(false);
                    UIHelper.showToast("该商品最多购买20份");
                }
            }

            @Override
            public void onDecrement(int currentCount) {
                mCommodity.count = currentCount;
                // Dropping to 1 disables decrement again, and dropping from 20 to 19 re-enables
                // increment.
                if (currentCount == 1) mIncAndDecButton.decEnable(false);
                if (currentCount == 19) mIncAndDecButton.incEnable(true);
            }
        });

        btnAdd.setEnabled(true);


    }

    @OnClick(R.id.ib_back)
    void back() {
        finish();
    }

    @OnClick(R.id.tv_attention)
    void showDetail() {
        if (mCommodity != null) {
            // The detail page link is built from the same three extras plus app=1.
            StringBuilder builder = new StringBuilder("http://web.shop.example/info/shengxian?supplier=");
            builder.append(supplier).append("&areaId=").append(areaId)
                    .append("&commodityCode=").append(commodityCode).append("&app=1");
            Bundle extras = new Bundle(1);
            extras.putString("common_web_url", builder.toString());
            start(CommonWebActivity.class, extras);
        }
    }

    @OnClick(R.id.iv_start_homepage)
    void backToMainActivity() {
        AppManager.getInstance().finishAllOther(FreshActivity.class, MainActivity.class);

    }

    @OnClick(R.id.ib_share)
    void share() {
        // Nothing to share until the commodity has loaded
        if (mCommodity == null) return;
        // If the commodity has no usable first picture, umImage stays null and initShare runs
        // again on every tap.
        if (umImage == null) {
            UIHelper.initShare(this);
            if (mCommodity.commodityPicList != null && mCommodity.commodityPicList.size() > 0) {
                JsonObject imageObj = mCommodity.commodityPicList.get(0).getAsJsonObject();
                if (imageObj.has("picUrl") && !imageObj.get("picUrl").isJsonNull()) {
                    umImage = new UMImage(this, imageObj.get("picUrl").getAsString());
                }
            }

        }
        // The shared link matches the one opened by showDetail.
        StringBuilder builder = new StringBuilder("http://web.shop.example/info/shengxian?supplier=");
        builder.append(supplier).append("&areaId=").append(areaId)
                .append("&commodityCode=").append(commodityCode).append("&app=1");
        new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .withTitle(getString(R.string.app_name))
                .withText(mCommodity.commodityName)
                .withMedia(umImage)
                .withTargetUrl(builder.toString())
                .open();
    }

    @OnClick(R.id.btn_add_shop_car)
    void addToShopCar() {
        // Rapid repeated taps are ignored, so one tap adds the quantity only once.
        if (!ViewUtils.isFastDoubleClick()) {
            // A zero total is taken to mean an empty cart, so the commodity is added directly
            // without searching for a match.
            if (shopCount != 0) {
                boolean isContain = false;
                for (Commodity selectCommodity : FreshActivity.selectCommodities) {
                    // Entries are matched by commodityCode and capped at 20 units. For example,
                    // with 15 in the cart and count 8, 23 exceeds 20, so the toast shows,
                    // shopCount grows by 5 and the entry becomes 20. An entry already at 20
                    // returns early with no broadcast.
                    if (mCommodity.commodityCode.equals(selectCommodity.commodityCode)) {
                        isContain = true;
                        if (selectCommodity.shopCount + mCommodity.count > 20) {
                            UIHelper.centerToast("每件商品最多购买20件");
                            if (selectCommodity.shopCount >= 20) return;
                            shopCount += 20 - selectCommodity.shopCount;
                            selectCommodity.shopCount = 20;
                        } else {
                            shopCount += mCommodity.count;
                            selectCommodity.shopCount += mCommodity.count;
                        }
                        break;
                    }
                }
                // When no entry matches, mCommodity itself is stored, so later adds from this
                // screen find and update that same object.
                if (!isContain) {
                    shopCount += mCommodity.count;
                    mCommodity.shopCount = mCommodity.count;
                    FreshActivity.selectCommodities.add(mCommodity);
                }
            } else {
                mCommodity.shopCount = mCommodity.count;
                FreshActivity.selectCommodities.add(mCommodity);
                shopCount = mCommodity.shopCount;
            }
            // Broadcasts the new total, which this activity's own receiver also picks up.
            notifyShopCarChanged();
        }
    }

    private void notifyShopCarChanged() {
        // The intent is created once and reused; each call overwrites shop_count with the current
        // total.
        if (intent == null) intent = new Intent("com.action.prilalio_SHENGXIAN");
        intent.putExtra("shop_count", shopCount);
        sendBroadcast(intent);
    }

    @OnClick(R.id.iv_btn_shop_car)
    void gotoShopCar() {
        start(FreshShopCarActivity.class);
    }

    /**
     * Replaces shopCount with the broadcast total (0 if absent), so this screen follows cart
     * changes made elsewhere. A zero total hides the badge.
     */
    private class FreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            shopCount = intent.getIntExtra("shop_count", 0);
            if (shopCount > 0) {
                mBadgeView.setText(String.valueOf(shopCount));
                mBadgeView.show();
            } else {
                mBadgeView.hide();
            }
        }
    }

}
