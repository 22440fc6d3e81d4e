/*
 * Plain holder for a top-up order with no checks. Each setter stores its argument as given, and
 * the fields stay public, so writing them directly or through an accessor has the same effect.
 */
package com.ralrovio.android.prilalio.life.model.recharge;

/**
 * A call-credit or data top-up order, filled in step by step and sent as a whole. The mobile
 * accessors read and write userPhone.
 */
public class RechargeOrder {
    public String userId;
    public String userPhone;
    /**
     * Separate from userPhone, which getMobile and setMobile use; setting the mobile leaves this
     * field unchanged.
     */
    public String phone;
    public String area;
    public String isp;
    public String cardId;
    public String flow;
    /**
     * price and realPrice are set independently; nothing here derives one from the other.
     */
    public float price;
    public float realPrice;
    public String couponId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMobile() {
        return userPhone;
    }

    public void setMobile(String mobile) {
        this.userPhone = mobile;
    }

    public String getIsp() {
        return isp;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setRealPrice(float realPrice) {
        this.realPrice = realPrice;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }
}
