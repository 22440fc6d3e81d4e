/*
 * Price terms for one passenger type under a policy: int ticket price and fees, float settlement
 * and returns, timing strings, issue speed, ticket type and a raw rule object.
 */
package com.ralrovio.android.prilalio.life.model.ticket.aircraft;

import com.google.gson.JsonObject;

public class PriceInfo {
    public String passengerType;
    public String policyId;
    public String supplierId;
    public int ticketPrice;//售价
    public int airportFee;//机场建设费
    public int fuelTax;//燃油费
    public int extraFee;//手续费
    public float settlement;
    public String ticketTime;//出票时间

    public String issueSpeed;

    /**
     * Kept as a raw JsonObject, so callers read its keys directly; nothing here maps them to
     * fields.
     */
    public JsonObject endorseAndRefundRule;

    public String ticketType;
    public String refundTime;//退票时间
    public int policyType;
    public float returnCash; //返现
    public float returnPoint;//返迈豆
}
