/*
 * Shows two fixed card rows, the staff card first and the canteen card second, in a quick-adapter
 * list. Each row starts without card info and is filled in later when updateCardInfo receives a
 * matching CardInfoBean. convert renders a row in one of two states: without info it shows
 * placeholders and an apply button, and with info it shows the card number, balance and a pay
 * button. Taps on withdraw, apply and pay reach the host through the adapter's child-click
 * callback.
 */
package com.dorvizo.employee.main.ui.main.adapter;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.my.CardInfoBean;
import com.dorvizo.employee.main.modle.event.WrapperCardInfoEvent;
import com.dorvizo.employee.utils.DistanceUtils;
import com.dorvizo.employee.utils.SpanUtils;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends BaseQuickAdapter<WrapperCardInfoEvent, BaseViewHolder> {
    /**
     * Holds the entries the adapter displays, so changing one of these objects and notifying the
     * adapter redraws that row.
     */
    private List<WrapperCardInfoEvent> cardEvents = new ArrayList<>();

    public CardAdapter() {
        super(R.layout.item_my_card_info);
        initEvents();
    }

    // card type 0 is the staff card, 1 the canteen card
    private void initEvents() {
        // Both entries start with null card info, which convert draws as the not-yet-applied
        // state.
        cardEvents.add(new WrapperCardInfoEvent(WrapperCardInfoEvent.TYPE_EMPLOYEE, null));
        cardEvents.add(new WrapperCardInfoEvent(WrapperCardInfoEvent.TYPE_CANTEEN, null));
        setNewData(cardEvents);
    }

    /**
     * Routes a bean by its cardtype string: "4" fills the staff entry and "5" fills the canteen
     * entry. Any other value, or a null bean, changes nothing and triggers no refresh. For
     * example, a bean with cardtype "5" fails the staff test on entry 0, matches entry 1, is
     * stored there, and the list redraws once before the loop breaks.
     */
    public void updateCardInfo(CardInfoBean bean) {
        if (bean == null) {
            return;
        }
        for (WrapperCardInfoEvent event : cardEvents) {
            if (event.getCardType() == WrapperCardInfoEvent.TYPE_EMPLOYEE && TextUtils.equals("4", bean.getCardtype())) {
                event.setCardInfo(bean);
                notifyDataSetChanged();
                break;
            }
            if (event.getCardType() == WrapperCardInfoEvent.TYPE_CANTEEN && TextUtils.equals("5", bean.getCardtype())) {
                event.setCardInfo(bean);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Every view property is set in both branches, so a recycled row never keeps the other card
     * type's colour, icon or labels.
     */
    @Override
    protected void convert(@NonNull BaseViewHolder helper, WrapperCardInfoEvent item) {
        helper.setBackgroundColor(R.id.ll_card_info, item.getCardType() == WrapperCardInfoEvent.TYPE_EMPLOYEE ? mContext.getResources().getColor(R.color.black_222) : mContext.getResources().getColor(R.color.yellow5))
                .setImageResource(R.id.iv_card_type, item.getCardType() == WrapperCardInfoEvent.TYPE_EMPLOYEE ? R.drawable.icon_ygk_white : R.drawable.icon_fanka_white)
                .setText(R.id.tv_apply_card, item.getCardType() == WrapperCardInfoEvent.TYPE_EMPLOYEE ? mContext.getString(R.string.apply_staff_card) : mContext.getString(R.string.apply_canteen_card))
                .setText(R.id.tv_card_number, String.format("%s  NO.%s", item.getCardType() == WrapperCardInfoEvent.TYPE_EMPLOYEE ? mContext.getString(R.string.staff_card_chinese) : mContext.getString(R.string.canteen_card)
                        , item.getCardInfo() == null ? "-----" : item.getCardInfo().getCardno()))
                .setGone(R.id.tv_withdraw, (item.getCardType() == WrapperCardInfoEvent.TYPE_CANTEEN && item.getCardInfo() != null && item.getCardInfo().getTotalmoney().doubleValue() > 0))
                .setGone(R.id.tv_apply_card, item.getCardInfo() == null)
                .setGone(R.id.btn_pay, item.getCardInfo() != null)
                .addOnClickListener(R.id.tv_withdraw, R.id.tv_apply_card, R.id.btn_pay);

        // Builds the balance text into tv_balance as a grey 13-size label line followed by a
        // 21-size monospace amount. The amount is formatted by DistanceUtils, or shown as "¥---"
        // when there is no card info.
        SpanUtils.with(helper.getView(R.id.tv_balance))
                .appendLine(String.format(" %s", mContext.getString(R.string.balance)))
                .setForegroundColor(mContext.getResources().getColor(R.color.gray_888))
                .setFontSize(13, true)
                .append(String.format("¥%s", item.getCardInfo() == null ? "---" : DistanceUtils.format(item.getCardInfo().getTotalmoney().doubleValue())))
                .setTypeface(Typeface.MONOSPACE)
                .setForegroundColor(mContext.getResources().getColor(R.color.black_222))
                .setFontSize(21, true)
                .create();
    }
}
