/*
 * One ticket offer, with an id, seat row and type, quantity, split and receiving styles, face and
 * deal prices, free-text info and a series flag.
 */
package com.ralrovio.android.prilalio.life.model.piaowu;

public class PiaowuTicket {
    public int ticketsId;
    public int receivingStyle;
    public String seatRow;
    public float facePrice;
    public String info;
    public int splitStyle;
    public int ticketsType;
    public boolean isSeries;
    public float dealPrice;
    public int seatType;
    public int quantity;
}
