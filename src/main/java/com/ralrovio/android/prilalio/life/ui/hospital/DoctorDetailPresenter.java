/*
 * Loads hospital booking terms and doctor time slots through the hospital API and hands the
 * results to the view on the main thread. The constructor attaches itself to the view, so creating
 * it is enough to wire both sides. start fetches the terms and caches the text in rules; getRules
 * returns it so the view can decide whether to show a terms dialog before booking.
 * queryDoctorTimes builds its request from the view's Bundle, so it uses whatever date and
 * duration were last stored there.
 */
package com.ralrovio.android.prilalio.life.ui.hospital;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.hospital.DoctorTime;
import prilalio.common.util.Preconditions;
import prilalio.common.util.ListUtils;

import java.util.List;

import prilalio.common.util.log.ErrorLogger;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

class DoctorDetailPresenter implements DoctorDetailContact.Presenter {
    private final DoctorDetailContact.View mView;
    /**
     * Stays null until a terms entry with a value arrives; while null, the view books without
     * showing any terms.
     */
    private String rules = null;

    DoctorDetailPresenter(@NonNull DoctorDetailContact.View view) {
        mView = Preconditions.checkNotNull(view, "HospitalView can not be null");
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        mView.setSubscriptions(BlmRetrofit.get().getHospitalApi()
                .queryRules(mView.getBundle().getString("hospitalId"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<JsonArray>>() {
                    @Override
                    public void call(Result<JsonArray> result) {
                        // A non-zero code or an empty array leaves rules unchanged. No error is
                        // shown to the user; the terms are simply left out of the booking flow.
                        if (result.code != 0 || result.data == null || result.data.size() <= 0) {
                            return;
                        }
                        int size = result.data.size();
                        for (int i = 0; i < size; i++) {
                            JsonObject jsonObject = result.data.get(i).getAsJsonObject();
                            // Takes the first element that has a value field; any later entries
                            // are ignored.
                            if (!jsonObject.isJsonNull() && jsonObject.has("value")) {
                                rules = jsonObject.get("value").getAsString();
                                break;
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures are only logged, and the screen carries on without terms.
                        ErrorLogger.e(throwable, throwable.getMessage());
                    }
                }));
    }

    /**
     * 查询医生可预约时段
     */
    @Override
    public void queryDoctorTimes() {
        // The progress indicator is hidden again in onCompleted or onError.
        mView.showProgress();
        Bundle bundle = mView.getBundle();
        mView.setSubscriptions(BlmRetrofit.get().getHospitalApi()
                .queryDoctorTimes(bundle.getString("hospitalId"),
                        bundle.getString("deptCode"),
                        bundle.getString("doctorCode"),
                        bundle.getString("clinicDate"),
                        bundle.getString("clinicDuration"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<List<DoctorTime>>>() {
                    @Override
                    public void onCompleted() {
                        mView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.hideProgress();
                        // Converts the network error into a readable message for the retry
                        // snackbar, then logs it.
                        mView.onError(NetworkFactory.parseErrorMessage(e));
                        ErrorLogger.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<List<DoctorTime>> result) {
                        // A non-zero code or an empty slot list goes through onError, which offers
                        // a retry. The progress indicator still closes in onCompleted when the
                        // stream ends.
                        if (result.code != 0 || ListUtils.isEmpty(result.data)) {
                            mView.onError(result.message);
                            return;
                        }
                        mView.showDoctorTime(result.data);
                    }
                }));
    }

    @Override
    public String getRules() {
        return rules;
    }
}
