/*
 * Describes a city by id, name, pinyin, icon, angle and channel, with a list of car types. Each
 * type extends BaseModel and reuses PriceDetail.Detail entries for its price breakdown.
 */
package com.ralrovio.android.prilalio.life.model.special;

import prilalio.common.model.BaseModel;

import java.util.List;

public class CityCar {

    public String shortPinyin;
    public String cityId;
    public String cityName;
    public String icon;
    public String angle;
    public String channel;
    public String channelName;

    public List<Type> carType;
    public static class Type extends BaseModel {
        public String shortPinyin;
        public String carTypeIcon;
        public String channel;

        public List<PriceDetail.Detail> detail;
        public float price;
        public String channelName;
        /**
         * Price and partner price are stored independently, and no code here derives one from the
         * other.
         */
        public float partnerPrice;
    }
}
