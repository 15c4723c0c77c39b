/*
 * Opens the screen a tapped banner points to, after checking that the context is still usable and
 * the banner is not null. Only link type 1 is handled: its link text is read as a numeric id and
 * passed, with the title and a category id, to the web screen. Every other link type does nothing.
 */
package unnamed;

import android.content.Context;

import com.dorvizo.employee.main.modle.bean.home.BannerInfoBean;
import com.dorvizo.employee.main.ui.home.activity.WebActivity;
import com.dorvizo.employee.utils.ActivityUtils;

public class BannerClickHandler {
    
    public static void openBanner(Context context, BannerInfoBean bannerInfoBean) {
        // Passes -1 as the category id for callers that have none.
        openBanner(context, -1, bannerInfoBean);
    }
    
    public static void openBanner(Context context, int firstCateId,
                                  BannerInfoBean bannerInfoBean) {
        if (!ActivityUtils.isValidContext(context) || bannerInfoBean == null)
            return;
        switch (bannerInfoBean.getLinkType()) {
            case 1:
                try {
                    String link = bannerInfoBean.getLink();
                    // A non-numeric link such as "abc" throws here and is only logged, so nothing
                    // opens.
                    int id = Integer.parseInt(link);
                    String title = bannerInfoBean.getTitle();
                    WebActivity.start(context, firstCateId, id, title);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
    
}
