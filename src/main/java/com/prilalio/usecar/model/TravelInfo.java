/*
 * Plain data holder for a trip: float distance and duration plus a list of CarPrice entries, each
 * with a group id, a name and a set of float fare values for start, per-kilometre, per-time and
 * long-distance pricing. It has no methods and only carries these values.
 */
package com.prilalio.usecar.model;

import java.util.List;

/**
 * <p>
 * 行程信息
 * </p>
 */
public class TravelInfo {

    // 行程的距离
    public float distance;

    // 行程的时间
    public float duration;

    public List<CarPrice> prices;

    public static class CarPrice {
        public String carGroupId;

        public String name;

        // 价格
        public float price;

        public float kilometrePrice;

        public float productKilometre;

        // 一口价起步价
        public float startPrice;

        // 一口价每公里价
        public float perKilometrePrice;

        // 每时价格
        public float timePrice;

        // 每时每分
        public float perTimePrice;

        // 一口价长途费价格
        public float longDistancePrice;

        public float floatFactor;

        // 一口价长途每公里价
        public float perLongDistancePrice;

        // 一口价长途里程
        public float longDistancePriceLimit;
    }
}
