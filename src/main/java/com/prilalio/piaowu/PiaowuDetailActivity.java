/*
 * Shows the details of one ticketed event. initView first fills channel, cityName and activityCode
 * from the route extras, and may replace them from a JSON "_extras" string; loadDetail then
 * fetches a PiaowuModel for that channel and code, and fillViews draws it. piaowuModel is the
 * shared state: the image, seat-map, venue-address and buy-button clicks all read it. The address
 * click geocodes the venue with Baidu's GeoCoder and caches the resulting map Intent; onStop
 * destroys the geocoder. Buying posts a sticky PiaowuInfo on EventBus and then opens
 * PiaowuTicketBookActivity.
 */
package com.prilalio.piaowu;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.api.ApiClient;
import prilalio.common.location.LocationHelper;
import prilalio.common.location.MarkMapActivity;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.image.BlurTransformation;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.widget.AlphaToolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.prilalio.piaowu.api.PiaowuApi;
import com.prilalio.piaowu.model.PiaowuInfo;
import com.prilalio.piaowu.model.PiaowuModel;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import rx.Observer;
import org.greenrobot.eventbus.EventBus;

/**
 * The route path is the same one PiaowuFragment.onItemClick builds.
 */
@Route(path = "/piaowu/detail")
public class PiaowuDetailActivity extends SwipeBackActivity {

    /**
     * mAlphaToolbar is also the anchor for the retry snackbar in showLoadError.
     */
    @BindView(R.id.mAlphaToolbar) AlphaToolbar mAlphaToolbar;

    /**
     * channel, cityName and activityCode are package-private so the injector in this package can
     * assign them. loadDetail sends channel and activityCode as its query; cityName scopes
     * geocoding and goes into PiaowuInfo.
     */
    String channel;
    String cityName;
    String activityCode;
    /**
     * piaowuModel stays null until the first successful load, so click handlers can run before it
     * is set.
     */
    private PiaowuModel piaowuModel;
    /**
     * The geocoder is created lazily on an address tap and is destroyed and nulled in onStop, so a
     * later tap creates a new one.
     */
    private GeoCoder geoCoder;
    /**
     * Once a geocode succeeds, later address taps reuse this Intent and skip geocoding.
     */
    private Intent mapIntent;
    /**
     * The dialog is created once, on the first tap that has a seat-map URL, and is reshown after
     * that.
     */
    private ImageDialog seatMapDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent-status flag exists from API 19 on and is added before super.onCreate
        // runs the base setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_piaowu_detail;
    }

    @Override
    protected void initView() {
        // Injection has to come first: the _extras block below may overwrite these fields, and
        // loadDetail at the end reads their final values.
        ARouter.getInstance().inject(this);
        mAlphaToolbar.setTitle(getTitle());
        mAlphaToolbar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        NestedScrollView mScrollView = (NestedScrollView) findViewById(R.id.mScrollView);
        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Opacity tracks scroll distance relative to the action-bar height. For example,
                // 28 px of scroll on a 56 px bar gives 0.5, and 112 px gives 2, which is clamped
                // to 1.0. The toolbar is therefore fully opaque once content scrolls past one bar
                // height.
                float alpha = (float) MathUtils.round(MathUtils.divide(Math.abs(scrollY), DisplayUtils.getActionBarSize(PiaowuDetailActivity.this)), 1);
                if (alpha > 1) {
                    mAlphaToolbar.setAlpha(1.0f);
                } else {
                    mAlphaToolbar.setAlpha(alpha);
                }
            }
        });
        // The _extras JSON is applied only when it has an activityCode; otherwise the injected
        // values stay. When it is applied, a missing supplier defaults to "yongle" and a missing
        // cityName defaults to the city from LocationHelper.
        if (getIntent().hasExtra("_extras")) {
            JsonObject jsonObject = new JsonParser().parse(getIntent().getStringExtra("_extras")).getAsJsonObject();
            if (jsonObject != null && jsonObject.has("activityCode")) {
                activityCode = jsonObject.get("activityCode").getAsString();
                if (jsonObject.has("supplier")) {
                    channel = jsonObject.get("supplier").getAsString();
                } else {
                    channel = "yongle";
                }
                if (jsonObject.has("cityName")) {
                    cityName = jsonObject.get("cityName").getAsString();
                } else {
                    cityName = LocationHelper.getInstance().getCityName();
                }
            }
        }
        // loadDetail runs last so it sees the resolved channel and activityCode.
        loadDetail();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the geocoder is released here; mapIntent survives, so returning to the screen can
        // reopen the map without geocoding again.
        if (geoCoder != null) {
            geoCoder.destroy();
            geoCoder = null;
        }
    }


    /**
     * One handler serves the four views wired in PiaowuDetailActivity_ViewBinding and dispatches
     * on the view id.
     */
    @OnClick void onClickListener(View view) {
        int id = view.getId();
        if (id == R.id.iv_activity_pic) {
            if (piaowuModel != null) {
                // The gallery route receives a one-element "_images" array holding the event's
                // imgUrlv. Nothing happens before the model loads.
                ARouter.getInstance().build("/image/gallery").withCharSequenceArray("_images", new String[] { piaowuModel.imgUrlv }).navigation(PiaowuDetailActivity.this);
            }
        } else if (id == R.id.tv_show_venues) {
            // If the model is absent or has no seatmapUrl, a no-seat-map toast shows and nothing
            // is cached, so a later tap checks again.
            if (seatMapDialog != null) {
                seatMapDialog.show();
            } else {
                if (piaowuModel != null && !TextUtils.isEmpty(piaowuModel.seatmapUrl)) {
                    seatMapDialog = new ImageDialog(PiaowuDetailActivity.this, piaowuModel.seatmapUrl);
                    seatMapDialog.show();
                } else {
                    UiHelper.showToast("暂无座位图~");
                }
            }
        } else if (id == R.id.tv_show_venues_address) {
            // Geocoding needs at least one of venuesName or venuesAddr to be non-empty; otherwise
            // a no-address toast shows.
            if (piaowuModel != null && (!TextUtils.isEmpty(piaowuModel.venuesName) || !TextUtils.isEmpty(piaowuModel.venuesAddr))) {
                if (geoCoder == null) {
                    geoCoder = GeoCoder.newInstance(); //初始化地址转换
                }
                if (mapIntent == null) {
                    // The loading indicator shown here is hidden in onGetGeoCodeResult on both
                    // outcomes.
                    showLoading();
                    geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                        @Override
                        public void onGetGeoCodeResult(GeoCodeResult result) {
                            hideLoading();
                            // On a null or failed result mapIntent stays null, so the next tap
                            // geocodes again.
                            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                                UiHelper.showToast("抱歉，暂无地图信息");
                            } else {
                                mapIntent = new Intent(PiaowuDetailActivity.this, MarkMapActivity.class);
                                mapIntent.putExtra("label", piaowuModel.venuesName);
                                // The label and the returned coordinates are the "label" and
                                // "lat_lng" extras MarkMapActivity receives.
                                mapIntent.putExtra("lat_lng", result.getLocation());
                                startActivity(mapIntent);
                            }
                        }

                        @Override
                        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                            //  反Geo搜索结果回调
                        }
                    });
                    // The query is venuesAddr followed directly by venuesName, limited to
                    // cityName. For example, "1 Main Rd" and "Grand Hall" become "1 Main RdGrand
                    // Hall".
                    geoCoder.geocode(new GeoCodeOption().city(cityName).address(String.format("%1$s%2$s", piaowuModel.venuesAddr, piaowuModel.venuesName)));
                } else {
                    startActivity(mapIntent);
                }
            } else {
                UiHelper.showToast("抱歉，暂无场馆地址");
            }
        } else if (id == R.id.btn_buy_now) {
            // PiaowuInfo carries channel, cityName and the model's code, plus its name, seat map
            // and venue fields.
            PiaowuInfo piaowuInfo = new PiaowuInfo(channel, cityName, piaowuModel.code);
            piaowuInfo.activityName = piaowuModel.name;
            piaowuInfo.seatmapUrl = piaowuModel.seatmapUrl;
            piaowuInfo.eventVenuesName = piaowuModel.venuesName;
            piaowuInfo.eventVenuesAddr = piaowuModel.venuesAddr;
            // A sticky post stays available after this call, so PiaowuTicketBookActivity can read
            // it once it starts and registers.
            EventBus.getDefault().postSticky(piaowuInfo);
            PiaowuTicketBookActivity.launch(PiaowuDetailActivity.this);
        }
    }

    /**
     * Requires piaowuModel to be non-null; onNext assigns it just before calling this method.
     */
    private void fillViews() {
        View btnBuyNow = findViewById(R.id.btn_buy_now);
        // The buy button is enabled here, after data exists to build a PiaowuInfo from.
        btnBuyNow.setEnabled(true);

        ImageView ivActivityPic = (ImageView) findViewById(R.id.iv_activity_pic);
        final ImageView ivPiaoWuBlurBg = (ImageView) findViewById(R.id.iv_piaowu_blur_bg);
        // A network image is cropped to card size. Only after that load succeeds is the same URL
        // loaded again, blurred, into the background. A non-network URL shows the empty
        // placeholder with no blur.
        if (ImageLoaderUtils.isNetworkUrl(piaowuModel.imgUrlv)) {
            Picasso.with(this).load(piaowuModel.imgUrlv).placeholder(R.mipmap.empty_img).error(R.mipmap.empty_img).resizeDimen(R.dimen.movie_card_width, R.dimen.movie_card_height).centerCrop().tag(this).into(ivActivityPic, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    Picasso.with(PiaowuDetailActivity.this).load(piaowuModel.imgUrlv).transform(new BlurTransformation()).fit().tag(PiaowuDetailActivity.this).into(ivPiaoWuBlurBg);
                }

                @Override
                public void onError() {
                }
            });
        } else {
            Picasso.with(this).load(R.mipmap.empty_img).centerCrop().tag(this).into(ivActivityPic);
        }

        TextView tvActivityName = (TextView) findViewById(R.id.tv_activity_name);
        tvActivityName.setText(piaowuModel.name);

        TextView tvActivityStatus = (TextView) findViewById(R.id.tv_activty_status);
        // Status 0 shows the on-sale label in orange; any other value shows the presale label in
        // blue.
        if (piaowuModel.status == 0) {
            tvActivityStatus.setText("售票中");
            tvActivityStatus.setBackgroundResource(R.drawable.selector_stroke_orange);
            tvActivityStatus.setTextColor(ContextCompat.getColor(this, R.color.a1_orange));
        } else {
            tvActivityStatus.setText("预售");
            tvActivityStatus.setBackgroundResource(R.drawable.selector_stroke_blue);
            tvActivityStatus.setTextColor(ContextCompat.getColor(this, R.color.a1_blue));
        }

        TextView tvActivityLowestPrice = (TextView) findViewById(R.id.tv_activity_lowest_price);
        tvActivityLowestPrice.setText(FormatUtils.formatPrice(piaowuModel.lowPrice));

        TextView tvShowDate = (TextView) findViewById(R.id.tv_show_date);
        // Equal begin and end values show a single date; two different non-empty values show "A -
        // B". Any other case shows begin alone.
        if (TextUtils.equals(piaowuModel.begin, piaowuModel.end)) {
            tvShowDate.setText("演出时间： " + piaowuModel.begin);
        } else if (!TextUtils.isEmpty(piaowuModel.begin) && !TextUtils.isEmpty(piaowuModel.end)) {
            tvShowDate.setText(String.format("演出时间： %1$s - %2$s", piaowuModel.begin, piaowuModel.end));
        } else {
            tvShowDate.setText("演出时间： " + piaowuModel.begin);
        }

        TextView tvShowVenues = (TextView) findViewById(R.id.tv_show_venues);
        tvShowVenues.setText("演出场馆： " + piaowuModel.venuesName);

        TextView tvShowVenuesAddress = (TextView) findViewById(R.id.tv_show_venues_address);
        tvShowVenuesAddress.setText("演出地址： " + piaowuModel.venuesAddr);

        LinearLayout layout_show_info = (LinearLayout) findViewById(R.id.layout_show_info);
        // The description section adds a header TextView and a WebView. The WebView shows
        // productProfile wrapped in HTML with a device-width viewport and gray 13-size text.
        if (!TextUtils.isEmpty(piaowuModel.productProfile)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_12dp);
            TextView textView = new TextView(this);
            textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_vertical_line, 0, 0, 0);
            textView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.dimen_8dp));
            textView.setTextColor(ContextCompat.getColor(this, R.color.a1_black));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setText("演出详情");
            layout_show_info.addView(textView, params);

            WebView webView = new WebView(this);
            layout_show_info.addView(webView);
            UiHelper.configureWebView(webView);
            String content = "<html><head><meta name=\"viewport\" content=\"width=device-width, " +
                    "initial-scale=1.0, user-scalable=no\"> <style>" +
                    "*{color:#888888; font-size:13}" +
                    "</style></head><body>" + piaowuModel.productProfile + "</body></html>";
            webView.loadData(content, "text/html; charset=utf-8", "utf-8");
        }

        // The venue section gets a 20dp top margin to separate it from the description above,
        // followed by the introduction as plain gray text.
        if (!TextUtils.isEmpty(piaowuModel.venueIntroduction)) {
            TextView textView = new TextView(this);
            textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_vertical_line, 0, 0, 0);
            textView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.dimen_8dp));
            textView.setTextColor(ContextCompat.getColor(this, R.color.a1_black));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setText("场馆介绍");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_20dp);
            params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_12dp);
            layout_show_info.addView(textView, params);

            TextView tvIntroduction = new TextView(this);
            tvIntroduction.setLineSpacing(0, 1.2f);
            tvIntroduction.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
            tvIntroduction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tvIntroduction.setText(piaowuModel.venueIntroduction);
            layout_show_info.addView(tvIntroduction);
        }
        // INVISIBLE, unlike GONE, keeps the container's layout space when neither section was
        // added.
        if (layout_show_info.getChildCount() == 0) {
            layout_show_info.setVisibility(View.INVISIBLE);
        }
    }

    private void showLoadError(String error) {
        // The snackbar's action re-runs loadDetail, which is the retry path after a failed load.
        showSnackbar(mAlphaToolbar, error, -2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetail();
            }
        });
    }

    /**
     * Shows loading and requests queryActivity(channel, activityCode), delivering results on the
     * main thread. The subscription is handed to registerSubscriptions. onCompleted and onError
     * both hide loading.
     */
    private void loadDetail() {
        showLoading();
        registerSubscriptions(ApiClient.of().createService(PiaowuApi.class).queryActivity(channel, activityCode).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Result<PiaowuModel>>() {
            @Override
            public void onNext(Result<PiaowuModel> result) {
                // Only code 0 with non-null data fills the views; any other result just shows the
                // server message, leaving the screen empty without a retry snackbar.
                if (result.code == 0 && result.data != null) {
                    piaowuModel = result.data;
                    fillViews();
                } else {
                    UiHelper.showToast(result.message);
                }
            }

            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onError(Throwable throwable) {
                hideLoading();
                // Errors get a retry snackbar with a readable message and are also logged.
                showLoadError(ErrorHelper.getErrorMessage(throwable));
                ErrorLogger.log(throwable, throwable.getMessage());
            }
        }));
    }
}
