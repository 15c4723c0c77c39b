/*
 * Reads the cached staff card through SessionHelper and writes it through
 * PrefsUtils.setFirstCardInfo.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.dorvizo.employee.main.modle.bean.my.CardInfoBean;
import com.dorvizo.employee.utils.PrefsUtils;

/**
 * Older name of the staff card cache (the "first" card that SessionHelper reads).
 */
public class CardInfoStore {

    public static CardInfoBean getCardInfo(Context context) {
        return SessionHelper.getFirstCardInfo(context);
    }

    /**
     * null clears the cache.
     */
    public static void saveCardInfo(Context context, CardInfoBean cardInfo) {
        // A fresh Gson serializes the whole bean on each save.
        PrefsUtils.getInstance(context).setFirstCardInfo(cardInfo == null ? "" : new Gson().toJson(cardInfo));
    }
}
