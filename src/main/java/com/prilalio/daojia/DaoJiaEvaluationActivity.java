/*
 * Adds submission to the inherited evaluation screen. A submit tap, after a double-click guard and
 * a non-zero rating check, waits for the selected images to resolve into a list of ids, then posts
 * the rating, comment and order fields taken from the intent. A zero result code broadcasts a
 * refresh event and closes the screen; any other outcome shows a retry toast.
 */
package com.prilalio.daojia;

import android.support.v4.util.ArrayMap;
import android.view.View;

import prilalio.common.api.ApiClient;
import prilalio.common.app.BaseApplication;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.log.ErrorLogger;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.prilalio.daojia.api.DaoJiaApi;
import com.prilalio.evaluation.EvaluationActivity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/daojia/evaluation")
public class DaoJiaEvaluationActivity extends EvaluationActivity implements View.OnClickListener {

    private DaoJiaApi api;

    @Override protected void initViews() {
        // The base setup runs first, before the inherited views are used below.
        super.initViews();
        ImageLoaderUtils.loadImage(this, getIntent().getStringExtra("BrandImage"), ivBusinessPhoto);
        api = ApiClient.getInstance().createService(DaoJiaApi.class);
        btnSubmit.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        // Taps arriving too quickly after the previous one are ignored, so one press cannot submit
        // twice.
        if (!DisplayUtils.isFastDoubleClick()) {
            if (mRatingBar.getRating() == 0) {
                UiHelper.showToast("请设置您的评价等级～");
                return;
            }
            showLoading();
            addSubscription(
                    getSelectedImages().flatMap(new Func1<List<String>, Observable<Result>>() {
                        @Override public Observable<Result> call(List<String> ids) {
                            ArrayMap<String, Object> param = new ArrayMap<>(7);
                            param.put("userId", BaseApplication.getCurrentUser().getId());
                            param.put("orderId", getIntent().getStringExtra("order_id"));
                            param.put("orderType", getIntent().getStringExtra("order_type"));
                            param.put("serviceId", getIntent().getStringExtra("ServiceId"));
                            param.put("score", mRatingBar.getRating());
                            param.put("comment", etEvaluation.getText().toString());
                            // imgs is left out entirely when no image was chosen.
                            if (!ListUtils.isEmpty(ids)) {
                                param.put("imgs", ids);
                            }
                            return api.submitComment(param);
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Result>() {
                                           @Override public void call(Result result) {
                                               hideLoading();
                                               // Only result code 0 counts as success; a null
                                               // result or any other code shows the retry toast and
                                               // keeps the screen open.
                                               if (result != null && result.code == 0) {
                                                   // The string event is posted to the default EventBus
                                                   // before this screen finishes.
                                                   EventBus.getDefault().post("REFRESH_WEBORDER");
                                                   finish();
                                               } else {
                                                   UiHelper.showToast("评价失败，请重试~");
                                               }
                                           }
                                       }
                                    , new Action1<Throwable>() {
                                        @Override public void call(Throwable throwable) {
                                            // Request failures also keep the screen open with the
                                            // retry toast, and the throwable is logged.
                                            hideLoading();
                                            UiHelper.showToast("评价失败，请重试~");
                                            ErrorLogger.log(throwable, throwable.getMessage());
                                        }
                                    }
                            ));
        }
    }
}
