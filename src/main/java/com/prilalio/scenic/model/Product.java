package com.prilalio.scenic.model;

import com.ralrovio.android.prilalio.life.adapter.expandablerecyclerview.Model.ParentListItem;
import prilalio.common.model.BaseModel;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 门票商品model
 */
public class Product {

    /* "images": [], */
    public String[] images;

    /**
     * "serviceGuaranteeTips": [],
     */
    public String[] serviceGuaranteeTips;

    /**
     * 商品分组
     * "goodsGroups":[]
     */
    public List<GoodGroup> goodsGroups;

    /**
     * "location": {}
     */
    public JsonObject location;

    /**
     * 商品分组
     */
    public static class GoodGroup implements ParentListItem {

        /**
         * "name":"",
         * "code",""
         * "goodsList": []
         */
        public String name;
        public String code;
        public List<Good> goodsList;

        /**
         * Groups come from the goods list, which may be null if the response omits it.
         */
        @Override
        public List<?> getChildItemList() {
            return goodsList;
        }

        @Override
        public boolean isInitiallyExpanded() {
            // Every group opens expanded, so all goods show without a tap.
            return true;
        }
    }

    /**
     * {"reserveBeforeTime":"", // 预约时间
     * "marketPrice":"",
     * "type":"",
     * "costInclude":"首道门票\n",
     * "importentPoint":"",
     * "rules":[],
     * "paymentType":"",
     * "aheadHour":"", // 提前多少小时
     * "prices":[] // 价格列表
     */
    public static class Good extends BaseModel {
        /**
         * Prices are floats, so shown values may carry float rounding.
         */
        public float marketPrice; // 商品价格
        public String costInclude; // 包含费用
        public String importentPoint; //为您划重点
        public String paymentType; //支付类型
        public String reserveBeforeTime = ""; //预约时间
        public float sellPrice; // 售卖价
        public String type; // 门票类型
        /**
         * Transient, so Gson skips it both ways; it must be set in code after parsing.
         */
        public transient String supplier; // 供应商
        public List<Price> prices; // 价格列表
        public JsonObject notice; // 通知
        public int maximum; // 最大购买量
        public int minimum; // 最小购买量
        public JsonArray rules; // 支持退改
        public int aheadHour; // 提前几小时预约, 为0，无需提前预约

        public int reserveBeforeDays; // 固定有效期 为0，需要选择有效期

        public String productId; // 门票id
        /**
         * Transient, like supplier: set in code, never read from or written to JSON.
         */
        public transient String scenicId; // 景区id
        public transient String scenicName; // 景区名称
    }

    /**
     * "prices": [{
     * "date":"2016-05-05",
     * "marketPrice":,
     * "sellPrice":,
     * "stock":,
     * "aheadHour":
     * }, ]
     */
    public static class Price {
        public String date; // 日期
        public float marketPrice; // 商品价格
        public float sellPrice; // 售卖价
        /**
         * Stock is a long, unlike the int purchase limits.
         */
        public long stock; // 出售数量
        public int aheadHour; // 提前几小时
    }
}
