/*
 * One car brand with its initial-letter field, icon and name, its series, and each series' models,
 * which form the parent and child rows of the expandable series list.
 */
package com.prilalio.daojia.model;

import com.ralrovio.android.prilalio.life.adapter.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

public class CarBrandSeries {

    public String brandIcon;
    public String brandFl;
    public String brandName;

    public List<CarSeries> carSeriesList;

    /**
     * Gson skips transient fields, so headerId is never read from JSON. CarBrandsActivity fills it
     * with the char code of brandFl's first character.
     */
    public transient int headerId;

    /**
     * Every series starts collapsed and exposes carModelsList as its children.
     */
    public class CarSeries implements ParentListItem {

        public String seriesName;
        public List<CarModel> carModelsList;

        @Override
        public List<?> getChildItemList() {
            return carModelsList;
        }

        @Override
        public boolean isInitiallyExpanded() {
            return false;
        }

    }

    public class CarModel {
        public String wholeModelName;
        public String carModelId;
    }

}
