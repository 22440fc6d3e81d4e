/*
 * Submits a hospital appointment order for a HospitalOrderContract view. placeOrder reads the
 * view's Bundle, maps its keys to request fields and sends them with saveOrder. It then reports
 * the outcome through the view's callbacks on the main thread. A reply with code 401 is turned
 * into an error so the retryWhen step can refresh the token and resubscribe.
 */
package com.ralrovio.android.prilalio.life.ui.hospital;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.ui.base.OrderPresenter;
import prilalio.common.util.Preconditions;

import prilalio.common.util.log.ErrorLogger;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

class HospitalOrderPresent extends OrderPresenter implements HospitalOrderContract.Presenter {

    private final HospitalOrderContract.View mOrderView;

    /**
     * Registers itself with the view, so creating this object is all a view needs to do to obtain
     * its presenter.
     */
    HospitalOrderPresent(HospitalOrderContract.View orderView) {
        mOrderView = Preconditions.checkNotNull(orderView);
        mOrderView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void placeOrder() {

        // Called before the request is built, so the view shows its dialog and disables the button
        // right away.
        mOrderView.placeOrderStart();

        Bundle bundle = mOrderView.getBundle();

        // Capacity 25 matches the 25 entries put below. The Bundle keys id_card, phone and name
        // are renamed to idCardNo, phoneNumber and patientName, and getInt and getFloat yield 0
        // for absent keys.
        ArrayMap<String, Object> params = new ArrayMap<>(25);
        params.put("userId", bundle.getString("userId"));
        // userPhone is the logged-in account's phone, separate from the phoneNumber the patient
        // entered.
        params.put("userPhone", AppContext.getCurrentUser().getPhone());
        params.put("hospitalId", bundle.getString("hospitalId"));
        params.put("hospitalName", bundle.getString("hospitalName"));
        params.put("hospitalAddress", bundle.getString("hospitalAddress"));
        params.put("hospitalType", bundle.getString("hospitalType"));
        params.put("hospitalLevel", bundle.getString("hospitalLevel"));
        params.put("deptCode", bundle.getString("deptCode"));
        params.put("deptName", bundle.getString("deptName"));
        params.put("deptPostion", bundle.getString("deptPostion"));
        params.put("deptSpecial", bundle.getInt("deptSpecial"));
        params.put("doctorCode", bundle.getString("doctorCode"));
        params.put("doctorName", bundle.getString("doctorName"));
        params.put("doctorTitle", bundle.getString("doctorTitle"));
        params.put("doctorClinicType", bundle.getString("doctorClinicType"));
        params.put("doctorGender", bundle.getInt("doctorGender"));
        params.put("doctorPhoto", bundle.getString("doctorPhoto"));
        params.put("hid", bundle.getString("hid"));
        params.put("hbTime", bundle.getString("hbTime"));
        params.put("idCardNo", bundle.getString("id_card"));
        params.put("phoneNumber", bundle.getString("phone"));
        params.put("patientName", bundle.getString("name"));
        params.put("clinicDate", bundle.getString("clinicDate"));
        params.put("clinicDuration", bundle.getString("clinicDuration"));
        params.put("regFee", bundle.getFloat("regFee"));

        Subscription subscription = BlmRetrofit.get()
                .getHospitalApi()
                .saveOrder(params)
                .flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
                    @Override
                    public Observable<Result<OrderResult>> call(Result<OrderResult> result) {
                        // 401: token expired, turned into an error so retryWhen refreshes it
                        if (401 == result.code) {
                            return Observable.error(new IllegalArgumentException("Token expired!"));
                        }
                        return Observable.just(result);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return NetworkFactory.refreshToken(observable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<OrderResult>>() {
                    @Override
                    public void onCompleted() {
                        mOrderView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mOrderView.hideProgress();
                        // Progress is hidden first on both paths. A NullPointerException goes to
                        // reLogin with its message, and any other failure is reported with code -1
                        // and the parsed message.
                        if (e instanceof NullPointerException) {
                            mOrderView.reLogin(e.getMessage());
                        } else {
                            mOrderView.placeOrderError(-1, NetworkFactory.parseErrorMessage(e));
                        }
                        ErrorLogger.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<OrderResult> result) {
                        // Success needs code 0 and non-null data. For example, code 0 with null
                        // data calls placeOrderError(0, message).
                        if (result.code == 0 && result.data != null) {
                            mOrderView.placeOrderSuccess(result.data);
                        } else {
                            mOrderView.placeOrderError(result.code, result.message);
                        }
                    }
                });

        // The view adds this subscription to its others through addSubscriptions.
        mOrderView.setSubscriptions(subscription);
    }

}
