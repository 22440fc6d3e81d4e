/*
 * Loads the coupon list for an order and drives an attached coupon view through its loading
 * states. attachView must run first, since queryCoupon signals the view as soon as it is called.
 * queryCoupon then runs a cloud lookup keyed by order type, phone and price as a task tagged with
 * the shared caller, and reports the outcome to the view. detachView cancels every task still
 * tagged with that caller.
 */
package com.ralrovio.android.prilalio.life.presenter;

import android.os.Bundle;

import com.ralrovio.android.prilalio.life.model.Coupon;
import com.ralrovio.android.prilalio.life.ui.order.ICouponView;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.mcxiaoke.next.task.Failure;
import com.mcxiaoke.next.task.Success;
import com.mcxiaoke.next.task.TaskBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 优惠券列表的Presenter
 */
public class CouponPresenter extends Presenter {
	private ICouponView couponView;
	public void attachView(ICouponView couponView){
		this.couponView = couponView;
	}
	public void detachView(){
		cancleTask();
	}
	public void queryCoupon(final String orderType, final String mobile, final float price){
		couponView.onLoadStrat();
		TaskBuilder.create(new Callable<List<Coupon>>() {
			@Override
			public List<Coupon> call() throws Exception {
				HashMap<String, Object> parameters = new HashMap<>();
				parameters.put("orderType", orderType);
				parameters.put("phone", mobile);
				parameters.put("price", price);
				return Coupon.getCoupons(parameters);
			}
		}).success(new Success<List<Coupon>>() {
			@Override
			public void onSuccess(List<Coupon> coupons, Bundle bundle) {
				// An empty result is treated like a failure, so the view gets a coupon list only
				// when at least one coupon came back.
				if(ListUtils.isEmpty(coupons)){
					couponView.onError();
				}else{
					couponView.onSuccess();
					couponView.setCoupons(coupons);
				}
			}
		}).failure(new Failure() {
			@Override
			public void onFailure(Throwable throwable, Bundle bundle) {
				couponView.onError();
			}
		}).with(mCaller).start();
	}
}
