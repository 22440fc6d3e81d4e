/*
 * Plain data holder for one saved residence and the fee entries kept under it.
 */
package com.prilalio.lifepay.model;

import java.util.List;

public class LifePayAccount {
    //居住地
    public String address;
    public String tag;
    public String tid;
    public String cityId;
    public String cityName;

    //该账户下的缴费信息
    public List<LifePayTypeInfo> tagInfo;

}
