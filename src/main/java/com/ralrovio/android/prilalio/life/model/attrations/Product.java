/*
 * Product detail with images, service guarantees and goods grouped for an expandable list. Each
 * GoodGroup is a parent row whose children are its Good objects, and each Good carries a list of
 * dated Price entries with stock.
 */
package com.ralrovio.android.prilalio.life.model.attrations;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.adapter.expandablerecyclerview.Model.ParentListItem;
import prilalio.common.model.BaseModel;

import java.util.List;

public class Product {
    public String[] serviceGuarantee;
    public String[] images;
    public List<GoodGroup> goodsGroups;

    /**
     * Parent row of the expandable list; its code and name label the group.
     */
    public static class GoodGroup implements ParentListItem {
        public String name;
        public String code;
        public List<Good> goodsList;

        @Override
        public List<?> getChildItemList() {
            // Hands goodsList to the list as it is, so the children are exactly these Good objects
            // in list order.
            return goodsList;
        }

        @Override
        public boolean isInitiallyExpanded() {
            // Every group starts expanded.
            return true;
        }
    }

    public static class Good extends BaseModel {
        /**
         * scenicId, scenicName and supplier are transient, so Gson skips them and they hold only
         * values set in code.
         */
        public transient String scenicId;
        public transient String scenicName;
        public String type;
        public String costInclude;
        public String importentPoint;
        public float marketPrice;
        public String ticketType;
        public int reserveBeforeDays;
        public String reserveBeforeTime;
        public int aheadHour;
        public int minimum;
        public int maximum;
        public long productId;
        public String paymentType;
        public float sellPrice;
        public boolean status; // 是否在线
        public JsonArray rules;
        public JsonObject traveller;
        public JsonObject booker;
        public JsonObject notice;
        public transient String supplier;
        public List<Price> prices;
    }

    /**
     * One dated price row with its own stock count, market and sell prices, and advance hours.
     */
    public static class Price {
        public int aheadHour;
        public float marketPrice;
        public long stock;
        public float sellPrice;
        public String date;
    }
}
