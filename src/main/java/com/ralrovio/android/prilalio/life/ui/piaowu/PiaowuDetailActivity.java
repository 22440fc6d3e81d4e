/*
 * Shows the detail screen for one ticketed event. The event arrives as a sticky PiaowuModel on
 * EventBus, which is registered in onStart and unregistered in onStop. The first delivery is kept,
 * removed from the bus and used to fill the poster, blurred backdrop, dates, venue, price and sale
 * status. Later clicks reuse that model: they open the poster in a gallery, show a seat-map dialog
 * built on first use, and geocode the venue once, caching the result for the map screen. A booking
 * click posts a sticky PiaowuInfo built from the model before starting the booking screen.
 */
package com.ralrovio.android.prilalio.life.ui.piaowu;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.location.MarkMapActivity;
import com.ralrovio.android.prilalio.life.model.piaowu.PiaowuInfo;
import com.ralrovio.android.prilalio.life.model.piaowu.PiaowuModel;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.ui.common.ImageGalleryActivity;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.util.image.BlurTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PiaowuDetailActivity extends SwipeBackActivity {

    /**
     * Set once from the first sticky PiaowuModel event, and any later events are ignored while it
     * is non-null; the click handlers read it without a null check.
     */
    private PiaowuModel mPiaowuModel;
    /**
     * Built on the first booking click from fields of mPiaowuModel, then reused and posted again
     * on each later click.
     */
    private PiaowuInfo mPiaowuInfo;

    /**
     * Created on the first map click and released in onDestroy.
     */
    private GeoCoder mSearch;
    /**
     * Holds the venue label and geocoded location after the first successful lookup, so later map
     * clicks skip the geocoder; it stays null after a failed lookup, so the next click tries
     * again.
     */
    private Bundle extrasMap;

    /**
     * Created on the first seat-map click and shown again on later clicks, so the seat-map URL is
     * read only once.
     */
    private PiaowuSeatMapDialog seatMapDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place when the base class runs; on
        // KitKat and later the content then draws under the status bar, which afterViews makes up
        // for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 设置选项框顶到任务栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_piaowu_detail;
    }

    @Override
    protected void afterViews() {
        final Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        ((FrameLayout.LayoutParams) toolbar.getLayoutParams()).topMargin = ViewUtils.getStatusBarHeight(this);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        setSupportToolbar(toolbar);
    }

    // 注册订阅者
    @Override
    protected void onStart() {
        super.onStart();
        // Registering here hands any sticky PiaowuModel already posted straight to onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancels every Picasso request tagged with this activity, including the blur load started
        // from the poster callback.
        Picasso.with(this).cancelTag(this);
        if (mSearch != null) {
            // The listener is detached before destroy so a pending geocode result cannot call back
            // into a destroyed activity.
            mSearch.setOnGetGeoCodeResultListener(null);
            mSearch.destroy();
            mSearch = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.iv_activity_pic)
    void showActivityPic() {
        Bundle extras = new Bundle(1);
        // A one-element array makes the gallery show only the poster image.
        extras.putStringArray("_images", new String[]{mPiaowuModel.imgUrlv});
        start(ImageGalleryActivity.class, extras);
    }

    @OnClick(R.id.iv_activity_veneus_pic)
    void showVeneusPic() {
        // A null or empty seat-map URL shows a toast instead of the dialog.
        if (TextUtils.isEmpty(mPiaowuModel.seatmapUrl)) {
            UIHelper.showToast("暂无座位图~");
        } else {
            if (seatMapDialog == null) {
                seatMapDialog = new PiaowuSeatMapDialog(this, mPiaowuModel.seatmapUrl);
            }
            seatMapDialog.show();
        }
    }

    @OnClick(R.id.btn_select_seat_and_pay)
    void selectSeatAndPay() {
        // Stops a double tap from opening the booking screen twice.
        if (!ViewUtils.isFastDoubleClick()) {
            if (mPiaowuInfo == null) {
                mPiaowuInfo = new PiaowuInfo();
                mPiaowuInfo.activityCode = mPiaowuModel.code;
                mPiaowuInfo.activityName = mPiaowuModel.name;
                mPiaowuInfo.actors = mPiaowuModel.actors;
                mPiaowuInfo.areaName = mPiaowuModel.areaName;
                mPiaowuInfo.areaCode = mPiaowuModel.areaCode;
            }
            // Sticky, so the booking screen still receives the info although it registers after
            // this post.
            EventBus.getDefault().postSticky(mPiaowuInfo);
            start(PiaowuTicketBookActivity.class);
        }
    }

    @OnClick(R.id.layout_play_address)
    void goMap() {
        if (mSearch == null) {
            mSearch = GeoCoder.newInstance();
        }
        // A null cache means there has been no successful lookup yet; a progress dialog covers the
        // asynchronous geocode.
        if (extrasMap == null) {
            showProgressDialog();
            mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult result) {
                    dismissProgressDialog();
                    // A null result or any error code other than NO_ERROR counts as failure and
                    // leaves extrasMap null.
                    if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                        UIHelper.showToast("抱歉，暂无地图信息");
                    } else {
                        extrasMap = new Bundle(2);
                        extrasMap.putString("label", mPiaowuModel.venuesName);
                        extrasMap.putParcelable("lat_lng", result.getLocation());
                        start(MarkMapActivity.class, extrasMap);
                    }
                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                    // 此回调方法为逆编码回调,可不管
                }
            });
            // Geocodes the venue name, not its street address, within the event's city, which the
            // list screen copies onto the model before posting it.
            mSearch.geocode(new GeoCodeOption().city(mPiaowuModel.cityName).address(mPiaowuModel.venuesName));
        } else {
            start(MarkMapActivity.class, extrasMap);
        }
    }

    // 订阅方法
    @Subscribe(sticky = true)
    public void onEvent(PiaowuModel event) {
        // Only the first delivery is used; removing the sticky event stops it being delivered
        // again on a later register, such as after onStop and onStart.
        if (mPiaowuModel == null) {
            mPiaowuModel = event;
            EventBus.getDefault().removeStickyEvent(event);

            final ImageView ivActivityPic = ButterKnife.findById(this, R.id.iv_activity_pic);
            final ImageView ivBlur = ButterKnife.findById(this, R.id.iv_piaowu_blur_bg);
            // Image values that are not a URI fall back to the placeholder drawable.
            if (ImageLoadFactory.isUri(mPiaowuModel.imgUrlv)) {
                Picasso.with(PiaowuDetailActivity.this)
                        .load(mPiaowuModel.imgUrlv)
                        .placeholder(R.mipmap.empty_img)
                        .error(R.mipmap.empty_img)
                        .resizeDimen(R.dimen.movie_card_width, R.dimen.movie_card_height)
                        .centerCrop()
                        .tag(PiaowuDetailActivity.this)
                        .into(ivActivityPic, new Callback() {
                            @Override
                            public void onSuccess() {
                                // The blurred backdrop loads only after the poster succeeds,
                                // reusing the same URL; on error the backdrop is left unchanged.
                                Picasso.with(PiaowuDetailActivity.this)
                                        .load(mPiaowuModel.imgUrlv)
                                        .transform(new BlurTransformation())
                                        .fit()
                                        .tag(PiaowuDetailActivity.this)
                                        .into(ivBlur);
                            }

                            @Override
                            public void onError() {

                            }
                        });
            } else {
                Picasso.with(PiaowuDetailActivity.this)
                        .load(R.mipmap.empty_img)
                        .resizeDimen(R.dimen.movie_card_width, R.dimen.movie_card_height)
                        .centerCrop()
                        .tag(PiaowuDetailActivity.this)
                        .into(ivActivityPic);
            }

            final TextView tvActivityName = ButterKnife.findById(this, R.id.tv_activity_name);
            tvActivityName.setText(mPiaowuModel.name);

            final TextView tvShowDate = ButterKnife.findById(this, R.id.tv_activity_show_date);
            // A single-day event shows only its begin date; otherwise begin "A" and end "B" give
            // "A - B".
            if (TextUtils.equals(mPiaowuModel.begin, mPiaowuModel.end)) {
                tvShowDate.setText(mPiaowuModel.begin);
            } else {
                tvShowDate.setText(String.format("%1$s - %2$s", mPiaowuModel.begin, mPiaowuModel.end));
            }

            final TextView tvShowAddress = ButterKnife.findById(this, R.id.tv_activity_show_address);
            tvShowAddress.setText(mPiaowuModel.venuesAddr);

            final TextView tvShowVeneus = ButterKnife.findById(this, R.id.tv_activity_show_veneus);
            tvShowVeneus.setText(mPiaowuModel.venuesName);

            final TextView tvActLowestPrice = ButterKnife.findById(this, R.id.tv_activity_lowest_price);
            tvActLowestPrice.setText(StringUtils.formatPrice(mPiaowuModel.lowPrice));

            final TextView tvActStatus = ButterKnife.findById(this, R.id.tv_activty_status);
            // Status 0 is shown as on sale; every other value is shown as pre-sale.
            if (mPiaowuModel.status == 0) {
                tvActStatus.setText("售票中");
            } else {
                tvActStatus.setText("预售票");
            }
        }
    }

}
