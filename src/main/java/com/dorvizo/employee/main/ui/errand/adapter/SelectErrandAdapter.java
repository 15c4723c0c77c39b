/*
 * Shows each errand service entry as a single row holding only its name; this adapter reports no
 * child-click targets.
 */
package com.dorvizo.employee.main.ui.errand.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.errand.ErrandServiceBean;

public class SelectErrandAdapter extends BaseQuickAdapter<ErrandServiceBean, BaseViewHolder> {
    public SelectErrandAdapter() {
        super(R.layout.item_select_arrend, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, ErrandServiceBean item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, ErrandServiceBean item) {
        helper.setText(R.id.tv_name, item.getName());
    }
}
