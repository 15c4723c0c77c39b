/*
 * Shows two consumption-record pages, one for the employee card and one for the canteen card,
 * under a tab strip kept in step with a swipeable pager. initIndicator turns the parallel titles
 * and statuses arrays into IndicatorBean entries. It gives them to a CommonNavigator whose adapter
 * builds a title view and an underline indicator per entry, then loads one fragment per page and
 * binds strip and pager together. Tab index i selects pager page i, so the fragments must be added
 * in the same order as titles.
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
import com.dorvizo.employee.main.ui.my.fragment.CanteenConsumeRecordFragment;
import com.dorvizo.employee.main.ui.my.fragment.EmployeeConsumeRecordFragment;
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

public class ConsumeRecordActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_consume_record;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.gray_f5;
    }

    private ImageButton backButton;
    private MagicIndicator magicIndicator;
    private MyViewPager viewPager;
    /**
     * One entry per tab, built from titles and statuses; its size drives both the tab count and
     * the offscreen page limit.
     */
    private List<IndicatorBean> indicatorBeans;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Tab labels in display order; they must stay index-aligned with statuses and with the
     * fragments added in initIndicator.
     */
    private final String[] titles = new String[]{"员工卡", "饭卡"};
    /**
     * Status per tab, stored on each bean; the two fragments here are created without it.
     */
    private final int[] statuses = new int[]{0, 1};
    /**
     * Pages for the pager, cleared and refilled in initIndicator.
     */
    private List<BaseFragment> fragments = new ArrayList<>();

    @Override
    protected void initViews() {
        this.backButton = this.findViewById(R.id.ib_back);
        this.magicIndicator = this.findViewById(R.id.mMagicIndicator);
        this.viewPager = this.findViewById(R.id.mViewPager);
    }

    @Override
    protected void initData() {
        this.initIndicator();
    }

    @Override
    protected void initListeners() {
        this.backButton.setOnClickListener(this);
    }

    private void initIndicator() {
        if (this.indicatorBeans == null) {
            this.indicatorBeans = new ArrayList<>();
        }

        // The loop runs over titles and indexes statuses with the same i, so statuses needs at
        // least as many elements as titles.
        for (int i = 0; i < this.titles.length; ++i) {
            IndicatorBean bean = new IndicatorBean();
            bean.setStatus(this.statuses[i]);
            bean.setTitle(this.titles[i]);
            this.indicatorBeans.add(bean);
        }

        CommonNavigator commonNavigator = new CommonNavigator(this.getActivityInstance());
        // Adjust mode spreads the titles across the strip's width instead of letting the strip
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new NavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count comes from the beans and must equal the number of fragments, or
                // tab i and page i stop matching.
                return ConsumeRecordActivity.this.indicatorBeans.size();
            }

            @Override
            public PagerTitleView getTitleView(Context context, int index) {
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                titleView.setNormalColor(context.getResources().getColor(R.color.indicator_text_color_n));
                titleView.setSelectedColor(context.getResources().getColor(R.color.indicator_text_color_p));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
                titleView.setText(ConsumeRecordActivity.this.indicatorBeans.get(index).getTitle());
                // Tapping a title moves the pager, and the strip then follows the pager through
                // the binding made at the end of initIndicator.
                titleView.setOnClickListener((view) -> {
                    this.selectPage(index, view);
                });
                return titleView;
            }

            private void selectPage(int index, View view) {
                ConsumeRecordActivity.this.viewPager.setCurrentItem(index);
            }

            @Override
            public PagerIndicatorView getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The line is as wide as the title text.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                // The line's two edges move on different curves: the start edge accelerates and
                // the end edge decelerates with factor 1.6, stronger than the default factor of 1.
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(1.6F));
                // Rounds the line's ends with a 2 dp radius converted to pixels.
                indicator.setRoundRadius(DisplayUtils.dpToPx(2.0F));
                indicator.setColors(context.getResources().getColor(R.color.indicator_text_color_p));
                return indicator;
            }
        });
        this.magicIndicator.setNavigator(commonNavigator);
        // Clearing first keeps a repeated call from stacking duplicate pages in the list.
        this.fragments.clear();
        this.fragments.add(EmployeeConsumeRecordFragment.newInstance());
        this.fragments.add(CanteenConsumeRecordFragment.newInstance());
        this.pagerAdapter = new ViewPagerAdapter(this.getSupportFragmentManager(), this.fragments);
        this.viewPager.setAdapter(this.pagerAdapter);
        // The limit equals the tab count, so with two tabs both pages stay alive and are not
        // rebuilt when switching.
        this.viewPager.setOffscreenPageLimit(this.indicatorBeans.size());
        // Bound last, once both the navigator and the adapter exist, so swipes update the strip's
        // selected title and indicator.
        ViewPagerHelper.bind(this.magicIndicator, this.viewPager);
    }

    @Override
    public void onSingleClick(View view) {
        // Only the back button is registered as a click target.
        if (view.getId() == R.id.ib_back) {
            this.onBackPressed();
        }

    }
}
