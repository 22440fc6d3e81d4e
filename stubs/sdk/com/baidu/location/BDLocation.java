/* Stand-in for the Baidu Location SDK: a location fix (the device's position and its address). */
package com.baidu.location;

/**
 * Carries only the type, position, direction and address fields. The real BDLocation also has
 * fields such as radius, altitude and time, which this stub has no getters for.
 */
public class BDLocation {
    public static final int TypeNetWorkException = 63;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;
    public static final int TypeCriteriaException = 62;

    private int locType = TypeServerError;
    private double latitude = 4.9E-324;
    private double longitude = 4.9E-324;
    private float direction = -1;
    private String province;
    private String city;
    private String cityCode;
    private String district;
    private String street;
    private String addrStr;

    public BDLocation() {
    }

    public BDLocation(BDLocation other) {
        locType = other.locType;
        latitude = other.latitude;
        longitude = other.longitude;
        direction = other.direction;
        province = other.province;
        city = other.city;
        cityCode = other.cityCode;
        district = other.district;
        street = other.street;
        addrStr = other.addrStr;
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getDirection() {
        return direction;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getAddrStr() {
        return addrStr;
    }

    /** Sets the address parts and the whole address line. */
    public void setAddr(String province, String city, String cityCode, String district, String street, String addrStr) {
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
        this.district = district;
        this.street = street;
        this.addrStr = addrStr;
    }
}
