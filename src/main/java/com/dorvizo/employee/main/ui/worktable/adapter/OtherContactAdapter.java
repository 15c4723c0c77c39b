/*
 * Binds other-contact entries to item_list_other_contact rows; convert passes each item straight
 * to the protected bindContact, which sets only the name and mobile text.
 */
package com.dorvizo.employee.main.ui.worktable.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.worktable.OtherContactBean;

public class OtherContactAdapter extends BaseQuickAdapter<OtherContactBean, BaseViewHolder> {
    public OtherContactAdapter() {
        super(R.layout.item_list_other_contact);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, OtherContactBean bean) {
        bindContact(holder, bean);
    }

    /**
     * No empty checks are made, so both views stay visible and show whatever the bean holds.
     */
    protected void bindContact(@NonNull BaseViewHolder holder, OtherContactBean bean) {
        holder.setText(R.id.tv_name, bean.getName())
                .setText(R.id.tv_mobile_phone, bean.getMobile());
    }
}
