/*
 * Callbacks for a recharge screen: load state, the contact name and number tips, the price list
 * and its empty state, and the order submission outcome; getPriceFun supplies a function name.
 */
package com.ralrovio.android.prilalio.life.ui.recharge;

import com.ralrovio.android.prilalio.life.model.Mobile;
import com.ralrovio.android.prilalio.life.model.Recharge;

import java.util.List;

public interface IRechargeView {

    void onLoadStrat();

    void onSuccess();

    void onError();

    void setContactName(String contactName);

    void setMobileTips(Mobile mobile);

    void setPriceList(List<Recharge> prices);

    String getPriceFun();

    void showEmpty();

    void requestStart();

    void requestSuccess(String orderId,String orderType);

    void requestFail();

}
