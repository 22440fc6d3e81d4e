/*
 * Plain data holder for a bill query result: the query channel and type, the account number, the
 * billing organisation, and the bills under that account.
 */
package com.prilalio.lifepay.model;

import com.google.gson.JsonObject;

import java.util.List;

public class BillModel {
    public String channel;

    public String type;

    public String billNo;

    /**
     * Kept as raw JSON; buildOrder takes its "id" and "name" entries, when present, in place of
     * the saved organisation's.
     */
    public JsonObject org;

    public static class Bill {

        public String address;//地址
        public String userName;//户主
        public String date;//出账时间
        public String debtTotal;//欠费金额
        public String buyCount;//本期用量
        public String billId;//账单id
        public String price;//本期账单
        public String barcode;//条形码
        public String status;//00 表示已出账

    }

    public List<Bill> billList;
}
