/*
 * Plain data holder for one industry category: name, numeric id, description, label id and code.
 */
package com.prilalio.daojia.model;

public class IndustryCategory {
    public String industryCategoryName;
    public int industryCategoryId;
    public String industryCategoryDescription;
    public int labelId;
    public String industryCode;
}
