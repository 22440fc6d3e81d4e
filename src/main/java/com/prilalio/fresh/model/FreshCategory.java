/*
 * Category entry returned by getCategories, with its subcategories; further fields come from
 * BaseModel.
 */
package com.prilalio.fresh.model;

import prilalio.common.model.BaseModel;

import java.util.List;

public class FreshCategory extends BaseModel {
    public String englishName;
    public String icon;

    public List<SubCategory> subcategoryList;

    public static class SubCategory {
        public String name;
        /**
         * Raw ids grouped under one subcategory name.
         */
        public String[] idList;
    }
}
