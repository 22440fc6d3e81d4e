package com.ralrovio.android.prilalio.life.model;

import prilalio.common.model.LifeModel;
import prilalio.common.util.ListUtils;

import java.util.List;

/**
 * The sections of the life page, kept together so the whole page is cached on disk as one entry.
 */
public class Life {
    public List<LifeModel> bannerList;
    public List<LifeModel> serviceList;
    public List<LifeModel> activityList;
    public List<LifeModel> brandList;
    public List<LifeModel> itemList;

    /**
     * True when every section holds data.
     */
    public boolean isFill() {
        // Any one empty section makes the page count as not filled, even if the other four hold
        // data.
        return !ListUtils.isEmpty(bannerList) && !ListUtils.isEmpty(serviceList)
                && !ListUtils.isEmpty(activityList) && !ListUtils.isEmpty(brandList)
                && !ListUtils.isEmpty(itemList);
    }
}
