/*
 * Plain holder for a plate number together with its vin and engineNo values.
 */
package com.ralrovio.android.prilalio.life.model.traffic;

/**
 * Usage: 保存车牌和特征号
 */
public class CarPlate {
    public String plateNumber;
    public String vin;
    public String engineNo;
}
