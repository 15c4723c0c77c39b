package com.dorvizo.employee.main.ui.base;

/**
 * <h4>说明:</h4>  <br/>
 * 1.实现此接口的 <code>Activity</code>,将用 {@link Fragment} 中获取
 * 当前选中的 {@link BaseFragment} </>
 */

public interface BackHandledInterface {
    /**
     * Called by BaseFragment.onStart. The implementer keeps this fragment and asks it first on
     * back press.
     */
    void setSelectedFragment(BaseFragment selectedFragment);
}
