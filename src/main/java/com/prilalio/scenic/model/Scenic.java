/*
 * Holds one scenic spot's listing fields as ScenicAdapter shows them, where a negative price means
 * no price; the transient supplier is skipped by Gson and by Java serialization.
 */
package com.prilalio.scenic.model;

import prilalio.common.model.BaseModel;

/**
 * 景区model
 */
public class Scenic extends BaseModel {

    public String level; //"level": "",
    public String province; //"province":""
    public float marketPrice; //"marketPrice":""
    public float lowPrice; //"lowPrice":""
    public String info; //"info":"描述"
    public String addr; //"addr":"地址"
    public String disName;
    public String city;
    public String openTime;
    public String image;
    public transient String supplier;
}
