package com.prilalio.ticket.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 预定订单
 */

public class AircraftOrder {
    /**
     * Both lists start empty rather than null, so callers can add to them directly; insurance
     * below has no initial value and stays null until set.
     */
    public List<OrderFlight> orderFlights = new ArrayList<>();//航班信息
    public List<Passenger> passengers = new ArrayList<>();//乘,儿,婴
    public float price; // 商城可用余额
    public ArrayList<String> insurance;// 已有的保险
    public String channel;
    public int policyType;
    public String flightRangeType;
    public String policyId;
    public String couponId; //优惠券id
    public Contactor contactor;//联系人
    public float facePrice;
    public int count;
    public float totalOrderPrice;
    public float orderSettlePrice;
    public String chdPolicyId;
    public String userPhone;
    public String customerUserId;
    public int yupiao; // yupiao可用余额

    /**
     * Used only for round-trip refunds; the plain contactor field is kept separate from it.
     */
    public Contactor returnContactor;// 往返票退票人的联系信息
    public Contactor rv; // receiver of the mailed reimbursement voucher; contains 1 when it is to be mailed
    public String activityId; // 活动id
    /**
     * A single traveller on the order. Money fields mix types: extraFee and settlePrice are float,
     * while the fee and face price fields are int.
     */
    public static class Passenger {
        public float extraFee; // 机建+燃油费+基建
        public int airportFee;// 机建
        public int facePrice; // 票面价
        public int canCancel; // 机票是否可改签
        public int fuelTax; // 燃油费+基建
        public String ticketNo; // 机票票号
        public float settlePrice; //结算价 (总价)
        /**
         * passengerType is stored as text; adult, child and infant all share this one class.
         */
        public String name, phone, birthday, credentialType, credentialCode, passengerType;
    }


    /**
     * 某航班订单详情
     */
    public static class OrderFlight {
        public String flightNo;// 航班号
        public String fromAirport, toAirport; // 机场名字
        public String fromDate, toDate; // 出发时间
        public String fromTower, toTower; // 出发航站楼
        public String planeModel; // 机型
        public String cabinCode; // 舱位code
        public String cabinRank; // 舱等级
        public String cabinRankDetail; // 舱等中文 root
        public float fuelTax; // 燃油费+基建
        public float airportFee;// 机建
    }

    /**
     * 联系人
     */
    public static class Contactor {
        /**
         * Only set when this contactor is used for a refund; it holds how many tickets are
         * refunded.
         */
        public int contains; // 退票专用字段 退几张
        public String name, phone, address, credentialCode;
    }
}
