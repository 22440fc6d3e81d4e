/*
 * Price breakdown with a title, type id, flag, price and partner price, and line items pairing
 * display text with a numeric and a string price.
 */
package com.ralrovio.android.prilalio.life.model.special;

import java.util.List;

public class PriceDetail {

    public String title;
    public boolean isPre;
    public String typeId;
    public float price;
    public float partnerPrice;

    public List<Detail> detail;
    /**
     * CityCar.Type also holds a list of these line items.
     */
    public static class Detail {
        public String display;
        public float price;
        public String displayPrice;
    }
}
