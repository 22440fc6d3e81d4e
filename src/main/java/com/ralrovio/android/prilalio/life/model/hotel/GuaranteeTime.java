/*
 * Holds a guarantee time option with its label and price.
 */
package com.ralrovio.android.prilalio.life.model.hotel;

public class GuaranteeTime {
    public String time;
    public String label;
    public float timePrice;
    public float price;

    public GuaranteeTime(String time, String label, float price) {
        this.time = time;
        this.label = label;
        // Both price fields start equal, taken from the single price argument.
        this.timePrice = price;
        this.price = price;
    }
}
