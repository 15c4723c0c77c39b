/*
 * Reports whether an edit succeeded and which kind of data it touched, using the four TYPE_
 * constants. Success defaults to true and the type to TYPE_ALL; @IntDef is checked only by lint,
 * so any int is accepted at runtime.
 */
package com.dorvizo.employee.main.modle.event;

import androidx.annotation.IntDef;

public class EditEvent {

    public static final int TYPE_ALL = 0; ////修改了企业信息、联系人、联系方式、地址，合同的数据
    public static final int TYPE_CONTACT = 1; //联系人
    public static final int TYPE_INVOICE = 2; //发票
    public static final int TYPE_ADDRESS = 3; //修改、新增了地址

    @IntDef({TYPE_ALL, TYPE_CONTACT, TYPE_INVOICE, TYPE_ADDRESS})
    @interface EditType {}


    //是否修改成功了，默认认为修改都成功了的
    private boolean isEditSuccess = true;

    @EditType
    private int editType = TYPE_ALL;

    /**
     * Leaves editType at TYPE_ALL.
     */
    public EditEvent(boolean isEditSuccess) {
        this.isEditSuccess = isEditSuccess;
    }

    public EditEvent(boolean isEditSuccess, @EditType int editType) {
        this.isEditSuccess = isEditSuccess;
        this.editType = editType;
    }

    /**
     * Returns the constructor's value unless setEditSuccess has changed it since.
     */
    public boolean isEditSuccess() {
        return isEditSuccess;
    }

    public void setEditSuccess(boolean editSuccess) {
        isEditSuccess = editSuccess;
    }

    public int getEditType() {
        return editType;
    }

    public void setEditType(@EditType int editType) {
        this.editType = editType;
    }

}
