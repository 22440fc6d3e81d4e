/*
 * A list entry for one service: icon, id, name, prices, good-comment count, unit, status text,
 * brand fields and whether it can be serviced.
 */
package com.prilalio.daojia.model;

import com.google.gson.annotations.SerializedName;

public class ServiceModel {

    /**
     * Gson reads the JSON key serviceThumbnailImg into iconUrl.
     */
    @SerializedName("serviceThumbnailImg")
    public String iconUrl;
    public String serviceId;
    public String serviceName;
    public float originalPrice;
    public float sellPrice;
    public float maxSellPrice;
    public int goodCommentCount;
    public String unitName;
    public String statusDescription;

    public String industryCode;
    public String brandId;
    public String brandCode;
    public String brandName;

    public boolean isCanService;
}
