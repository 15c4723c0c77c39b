/*
 * Renders invoice titles in item_list_invoice rows with the title, an enterprise or personal tag,
 * and an optional styled tax number line that is hidden when the tax number is empty.
 */
package com.dorvizo.employee.main.ui.worktable.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.worktable.InvoiceListBean;
import com.dorvizo.employee.utils.DisplayUtils;
import com.dorvizo.employee.utils.SpanUtils;

public class InvoiceManageAdapter extends BaseQuickAdapter<InvoiceListBean, BaseViewHolder> {
    public InvoiceManageAdapter() {
        super(R.layout.item_list_invoice);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, InvoiceListBean bean) {
        bindInvoice(holder, bean);
    }

    /**
     * A titleType of 1 selects the enterprise label; any other value, including 0, shows the
     * personal label.
     */
    protected void bindInvoice(@NonNull BaseViewHolder holder, InvoiceListBean bean) {
        holder.setText(R.id.tv_name, bean.getTitle())
                .setText(R.id.tv_tag, bean.getTitleType() == 1 ? mContext.getString(R.string.enterprise) : mContext.getString(R.string.personal))
                .setText(R.id.tv_tax, bean.getTaxNo())
                .setGone(R.id.tv_tax, !TextUtils.isEmpty(bean.getTaxNo()));
        // When a tax number exists, the plain text set above is replaced by a span of the
        // tag_file_number label, a 10dp gap and the number. With no tax number the view is already
        // gone, so no span is built.
        if (!TextUtils.isEmpty(bean.getTaxNo())) {
            SpanUtils.with(((TextView) holder.getView(R.id.tv_tax)))
                    .append(mContext.getString(R.string.tag_file_number))
                    .appendSpace(DisplayUtils.dpToPx(10.0F))
                    .append(bean.getTaxNo())
                    .create();
        }
    }
}
