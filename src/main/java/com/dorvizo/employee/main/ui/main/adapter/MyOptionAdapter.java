/*
 * Renders settings-style rows from MyOptionBean: a title, optional icon, optional content text, an
 * optional arrow and an optional switch. Rows that show a switch are disabled as a whole. Switch
 * toggles are reported through OptionCheckedListener along with the row's position at the moment
 * of the toggle.
 */
package com.dorvizo.employee.main.ui.main.adapter;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.my.MyOptionBean;
import com.dorvizo.employee.utils.DisplayUtils;
import com.dorvizo.employee.widget.SwitchButton;

import java.util.List;

public class MyOptionAdapter extends BaseQuickAdapter<MyOptionBean, BaseViewHolder> {
    private OptionCheckedListener listener;

    public MyOptionAdapter(@Nullable List<MyOptionBean> data) {
        super(R.layout.item_my_option, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyOptionBean item) {
        // setGone shows a view when its flag is true. An icon value of 0 hides the icon, and empty
        // content hides the content text.
        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_content, item.getContent())
                .setImageResource(R.id.iv_icon, item.getIcon())
                .setGone(R.id.iv_icon, item.getIcon() != 0)
                .setGone(R.id.tv_content, !TextUtils.isEmpty(item.getContent()))
                .setGone(R.id.iv_more, item.isShowMore())
                .setGone(R.id.mSwitchButton, item.isShowButton());
        // Content ends 17dp from the edge when the arrow is shown, leaving room for it, and sits
        // flush against the edge otherwise.
        ViewGroup.LayoutParams lp = helper.getView(R.id.tv_content).getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).setMarginEnd(item.isShowMore() ? DisplayUtils.dpToPx(17.0F) : 0);
            helper.getView(R.id.tv_content).setLayoutParams(lp);
        }
        // A colour of 0 means no override, so the layout's colour stays in place.
        if (item.getTitleColor() != 0) {
            helper.setTextColor(R.id.tv_title, mContext.getResources().getColor(item.getTitleColor()));
        }
        if (item.getContentColor() != 0) {
            helper.setTextColor(R.id.tv_content, mContext.getResources().getColor(item.getContentColor()));
        }
        // Rows with a switch are disabled so tapping the row doesn't act as a row click; only the
        // switch responds.
        helper.itemView.setEnabled(!item.isShowButton());
        if (item.isShowButton()) {
            SwitchButton mSwitchButton = helper.getView(R.id.mSwitchButton);
            // The checked state is set from the bean on every bind, and a new listener replaces
            // the previous one on this switch.
            mSwitchButton.setChecked(item.isButtonOpen());
            mSwitchButton.setOnCheckedChangeListener((buttonView, isChecked) -> notifyCheckedChange(helper, buttonView, isChecked));
        }
    }

    private void notifyCheckedChange(BaseViewHolder helper, SwitchButton buttonView, boolean isChecked) {
        if (listener != null) {
            // getLayoutPosition is read when the switch changes, not when the row was bound.
            listener.onCheckedChange(helper.getLayoutPosition(), buttonView, isChecked);
        }
    }

    public void setOnOptionCheckedListener(OptionCheckedListener listener) {
        this.listener = listener;
    }

    public interface OptionCheckedListener {
        void onCheckedChange(int helperPosition, SwitchButton buttonView, boolean isChecked);
    }
}
