package com.prilalio.lifepay.model;

import com.google.gson.annotations.SerializedName;

/**
 * The alternate names let one field read several JSON keys. If more than one key is present, the
 * last one read wins.
 */
public class LifePayTypeInfo {

    //城市名字
    @SerializedName(value = "cityName", alternate = "billCityName")
    public String cityName;

    public String isLive;
    //渠道号
    public String channel;
    //机构 id
    public String orgId;
    //机构名称
    public String orgName;
    //城市 id
    @SerializedName(value = "cityId", alternate = "billCityId")
    public String cityId;
    //缴费类目标识
    public String categoryId;
    //缴费类目名称
    @SerializedName(value = "categoryName", alternate = {"name", "blmName"})
    public String categoryName;
    public String backResv1;
    //查询接口类型
    public String type;
    //查询类型名称
    public String typeName;

    //户号(用户根据实际情况输入)
    public String billNo;
    //密码(用户根据实际情况输入)
    public String billPwd;
    //条形码
    public String barcode;
    //账单日期
    public String date;
    //备注
    public String remark;
    //账户下缴费信息 id
    public String bid;

}
