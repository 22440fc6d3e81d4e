/*
 * Holds one order being paid for and runs the steps of its payment screen. queryOrder loads the
 * order and stores it along with its price in cents. getCoupon and getCharge read that stored
 * order, so both depend on an earlier successful queryOrder. setCouponInfo can replace the charge
 * amount and attach a coupon id. getCharge then sends the stored order, amount and coupon to a
 * cloud function and passes the returned charge string to the view for payment. All tasks are
 * tagged with the shared caller, so detachView cancels them.
 */
package com.ralrovio.android.prilalio.life.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVCloud;
import com.ralrovio.android.prilalio.life.model.Order;
import com.ralrovio.android.prilalio.life.ui.order.IOrderView;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.io.LogUtils;
import com.mcxiaoke.next.task.Failure;
import com.mcxiaoke.next.task.Success;
import com.mcxiaoke.next.task.TaskBuilder;

import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * 购票或充值时订单的Presenter
 */
public class OrderPresenter extends Presenter {
	private IOrderView orderView;
	private Order mOrder;
	private String couponId;
	/**
	 * Amount to charge, in cents. queryOrder sets it from the order price and setCouponInfo
	 * overwrites it, so a later queryOrder discards a coupon amount.
	 */
	private int amount;
	public void attachView(IOrderView orderView){
		this.orderView = orderView;
	}
	public void detachView(){
		cancleTask();
	}
	/**
	 * 通过orderno查询订单信息
	 * @param orderId
	 * @param orderType
	 */
	public void queryOrder(final String orderId, final String orderType){
		orderView.onLoadStrat();
		TaskBuilder.create(new Callable<Order>() {
			@Override
			public Order call() throws Exception {
				HashMap<String, Object> parameters = new HashMap<>();
				parameters.put("orderNo",orderId);
				parameters.put("orderType",orderType);
				return Order.getOrder(parameters);
			}
		}).success(new Success<Order>() {
			@Override
			public void onSuccess(Order order, Bundle bundle) {
				if(order == null){
					orderView.onError();
				}else{
					mOrder = order;
					// Example: a price of 12.5 gives 1250. The value is rounded to the nearest
					// whole cent.
					amount = (int)Math.round(order.getPrice()*100);
					orderView.setOrder(order);
					orderView.onSuccess();
				}
			}
		}).failure(new Failure() {
			@Override
			public void onFailure(Throwable throwable, Bundle bundle) {
				orderView.onError();
			}
		}).with(mCaller).start();
	}

	/**
	 * 获取当前可用优惠券的数量
	 * @param orderType
	 * @param phone
	 */
	public void getCoupon(final String orderType, final String phone){
		TaskBuilder.create(new Callable<String>() {
			@Override
			public String call() throws Exception {
				HashMap<String, Object> parameters = new HashMap<>();
				parameters.put("orderType", orderType);
				parameters.put("phone", phone);
				parameters.put("price",mOrder.getPrice());
				Object result = AVCloud.callFunction("queryPayCouponCount",parameters);
				LogUtils.e("优惠券数量："+result);
				return JSON.toJSONString(result);
			}
		}).success(new Success<String>() {
			@Override
			public void onSuccess(String s, Bundle bundle) {
				// Only a count that parses above zero reaches the view. For example, a cloud
				// result of 3 serializes to "3", so setCoupon("3") is called, while 0 leaves the
				// view unchanged.
				if(StringUtils.toInt(s,0) > 0){
					orderView.setCoupon(s);
				}
			}
		}).with(mCaller).start();
	}
	
	/**
	 * 通过调起调起支付
	 * @param payway
	 */
	public void getCharge(final String payway){
		orderView.requestStart();
		TaskBuilder.create(new Callable<String>() {
			@Override
			public String call() throws Exception {
				HashMap<String, Object> parameters = new HashMap<>();
				parameters.put("subject",mOrder.getDisplayTitle());
				parameters.put("body",mOrder.getDisplayName());
				// Uses amount rather than the order price, so any amount set by setCouponInfo
				// applies to the charge.
				parameters.put("amount",amount);
				parameters.put("channel",payway);
				parameters.put("order_no",mOrder.getId());
				HashMap<String,Object> metadataParams = new HashMap<>();
				metadataParams.put("user",mOrder.getUid());
				metadataParams.put("orderNo",mOrder.getId());
				metadataParams.put("payId",mOrder.getPid());
				metadataParams.put("coupon",couponId);
				metadataParams.put("orderType",mOrder.getOrderType());
				parameters.put("metadata",metadataParams);
				Object result = AVCloud.callFunction("getCharge", parameters);
				return JSON.toJSONString(result);
			}
		}).success(new Success<String>() {
			@Override
			public void onSuccess(String pingpp, Bundle bundle) {
				// A non-empty charge string is passed on unparsed for the view to start payment.
				if (TextUtils.isEmpty(pingpp)) {
					orderView.requestFail();
				}else{
					orderView.requestSuccess();
					orderView.payOrder(pingpp);
				}
			}
		}).failure(new Failure() {
			@Override
			public void onFailure(Throwable throwable, Bundle bundle) {
				orderView.requestFail();
			}
		}).with(mCaller).start();
	}

	/**
	 * 返回订单是否加载失败
	 * @return
	 */
	public boolean isLoadError(){
		// True until a queryOrder succeeds, since mOrder is only assigned there.
		return null == mOrder;
	}

	public Order getOrder(){return  mOrder;}

	/**
	 * 设置优惠券的信息
	 * @param couponId
	 * @param amount
     */
	public void setCouponInfo(String couponId, int amount){
		this.couponId = couponId;
		this.amount = amount;
	}

	/**
	 * 获取订单的实价
	 * @return
     */
	public int getAmount() {
		return amount;
	}
}
