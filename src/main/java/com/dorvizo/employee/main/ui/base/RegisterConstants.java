package com.dorvizo.employee.main.ui.base;

/**
 * <h4>说明:</h4>  <br/>
 * 1.EventBus 注册时机常量 </>
 */

public interface RegisterConstants {
    /** 不注册 */
    int NONE = 0;
    /** onCreate 时  register  onDestroy 时 unregister */
    int ON_CREATE = 1;
    /** onResume 时 register onPause 时 unregister */
    int ON_RESUME = 2;
}
