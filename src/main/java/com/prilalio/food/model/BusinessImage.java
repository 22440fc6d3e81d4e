/*
 * Holds a typed, named group of image URL strings.
 */
package com.prilalio.food.model;

import java.util.List;

public class BusinessImage {
    public String typeName;

    public int type;

    public List<String> url;
}
