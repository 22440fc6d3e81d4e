/*
 * Area entry for a picker that adds pinyin and jianpin strings to BaseModel and shows the
 * inherited name as its picker text.
 */
package com.ralrovio.android.prilalio.life.model;

import prilalio.common.model.BaseModel;
import prilalio.common.widget.pickerview.IPickerViewData;

public class BaseAreaModel extends BaseModel implements IPickerViewData {
    public String pinyin;
    public String jianpin;

    public String getPickerViewText() {
        return name;
    }
}
