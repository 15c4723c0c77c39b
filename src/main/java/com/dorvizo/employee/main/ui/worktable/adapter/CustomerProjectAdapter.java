/*
 * Shows each customer project as an item_customer_project row with its name and amount.
 */
package com.dorvizo.employee.main.ui.worktable.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.worktable.CustomerProjectBean;
import com.dorvizo.employee.utils.DistanceUtils;

public class CustomerProjectAdapter extends BaseQuickAdapter<CustomerProjectBean, BaseViewHolder> {
    public CustomerProjectAdapter() {
        super(R.layout.item_customer_project);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, CustomerProjectBean bean) {
        bindProject(holder, bean);
    }

    /**
     * The amount is passed through DistanceUtils.format and gets 元 appended. convert only
     * delegates to this protected method, so a subclass can replace the binding.
     */
    protected void bindProject(@NonNull BaseViewHolder holder, CustomerProjectBean bean) {
        holder
            .setText(R.id.tv_project_name, bean.getName())
            .setText(R.id.tv_amount, String.format("%s元", DistanceUtils.format(bean.getAmount())));
    }
}
