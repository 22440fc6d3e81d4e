/*
 * Three string fields, hbTime, hid and needPay, all kept as text.
 */
package com.ralrovio.android.prilalio.life.model.hospital;

/**
 * desc : 返回号源
 */
public class DoctorTime {
    public String hbTime;
    public String hid;
    public String needPay;
}
