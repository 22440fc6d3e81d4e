/*
 * Plain data holder pairing a time and label with price values.
 */
package com.prilalio.hotel.model;

public class GuaranteeTime {

    public float price;
    public String time;
    public float timePrice;
    public String label;
}
