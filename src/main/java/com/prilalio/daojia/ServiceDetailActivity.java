/*
 * Shows one service's details and drives buying it. initView injects the route extras, then
 * loadDetail requests the detail. On success, bindServiceData stores the JSON in serviceData,
 * copies order fields into orderModel, and adds the up and down fragments, which read that data
 * back from this activity. Buying checks login, makes the user pick a spec through the buy dialog
 * if none is chosen, then posts orderModel as a sticky event and opens the order route. The help,
 * time and buy dialogs are each built once and reused.
 */
package com.prilalio.daojia;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.api.ApiClient;
import prilalio.common.app.BaseApplication;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.support.Router;
import prilalio.common.util.BrowserLauncher;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.StringUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.widget.AlphaToolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.daojia.api.DaoJiaApi;
import com.prilalio.daojia.model.OrderModel;
import com.prilalio.daojia.widget.CustUpScrollView;
import com.prilalio.daojia.widget.DragLayout;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import rx.Observer;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 服务明细界面
 */
@Route(path = "/daojia/detail")
public class ServiceDetailActivity extends SwipeBackActivity implements CustUpScrollView.ScrollListener {

    /**
     * Filled from the route extras by ARouter inject in initView. serviceId goes to both API
     * requests, industryCode only to the detail request, and both are copied into orderModel.
     */
    @Autowired String serviceId;
    @Autowired String industryCode;
    /**
     * Read by the down fragment to choose which address-support message it shows.
     */
    @Autowired boolean isCanService;
    @BindView(R.id.mAlphaToolbar) AlphaToolbar mAlphaToolbar;
    @BindView(R.id.btn_buy) AppCompatButton btnBuy;

    /**
     * Stays null until the detail request succeeds. callHelp, buyNow and the down fragment do
     * nothing while it is null.
     */
    protected JsonObject serviceData;
    /**
     * Order draft filled by bindServiceData, read by callHelp for the brand name, and posted by
     * buyNow when ordering.
     */
    protected OrderModel orderModel = new OrderModel();

    /**
     * Created in bindServiceData and handed to the buy dialog as its spec-change listener.
     */
    private ServiceDetailUpFragment upFragment;
    /**
     * Each dialog is built on first use and then reused, so a built dialog keeps the data it was
     * given.
     */
    private ServiceTimeDialog timeDialog;
    private ServiceHelpDialog helpDialog;
    private ServiceBuyDialog buyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status flag is added before super.onCreate runs. The flag only exists
        // from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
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
        // Injection must run first, because loadDetail below reads serviceId and industryCode.
        ARouter.getInstance().inject(this);
        mAlphaToolbar.setTitle(getTitle());
        mAlphaToolbar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // When the drag layout switches to its next page, the toolbar becomes fully opaque
        // whatever the scroll position.
        DragLayout dl = (DragLayout) findViewById(R.id.drag_layout);
        dl.setNextPageListener(new DragLayout.NextPageListener() {
            @Override
            public void onNextPage() {
                mAlphaToolbar.setAlpha(1);
            }
        });
        loadDetail();
    }

    @Override
    protected void onDestroy() {
        // Cancels pending Picasso loads tagged with this activity, including the down fragment's
        // images, so they don't finish into a destroyed screen.
        Picasso.with(this).cancelTag(this);
        super.onDestroy();
    }

    /**
     * Shows progress, requests the detail and handles it on the main thread. Success binds the
     * data. A non-zero code or empty data shows a snackbar whose action calls this method again,
     * adding a new subscription.
     */
    private void loadDetail() {
        showProgress();
        addSubscription(ApiClient.of().create(DaoJiaApi.class).getServiceDetails(serviceId, industryCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

                    @Override
                    public void onNext(Object o) {
                        // The result arrives untyped through the raw Observer and is cast here.
                        handleResult((Result<JsonObject>) o);
                    }

                    @Override
                    public void onCompleted() {
                        hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        showLoadError(ErrorHelper.getErrorMessage(e));
                        ErrorLogger.log(e, e.getMessage());
                    }

                    public void handleResult(Result<JsonObject> result) {
                        // Success needs code 0 and data that is neither null nor JSON null.
                        // Anything else shows the server's message.
                        if (result.code == 0 && result.data != null && !result.data.isJsonNull()) {
                            bindServiceData(result.data);
                        } else {
                            showLoadError(result.message);
                        }
                    }
                }));
    }

    private void showLoadError(String msg) {
        // The snackbar's click listener retries by calling loadDetail.
        showSnackbar(mAlphaToolbar, msg, -2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetail();
            }
        });
    }

    @OnClick(R.id.tv_daojia_kefu) void callHelp() {
        // Does nothing until detail data has loaded. The dialog is built once from the brand name
        // and the platform, pineapple and service phone fields, each null when its key is absent.
        if (serviceData != null) {
            if (helpDialog == null) {
                String brandName = orderModel.brandName;
                String companyName = serviceData.has("platformName") ? serviceData.get("platformName").getAsString() : null;
                String pineapple = serviceData.has("pineapplePhone") ? serviceData.get("pineapplePhone").getAsString() : null;
                String phone = serviceData.has("servicePhone") ? serviceData.get("servicePhone").getAsString() : null;
                helpDialog = new ServiceHelpDialog(this, companyName, pineapple, brandName, phone, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The number comes from the clicked view's tag. An empty tag shows a
                        // toast; otherwise a confirm dialog is shown before dialing.
                        final String phone = StringUtils.toString(v.getTag());
                        if (TextUtils.isEmpty(phone)) {
                            UiHelper.showToast("抱歉，暂不可用");
                        } else {
                            new AlertDialog.Builder(ServiceDetailActivity.this)
                                    .setMessage(phone)
                                    .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            BrowserLauncher.callPhone(ServiceDetailActivity.this, phone);
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .show();
                        }
                    }
                });
            }
            helpDialog.show();
        }
    }

    @OnClick(R.id.btn_buy) void buyNow() {
        // Rapid repeat taps are dropped. A user who is not logged in is sent to login first, and
        // nothing is bought until detail data has loaded.
        if (!DisplayUtils.isFastDoubleClick()) {
            if (!BaseApplication.getCurrentUser().isLogin()) {
                Router.login();
            } else if (serviceData != null) {
                // A non-zero specificationsId means a spec is chosen. The draft is posted sticky
                // so the order screen can still receive it after it opens, which is why the post
                // comes before navigation.
                if (orderModel.specificationsId != 0) {
                    EventBus.getDefault().postSticky(orderModel);
                    ARouter.getInstance().build("/daojia/order").navigation(this);
                } else {
                    // No spec chosen yet, so the spec dialog opens. Its confirm button calls
                    // buyNow again once a spec is set, or shows a toast if none is.
                    showBuyDialog();
                }
            }
        }
    }

    /**
     * Built with the serviceData current at the first call.
     */
    public void showBuyDialog() {
        if (buyDialog == null) {
            buyDialog = new ServiceBuyDialog(this, serviceData, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderModel.specificationsId == 0) {
                        UiHelper.showToast("请选择服务规格");
                    } else {
                        buyNow();
                    }
                }
            });
            // The up fragment is told whenever the spec changes in this dialog.
            buyDialog.setOnSpecChangedListener(upFragment);
        }
        buyDialog.show();
    }

    /**
     * The first call fetches the service times for serviceId and builds the dialog only on
     * success; later calls reuse it. A bad code or an error leaves timeDialog null, so the next
     * call fetches again.
     */
    public void showServiceTime() {
        if (timeDialog == null) {
            showProgress();
            addSubscription(ApiClient.of().create(DaoJiaApi.class).getServiceTime(serviceId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Result<JsonObject>>() {
                        @Override
                        public void call(Result<JsonObject> result) {
                            hideProgress();
                            if (result.code == 0 && result.data != null && !result.data.isJsonNull()) {
                                timeDialog = new ServiceTimeDialog(ServiceDetailActivity.this, result.data);
                                timeDialog.show();
                            } else {
                                UiHelper.showToast(result.message);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            hideProgress();
                            UiHelper.showToast("获取服务时间失败,请重试~");
                            ErrorLogger.log(throwable, throwable.getMessage());
                        }
                    }));
        } else {
            timeDialog.show();
        }
    }

    /**
     * Toolbar alpha follows the vertical offset as the ratio of |t| to the action bar height,
     * capped at 1. For example, t = 84 with a 168 px bar gives 0.5, while t = 252 gives 1.5 and is
     * set as 1.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        int actionBarHeight = DisplayUtils.getActionBarSize(this);
        float p = (float) MathUtils.round(MathUtils.divide(Math.abs(t), actionBarHeight), 1);
        if (p > 1f) {
            mAlphaToolbar.setAlpha(1);
        } else {
            mAlphaToolbar.setAlpha(p);
        }
    }

    /**
     * Must run before either fragment reads serviceData, since the fragments are only added at its
     * end.
     */
    private void bindServiceData(JsonObject data) {
        serviceData = data;
        btnBuy.setEnabled(true);
        // A non-empty statusDescription disables buying. Without one, the button stays enabled.
        if (data.has("statusDescription") && !TextUtils.isEmpty(data.get("statusDescription").getAsString())) {
            btnBuy.setEnabled(false);
        }
        // 有规格列表时需用户先选择规格
        if (data.has("specificationsList") && data.get("specificationsList").isJsonArray() &&
                data.get("specificationsList").getAsJsonArray().size() > 0) {
            // A non-empty spec list resets specificationsId to 0, so buyNow opens the spec dialog
            // instead of ordering.
            orderModel.specificationsId = 0;
        }
        // Route values are set first. The server's industryCode then overwrites industryCode when
        // present.
        orderModel.serviceId = serviceId;
        orderModel.industryCode = industryCode;
        // Optional keys are copied only when present, so an absent key leaves orderModel's
        // previous value.
        if (data.has("serviceName"))
            orderModel.serviceName = data.get("serviceName").getAsString();
        if (data.has("brand") && data.get("brand").isJsonObject()) {
            JsonObject brandJson = data.get("brand").getAsJsonObject();
            if (brandJson != null && !brandJson.isJsonNull()) {
                if (brandJson.has("brandId"))
                    orderModel.brandId = brandJson.get("brandId").getAsString();
                if (brandJson.has("brandName"))
                    orderModel.brandName = brandJson.get("brandName").getAsString();
                if (brandJson.has("brandCode"))
                    orderModel.brandCode = brandJson.get("brandCode").getAsString();
            }
        }
        if (data.has("serviceThumbnailImg"))
            orderModel.imageUrl = data.get("serviceThumbnailImg").getAsString();
        if (data.has("industryCode"))
            orderModel.industryCode = data.get("industryCode").getAsString();
        if (data.has("sellPrice"))
            orderModel.sellPrice = data.get("sellPrice").getAsFloat();
        if (data.has("remark"))
            orderModel.remark = data.get("remark").getAsString();
        if (data.has("minQuantity"))
            orderModel.minQuantity = data.get("minQuantity").getAsInt();
        if (data.has("maxQuantity"))
            orderModel.maxQuantity = data.get("maxQuantity").getAsInt();
        if (data.has("checkNum"))
            orderModel.checkNum = data.get("checkNum").getAsBoolean();

        // The starting count is the minimum quantity when positive. For example, minQuantity 2
        // sets count to 2, while 0 leaves count unchanged.
        if (orderModel.minQuantity > 0) {
            orderModel.count = orderModel.minQuantity;
        }

        // commitAllowingStateLoss does not throw if the activity's state was already saved when
        // the response arrives.
        upFragment = new ServiceDetailUpFragment();
        ServiceDetailDownFragment downFragment = new ServiceDetailDownFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fl_up, upFragment)
                .add(R.id.fl_down, downFragment)
                .commitAllowingStateLoss();
    }

}
