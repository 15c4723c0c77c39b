/*
 * Binds one canteen transaction record to each list row. A row shows a title built from the
 * record's type and event-type names, its creation time and a monospace balance line. It also
 * shows the amount with a sign and colour chosen from the type and event type. The no-argument
 * constructor starts the adapter with no data, and rows are added later through the adapter's data
 * methods.
 */
package com.dorvizo.employee.main.ui.my.adapter;

import android.graphics.Typeface;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.my.CanteenRecordBean;
import com.dorvizo.employee.utils.DistanceUtils;
import com.dorvizo.employee.utils.SpanUtils;
import com.dorvizo.employee.utils.TimeUtils;

import java.util.List;

public class CanteenConsumeRecordAdapter extends BaseQuickAdapter<CanteenRecordBean, BaseViewHolder> {
    public CanteenConsumeRecordAdapter() {
        this(null);
    }

    public CanteenConsumeRecordAdapter(@Nullable List<CanteenRecordBean> data) {
        super(R.layout.item_my_canteen_consume_record, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CanteenRecordBean item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, CanteenRecordBean item) {
        // A record counts as incoming when its type is 1 and its event type is neither 2 nor -1,
        // or when its type is 99. For example, type 1 with event type 3 shows "+" in yellow, and
        // type 1 with event type 2 shows "-" in dark text.
        boolean isPositive = item.getType() == 1 && item.getEvenType() != 2 && item.getEvenType() != -1 ||
                item.getType() == 99;

        // For type 1 with event type 2 or -1, only the event-type name is shown. Other type-1
        // records show "typeName-eventTypeName", and every other type shows only its type name.
        helper.setText(R.id.tv_title, item.getType() == 1 ? ((item.getEvenType() == 2 || item.getEvenType() == -1) ?
                item.getEvenTypeName() : (item.getTypeName() + "-" + item.getEvenTypeName())) : item.getTypeName())
                .setText(R.id.tv_time, TimeUtils.formatDate(item.getCreateTime(), 9))
                .setText(R.id.tv_balance, new SpanUtils().append("余额：").append(String.format("¥%s",
                        DistanceUtils.formatMoney(item.getBalance()))).setTypeface(Typeface.MONOSPACE).create())
                .setText(R.id.tv_price, String.format("%s%s", isPositive ? "+" : "-",
                        DistanceUtils.formatMoney(item.getAmount())))
                .setTextColor(R.id.tv_price, isPositive ? mContext.getResources().getColor(R.color.yellow) :
                        mContext.getResources().getColor(R.color.black_222));
    }
}
