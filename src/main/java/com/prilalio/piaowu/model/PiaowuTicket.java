/*
 * Holds one ticket option for an event: face and deal price, remaining quantity (0 or less means
 * sold out), seat and delivery settings.
 */
package com.prilalio.piaowu.model;

public class PiaowuTicket {

    public float facePrice;

    public int quantity;

    public boolean isSeries;

    public String seatRow;

    public String info;

    public int seatType;

    public int splitStyle = 1;

    public float dealPrice;

    public int ticketsId;

    public int ticketsType;

    public int receivingStyle;

    public int kdpsDispatchWay;

    public String kdpsMessage;
}
