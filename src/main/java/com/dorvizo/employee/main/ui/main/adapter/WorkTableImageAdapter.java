package com.dorvizo.employee.main.ui.main.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.main.WorkTableEnum;
import com.dorvizo.employee.utils.GlideUtils;

/**
 * Fills the vertical image list of a work-table section, showing only each WorkTableEnum's image
 * resource with no title. WorkTableAdapter gives each row its own instance.
 */
public class WorkTableImageAdapter extends BaseQuickAdapter<WorkTableEnum, BaseViewHolder> {

    public WorkTableImageAdapter() {
        super(R.layout.item_work_table_image);
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkTableEnum item) {
        GlideUtils.loadResourceImage(mContext, (ImageView) helper.getView(R.id.iv_pic), item.getImgRes());
    }
}
