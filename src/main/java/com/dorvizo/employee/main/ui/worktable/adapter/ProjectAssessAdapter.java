/*
 * Renders customer project forecast records in item_project_forecast rows. Each row shows the
 * amount with 元, the creation time and a label for the kind of forecast, and the row is disabled
 * when the bean reports it is not enabled.
 */
package com.dorvizo.employee.main.ui.worktable.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.worktable.CustomerProjectAssessBean;
import com.dorvizo.employee.utils.DistanceUtils;
import com.dorvizo.employee.utils.TimeUtils;

public class ProjectAssessAdapter extends BaseQuickAdapter<CustomerProjectAssessBean, BaseViewHolder> {
    public ProjectAssessAdapter() {
        super(R.layout.item_project_forecast);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, CustomerProjectAssessBean bean) {
        bindAssess(holder, bean);
    }

    protected void bindAssess(@NonNull BaseViewHolder holder, CustomerProjectAssessBean bean) {
        String assess = "";
        // assessType 1, 2 and 3 map to first or re-estimate, added estimate and reduced estimate.
        // Any other value leaves the label empty.
        switch (bean.getAssessType()) {
            case 1:
                assess = "首次/重新预估";
                break;
            case 2:
                assess = "新增预估";
                break;
            case 3:
                assess = "减少预估";
                break;
        }
        holder.setText(R.id.tv_amount, String.format("%s元", DistanceUtils.format(bean.getAmount())))
                .setText(R.id.tv_time, TimeUtils.formatDate(bean.getCreateTime(), 12))
                .setText(R.id.tv_forecast_type, assess);
        // The enabled state is set on every bind, so a recycled row never keeps the previous
        // item's state.
        holder.itemView.setEnabled(bean.isEnable());
    }
}
