// Stand-in for MagicIndicator's IPagerIndicator (net.lucode.hackware.magicindicator.buildins.commonnavigator.abs,
// not served; the app names it unnamed.PagerIndicator and unnamed.PagerIndicatorView): the mark under the
// selected tab, told where the titles are and how the pager moves.
package unnamed;

import android.view.View;

import java.util.List;

public interface PagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** The laid-out title views, in tab order, in the indicator's own coordinates. */
    void onPositionDataProvide(List<View> titleViews);
}
