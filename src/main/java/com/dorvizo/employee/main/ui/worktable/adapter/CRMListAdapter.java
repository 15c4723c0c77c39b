/*
 * Binds each CRMBean to an item_list_crm row showing the name, remark, a merged address and the
 * company name. The remark, the address block and the company name are hidden when their text is
 * empty. Clicks on the phone and detail icons are registered as child clicks, so the owning
 * screen's child-click listener receives them.
 */
package com.dorvizo.employee.main.ui.worktable.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.worktable.CRMBean;

public class CRMListAdapter extends BaseQuickAdapter<CRMBean, BaseViewHolder> {
    public CRMListAdapter() {
        super(R.layout.item_list_crm);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, CRMBean bean) {
        bindCrm(holder, bean);
    }

    /**
     * The address stays empty when both parts are empty. With only one part, that part is used;
     * with both, they are joined by one space, e.g. "Block A" and "Room 5" give "Block A Room 5".
     */
    protected void bindCrm(@NonNull BaseViewHolder holder, CRMBean bean) {
        String address = "";
        if (!TextUtils.isEmpty(bean.getAddress()) || !TextUtils.isEmpty(bean.getAddressDetail())) {
            if (TextUtils.isEmpty(bean.getAddress())) {
                address = bean.getAddressDetail();
            } else if (TextUtils.isEmpty(bean.getAddressDetail())) {
                address = bean.getAddress();
            } else {
                address = String.format("%s %s", bean.getAddress(), bean.getAddressDetail());
            }
        }
        // setGone here takes a visibility flag: true shows the view and false sets it GONE, so
        // each optional view appears only when its text is non-empty.
        holder
            .setText(R.id.tv_name, bean.getName())
            .setText(R.id.tv_remark, bean.getRemark())
            .setText(R.id.tv_address, address)
            .setText(R.id.tv_company_name, bean.getCompanyName())
            .setGone(R.id.tv_remark, !TextUtils.isEmpty(bean.getRemark()))
            .setGone(R.id.ll_address, !TextUtils.isEmpty(address))
            .setGone(R.id.tv_company_name, !TextUtils.isEmpty(bean.getCompanyName()))
            .addOnClickListener(R.id.iv_phone, R.id.iv_detail);
    }
}
