package com.ralrovio.android.prilalio.life.model.fresh;

public class CheckedCommodity {
    public String commodityId;//商品id
    public String commodityName;//商品名

    public double price;//购买的商品单价(元)
    public String commodityCode; // 商品编码
    public int num;//采购量
    public double totalFee;//总价(元)
    public String picUrl; // 图片地址
    /**
     * Transient, so it is not sent when this object is serialised.
     */
    public transient String spec;
}
