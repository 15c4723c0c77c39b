/*
 * Lint-checked annotation restricting getEventBusMode return values to the three RegisterConstants
 * values.
 */
package com.dorvizo.employee.main.ui.base;

import androidx.annotation.IntDef;

/**
 * <h4>说明:</h4>  <br/>
 * 1.EventBus 注册时机注解 </>
 */
@IntDef({
        RegisterConstants.NONE,
        RegisterConstants.ON_CREATE,
        RegisterConstants.ON_RESUME
})
@interface RegisterMode {
}
