/*
 * One billing organization for a picker: getPickerViewText gives orgName as its display text, and
 * the other fields are carried as plain data.
 */
package com.ralrovio.android.prilalio.life.model.lifepay;

import prilalio.common.widget.pickerview.IPickerViewData;

public class LifeAgency implements IPickerViewData {
    public String type;
    public String orgName;
    public String orgId;
    public String cityId;
    public String categoryId;
    public String validationExp;
    public String backResv1;
    public String fullName;
    public String remark;
    public boolean needPwd;
    public String typeName;

    public String getPickerViewText() {
        return orgName;
    }
}
