/*
 * An airline's name, code and namePy string.
 */
package com.ralrovio.android.prilalio.life.model.ticket.aircraft;

public class AirLine {
    public String name;
    public String code;
    public String namePy;

}
