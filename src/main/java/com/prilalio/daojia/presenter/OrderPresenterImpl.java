/*
 * Runs the order confirmation flow on top of BaseOrderPresenter, reading and writing its
 * promotionParams and promotions fields and using its requestPromotions. start fetches the user's
 * contact address near the current location and, at the same time, the personality tags for the
 * service, which are pruned and preselected before display. The held address feeds submitAddress
 * and submitOrder, so a successful lookup or a setAddress call must come before either.
 * loadPromotions keeps at most one promotions request in flight. submitOrder assembles the order
 * body from the view's OrderModel, the address, the chosen tags and the promotion ids.
 */
package com.prilalio.daojia.presenter;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import prilalio.common.api.ApiClient;
import prilalio.common.api.UserApi;
import prilalio.common.app.BaseApplication;
import prilalio.common.order.BaseOrderPresenter;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.model.Address;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;

import com.prilalio.daojia.DaojiaActivity;
import com.prilalio.daojia.api.DaoJiaApi;
import com.prilalio.daojia.model.OrderModel;
import com.prilalio.daojia.model.PersonalityModel;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrderPresenterImpl extends BaseOrderPresenter implements OrderContract.OrderPresenter {

    private final OrderContract.OrderView view;
    private final DaoJiaApi api;
    /**
     * Set only by a successful contact lookup or by setAddress; read by both submit methods
     * through address.id.
     */
    private Address address;
    /**
     * Kept here rather than in the view's subscriptions so that a new promotions load can cancel
     * the previous one.
     */
    private Subscription promotionSubscription;

    public OrderPresenterImpl(OrderContract.OrderView view) {
        this.view = Preconditions.checkNotNullWithMessage(view, "View can not be Null~");
        this.view.onSuccess(this);

        this.api = ApiClient.of().createService(DaoJiaApi.class);
    }

    @Override
    public void start() {
        // Progress covers only the contact lookup and is hidden in both of its callbacks; tag
        // loading does not touch it.
        view.showProgress();
        // 订单的收货地址
        view.addSubscription(ApiClient.of().createService(UserApi.class)
                .getContact(promotionParams.userId, DaojiaActivity.currentPoi.location.longitude, DaojiaActivity.currentPoi.location.latitude)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<Address>>() {
                    @Override
                    public void call(Result<Address> result) {
                        // An address counts only with code 0, data and a non-empty id; otherwise
                        // showNoAddress runs and the held address is left unchanged.
                        if (result.code == 0 && result.data != null && !TextUtils.isEmpty(result.data.id)) {
                            address = result.data;
                            view.showAddress(result.data);
                        } else {
                            view.showNoAddress();
                        }
                        view.hideProgress();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.hideProgress();
                        view.showNoAddress();
                        ErrorLogger.e(throwable, throwable.getMessage());
                    }
                }));

        // 个性化标签
        loadPersonality();
    }

    /**
     * 加载个性化标签
     */
    private void loadPersonality() {
        // 个性化标签
        view.addSubscription(api.getPersonality(view.getOrderModel().serviceId)
                .map(new Func1<Result<List<PersonalityModel>>, List<PersonalityModel>>() {
                    @Override
                    public List<PersonalityModel> call(Result<List<PersonalityModel>> result) {
                        // Tag groups with no tips are removed through the iterator, which allows
                        // removal while the list is being walked.
                        if (!ListUtils.isNullOrEmpty(result.data)) {
                            // 检查个性化标签是否合法
                            Iterator<PersonalityModel> iterator = result.data.iterator();
                            while (iterator.hasNext()) {
                                final PersonalityModel model = iterator.next();
                                if (ListUtils.isNullOrEmpty(model.personalityTipList)) {
                                    iterator.remove();
                                    // 异常标签
                                    continue;
                                }

                                // 是否有默认选中的标签，如果有直接选中
                                for (int i = 0, size = model.personalityTipList.size(); i < size; i++) {
                                    final PersonalityModel.PersonalityTip tip = model.personalityTipList.get(i);
                                    // A tip of type 1 is a default choice. A single-choice group
                                    // selects the first such index and stops. A multi-choice group
                                    // marks every such tip and joins their names with commas, so
                                    // tips X(1), Y(0), Z(1) give selectTips "X,Z", while single
                                    // choice gives selectedPosition 0.
                                    if (1 == tip.type) {
                                        if (!model.multipleChoice) {
                                            model.selectedPosition = i;
                                            break;
                                        } else {
                                            tip.isChoiced = true;
                                            if (model.selectTips == null) {
                                                // The builder starts from the first name so that no
                                                // leading comma appears; a selectTips that is
                                                // already non-null is appended to.
                                                model.selectTips = new StringBuilder(tip.servicePersonaliseName);
                                            } else {
                                                model.selectTips.append(",").append(tip.servicePersonaliseName);
                                            }
                                        }
                                    }
                                }
                            }
                            // The list can be empty after pruning, which is why the subscriber
                            // checks it again.
                            return result.data;
                        }

                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PersonalityModel>>() {
                    @Override
                    public void call(List<PersonalityModel> personalities) {
                        // A null or empty result shows nothing, and the tag area is left as it
                        // was.
                        if (!ListUtils.isNullOrEmpty(personalities)) {
                            view.showPersonality(personalities);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failure is only logged, and the order can still be submitted without
                        // tags.
                        ErrorLogger.e(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public Promotions.Params getParams() {
        return promotionParams;
    }

    @Override
    public Promotions getPromotions() {
        return promotions;
    }

    @Override
    public void submitAddress() {
        view.showProgress();

        // A fresh map is built per call; address.id must be non-null, so an address has to be held
        // first.
        final ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("serviceId", view.getOrderModel().serviceId);
        params.put("contactId", address.id);
        params.put("userId", BaseApplication.getCurrentUser().getId());

        view.addSubscription(api.addAddress(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result>() {
                    @Override
                    public void call(Result result) {
                        view.hideProgress();
                        // The Result goes to the view unchanged, including non-zero codes; null
                        // marks a failed request.
                        view.onAddressSubmitted(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.hideProgress();
                        view.onAddressSubmitted(null);
                        ErrorLogger.e(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public void loadPromotions() {
        // Cancelling the earlier request ensures only the latest promotions response reaches
        // showPromotions.
        if (promotionSubscription != null && !promotionSubscription.isUnsubscribed()) {
            promotionSubscription.unsubscribe();
        }

        view.showPromotionsLoading();

        promotionSubscription = requestPromotions()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Promotions>() {
                    @Override
                    public void call(Promotions promotions) {
                        view.showPromotions(promotions);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Clearing both ids after a failure keeps a later submitOrder from sending
                        // a coupon or activity that was not confirmed.
                        view.onError("获取优惠失败,请重试");
                        promotionParams.couponId = null;
                        promotionParams.activityId = null;
                        ErrorLogger.e(throwable, throwable.getMessage());
                    }
                });
    }

    @Override
    public Address getAddress() {
        return address;
    }

    @Override
    public void setAddress(Address address) {
        this.address = address;
    }

    @Override
    public void submitOrder(List<Map<String, Object>> personalities) {
        view.showSubmitLoading();

        // The order body is read from the OrderModel and the address at call time, so any later
        // edits are not sent.
        final OrderModel orderModel = view.getOrderModel();
        // 提交订单步骤
        final ArrayMap<String, Object> param = new ArrayMap<>();
        param.put("userId", BaseApplication.getCurrentUser().getId());
        param.put("userPhone", BaseApplication.getCurrentUser().getPhone());
        // The service's industryCode is sent as orderType and its brandCode as channel.
        param.put("orderType", orderModel.industryCode);
        param.put("channel", orderModel.brandCode);
        param.put("contactId", address.id);
        param.put("serviceTime", orderModel.serviceTime);
        if (!TextUtils.isEmpty(orderModel.remark)) {
            param.put("remark", orderModel.remark);
        }

        // The single service line is wrapped in a one-element array under orderServiceMsgList.
        final ArrayMap<String, Object> subParam = new ArrayMap<>();
        subParam.put("serviceId", orderModel.serviceId);
        subParam.put("purchaseQuantity", orderModel.count);
        // specificationsId is sent only when positive, and values of 0 or less are left out.
        if (orderModel.specificationsId > 0) {
            subParam.put("specificationsId", orderModel.specificationsId);
        }
        param.put("orderServiceMsgList", new Object[]{subParam});

        // 个性化标签
        if (!ListUtils.isNullOrEmpty(personalities)) {
            param.put("personality", personalities);
        }

        // 优惠
        if (promotionParams.activityId != null) {
            param.put("activityId", promotionParams.activityId);
        }
        // A couponId of "-1" is treated like null and left out of the order.
        if (promotionParams.couponId != null && !TextUtils.equals(promotionParams.couponId, "-1")) {
            param.put("couponId", promotionParams.couponId);
        }

        view.addSubscription(api.createOrder(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<OrderResult>>() {
                    @Override
                    public void call(Result<OrderResult> result) {
                        // Success needs code 0 and non-null data; any other response passes the
                        // server's code and message to the view.
                        if (result.code == 0 && result.data != null) {
                            view.onOrderSuccess(result.data);
                        } else {
                            view.showOrderError(result.code, result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Request failures report code 0 with a readable message from ErrorHelper.
                        view.showOrderError(0, ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.e(throwable, throwable.getMessage());
                    }
                }));
    }
}
