/*
 * Lets the user request a reimbursement voucher for an order and choose where it is mailed.
 * initView creates the FlightApi and loads the order's reimbursement info. That response sets the
 * status, button text, delivery info and address. When the response lacks a contacter, the user's
 * contact is fetched as a fallback. receiveAddress is the shared state: it is filled from the
 * response, the fallback or the address page result (request code 4), and read by the address
 * click handler and by submit. Submit sends the address to createRv; on success it either shows a
 * toast and closes, or posts the returned order and opens payment.
 */
package com.prilalio.ticket.aircraft.change;

import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.api.ApiClient;
import prilalio.common.api.UserApi;
import prilalio.common.app.BaseApplication;
import prilalio.common.model.Address;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;
import prilalio.common.support.ErrorHelper;
import prilalio.common.support.Router;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.ticket.TicketResources;
import com.prilalio.ticket.aircraft.api.FlightApi;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Registers this screen under the given ARouter path for route-based navigation.
 */
@Route(path = "/jipiao/baoxiao")
public class ReimbursementActivity extends SwipeBackActivity {
    @BindView(TicketResources.Id.toolbar)
    Toolbar toolbar;
    @BindView(TicketResources.Id.tv_baoxiao_status)
    TextView tvBaoxiaoStatus;
    @BindView(TicketResources.Id.tv_deliver_info)
    TextView tvDeliverInfo;
    @BindView(TicketResources.Id.tv_receive_address)
    TextView tvReceiveAddress;
    @BindView(TicketResources.Id.btn_submit_baoxiao)
    AppCompatButton btnSubmit;

    /**
     * Null until an address is loaded or picked; while it is null, submit refuses and the address
     * click opens the edit page.
     */
    private Address receiveAddress;
    private FlightApi api;

    @Override
    protected int getLayoutId() {
        return TicketResources.Layout.act_reimbursement;
    }

    @Override
    protected void initView() {
        setupToolbar(toolbar);
        api = ApiClient.of().createService(FlightApi.class);
        loadReimbursementInfo();
    }

    private void loadReimbursementInfo() {
        showLoading();
        addSubscription(api.queryRvInfo(getIntent().getStringExtra("order_id"))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Result<JsonObject>>() {
                    @Override
                    public void call(Result<JsonObject> result) {
                        bindReimbursementInfo(result);
                    }
                })
                .flatMap(new Func1<Result<JsonObject>, Observable<Result<Address>>>() {
                    @Override
                    public Observable<Result<Address>> call(Result<JsonObject> result) {
                        // 没有联系人信息时请求用户的默认地址
                        return result.code == 0 && (result.data == null || !result.data.has("contacter")) ?
                                ApiClient.of().createService(UserApi.class).getContact(BaseApplication.getCurrentUser().getId(), 0.0, 0.0) :
                                Observable.just(null);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<Address>>() {
                    @Override
                    public void onNext(Result<Address> result) {
                        // The null check covers the Observable.just(null) branch, so an address
                        // set by bindReimbursementInfo stays in place.
                        if (result != null && result.data != null) {
                            receiveAddress = result.data;
                            tvReceiveAddress.setText(String.format("%1$s   %2$s\n%3$s", receiveAddress.name, receiveAddress.phone, receiveAddress.address));
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // On success the loading indicator is hidden here; on error
                        // showRetrySnackbar hides it.
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showRetrySnackbar(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    private void bindReimbursementInfo(Result<JsonObject> result) {
        if (result.code == 0 && result.data != null) {
            // When isPaid is 1, only the texts change; the button's enabled state is left as it
            // was, and choosing an address later enables it.
            if (result.data.has("isPaid") && result.data.get("isPaid").getAsInt() == 1) {
                tvBaoxiaoStatus.setText("已支付");
                btnSubmit.setText("保存修改");
            } else {
                btnSubmit.setText("提交申请");
                btnSubmit.setEnabled(true);
                setTitle("补开报销凭证");
            }
            if (result.data.has("logistics")) {
                tvDeliverInfo.setText(result.data.get("logistics").getAsString());
            }
            if (result.data.has("contacter") && !result.data.get("contacter").isJsonNull()) {
                receiveAddress = GsonUtils.fromJson(result.data.get("contacter"), Address.class);
                tvReceiveAddress.setText(String.format("%1$s   %2$s\n%3$s", receiveAddress.name, receiveAddress.phone, receiveAddress.address));
            }
        } else {
            btnSubmit.setText("提交申请");
            btnSubmit.setEnabled(true);
        }
    }

    private void showRetrySnackbar(String message) {
        hideLoading();
        // The indefinite snackbar stays until its action is tapped, which reloads the whole info
        // chain.
        showSnackbar(toolbar, message, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadReimbursementInfo();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 matches the edit and list navigations in choseReceiveAddress.
        if (RESULT_OK == resultCode && requestCode == 4) {
            Address address = data.getParcelableExtra("receive_address");
            if (address != null) {
                receiveAddress = address;
                // The address is shown with the same fields, in the same order, that onSubmit
                // joins into the address it sends.
                tvReceiveAddress.setText(String.format("%1$s   %2$s\n%3$s%4$s   %5$s%6$s%7$s", address.name, address.phone, address.city, address.county, address.detail, address.address, address.houseNum));
                btnSubmit.setEnabled(true);
            }
        }
    }

    @OnClick(TicketResources.Id.tv_receive_address)
    void choseReceiveAddress() {
        // With no address the edit page creates one. An address without an id (for example the
        // fallback contact) opens the list. A known address opens its own page.
        if (receiveAddress == null) {
            ARouter.getInstance().build("/address/edit").navigation(this, 4);
        } else if (TextUtils.isEmpty(receiveAddress.id)) {
            ARouter.getInstance().build("/address/list").navigation(this, 4);
        } else {
            Router.openAddressPage(this, receiveAddress);
        }
    }

    @OnClick(TicketResources.Id.btn_submit_baoxiao)
    void onSubmit() {
        // This guard is separate from the debouncing that the view binding already applies to this
        // button.
        if (!DisplayUtils.isFastDoubleClick()) {
            if (receiveAddress == null) {
                UiHelper.showToast("请添加收货地址~");
            } else {
                // Disabled to block a resubmit; only onError enables it again.
                btnSubmit.setEnabled(false);
                showLoadingDialog("正在保存...");
                addSubscription(api.createRv(getIntent().getStringExtra("order_id"), receiveAddress.name, receiveAddress.phone, receiveAddress.city + receiveAddress.county + receiveAddress.detail + receiveAddress.address + receiveAddress.houseNum)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Result<OrderResult>>() {
                            @Override
                            public void call(Result<OrderResult> result) {
                                hideLoading();
                                // On code 0 with no data the change is just saved. With data, the
                                // returned order is posted sticky for the payment page. Either way
                                // the screen closes.
                                if (result.code == 0) {
                                    if (result.data == null) {
                                        UiHelper.showToast("保存成功");
                                    } else {
                                        EventBus.getDefault().postSticky(result.data);
                                        Router.openPayOrder();
                                    }
                                    finish();
                                } else {
                                    onError(result.message);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                hideLoading();
                                onError(ErrorHelper.getErrorMessage(throwable));
                                ErrorLogger.log(throwable, throwable.getMessage());
                            }
                        }));
            }
        }
    }

    /**
     * The shared failure path shows the message and re-enables submit, so the user can try again.
     */
    void onError(String message) {
        UiHelper.showToast(message);
        btnSubmit.setEnabled(true);
    }
}
