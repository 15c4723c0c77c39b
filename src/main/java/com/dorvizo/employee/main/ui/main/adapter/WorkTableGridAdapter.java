/*
 * Fills one cell of a work-table grid for each WorkTableEnum, showing its image resource loaded
 * through GlideUtils and its title. WorkTableAdapter gives each row its own instance.
 */
package com.dorvizo.employee.main.ui.main.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.main.WorkTableEnum;
import com.dorvizo.employee.utils.GlideUtils;

public class WorkTableGridAdapter extends BaseQuickAdapter<WorkTableEnum, BaseViewHolder> {

    public WorkTableGridAdapter() {
        super(R.layout.item_work_table_grid);
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkTableEnum item) {
        GlideUtils.loadResourceImage(mContext, (ImageView) helper.getView(R.id.iv_pic), item.getImgRes());
        helper.setText(R.id.tv_title, item.getTitle());
    }
}
