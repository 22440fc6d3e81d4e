/*
 * Room data for an expandable list: each Room acts as a parent row whose child rows are its rate
 * plans, returned by getChildItemList. Rate plans carry the per-plan price, guarantee and booking
 * details.
 */
package com.ralrovio.android.prilalio.life.model.hotel;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.adapter.expandablerecyclerview.Model.ParentListItem;
import prilalio.common.model.BaseModel;

import java.util.List;

public class Room extends BaseModel implements ParentListItem {
    public int price;
    public String pic;
    public JsonArray amentities;
    public String capcity;
    public String area;
    public String floor;
    public String info;
    public String desc;
    public String comments;
    public boolean status;
    public List<RatePlan> ratePlans;
    public String[] images;
    public JsonObject facilities;

    /**
     * Returns the ratePlans list itself, so the child rows are exactly its entries; this is null
     * when no plans were set.
     */
    @Override
    public List<?> getChildItemList() {
        return ratePlans;
    }

    @Override
    public boolean isInitiallyExpanded() {
        // Every room row starts collapsed.
        return false;
    }

    /**
     * One bookable plan for the room, shown as a child row under it.
     */
    public static class RatePlan {
        public String planId;
        public String name;
        public String customerType;
        public String category;
        public boolean status;
        /**
         * 价格
         */
        public float price;
        public float additionFee;
        public boolean instantConfirmation;
        public String cancelPolicyDesc;
        /**
         * Holds the guarantee rule ids as one string rather than as a list.
         */
        public String guaranteeRuleIds;
        /**
         * Typed as Object, so any JSON shape can land here.
         */
        public Object changeRule;
        public String guaranteeHoldTime;
        /**
         * 担保金额
         */
        public float guaranteeAmount;
        public int averageRate;
        public String bookingRuleDesc;
        public String bookingRuleIds;
        public String currencyCode;
        public String area;
        public String capcity;
        public int currentAlloment;
        public int maxAmount;
        public int maxCustomers;
        public boolean isLastMinuteSale;
        public boolean isAbroadPrice;
        public String startTime;
        public String endTime;
        public JsonArray amentities;
        public String floor;
        public String typeId;
        /**
         * Starts empty rather than null.
         */
        public String paymentType = "";
        public JsonArray nightlyRates;
    }
}
