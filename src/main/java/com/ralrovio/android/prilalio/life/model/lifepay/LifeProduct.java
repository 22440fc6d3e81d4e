/*
 * Plain data for one payable category in a city; isLive starts at 1 unless something overwrites
 * it.
 */
package com.ralrovio.android.prilalio.life.model.lifepay;

public class LifeProduct {

    public String cityId;
    public String categoryId;
    public String categoryName;
    public int isLive = 1;
    public String type;
    public String blmName;
    public String remark;
}
