/*
 * Shows one bookable service item. It reads serviceId, industryCode and isCanService from the
 * launch extras, requests the detail JSON, and passes it to an upper and a lower fragment through
 * one shared Bundle. A top bar sits over a translucent status bar, and its background and title
 * fade from transparent to opaque orange as onScrollChanged reports the scroll offset. The buy
 * button sends an OrderModel to the order route: one built from the JSON when the service has no
 * specifications, otherwise the upper fragment's selection, with a login step first if needed. The
 * customer-service dialog uses phone numbers taken from the same JSON.
 */
package com.prilalio.daojia;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import prilalio.common.account.UserManager;
import prilalio.common.activity.BaseActivity;
import prilalio.common.helper.ErrorHandler;
import prilalio.common.helper.LoginHelper;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.network.ApiManager;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.BrowserLauncher;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.util.DisplayUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.daojia.api.DaoJiaApi;
import com.prilalio.daojia.model.OrderModel;
import com.prilalio.daojia.widget.CustUpScrollView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import rx.Observer;

import org.greenrobot.eventbus.Subscribe;

@Route(path = "/daojia/detail")
public class DaoJiaServiceDetailActivity extends BaseActivity implements CustUpScrollView.OnScrollChangedListener {

    @BindView(R.id.rl_alpha_top_layout)
    RelativeLayout mRlAlphaLayout;
    @BindView(R.id.tv_title)
    TextView tvAlphaTitle;
    @BindView(R.id.iv_share_icon)
    ImageView ivShare;
    @BindView(R.id.iv_share_icon_shadow)
    ImageView ivShareShadow;
    @BindView(R.id.rl_arrow_left)
    RelativeLayout ivArrowLeftShadowLayout;
    @BindView(R.id.iv_arrow_left)
    AppCompatImageButton ivArrowLeft;
    @BindView(R.id.btn_buy)
    AppCompatButton buyButton;

    /**
     * 顶部渐变布局的高度
     */
    private int alphaLayoutHeight;

    private DaoJiaServiceDetailUpFragment upFragment;

    private DaoJiaServiceDetailDownFragment downFragment;

    /**
     * Starts true, so a detail without a specificationsList key counts as having none;
     * bindServiceDetail changes it only when that key is present.
     */
    private boolean noSpecifications = true;

    /**
     * Null until the detail loads. It is then either built from the JSON (no specifications) or
     * replaced by the upper fragment's selection in syncOrderModel.
     */
    private OrderModel orderModel;

    /**
     * Written by the ARouter-generated injector from the "serviceId" extra (0 when absent), which
     * is why it is not private.
     */
    int serviceId;

    /**
     * Injected from the "industryCode" extra and sent with serviceId in the detail request; null
     * when the extra is absent.
     */
    String industryCode;

    /**
     * These contact values come from the detail JSON and stay null until it loads.
     */
    private String servicePhone;
    private String pineapplePhone;
    private String platformName;
    private String serviceName;
    /**
     * Created on the first customer-service tap and reused afterwards, so it keeps the phone
     * values passed at that moment.
     */
    private CustomerServiceDialog kefuDialog;
    /**
     * Asks for confirmation before dialing: the number is shown as the dialog message, and only a
     * non-empty number reaches BrowserLauncher.call.
     */
    CustomerServiceDialog.OnCallListener dialListener = new CustomerServiceDialog.OnCallListener() {
        @Override
        public void onCall(final String phone) {
            new AlertDialog.Builder(DaoJiaServiceDetailActivity.this)
                    .setMessage(phone)
                    .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!TextUtils.isEmpty(phone)) {
                                BrowserLauncher.call(DaoJiaServiceDetailActivity.this, phone);
                            }
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
        }
    };

    /**
     * Injected from the "isCanService" extra (false when absent) and forwarded unchanged to both
     * fragments in their arguments.
     */
    boolean isCanService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older devices keep an opaque status bar
        // and skip the matching setup in initView.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_service_detail;
    }


    @Override
    protected void initView() {
        // Must run before loadServiceDetail below, because the request reads serviceId and
        // industryCode, which this injection fills.
        ARouter.getInstance().inject(this);
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            ViewGroup contentViewGroup = (ViewGroup) findViewById(android.R.id.content);
            // With a translucent status bar, fitting system windows on the content root pads the
            // content so it does not start under the status bar.
            contentViewGroup.setFitsSystemWindows(true);
            contentViewGroup.setClipToPadding(true);
            // 状态栏高度
            int statusBarHeight = DisplayUtils.getStatusBarHeight(this);
            // 导航栏高度
            int softNavigationBarHeight = DisplayUtils.getNavigationBarHeight(this);

            // The params object is changed in place. The bar's height becomes status bar height
            // plus navigation bar height, for example 72 + 144 = 216.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRlAlphaLayout.getLayoutParams();
            lp.height = statusBarHeight + softNavigationBarHeight;
        }

        // Both start at alpha 0, so at scroll offset 0 the bar and title are invisible;
        // onScrollChanged raises the alpha from here.
        mRlAlphaLayout.setBackgroundColor(Color.argb(0, 255, 171, 0));
        tvAlphaTitle.setTextColor(Color.argb(0, 255, 255, 255));
        tvAlphaTitle.setText(getTitle());

        // measure(0, 0) passes UNSPECIFIED specs so a height exists before layout; that height
        // becomes the scroll distance over which the bar fades in.
        mRlAlphaLayout.measure(0, 0);
        alphaLayoutHeight = mRlAlphaLayout.getMeasuredHeight();

        loadServiceDetail();
    }

    private void loadServiceDetail() {

        // Paired with hideProgress in onCompleted on success or in onError on failure.
        showProgress();

        // Registered through addSubscription on the base activity. Results are observed on the
        // main thread because the callbacks update views and add fragments.
        addSubscription(ApiManager.getInstance().create(DaoJiaApi.class)
                .getServiceDetail(serviceId, industryCode)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        // The Observer is raw, so each emitted item is cast to Result here before
                        // the typed handler runs.
                        onResult((Result) o);
                    }

                    @Override
                    public void onCompleted() {
                        hideProgress();
                    }

                    public void onResult(Result<JsonObject> result) {
                        // A non-zero code, absent data or JSON null data all count as failure; the
                        // server message is then shown with a retry action.
                        if (result.code != 0 || result.data == null || result.data.isJsonNull()) {
                            showLoadError(result.message);
                            return;
                        }

                        JsonObject jsonData = result.data;
                        bindServiceDetail(jsonData);

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideProgress();
                        // The user sees the message ErrorHandler derives from the throwable, and
                        // the throwable is logged with its raw message.
                        showLoadError(ErrorHandler.getErrorMessage(throwable));
                        ErrorLogger.error(throwable, throwable.getMessage());
                    }
                }));
    }

    private void showLoadError(String errorMsg) {
        // LENGTH_INDEFINITE keeps the snackbar up until it is acted on or dismissed; its action
        // calls loadServiceDetail again, which shows progress and sends a new request.
        showSnackbar(mRlAlphaLayout, errorMsg, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadServiceDetail();
            }
        });

    }

    @OnClick({R.id.rl_arrow_left, R.id.iv_arrow_left, R.id.btn_buy, R.id.rl_right_share, R.id.tv_daojia_kefu})
    void onClickListener(View view) {
        DisplayUtils.isFastClick();
        int id = view.getId();
        if (id == R.id.btn_buy) {//购买按钮

            // When not logged in, only the login flow starts; onLoginEvent resumes the purchase
            // when a "login_success" event arrives.
            if (!UserManager.getInstance().isLogin()) {
                LoginHelper.login();
            } else {
                onBuyClick();
            }

        } else if (id == R.id.rl_arrow_left || id == R.id.iv_arrow_left) {//返回键
            onBackPressed();
        } else if (id == R.id.rl_right_share) {//分享

        } else if (id == R.id.tv_daojia_kefu) {//客服
            // The dialog is built once from the current phone fields; a tap before the detail
            // loads builds it with null values, and they are not refreshed later.
            if (kefuDialog == null) {
                kefuDialog = new CustomerServiceDialog(this, pineapplePhone, platformName, servicePhone, serviceName);
                kefuDialog.setOnCallListener(dialListener);
            }
            kefuDialog.show();
        }
    }

    private void onBuyClick() {
        if (noSpecifications) {//没有规格时 点击直接跳转到预约界面
            // orderModel is still null when the detail has not loaded yet.
            if (orderModel == null) return;
            ARouter.getInstance().build("/daojia/order")
                    .withObject("OrderModel", orderModel).navigation(this);
        } else {
            // With specifications, the order goes ahead only once the upper fragment holds a
            // selected OrderModel; otherwise that fragment's specs dialog lets the user pick one.
            if (syncOrderModel()) {//判断是否选择了规格数据
                ARouter.getInstance().build("/daojia/order")
                        .withObject("OrderModel", orderModel).navigation(this);
            } else {
                // upFragment is null until a successful load has run bindServiceDetail.
                if (upFragment == null) return;
                upFragment.showSpecsDialog();
            }
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Within the first alphaLayoutHeight of scroll, alpha grows linearly with t. With a height
        // of 200 and t = 50, alphaScale is 0.25 and alphaInt is 63 (255 * 0.25 truncated).
        // Math.abs makes t = -50 give the same 63.
        if (t <= alphaLayoutHeight) {

            float alphaScale = Math.abs((float) t / alphaLayoutHeight);
            int alphaInt = (int) (255 * alphaScale);

            mRlAlphaLayout.setBackgroundColor(Color.argb(alphaInt, 255, 171, 0));
            tvAlphaTitle.setTextColor(Color.argb(alphaInt, 255, 255, 255));

            // The plain arrow replaces the shadowed arrow layout only once the bar is fully
            // opaque, that is when t equals alphaLayoutHeight.
            if (alphaScale >= 1.0) {
                ivArrowLeft.setVisibility(View.VISIBLE);
                ivArrowLeftShadowLayout.setVisibility(View.GONE);
            } else {
                ivArrowLeftShadowLayout.setVisibility(View.VISIBLE);
                ivArrowLeft.setVisibility(View.GONE);
            }

        } else {
            // Past the fade distance the bar is set fully opaque, so a fling that jumps over t ==
            // alphaLayoutHeight still ends opaque with the plain arrow.
            mRlAlphaLayout.setBackgroundColor(Color.argb(255, 255, 171, 0));
            tvAlphaTitle.setTextColor(Color.argb(255, 255, 255, 255));
            ivArrowLeft.setVisibility(View.VISIBLE);
            ivArrowLeftShadowLayout.setVisibility(View.GONE);
        }
    }


    private void bindServiceDetail(JsonObject jsonData) {
        if (jsonData == null || jsonData.isJsonNull()) {
            return;
        }

        if (jsonData.has("statusDescription")) {//有特殊标识的说明已经不能预约，直接禁用点击
            String statusDes = jsonData.get("statusDescription").getAsString();
            if (!TextUtils.isEmpty(statusDes)) {
                // An empty description leaves the button as it was, and nothing in this class
                // enables it again.
                buyButton.setEnabled(false);
            }
        }

        // If the key is present and its value is an array, specifications are assumed. A JSON null
        // value is treated as no specifications.
        if (jsonData.has("specificationsList")) {
            JsonArray jsonArray = jsonData.get("specificationsList").isJsonNull()
                    ? null : jsonData.get("specificationsList").getAsJsonArray();
            // An empty array [] still sets noSpecifications to false; only a JSON null value gives
            // true.
            if (jsonArray == null || jsonArray.isJsonNull()) {
                noSpecifications = true;
            } else {
                noSpecifications = false;
            }
        }

        // Only services without specifications get an OrderModel here; otherwise orderModel stays
        // null until syncOrderModel copies the upper fragment's selection.
        if (noSpecifications) {
            orderModel = new OrderModel();

            if (jsonData.has("serviceThumbnailImg"))
                orderModel.imageUrl = jsonData.get("serviceThumbnailImg").getAsString();

            if (jsonData.has("industryCode"))
                orderModel.orderType = jsonData.get("industryCode").getAsString();

            if (jsonData.has("serviceName"))
                orderModel.productName = jsonData.get("serviceName").getAsString();

            if (jsonData.has("sellPrice"))
                orderModel.sellprice = jsonData.get("sellPrice").getAsString();

            // Taken from the launch extra, not from the JSON.
            orderModel.serviceId = serviceId;//id

            if (jsonData.has("minQuantity"))
                orderModel.minQuantity = jsonData.get("minQuantity").getAsInt();

            if (jsonData.has("brandCode"))
                orderModel.brandCode = jsonData.get("brandCode").getAsString();

            if (jsonData.has("remark"))
                orderModel.reMark = jsonData.get("remark").getAsString();

            //数量
            if (jsonData.has("checkNum")) {
                // count is set only when checkNum is present. When checkNum is true it copies
                // minQuantity, so it relies on minQuantity being parsed just above.
                orderModel.checkNum = jsonData.get("checkNum").getAsBoolean();

                if (orderModel.checkNum) {//数量取最小购买数量
                    orderModel.count = orderModel.minQuantity;
                } else {//默认数量为1
                    orderModel.count = 1;
                }
            }

            if (jsonData.has("maxQuantity")) {
                orderModel.maxQuantity = jsonData.get("maxQuantity").getAsInt();
            }
        }

        // These four values feed the customer-service dialog and are read whether or not the
        // service has specifications.
        if (jsonData.has("servicePhone")) {
            servicePhone = jsonData.get("servicePhone").getAsString();
        }

        if (jsonData.has("pineapplePhone")) {
            pineapplePhone = jsonData.get("pineapplePhone").getAsString();
        }

        if (jsonData.has("brandName")) {
            serviceName = jsonData.get("brandName").getAsString();
        }

        if (jsonData.has("platformName")) {
            platformName = jsonData.get("platformName").getAsString();
        }

        // The same Bundle object becomes the arguments of both fragments. JsonData carries the
        // whole detail re-serialized, so each fragment parses it on its own.
        Bundle bundle = new Bundle();
        bundle.putString("JsonData", GsonUtils.toJson(jsonData));
        bundle.putInt("ServiceId", serviceId);
        bundle.putBoolean("isCanService", isCanService);

        upFragment = new DaoJiaServiceDetailUpFragment();
        upFragment.setArguments(bundle);

        downFragment = new DaoJiaServiceDetailDownFragment();
        downFragment.setArguments(bundle);

        // commit is asynchronous, so the fragments' views and upFragment.orderModel are not ready
        // as soon as this returns.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_up, upFragment)
                .add(R.id.fl_down, downFragment)
                .commit();

    }


    /**
     * Returns true and adopts the upper fragment's orderModel when it is non-null; otherwise
     * leaves the activity's orderModel unchanged and returns false.
     */
    private boolean syncOrderModel() {//同步选择的数据
        boolean isSelect = false;
        if (upFragment != null && upFragment.orderModel != null) {
            orderModel = upFragment.orderModel;
            isSelect = true;
        }
        return isSelect;
    }

    /**
     * Takes String events from EventBus. Only "login_success" retries the buy flow that was
     * interrupted by the login prompt.
     */
    @Subscribe
    public void onLoginEvent(String login_type) {
        if ("login_success".equals(login_type)) {
            onBuyClick();
        }
    }

}
