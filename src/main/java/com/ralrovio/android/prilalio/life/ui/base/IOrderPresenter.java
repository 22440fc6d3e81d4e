package com.ralrovio.android.prilalio.life.ui.base;

import com.ralrovio.android.prilalio.life.model.order.Promotions;

import prilalio.common.app.Startable;

/**
 * What the order screens ask of their presenter: the promotion query and the order itself.
 */
public interface IOrderPresenter extends Startable {

    Promotions.Params getPromotionParams();

    void queryPromotions();

    Promotions getPromotions();

    void placeOrder();
}
