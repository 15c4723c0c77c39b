/*
 * Binds errand delivery records to list rows. Numeric provider and status codes become display
 * labels, the recipient is shown as a styled two-line block, and the courier info, phone icon and
 * cancel button are shown or hidden depending on the record. The phone icon and cancel button are
 * registered as child-click targets, so their taps go to whoever listens for item child clicks.
 */
package com.dorvizo.employee.main.ui.errand.adapter;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.errand.ErrandRecordBean;
import com.dorvizo.employee.utils.SpanUtils;
import com.dorvizo.employee.utils.TimeUtils;

public class ErrandRecordAdapter extends BaseQuickAdapter<ErrandRecordBean, BaseViewHolder> {
    public ErrandRecordAdapter() {
        // Passing null data makes the adapter start with no rows until data is set.
        super(R.layout.item_errand_record, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, ErrandRecordBean item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, ErrandRecordBean item) {
        String expressTypeStr = "";
        // A provider code not listed leaves the label empty, so the row shows the prefix with
        // nothing after it.
        switch (item.getExpressType()) {
            case 1:
                expressTypeStr = "达达";
                break;
            case 2:
                expressTypeStr = "顺丰";
                break;
            case 3:
                expressTypeStr = "美团同城送";
                break;
            case 4:
                expressTypeStr = "蜂鸟专送";
                break;
            default:
                break;
        }
        String statusStr = "";
        // Codes 2 and 8 share the same label. Any code not listed, 6 for example, falls back to
        // the generic error label.
        switch (item.getStatus()) {
            case 1:
                statusStr = "未接单";
                break;
            case 2:
            case 8:
                statusStr = "已接单";
                break;
            case 3:
                statusStr = "已取货";
                break;
            case 4:
                statusStr = "已完成";
                break;
            case 5:
                statusStr = "已取消";
                break;
            case 7:
                statusStr = "已过期";
                break;
            case 9:
                statusStr = "妥投异常返回中";
                break;
            case 10:
                statusStr = "妥投异常返回完成";
                break;
            case 1000:
                statusStr = "创建订单失败";
                break;
            default:
                statusStr = "订单异常";
                break;
        }
        // Cancelling is offered only for codes 1, 2 and 8: not yet taken, or accepted.
        boolean isCancelAble = item.getStatus() == 1 || item.getStatus() == 2 || item.getStatus() == 8;

        // 收货地址
        SpannableStringBuilder deliveryInfoBuild = new SpanUtils()
                .appendLine(String.format("%s  %s", item.getBuyerFullName(), item.getBuyerTelephone()))
                .setForegroundColor(mContext.getResources().getColor(R.color.black_28))
                .setFontSize(13, true)
                .append(item.getBuyerFullAddress())
                .setForegroundColor(mContext.getResources().getColor(R.color.gray_926c))
                .setFontSize(12, true)
                .create();

        // setGone(id, true) shows the view and false hides it. The courier block appears when
        // either the name or the phone is present, but the phone icon needs the phone itself.
        helper.setText(R.id.tv_order_code, String.format("订单编号：%s", item.getOrderCode()))
                .setText(R.id.tv_express_type, String.format("服务商：%s", expressTypeStr))
                .setText(R.id.tv_status, statusStr)
                .setText(R.id.tv_delivery_info, deliveryInfoBuild)
                .setText(R.id.tv_express_info, String.format("跑腿小哥：%s  %s", item.getDm_name(), item.getDm_mobile()))
                .setText(R.id.tv_time, String.format("呼叫时间：%s", TimeUtils.formatDate(item.getOperateTime(), 2)))
                .setGone(R.id.ll_express_info, (!TextUtils.isEmpty(item.getDm_name()) || !TextUtils.isEmpty(item.getDm_mobile())))
                .setGone(R.id.iv_phone, !TextUtils.isEmpty(item.getDm_mobile()))
                .setGone(R.id.tv_cancel_order, isCancelAble)

                .addOnClickListener(R.id.iv_phone)
                .addOnClickListener(R.id.tv_cancel_order);
    }
}
