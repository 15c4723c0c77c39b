// Stand-in for MagicIndicator's IPagerIndicator (net.lucode.hackware.magicindicator.buildins.commonnavigator.abs,
// not served): the second name the app uses for it; an indicator that is a PagerIndicatorView is a PagerIndicator.
package unnamed;

public interface PagerIndicatorView extends PagerIndicator {
}
