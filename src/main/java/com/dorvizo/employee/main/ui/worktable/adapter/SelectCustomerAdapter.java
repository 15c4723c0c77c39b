/*
 * Binds CRMBean customers into item_list_select_customer rows using the same field and visibility
 * rules as the CRM list. Child clicks are registered on the phone and navigation icons instead of
 * a detail icon.
 */
package com.dorvizo.employee.main.ui.worktable.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.worktable.CRMBean;

public class SelectCustomerAdapter extends BaseQuickAdapter<CRMBean, BaseViewHolder> {
    public SelectCustomerAdapter() {
        super(R.layout.item_list_select_customer);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, CRMBean bean) {
        bindCustomer(holder, bean);
    }

    protected void bindCustomer(@NonNull BaseViewHolder holder, CRMBean bean) {
        String address = "";
        // If both parts are empty the address stays empty; if only one is set, that part is used
        // alone; if both are set, they are joined by a single space.
        if (!TextUtils.isEmpty(bean.getAddress()) || !TextUtils.isEmpty(bean.getAddressDetail())) {
            if (TextUtils.isEmpty(bean.getAddress())) {
                address = bean.getAddressDetail();
            } else if (TextUtils.isEmpty(bean.getAddressDetail())) {
                address = bean.getAddress();
            } else {
                address = String.format("%s %s", bean.getAddress(), bean.getAddressDetail());
            }
        }
        // Each optional view is visible only when its text is non-empty. For the address, the
        // whole ll_address container is toggled, not just tv_address.
        holder
                .setText(R.id.tv_name, bean.getName())
                .setText(R.id.tv_remark, bean.getRemark())
                .setText(R.id.tv_address, address)
                .setText(R.id.tv_company_name, bean.getCompanyName())
                .setGone(R.id.tv_remark, !TextUtils.isEmpty(bean.getRemark()))
                .setGone(R.id.ll_address, !TextUtils.isEmpty(address))
                .setGone(R.id.tv_company_name, !TextUtils.isEmpty(bean.getCompanyName()))
                .addOnClickListener(R.id.iv_phone, R.id.iv_navigation);
    }
}
