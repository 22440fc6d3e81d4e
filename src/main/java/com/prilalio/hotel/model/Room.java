/*
 * Room entry extending BaseModel that also acts as a parent row of an expandable list, whose child
 * rows are its rate plans. The nested types describe room extras, individual rate plans and a
 * plan's guarantee rule. Some fields stay as raw Gson JsonArray or JsonObject values instead of
 * typed models.
 */
package com.prilalio.hotel.model;

import com.ralrovio.android.prilalio.life.adapter.expandablerecyclerview.Model.ParentListItem;
import prilalio.common.model.BaseModel;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class Room extends BaseModel implements ParentListItem {
    public String pic;
    public String info;
    public float price;
    public Ext ext;
    public boolean status;
    public List<RatePlan> ratePlans;

    /**
     * Every room row starts collapsed.
     */
    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }

    /**
     * Returns the ratePlans field itself, so a room whose plans were never set yields null rather
     * than an empty list.
     */
    @Override
    public List<?> getChildItemList() {
        return ratePlans;
    }

    /**
     * Extra room attributes: capacity, bed type, floor, area, image paths and the facilities as
     * raw JSON.
     */
    public static class Ext {
        public String capcity;
        public String bedType;
        public String floor;
        public String area;
        public String[] images;
        public JsonArray facilities;

    }

    /**
     * One bookable price plan of a room, with prices, stay and amount limits and cancellation
     * text. nightlyRates and changeRule stay as unparsed JSON.
     */
    public static class RatePlan {
        public boolean isAbroadPrice;
        public boolean instantConfirmation;
        public String name;
        public String startTime;
        public String endTime;
        public int isAgent;
        public String breakfast;
        public int currentAlloment;
        public String basicInfo;
        public float additionFee;
        public float price;
        public String bedType;
        public String currencyCode;
        public String cancelPolicy;
        public boolean isLastMinuteSale;
        public String cancelPolicyDesc;
        public String typeId;
        public String paymentType;
        public String category;
        public float averageRate;
        public String planId;
        public JsonArray nightlyRates;
        public boolean status;
        public String customerType;
        public String canAddBed;
        public GuaranteeRule guaranteeRule;
        public JsonObject changeRule;
        public int maxAmount;
        public int minAmount;
        public int maxDays;
        public int minDays;
        public String broadband;
    }

    /**
     * Guarantee conditions attached to a rate plan, with two boolean flags, amounts and a start
     * and end time.
     */
    public static class GuaranteeRule {
        public boolean guarantee;
        public String guaranteeTypeCode;
        public float amount;
        public float guaranteeAmount;
        public boolean isTimeGuarantee;
        public boolean isAmountGuarantee;
        public String startTime;
        public String endTime;
    }

}
