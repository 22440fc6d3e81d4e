/*
 * Static helpers for the violation screens. They map form field keys to display labels and icon
 * resources, tell which keys are image fields, and mask a plate number for display. They also hold
 * the String event that ViolatePayActivity.onEvent compares against to trigger a reload.
 */
package com.prilalio.violatepay;

import android.text.TextUtils;

public class ViolateUtils {
    /**
     * Posted as a String event after a save; onEvent compares incoming strings to it, and any
     * other string is treated as a plate id.
     */
    static String saveSuccessEvent = "event_save_suc";
    /**
     * Lists the five image field keys, the same five that getFieldIconRes maps to drawables.
     */
    private static String[] imageFieldKeys = {
            "DrivingUrl",
            "QRCode",
            "DriverSecondUrl",
            "DriverUrl",
            "DrivingSecondUrl"
    };

    /**
     * Unknown keys return an empty string. A null key throws, because a switch on a null String
     * throws NullPointerException.
     */
    static String getFieldLabel(String key) {
        String propertyName = "";
        switch (key) {
            case "CardNo":
                propertyName = "驾驶证号";
                break;
            case "FileNumber":
                propertyName = "驾驶证档案编号";
                break;
            case "XingShiZhengHao":
                propertyName = "行驶证档案编号";
                break;
            case "FilePhone":
                propertyName = "驾驶证登记手机";
                break;
            case "CheliangZhengShu":
                propertyName = "车辆登记证书";
                break;
            case "vin":
                propertyName = "车架号";
                break;
            case "engineNo":
                propertyName = "发动机号";
                break;
            case "carName":
                propertyName = "车主姓名";
                break;
            case "carPhone":
                propertyName = "车主电话";
                break;
            case "VerifyCode":
                propertyName = "短信验证码";
                break;
            case "DrivingUrl":
                propertyName = "行驶证正面照";
                break;
            case "DriverUrl":
                propertyName = "驾驶证正面照";
                break;
            case "DrivingSecondUrl":
                propertyName = "行驶证副页照";
                break;
            case "DriverSecondUrl":
                propertyName = "驾驶证副页照";
                break;
            case "QRCode":
                propertyName = "驾驶证条形码照";
                break;
        }
        return propertyName;
    }

    /**
     * Returns 0 for any key without an icon, including all non-image fields.
     */
    static int getFieldIconRes(final String key) {
        int resId = 0;
        switch (key) {
            case "DrivingUrl":
                resId = R.drawable.ic_violate_driving;
                break;
            case "DriverUrl":
                resId = R.drawable.ic_violate_driver;
                break;
            case "DrivingSecondUrl":
                resId = R.drawable.ic_violate_driving_back;
                break;
            case "DriverSecondUrl":
                resId = R.drawable.ic_violate_driver_back;
                break;
            case "QRCode":
                resId = R.drawable.ic_violate_qbcode;
                break;
        }
        return resId;
    }

    /**
     * Scans the image keys in order and stops at the first match; a null key never matches.
     */
    static boolean isImageField(final String fieldKey) {
        boolean isEqual = false;
        for (String key : imageFieldKeys) {
            if (TextUtils.equals(fieldKey, key)) {
                isEqual = true;
                break;
            }
        }
        return isEqual;
    }

    /**
     * Only 7-character plates are masked, e.g. "AB12345" becomes "AB•12345"; any other length or
     * an empty value returns null.
     */
    static String maskPlateNumber(String plateNumber) {
        String maskPlateNumber = null;
        if (!TextUtils.isEmpty(plateNumber) && plateNumber.length() == 7) {
            maskPlateNumber = plateNumber.substring(0, 2) + "•" + plateNumber.substring(2, plateNumber.length());
        }
        return maskPlateNumber;
    }

}
