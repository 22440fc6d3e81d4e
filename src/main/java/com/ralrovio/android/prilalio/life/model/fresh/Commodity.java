/*
 * Fresh-produce item with spec, unit price, origin, code and a raw JSON picture list; isChecked
 * starts true.
 */
package com.ralrovio.android.prilalio.life.model.fresh;

import com.google.gson.JsonArray;

public class Commodity {
    public String commodityId;//商品id
    public String commodityName;//商品名

    public String spec;//商品规格
    public double price;//购买的商品单价(元)
    public String placeOfOrigin;//商品的原料产地
    public int shopCount; // 可购外鲜商品数
    public String commodityCode; // 商品编码
    public JsonArray commodityPicList; // 图片列表
    public boolean isChecked = true;
    public int count;
    public String deliveryTips;
}
