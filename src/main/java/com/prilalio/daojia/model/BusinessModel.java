/*
 * Plain data holder for a brand's code, name, id and large logo image.
 */
package com.prilalio.daojia.model;

public class BusinessModel{

    public String brandCode;
    public String brandName;
    public String brandId;
    public String bigLogoImg;

}
