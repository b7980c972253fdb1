/*
 * Describes one area record with a sort code, creation time, description, id, parent id, code and
 * full name, and lets the record appear as an item in a picker view. The picker reads the item's
 * label through getPickerViewText, which returns the full name.
 */
package com.lordevan.app.api.vo;

import com.contrarywind.interfaces.IPickerViewData;

public class AreaVO extends BaseVO implements IPickerViewData {

    private int F_SortCode;
    private String F_CreatorTime;
    private String F_Description;
    private String F_Id;
    private String F_ParentId;
    private String F_EnCode;
    private String F_FullName;

    /**
     * F_SortCode is a primitive int, so an unset value reads as 0.
     */
    public int getF_SortCode() {
        return F_SortCode;
    }

    public void setF_SortCode(int f_SortCode) {
        F_SortCode = f_SortCode;
    }

    public String getF_CreatorTime() {
        return F_CreatorTime;
    }

    public void setF_CreatorTime(String f_CreatorTime) {
        F_CreatorTime = f_CreatorTime;
    }

    public String getF_Description() {
        return F_Description;
    }

    public void setF_Description(String f_Description) {
        F_Description = f_Description;
    }

    public String getF_Id() {
        return F_Id;
    }

    public void setF_Id(String f_Id) {
        F_Id = f_Id;
    }

    public String getF_ParentId() {
        return F_ParentId;
    }

    public void setF_ParentId(String f_ParentId) {
        F_ParentId = f_ParentId;
    }

    public String getF_EnCode() {
        return F_EnCode;
    }

    public void setF_EnCode(String f_EnCode) {
        F_EnCode = f_EnCode;
    }

    public String getF_FullName() {
        return F_FullName;
    }

    public void setF_FullName(String f_FullName) {
        F_FullName = f_FullName;
    }

    /**
     * Returns F_FullName unchanged, so the label is exactly the stored name, null included.
     */
    @Override
    public String getPickerViewText() {
        return F_FullName;
    }
}
