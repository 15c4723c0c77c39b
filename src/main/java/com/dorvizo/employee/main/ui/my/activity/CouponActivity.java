/*
 * Lists coupons in three tabs, each a CouponListFragment created with that tab's status code.
 * initIndicator pairs the titles and statuses arrays into IndicatorBean entries and gives them to
 * a CommonNavigator whose adapter draws a colour-changing title and an underline for each entry.
 * It then builds one fragment per entry from that entry's status, so tabs and pages share order
 * and count by construction. Taps move the pager through selectPage, and swipes move the strip
 * through ViewPagerHelper.bind.
 */
package com.dorvizo.employee.main.ui.my.activity;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;

import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.errand.IndicatorBean;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.main.ui.base.BaseFragment;
import com.dorvizo.employee.main.ui.main.adapter.ViewPagerAdapter;
import com.dorvizo.employee.main.ui.my.fragment.CouponListFragment;
import com.dorvizo.employee.utils.DisplayUtils;
import com.dorvizo.employee.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import unnamed.NavigatorAdapter;
import unnamed.PagerIndicatorView;
import unnamed.PagerTitleView;

public class CouponActivity extends BaseActivity {

    private ImageButton backButton;
    private MagicIndicator magicIndicator;
    private MyViewPager viewPager;
    /**
     * Filled by initIndicator; both the navigator adapter and the fragment loop read from it.
     */
    private List<IndicatorBean> indicatorBeans;
    private ViewPagerAdapter pagerAdapter;
    private final String[] titles = {"未使用", "已使用", "已过期"};
    /**
     * Parallel to titles: the status at each index goes to that tab's fragment, so the first tab
     * is built with 2, the second with 1 and the third with 3.
     */
    private final int[] statuses = {2, 1, 3};
    /**
     * Cleared and refilled from indicatorBeans in initIndicator.
     */
    private List<BaseFragment> fragments = new ArrayList<>();//Fragment页列表

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coupon;
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.ib_back);
        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.view_pager);
    }

    @Override
    protected void initData() {
        initIndicator();
    }

    /**
     * 初始化Indicator
     */
    private void initIndicator() {
        if (indicatorBeans == null) {
            indicatorBeans = new ArrayList<>();
        }
        // statuses is indexed with the titles loop counter, so both arrays must have the same
        // length.
        for (int i = 0; i < titles.length; i++) {
            IndicatorBean indicatorBean = new IndicatorBean();
            indicatorBean.setStatus(statuses[i]);
            indicatorBean.setTitle(titles[i]);
            indicatorBeans.add(indicatorBean);
        }
        CommonNavigator commonNavigator = new CommonNavigator(getActivityInstance());
        // Adjust mode spreads the three titles evenly over the strip instead of making it scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new NavigatorAdapter() {
            @Override
            public int getCount() {
                return indicatorBeans.size();
            }

            @Override
            public PagerTitleView getTitleView(Context context, int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(context.getResources().getColor(R.color.indicator_text_color_n));
                colorTransitionPagerTitleView.setSelectedColor(context.getResources().getColor(R.color.indicator_text_color_p));
                colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                colorTransitionPagerTitleView.setText(indicatorBeans.get(index).getTitle());
                // Tapping a title only moves the pager; the selection colours follow through the
                // pager binding.
                colorTransitionPagerTitleView.setOnClickListener(v -> selectPage(index, v));
                return colorTransitionPagerTitleView;
            }

            private void selectPage(int index, View v) {
                viewPager.setCurrentItem(index);
            }


            @Override
            public PagerIndicatorView getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The line is as wide as the title text.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setStartInterpolator(new AccelerateInterpolator());
                // The line's edges move on separate curves, accelerating at the start and
                // decelerating with factor 1.6 at the end.
                indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
                indicator.setRoundRadius(DisplayUtils.dpToPx(2.0F));
                indicator.setColors(context.getResources().getColor(R.color.indicator_text_color_p));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        //fragment
        fragments.clear();
        // Each fragment receives its bean's status, so index 0 is built with status 2, and page
        // order matches tab order.
        for (int i = 0; i < indicatorBeans.size(); i++) {
            fragments.add(CouponListFragment.newInstance(indicatorBeans.get(i).getStatus()));
        }
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Three tabs give a limit of 3, so every coupon page stays in memory once it is created.
        viewPager.setOffscreenPageLimit(indicatorBeans.size());
        // Bound last so that swipes update the strip's selected title and indicator.
        ViewPagerHelper.bind(magicIndicator, viewPager);

    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onSingleClick(View view) {
        // Only the back button is registered, so only its id is handled.
        switch (view.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
        }
    }


}
