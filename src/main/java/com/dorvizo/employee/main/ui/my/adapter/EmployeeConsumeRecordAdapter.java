/*
 * Binds one employee card consumption record to each list row: its consumption type as the title,
 * its record date formatted through TimeUtils, and its total amount as a price in yuan.
 */
package com.dorvizo.employee.main.ui.my.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.my.ConsumeRecordBean;
import com.dorvizo.employee.utils.DistanceUtils;
import com.dorvizo.employee.utils.TimeUtils;

import java.util.List;

public class EmployeeConsumeRecordAdapter extends BaseQuickAdapter<ConsumeRecordBean, BaseViewHolder> {
    public EmployeeConsumeRecordAdapter(@Nullable List<ConsumeRecordBean> data) {
        super(R.layout.item_my_employee_consume_record, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConsumeRecordBean item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, ConsumeRecordBean item) {
        // The total is converted with doubleValue before it is formatted, so each record handed to
        // this adapter needs a non-null total.
        helper.setText(R.id.tv_title, item.getConsumetype())
                .setText(R.id.tv_time, TimeUtils.formatDate(item.getRecdate(), 3))
                .setText(R.id.tv_price, String.format("¥%s",
                        DistanceUtils.formatMoney(item.getTotalmoney().doubleValue())));
    }
}
