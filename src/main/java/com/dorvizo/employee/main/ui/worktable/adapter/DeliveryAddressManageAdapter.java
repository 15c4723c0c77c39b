/*
 * Lists customer delivery addresses in item_list_delivery_address rows, each showing the full
 * address and a styled line with the contact's name and mobile.
 */
package com.dorvizo.employee.main.ui.worktable.adapter;

import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.worktable.CustomerAddressBean;
import com.dorvizo.employee.utils.DisplayUtils;
import com.dorvizo.employee.utils.SpanUtils;

public class DeliveryAddressManageAdapter extends BaseQuickAdapter<CustomerAddressBean, BaseViewHolder> {
    public DeliveryAddressManageAdapter() {
        super(R.layout.item_list_delivery_address);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, CustomerAddressBean bean) {
        bindAddress(holder, bean);
    }

    /**
     * The address and its detail are joined by one space and written into the view with id tv_tax.
     * The name-and-mobile line is rebuilt as one span sequence on every bind: the name in
     * black_222 at size 15, a gap of 20dp converted to pixels, then the mobile in gray_888 at size
     * 13. create() applies the result to the TextView.
     */
    protected void bindAddress(@NonNull BaseViewHolder holder, CustomerAddressBean bean) {
        holder.setText(R.id.tv_tax, String.format("%s %s", bean.getAddress(), bean.getAddressDetail()));
        SpanUtils.with(((TextView) holder.getView(R.id.tv_name_and_mobile)))
                .append(bean.getName())
                .setForegroundColor(mContext.getResources().getColor(R.color.black_222))
                .setFontSize(15, true)
                .appendSpace(DisplayUtils.dpToPx(20.0F))
                .append(bean.getMobile())
                .setForegroundColor(mContext.getResources().getColor(R.color.gray_888))
                .setFontSize(13, true)
                .create();
    }
}
