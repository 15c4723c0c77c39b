/*
 * Binds PopupBeanList entries to item_popup_list rows, each with a name and an optional icon drawn
 * from a resource id; convert delegates to bindItem so subclasses can change the binding.
 */
package com.dorvizo.employee.main.popup.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.errand.PopupBeanList;
import com.dorvizo.employee.utils.GlideUtils;

public class ListPopupAdapter extends BaseQuickAdapter<PopupBeanList,BaseViewHolder> {

    public ListPopupAdapter() {
        super(R.layout.item_popup_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, PopupBeanList item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder holder,PopupBeanList bean){
        GlideUtils.loadResourceImage(mContext, (ImageView) holder.getView(R.id.iv_icon), bean.getIcon());
        // setGone ties the icon's visibility to getIcon() being above zero; the image load above
        // runs for every row regardless.
        holder.setText(R.id.tv_name,bean.getName())
        .setGone(R.id.iv_icon,bean.getIcon()>0);

    }
}
