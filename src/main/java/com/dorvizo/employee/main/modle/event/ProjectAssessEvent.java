/*
 * Carries one edit type for a project-assessment event, TYPE_ALL unless given; @IntDef is checked
 * only by lint, so any int is accepted at runtime.
 */
package com.dorvizo.employee.main.modle.event;

import androidx.annotation.IntDef;

public class ProjectAssessEvent {

    public static final int TYPE_ALL = 0;
    public static final int TYPE_SAVE_ASSESS = 1;

    @IntDef({TYPE_ALL, TYPE_SAVE_ASSESS})
    @interface EditType {}

    @EditType
    private int type = TYPE_ALL;

    public ProjectAssessEvent(@EditType int type) {
        this.type = type;
    }

    public int getEditType() {
        return type;
    }

    public void setEditType(@EditType int editType) {
        this.type = editType;
    }
}
