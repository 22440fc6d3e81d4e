/*
 * Drives the phone top-up screen from number lookup to order creation. checkMobile asks a cloud
 * function for the number's province and carrier, stores the result with the number, and chains
 * getPriceList; the outcome of getPriceList ends the loading state that checkMobile began. After
 * an item is picked through setRecharge, saveOrder sends the stored number details and the chosen
 * prices to the cloud function the caller names, then reports the new order's id and type.
 * queryContactName separately looks up a contact name on the device. detachView cancels every
 * pending task tagged with the shared caller.
 */
package com.ralrovio.android.prilalio.life.presenter;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVCloud;
import com.ralrovio.android.prilalio.life.model.Mobile;
import com.ralrovio.android.prilalio.life.model.Recharge;
import com.ralrovio.android.prilalio.life.ui.recharge.IRechargeView;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.io.IOUtils;
import com.ralrovio.android.prilalio.life.util.io.LogUtils;
import com.mcxiaoke.next.task.Failure;
import com.mcxiaoke.next.task.Success;
import com.mcxiaoke.next.task.TaskBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 充话费的Presenter
 */
public class RechargePresenter extends Presenter {
	private IRechargeView rechargeView;
	private String bindMobile;
	/**
	 * Set by a successful checkMobile. saveOrder reads its province, carrier and number, so
	 * checkMobile must succeed first.
	 */
	private Mobile mobileModel;
	/**
	 * The chosen top-up item. saveOrder needs it set through setRecharge beforehand.
	 */
	private Recharge recharge;
	public void attachView(IRechargeView rechargeView){
		this.rechargeView = rechargeView;
	}
	public void detachView(){
		cancleTask();
	}

	/**
	 * 保存绑定的电话号码
	 * @param bindMobile
	 */
	public void setBindMobile(String bindMobile){
		this.bindMobile = bindMobile;
	}

	/**
	 * 获取绑定的电话号码
	 * @return
	 */
	public String getBindMobile(){
		return bindMobile;
	}

	/**
	 * 根据传入的号码在通讯录中查询联系人名称
	 * @param phoneNo
	 */
	public void queryContactName(final ContentResolver contentResolver, final String phoneNo){
		TaskBuilder.create(new Callable<String>() {
			@Override
			public String call() throws Exception {
				Cursor cursor  = null;
				try{
					// Uses an exact equality match on the number column, so the number must be
					// written the same way as it is stored.
					cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,ContactsContract.CommonDataKinds.Phone.NUMBER+"=?",new String[]{phoneNo},null);
					if(cursor !=null && cursor.moveToFirst()){
						return cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					}
				}finally {
					// Runs on every exit, including the early return, so the cursor is closed
					// whether or not a row was found.
					IOUtils.closeQuietly(cursor);
				}
				// No matching row yields null, which is passed straight to setContactName.
				return null;
			}
		}).success(new Success<String>() {
			@Override
			public void onSuccess(String s, Bundle bundle) {
				rechargeView.setContactName(s);
			}
		}).with(mCaller).start();
	}
	/**
	 * 通过电话号码获取运营商归属地信息
	 */
	public void checkMobile(final String mobile){
		rechargeView.onLoadStrat();
		TaskBuilder.create(new Callable<Mobile>() {
			@Override
			public Mobile call() throws Exception {
				HashMap<String,Object> parameters = new HashMap<>();
				parameters.put("phoneNum",mobile);
				parameters.put("goodsValue",100);
				Object obj = AVCloud.callFunction("mcQueryMobile",parameters);
				LogUtils.e("归属地信息:"+obj);
				// Re-serializes the cloud result and parses it into Mobile. A null outcome is
				// reported through onError below.
				return JSON.parseObject(JSON.toJSONString(obj), Mobile.class);
			}
		}).success(new Success<Mobile>() {
			@Override
			public void onSuccess(Mobile result, Bundle bundle) {
				if(result == null){
					rechargeView.onError();
				}else{
					mobileModel = result;
					// Stores the queried number on the model, which saveOrder later sends as the
					// phone.
					mobileModel.setMobile(mobile);
					rechargeView.setMobileTips(mobileModel);//设置电话号码以及提示信息
					// Loading is not ended here. The price request decides between onSuccess,
					// showEmpty and onError.
					getPriceList(mobileModel.getProvince(), mobileModel.getIsp());//获取价格列表
				}
			}
		}).failure(new Failure() {
			@Override
			public void onFailure(Throwable throwable, Bundle bundle) {
				rechargeView.onError();
			}
		}).with(mCaller).start();
	}

	/**
	 * 获取话费价格列表
	 */
	public void getPriceList(final String area, final String ips){
		TaskBuilder.create(new Callable<List<Recharge>>() {
			@Override
			public List<Recharge> call() throws Exception {
				HashMap<String,Object> parameters = new HashMap<>();
				parameters.put("area",area);
				parameters.put("name",ips);
				// The cloud function name comes from the view, so the view decides which function
				// supplies the prices.
				return Recharge.getRecharge(rechargeView.getPriceFun(),parameters);
			}
		}).success(new Success<List<Recharge>>() {
			@Override
			public void onSuccess(List<Recharge> recharges, Bundle bundle) {
				if(ListUtils.isEmpty(recharges)){
					rechargeView.showEmpty();
				}else{
					rechargeView.setPriceList(recharges);
					rechargeView.onSuccess();
				}
			}
		}).failure(new Failure() {
			@Override
			public void onFailure(Throwable throwable, Bundle bundle) {
				rechargeView.onError();
			}
		}).with(mCaller).start();
	}

	/**
	 * 设置选择的话费充值信息
	 * @param recharge
	 */
	public void setRecharge(Recharge recharge) {
		this.recharge = recharge;
	}

	/**
	 * 保存订单信息
	 * @param orderFun
	 * @param uid
     */
	public void saveOrder(final String orderFun, final String uid){
		rechargeView.requestStart();
		TaskBuilder.create(new Callable<JSONObject>() {
			@Override
			public JSONObject call() throws Exception {
				HashMap<String, Object> parameters = new HashMap<>();
				parameters.put("area", mobileModel.getProvince());
				parameters.put("isp", mobileModel.getIsp());
				parameters.put("phone", mobileModel.getMobile());
				parameters.put("price", recharge.getPrice());
				parameters.put("realPrice", recharge.getParValue());
				parameters.put("user", uid);
				LogUtils.e("订单提交参数:" + JSONObject.toJSONString(parameters));
				Object object = AVCloud.callFunction(orderFun, parameters);
				LogUtils.e("提交订单返回值:" + object);
				return JSONObject.parseObject(JSON.toJSONString(object));

			}
		}).success(new Success<JSONObject>() {
			@Override
			public void onSuccess(JSONObject jsonObject, Bundle bundle) {
				if(jsonObject == null){
					rechargeView.requestFail();
				}else{
					// Both objectId and orderType must be non-empty, since they are the values
					// handed to requestSuccess.
					if(TextUtils.isEmpty(jsonObject.getString("objectId")) || TextUtils.isEmpty(jsonObject.getString("orderType"))){
						rechargeView.requestFail();
					}else{
						rechargeView.requestSuccess(jsonObject.getString("objectId"),jsonObject.getString("orderType"));
					}
				}
			}
		}).failure(new Failure() {
			@Override
			public void onFailure(Throwable throwable, Bundle bundle) {
				rechargeView.requestFail();
			}
		}).with(mCaller).start();
	}
}
