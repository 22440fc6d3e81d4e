/*
 * One bill as the bill list shows it, with every value kept as a string.
 */
package com.ralrovio.android.prilalio.life.model.lifepay;

public class LifeBill {
    public String date;
    public String price;
    public String status;
    public String billId;
    public String barcode;
}
