package com.prilalio.lifepay.model;

/**
 * Order payload that buildOrder fills from the account, the bill response and a single bill.
 * customerId always equals userId there.
 */
public class LifePayOrderModel {

    public String categoryId;//类别id
    public String categoryName;//类别名称
    public String channel;

    public String type;// 查询类型

    public String queryName;//具体类别名称
    public String orgId;//机构id
    public String orgName;//机构名称
    public String billNo;//户号

    public String billPwd;//密码

    public String customerId;//客户号

    public String billId;//账单id
    public String date;//账期
    public String price;//账单金额
    public String barcode;//查询接口直接返回的barcode

    public String userId;//用户id
    public String userPhone;//用户的手机
    public String couponId;

    public String backResv1;
    public String activityId;
}
