/*
 * Shows a list of plain strings in basetools_popup_item rows, writing each string as the text of
 * btn_popup_option; convert passes every row to the overridable bindItem.
 */
package com.dorvizo.employee.main.popup.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.employee.R;

public class BottomPopupAdapter extends BaseQuickAdapter<String,BaseViewHolder> {

    public BottomPopupAdapter() {
        super(R.layout.basetools_popup_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder holder, String bean) {
        holder.setText(R.id.btn_popup_option, bean);
    }
}
