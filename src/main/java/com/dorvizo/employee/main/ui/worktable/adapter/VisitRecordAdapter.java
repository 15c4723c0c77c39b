/*
 * Fills item_visit_record rows with a customer visit's formatted time, purpose description and
 * summary.
 */
package com.dorvizo.employee.main.ui.worktable.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.worktable.CustomerVisitBean;
import com.dorvizo.employee.utils.TimeUtils;

public class VisitRecordAdapter extends BaseQuickAdapter<CustomerVisitBean, BaseViewHolder> {
    public VisitRecordAdapter() {
        super(R.layout.item_visit_record);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, CustomerVisitBean bean) {
        bindVisit(holder, bean);
    }

    protected void bindVisit(@NonNull BaseViewHolder holder, CustomerVisitBean bean) {
        // The visit time goes through TimeUtils.formatDate with the argument 6. The other fields
        // are set as given, with no visibility toggling.
        holder.setText(R.id.tv_time, TimeUtils.formatDate(bean.getVisitTime(), 6))
                .setText(R.id.tv_visit_purpose, bean.getPurposeDesc())
                .setText(R.id.tv_visit_summary, bean.getSummary());

    }
}
