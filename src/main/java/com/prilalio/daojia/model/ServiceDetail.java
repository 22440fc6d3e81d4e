/*
 * A titled block of service description text with its images.
 */
package com.prilalio.daojia.model;

import prilalio.common.model.ImageDec;

import java.util.List;

public class ServiceDetail {
    public String title;
    public String content;
    public List<ImageDec> imgList;
}
