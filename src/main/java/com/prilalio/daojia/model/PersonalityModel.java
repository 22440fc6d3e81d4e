/*
 * One service attribute group, with its required and multiple-choice flags and its selectable
 * tips. The transient fields hold the current pick, and Gson leaves them out of (de)serialization.
 */
package com.prilalio.daojia.model;

import java.util.ArrayList;

import prilalio.common.widget.pickerview.IPickerViewData;

/**
 * <p> 服务属性标签 </p>
 */
public class PersonalityModel {

    public int servicePersonaliseId;
    public String title;
    public boolean required;
    public boolean multipleChoice;

    /**
     * Starts at -1 until a tip is selected.
     */
    public transient int selectedPosition = -1;
    public transient StringBuilder selectTips;

    public ArrayList<PersonalityTip> personalityTipList;

    public static class PersonalityTip implements IPickerViewData {
        public String servicePersonaliseName;
        public String description;
        public int type;

        public transient boolean isChoiced = false;

        /**
         * Provides the text the picker view shows for this tip.
         */
        public String getPickerViewText() {
            return servicePersonaliseName;
        }
    }

}
