package com.prilalio.coffee;

import prilalio.common.app.LoadDataView;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.order.OrderPromotion;

import com.google.gson.JsonArray;

/**
 * Contract for the coffee order screen. The presenter supplies cart items, total and submission;
 * the view shows prices, promotions and order progress.
 */
interface CoffeeOrderContract {

    interface Presenter extends OrderPromotion {

        void submitOrder();

        //获取所有被点的咖啡项目
        JsonArray getSelectedItems();

        //获取总金额
        float getTotalPrice();
    }

    /**
     * User input reaches the presenter through getRemark, getAddressId and getDiscount. Payment is
     * driven by showPayPage and goToPay.
     */
    interface View2 extends LoadDataView<Presenter> {

        /**
         * 更新价格
         */
        void updatePrice(float totalPrice, float cost);

        /**
         * 显示优惠信息
         */
        void showPromotions(Promotions promotion);

        /**
         * 显示购物车项目
         */
        void showCartItems(JsonArray selectedItems);

        /**
         * 显示错误信息
         */
        void showError(String errMsg);

        /**
         * 显示remark
         */
        void showRemark(String remark);

        /**
         * 显示地址Id
         */
        void showAddressId(String addressId);

        /**
         * 显示订单结果
         */
        void showOrderResult(OrderResult order);

        /**
         * 显示获取订单状态
         */
        void showStatus(int status, String message);

        /**
         * 隐藏进度条提示
         */
        void hideProgress2();

        String getRemark();

        String getAddressId();

        float getDiscount();

        //显示支付弹层
        void showPayPage();

        //去支付
        void goToPay();
    }

}
