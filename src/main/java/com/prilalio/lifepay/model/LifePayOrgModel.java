package com.prilalio.lifepay.model;

import com.google.gson.JsonArray;

/**
 * Data holder for a billing organisation and the account the user entered for it. Gson leaves
 * transient fields out when serialising and parsing, so those fields are filled in code only.
 */
public class LifePayOrgModel {

    //选中的省市代码
    public transient String tag;
    public transient String cityName;
    public transient String tid;

    public JsonArray queryTypes;

    public String orgId;//机构 id
    public String orgName;//机构名称
    public String fullName;//机构全称
    public String categoryId;//机构类型,水、电、气、有线
    public String categoryName;//机构类型,水、电、气、有线
    public String type;//机构标记
    public String typeName;//机构的具体费用名称,水费、电费、燃气费、卫生费
    public String channel;
    public String remark;

    public String cityId;
    public String validationExp;
    public boolean needPwd;

    public String backResv1;

    /**
     * navigateToBill stores the query result in billModel before posting this object sticky, so
     * the next screen gets the org and its bills together.
     */
    public transient String bid;
    public transient BillModel billModel;


    public transient String billNo;//账号
    public transient String billPwd;//密码
    public transient String barcode;
    public transient String address;
}
