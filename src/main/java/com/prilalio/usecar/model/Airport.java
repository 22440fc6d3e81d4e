package com.prilalio.usecar.model;

/**
 * <p>
 * 机场
 * </p>
 */
public class Airport {

    // 机场三字码
    public String code;

    // 机场名字
    public String name;

    // 航站楼
    public String terminalCode;

    // 纬度
    public double lat;

    // 经度
    public double lng;
}
