/*
 * Lists MapBean entries in the same basetools_popup_item row layout as the string popup, using
 * each bean's map name as the option text; convert routes every row through bindItem.
 */
package com.dorvizo.employee.main.popup.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.worktable.MapBean;

public class MapPopupAdapter extends BaseQuickAdapter<MapBean,BaseViewHolder> {
    public MapPopupAdapter() {
        super(R.layout.basetools_popup_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, MapBean item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder holder, MapBean bean) {
        holder.setText(R.id.btn_popup_option,bean.getMapName());

    }
}
