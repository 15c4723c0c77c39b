/*
 * Binds each consume record into an item_my_consume_record row: the consume type as the title, the
 * record date formatted with TimeUtils style 3, and the total money as a ¥ amount formatted by
 * DistanceUtils.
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

public class ConsumeRecordAdapter extends BaseQuickAdapter {

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // The adapter is raw, so items arrive as Object and are cast; an item of any other type
        // throws ClassCastException.
        convertRecord(helper, (ConsumeRecordBean) item);
    }

    public ConsumeRecordAdapter(@Nullable List data) {
        super(R.layout.item_my_consume_record, data);
    }

    protected void convertRecord(BaseViewHolder helper, ConsumeRecordBean item) {
        helper.setText(R.id.tv_title, item.getConsumetype())
                .setText(R.id.tv_time, TimeUtils.formatDate(item.getRecdate(), 3))
                .setText(R.id.tv_price, String.format("¥%s", DistanceUtils.formatMoney(item.getTotalmoney().doubleValue())));

    }

}
