/*
 * Event carrying a success flag, true unless the boolean constructor sets it false.
 */
package com.dorvizo.employee.main.modle.event;

/**
 * desc   : 用于更新我的页面的个人信息
 */
public class UpdateMyInfoEvent {

    //是否修改成功了，默认认为修改都成功了的
    private boolean isSuccess = true;

    public UpdateMyInfoEvent() {
    }

    public UpdateMyInfoEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

}
