/*
 * Shows the detail page for one home service category. afterViews fills the name, labels and price
 * from the launching intent's extras. queryDetail then fetches the category detail, and initData
 * fills the banners, spec list, description images and notes from the JSON reply. The extras
 * bundle is the shared state: initData and spec clicks write the chosen price id, price, period,
 * introduction and attachment flag into it, and the order button hands that same bundle to
 * HomeServiceOrderActivity. The activity is the click listener for the spec row, the order button
 * and the spec dialog, and onClick routes each click by view id.
 */
package com.ralrovio.android.prilalio.life.ui.homeservice;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.BannerAdapter;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.api.HomeServiceApi;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.ui.common.ImageGalleryActivity;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.Arith;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.squareup.picasso.Picasso;

import org.calbenor.convenientbanner.CBPageAdapter;
import org.calbenor.convenientbanner.CBViewHolderCreator;
import org.calbenor.convenientbanner.ConvenientBanner;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class HomeServiceDetailActivity extends SwipeBackActivity implements View.OnClickListener {

    @BindView(R.id.mNestedScrollView)
    NestedScrollView mNestedScrollView;

    @BindView(R.id.layout_toolbar)
    LinearLayout layoutToolbar;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.mConvenientBanner)
    ConvenientBanner mConvenientBanner;

    @BindView(R.id.tv_service_name)
    TextView tvServiceName;
    @BindView(R.id.tv_service_price)
    TextView tvServicePrice;
    @BindView(R.id.tv_service_price_unit)
    TextView tvServicePriceUnit;

    @BindView(R.id.tv_chose_service_spec)
    TextView tvChoseSpec;

    @BindView(R.id.tv_introduction)
    TextView tvIntroduction;

    @BindView(R.id.tv_service_detail_label)
    TextView tvServiceDetailLabel;

    @BindView(R.id.iv_flow)
    ImageView ivFlow;
    @BindView(R.id.iv_guarantee)
    ImageView ivGuarantee;

    @BindView(R.id.tv_appoint_label)
    TextView tvAppointLabel;
    @BindView(R.id.tv_appoint_rule)
    TextView tvAppointRule;

    @BindView(R.id.btn_place_order)
    AppCompatButton btnPlaceOrder;

    /**
     * The launching intent's extras, read for request parameters and display values, then updated
     * in place so the order screen receives the selected spec and price.
     */
    private Bundle extras;

    private HomeServiceApi homeServiceApi;

    /**
     * Category type from the extras; it drives the request, labels, button text and rule text,
     * with "jiadianweixiu" and "xianhua" getting their own variants.
     */
    private String orderType;

    /**
     * Created lazily on first use and then reused, so it keeps the price list that was tagged when
     * it was first built.
     */
    private ChoseServiceSpecDialog choseServiceSpecDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //半透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later the status bar becomes translucent so content can draw behind
            // it; afterViews pads the toolbar to make up for this.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_home_service_detail;
    }

    @Override
    protected void afterViews() {
        if (AndroidUtils.isKitkat()) {
            // Pushes the toolbar contents below the translucent status bar by the status bar's
            // height.
            this.layoutToolbar.setPadding(0, ViewUtils.getStatusBarHeight(this), 0, 0);
        }

        setSupportToolbar(toolbar);

        final int toolbarHeight = ViewUtils.getToolbarHeight(this);

        this.mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Alpha is the scroll distance divided by the toolbar height, rounded through
                // Arith, so the toolbar fades in as the page scrolls and is opaque from one
                // toolbar height on; with a 168 px toolbar, scrolling 336 px gives a ratio of 2,
                // clamped to alpha 1.
                float percent = (float) Arith.round(Arith.div(Math.abs(scrollY), toolbarHeight), 1);
                if (percent > 1.0f) {
                    layoutToolbar.setAlpha(1.0f);
                } else {
                    layoutToolbar.setAlpha(percent);
                }
            }
        });

        extras = getIntent().getExtras();

        orderType = extras.getString("order_type");

        tvServiceName.setText(extras.getString("categoryName"));

        // Only the jiadianweixiu type gets the first label text and icon; every other type gets
        // the second pair.
        if (TextUtils.equals(orderType, "jiadianweixiu")) {
            tvServiceDetailLabel.setText("价格明细");
            tvServiceDetailLabel.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_jiage_shuoming, 0, 0, 0);
        } else {
            tvServiceDetailLabel.setText("服务说明");
            tvServiceDetailLabel.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_fuwu_shuoming, 0, 0, 0);
        }

        // Only xianhua gets its own notes label and button text; all other types share the booking
        // wording.
        if (TextUtils.equals(orderType, "xianhua")) {
            tvAppointLabel.setText("养花须知");
            btnPlaceOrder.setText("立即购买");
        } else {
            tvAppointLabel.setText("预约须知");
            btnPlaceOrder.setText("立即预约");
        }

        // A missing price reads as 0; with price 0 and a non-empty unit the unit text alone fills
        // the price view and the unit view stays unset, otherwise (e.g. price 25.5) the formatted
        // price fills the price view and the unit goes beside it.
        float price = extras.getFloat("price", 0f);

        String unit = extras.getString("unit");

        if (price == 0f && !TextUtils.isEmpty(unit)) {
            tvServicePrice.setText(unit);
        } else {
            tvServicePrice.setText(StringUtils.formatPrice(price));
            tvServicePriceUnit.setText(extras.getString("unit"));
        }

        // Must be created before queryDetail, which uses it straight away.
        homeServiceApi = BlmRetrofit.get().create(HomeServiceApi.class);

        queryDetail();

        btnPlaceOrder.setOnClickListener(this);
    }

    /**
     * Shows a progress dialog and fetches category detail. The order button is only enabled after
     * a usable reply, so it stays disabled after an error until a retry succeeds.
     */
    private void queryDetail() {
        showProgressDialog("正在加载");
        // Sends order type, supplier, city id and category id from the extras; results are
        // observed on the main thread so the callbacks can touch views.
        addSubscriptions(
                homeServiceApi.queryCategoryDetail(orderType, extras.getString("supplier"), extras.getString("city_id"), extras.getString("categoryId"))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Result<JsonObject>>() {
                            @Override
                            public void onCompleted() {
                                dismissProgressDialog();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Network or parsing failures go to loadError, which offers a
                                // retry.
                                dismissProgressDialog();
                                loadError(NetworkFactory.parseErrorMessage(e));
                            }

                            @Override
                            public void onNext(Result<JsonObject> result) {
                                // A reply counts as usable only with code 0 and a data object that
                                // is neither null nor JSON null; otherwise the server message goes
                                // to loadError.
                                if (result.code == 0 && result.data != null && !result.data.isJsonNull()) {
                                    initData(result.data);
                                    btnPlaceOrder.setEnabled(true);
                                } else
                                    loadError(result.message);
                            }
                        })
        );
    }

    /**
     * Fills the page from the detail JSON, treating every key as optional: a key that is absent or
     * JSON null leaves its view unchanged. Besides the views it writes the single-spec price, the
     * introduction and hasAttaches into extras for the order screen.
     */
    private void initData(JsonObject data) {
        String key = "banner";
        if (data.has(key) && !data.get(key).isJsonNull()) {
            // A single banner URL becomes a one-page banner whose adapter gets a null click
            // listener.
            String[] images = {data.get(key).getAsString()};

            mConvenientBanner.setPages(
                    new CBPageAdapter<>(new CBViewHolderCreator<BannerAdapter>() {
                        @Override
                        public BannerAdapter createHolder() {
                            return new BannerAdapter(ImageView.ScaleType.FIT_CENTER, null);
                        }
                    }, images), false);
        }

        key = "bannerImageList";

        // When bannerImageList is present its pages replace the single banner set above, and
        // tapping a page opens the image gallery.
        if (data.has(key) && !data.get(key).isJsonNull()) {
            JsonArray bannerImages = data.getAsJsonArray(key);

            if (bannerImages != null && bannerImages.size() > 0) {
                int size = bannerImages.size();

                // Parallel arrays with one slot per entry: normal URLs feed the banner and big
                // URLs feed the gallery, and an entry missing a key leaves null in that slot.
                final String[] imgArray = new String[size];
                final String[] imgArrayBig = new String[size];

                for (int i = 0; i < size; i++) {
                    JsonObject object = bannerImages.get(i).getAsJsonObject();

                    String itemKey = "normal";
                    if (object.has(itemKey) && !object.get(itemKey).isJsonNull())
                        imgArray[i] = object.get(itemKey).getAsString();

                    itemKey = "big";

                    if (object.has(itemKey) && !object.get(itemKey).isJsonNull())
                        imgArrayBig[i] = object.get(itemKey).getAsString();
                }

                mConvenientBanner.setPages(
                        new CBPageAdapter<>(new CBViewHolderCreator<BannerAdapter>() {
                            @Override
                            public BannerAdapter createHolder() {
                                return new BannerAdapter(ImageView.ScaleType.FIT_CENTER, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Bundle bundle = new Bundle(2);
                                        bundle.putStringArray("_images", imgArrayBig);
                                        // The gallery opens at the banner's current page, which
                                        // indexes imgArrayBig because both arrays share indexes.
                                        bundle.putInt("_position", mConvenientBanner.getCurrentItem());
                                        start(ImageGalleryActivity.class, bundle);
                                    }
                                });
                            }
                        }, imgArray), true)
                        .setPageIndicator(new int[]{R.drawable.page_indicator_orange, R.drawable.page_indicator_orange_focused});

                // Auto-turning every 3000 ms starts here only when the list has images; onResume
                // also restarts it on each resume.
                mConvenientBanner.startTurning(3000);
            }
        }

        key = "priceList";

        if (data.has(key) && !data.get(key).isJsonNull()) {

            JsonArray priceList = data.getAsJsonArray(key);

            if (priceList != null && priceList.size() > 0) {
                // The whole price list is kept as the spec view's tag, and onClick casts it back
                // to a JsonArray to build the spec dialog.
                tvChoseSpec.setTag(priceList);

                // With exactly one spec it is written into extras automatically and the chooser is
                // not made visible; with two or more the chooser is shown and must be used before
                // ordering.
                if (priceList.size() == 1) {
                    JsonObject priceObject = priceList.get(0).getAsJsonObject();
                    extras.putString("categoryPriceId", priceObject.get("priceId").getAsString());
                    extras.putFloat("price", priceObject.get("price").getAsFloat());
                } else {
                    tvChoseSpec.setVisibility(View.VISIBLE);
                    tvChoseSpec.setOnClickListener(this);
                }
            }
        }

        //服务说明
        key = "introduction";
        if (data.has(key) && !data.get(key).isJsonNull()) {
            final String introduction = data.get(key).getAsString();
            tvIntroduction.setText(introduction);
            // Stored in extras so the order screen receives the introduction text.
            extras.putString("introduction", introduction);
        }

        LinearLayout layoutServiceDescription = (LinearLayout) ButterKnife.findById(this, R.id.layout_service_description);

        key = "serviceDescription";

        // The serviceDescription image is added before any description list images, so it appears
        // first; for jiadianweixiu it is drawn at half opacity.
        if (data.has(key) && !data.get(key).isJsonNull()) {
            ImageView imageView = new ImageView(this);
            imageView.setAdjustViewBounds(true);
            if (TextUtils.equals(orderType, "jiadianweixiu")) {
                imageView.setAlpha(0.5f);
            }
            layoutServiceDescription.addView(imageView);
            ImageLoadFactory.display3(this, data.get(key).getAsString(), imageView);
        }

        key = "descriptionImageList";

        if (data.has(key) && !data.get(key).isJsonNull()) {
            JsonArray jsonDescriptionImgList = data.getAsJsonArray(key);

            if (jsonDescriptionImgList != null && jsonDescriptionImgList.size() > 0) {
                String imgUrl;

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_12dp);

                int size = jsonDescriptionImgList.size();

                // Entries that ImageLoadFactory.isUri rejects are skipped, and every entry but the
                // last gets a 12dp bottom margin; with three entries, indexes 0 and 1 get the
                // margin and 2 does not. The check uses the list index, not the count of images
                // shown.
                for (int i = 0; i < size; i++) {
                    imgUrl = jsonDescriptionImgList.get(i).getAsString();

                    if (ImageLoadFactory.isUri(imgUrl)) {
                        ImageView imageView = new ImageView(this);
                        imageView.setAdjustViewBounds(true);
                        if (size > 1 && i != size - 1) {
                            layoutServiceDescription.addView(imageView, layoutParams);
                        } else {
                            layoutServiceDescription.addView(imageView);
                        }
                        // Tagging the request with the activity lets onDestroy cancel loads that
                        // are still pending.
                        Picasso.with(this)
                                .load(imgUrl)
                                .noPlaceholder()
                                .tag(this)
                                .into(imageView);
                    }
                }
            }
        }

        final String flowKey = "flow";

        if (data.has(flowKey) && !data.get(flowKey).isJsonNull()) {
            ImageLoadFactory.display3(this, data.get(flowKey).getAsString(), ivFlow);
        }

        String guaranteeKey = "guarantee";

        if (data.has(guaranteeKey) && !data.get(guaranteeKey).isJsonNull()) {
            ImageLoadFactory.display3(this, data.get(guaranteeKey).getAsString(), ivGuarantee);
        }

        final String noteKey = "note";

        if (data.has(noteKey) && !data.get(noteKey).isJsonNull()) {

            final ImageView ivAppointImg = (ImageView) ButterKnife.findById(this, R.id.iv_appoint_img);
            ImageLoadFactory.display3(this, data.get(noteKey).getAsString(), ivAppointImg);
        }

        //预约须知
        if (TextUtils.equals(orderType, "xianhua")) {
            // xianhua shows no rule text; jiadianweixiu gets the six-item rule list and other
            // types the three-item one, and both end with channelName from the extras.
            tvAppointRule.setVisibility(View.GONE);
        } else if (TextUtils.equals(orderType, "jiadianweixiu")) {
            tvAppointRule.setText("1、预约后,客服将会尽快联系您,确认上门时间\n2、工程师携专业设备,按时上门,提供检测和维修和维修服务\n3、服务完成后,清理现场,填写《专用保修卡》\n4、如有疑问,请咨询客服电话:400-000-0000\n5、为了保障您的合法权益和服务质量,避免不必要的损失,请您切勿与维修工程师私下交易(我们无法对私下交易提供安全和质量保障)。感谢支持\n6、本服务由示例生活合作伙伴[" + extras.getString("channelName") + "]提供服务");
        } else {
            tvAppointRule.setText("1、预约后,客服将会尽快联系您,确认上门时间\n2、如有疑问,请联系客服电话:400-000-0000\n3、本服务由示例生活合作伙伴[" + extras.getString("channelName") + "]提供服务");
        }

        if (data.has("hasAttaches") && !data.get("hasAttaches").isJsonNull()) {
            // Passed on to the order screen through extras.
            extras.putInt("hasAttaches", data.get("hasAttaches").getAsInt());
        }
    }

    /**
     * Shows the message in an indefinite snackbar whose action calls queryDetail again, so a
     * failed load stays on screen until the user retries.
     */
    private void loadError(String error) {
        showSnackbar(toolbar, error, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryDetail();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turning restarts on every resume, including the first one before the detail has loaded;
        // onPause stops it again.
        this.mConvenientBanner.startTurning(3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.mConvenientBanner.stopTurning();
    }

    @Override
    protected void onDestroy() {
        // Cancels Picasso loads tagged with this activity so they do not complete into views of a
        // destroyed activity.
        Picasso.with(this).cancelTag(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id: the spec row opens the chooser, the order and buy-now ids move
        // toward ordering, and any other view is handled as a spec item from the dialog.
        if (v.getId() == R.id.tv_chose_service_spec) {
            if (choseServiceSpecDialog == null) {
                choseServiceSpecDialog = new ChoseServiceSpecDialog(this, extras.getString("categoryIcon")
                        , extras.getString("categoryName"), (JsonArray) v.getTag(), this);
            }
            choseServiceSpecDialog.show();
        } else if (v.getId() == R.id.btn_place_order || v.getId() == R.id.btn_buy_now) {
            // If a spec must be chosen and none is, the order button opens the chooser instead of
            // ordering; the buy-now id skips this and goes on to the checks below.
            if (tvChoseSpec.getVisibility() == View.VISIBLE && !tvChoseSpec.isSelected() && v.getId() == R.id.btn_place_order) {
                if (choseServiceSpecDialog == null) {
                    choseServiceSpecDialog = new ChoseServiceSpecDialog(this, extras.getString("categoryIcon")
                            , extras.getString("categoryName"), (JsonArray) tvChoseSpec.getTag(), this);
                }
                choseServiceSpecDialog.show();
            } else {
                // A user who is not logged in is sent to login with no order. When logged in, a
                // visible spec that is still unchosen shows a toast and stops; otherwise the
                // extras bundle, with any chosen spec, goes to the order screen.
                if (AppContext.getCurrentUser().isLogin()) {
                    if (tvChoseSpec.getVisibility() == View.VISIBLE && !tvChoseSpec.isSelected()) {
                        UIHelper.centerToast("请选择您要购买的商品规格~");
                        return;
                    }
                    start(HomeServiceOrderActivity.class, extras);
                } else {
                    start(LoginActivity.class);
                }
            }
        } else {
            // a spec item clicked in the dialog carries its price object as tag
            JsonObject jsonObject = (JsonObject) v.getTag();
            // A null tag does nothing. Otherwise the spec row shows the period and is marked
            // selected, which lets the order checks above pass, and the spec's price id, price and
            // period overwrite those in extras.
            if (jsonObject != null) {
                String period = jsonObject.get("period").getAsString();
                tvChoseSpec.setText("已选" + period);

                if (!tvChoseSpec.isSelected()) {
                    tvChoseSpec.setSelected(true);
                }
                extras.putString("categoryPriceId", jsonObject.get("priceId").getAsString());
                extras.putFloat("price", jsonObject.get("price").getAsFloat());
                extras.putString("period", period);
            }
        }
    }
}
