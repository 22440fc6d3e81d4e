/*
 * Price lookup result for a phone number: area, carrier and purchasable cards with display prices.
 */
package com.prilalio.recharge.model;

import java.util.List;

public class MobileRecharge {

    public String area;
    public String isp;
    public List<Card> list;

    public static class Card {
        public String id;
        public float price;
        public String flow;
        public String display;
        public float realPrice;
    }
}
