/*
 * Status snapshot of one order: its id, status code, display text and price.
 */
package com.ralrovio.android.prilalio.life.model.order;

public class OrderStatus {
    public String id;
    public String displayStatus;
    public float price;
    public int status;
}
