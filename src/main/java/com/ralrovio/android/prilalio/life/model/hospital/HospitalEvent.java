/*
 * Hospital entry with name, level, type, address, logo, distance and latitude and longitude stored
 * as doubles.
 */
package com.ralrovio.android.prilalio.life.model.hospital;

public class HospitalEvent {
    public String hospitalId;
    public String hospitalName;
    public String hospitalLevel;
    public String hospitalType;
    public float distance;
    public String address;
    public String logoAddr;
    public double latitude;
    public double longitude;
}
