/*
 * Groups purchasable cards under one area string and one isp string.
 */
package com.ralrovio.android.prilalio.life.model.recharge;

import java.util.List;

public class Recharge {
    public String area;
    public String isp;
    public List<Card> list;

    /**
     * Each card carries an id, a flow string, a list price and a real price, and display text.
     */
    public static class Card {
        public String id;
        public String flow;
        public float realPrice;
        public float price;
        public String display;
    }
}
