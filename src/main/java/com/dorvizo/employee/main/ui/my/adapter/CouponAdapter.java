/*
 * Binds one coupon to each list row. The ticket name is split into a styled heading, the face
 * value is shown in large white text with the currency unit, and the validity period is shown from
 * start to end date. The state passed to the constructor applies to every row and decides whether
 * each row view is enabled.
 */
package com.dorvizo.employee.main.ui.my.adapter;

import android.text.SpannableStringBuilder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.my.CouponBean;
import com.dorvizo.employee.utils.DistanceUtils;
import com.dorvizo.employee.utils.SpanUtils;
import com.dorvizo.employee.utils.TimeUtils;

public class CouponAdapter extends BaseQuickAdapter<CouponBean, BaseViewHolder> {
    /**
     * Shared by all rows; only state 2 leaves the rows enabled.
     */
    private int state;

    public CouponAdapter(int state) {
        super(R.layout.item_coupon, null);
        this.state = state;
    }

    @Override
    protected void convert(BaseViewHolder helper, CouponBean item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, CouponBean item) {
        SpannableStringBuilder name;

        boolean isEnabled = state == 2;
        // A name such as "A-B" gives "A" at 14sp on its own line and "B" at 12sp below it. Text
        // after a second hyphen is dropped, and a name with no hyphen gives a single 14sp line.
        String[] split = item.getTicketname().split("-");
        if (split.length >= 2) {
            name = new SpanUtils().appendLine(split[0]).setForegroundColor(mContext.getResources().getColor(R.color.black_19))
                    .setFontSize(14, true).append(split[1]).setForegroundColor(mContext.getResources().getColor(R.color.black_19))
                    .setFontSize(12, true).create();
        } else if (split.length >= 1) {
            name = new SpanUtils().append(split[0]).setForegroundColor(mContext.getResources().getColor(R.color.black_19))
                    .setFontSize(14, true).create();
        } else {
            // Reached only when split returns no parts, which happens when the name is made up
            // only of hyphens, because split drops trailing empty strings. The raw name is then
            // shown unstyled.
            name = new SpannableStringBuilder(item.getTicketname());
        }

        // The amount is drawn at 34sp and the currency unit at 12sp, both in white.
        SpannableStringBuilder price = new SpanUtils().append(DistanceUtils.formatMoney(item.getJe()))
                .setForegroundColor(mContext.getResources().getColor(R.color.white)).setFontSize(34, true)
                .append("元").setForegroundColor(mContext.getResources().getColor(R.color.white))
                .setFontSize(12, true).create();

        // Set on the whole row view, so rows for every state other than 2 are disabled.
        helper.itemView.setEnabled(isEnabled);
        helper.setText(R.id.tv_name, name)
                .setText(R.id.tv_date, String.format("有效期 %s 至 %s", TimeUtils.formatDate(item.getStartdate(),
                        6), TimeUtils.formatDate(item.getEnddate(), 6)))
                .setText(R.id.tv_price, price);
    }
}
