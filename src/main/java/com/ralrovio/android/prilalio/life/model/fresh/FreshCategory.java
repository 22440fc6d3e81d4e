/*
 * Fresh-goods category with an icon and English name, split into named subcategories that each
 * list their ids as strings.
 */
package com.ralrovio.android.prilalio.life.model.fresh;

import prilalio.common.model.BaseModel;

import java.util.List;

public class FreshCategory extends BaseModel {
    public String englishName;
    public String icon;
    public List<SubCategory> subcategoryList;

    public static class SubCategory {
        public String name;
        public String[] idList;
    }
}
