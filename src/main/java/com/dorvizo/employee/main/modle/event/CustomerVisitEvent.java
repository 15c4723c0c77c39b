/*
 * Carries one edit type for a customer-visit event, TYPE_ALL unless given; @IntDef is checked only
 * by lint, so any int is accepted at runtime.
 */
package com.dorvizo.employee.main.modle.event;

import androidx.annotation.IntDef;

public class CustomerVisitEvent {

    public static final int TYPE_ALL = 0;
    public static final int TYPE_SAVE_VISIT = 1; //保存拜访记录/修改拜访记录，归类为此

    @IntDef({TYPE_ALL, TYPE_SAVE_VISIT})
    @interface EditType {}

    @EditType
    private int type = TYPE_ALL;

    public CustomerVisitEvent(@EditType int type) {
        this.type = type;
    }

    public int getEditType() {
        return type;
    }

    public void setEditType(@EditType int editType) {
        this.type = editType;
    }
}
