/*
 * Shows errand order records in five swipeable tabs, one per status, with a title bar kept in step
 * with the pager. initIndicator turns the parallel statusNames and statusCodes arrays into
 * IndicatorBeans and builds the title and underline views from that list. It then creates one
 * RecordListFragment per entry, passing that entry's status code. ViewPagerHelper.bind links the
 * indicator to the pager, and tapping a title sets the pager's current item.
 */
package com.dorvizo.employee.main.ui.errand.activity;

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
import com.dorvizo.employee.main.ui.errand.fragment.RecordListFragment;
import com.dorvizo.employee.main.ui.main.adapter.ViewPagerAdapter;
import com.dorvizo.employee.utils.DisplayUtils;
import com.dorvizo.employee.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import unnamed.NavigatorAdapter;
import unnamed.PagerIndicator;
import unnamed.PagerTitleView;

/**
 * 跑腿使用记录
 */

public class ErrandUseRecordActivity extends BaseActivity
{
    private ImageButton ibBack;
    private MagicIndicator magicIndicator;
    private MyViewPager viewPager;
    private List<IndicatorBean> indicatorList;
    /**
     * Parallel arrays: tab i shows statusNames[i] and passes statusCodes[i] to its fragment, so 全部
     * uses 99 and 已完成 uses 4; both arrays must keep the same length.
     */
    private final String[] statusNames       = new String[]{"全部", "未接单", "已接单", "已取货", "已完成"};
    private final int[]    statusCodes       = new int[]{99, 1, 2, 3, 4};
    /**
     * Cleared and refilled by initIndicator, so it holds one fragment per indicator entry.
     */
    private       List<BaseFragment>     fragments     = new ArrayList<>();
    private       ViewPagerAdapter       pagerAdapter;

    @Override
    protected void initViews()
    {
        this.ibBack = findViewById(R.id.ib_back);
        this.magicIndicator = findViewById(R.id.magic_indicator);
        this.viewPager = findViewById(R.id.view_pager);
    }

    @Override
    protected void initData()
    {
        initIndicator();
    }

    private void initIndicator()
    {
        if (this.indicatorList == null)
        {
            this.indicatorList = new ArrayList<>();
        }

        for (int i = 0; i < this.statusNames.length; i++)
        {
            IndicatorBean indicatorBean = new IndicatorBean();
            indicatorBean.setStatus(this.statusCodes[i]);
            indicatorBean.setTitle(this.statusNames[i]);
            this.indicatorList.add(indicatorBean);
        }

        CommonNavigator navigator = new CommonNavigator(getActivityInstance());
        // Adjust mode spreads the five titles across the bar's width instead of letting them
        // scroll.
        navigator.setAdjustMode(true);
        navigator.setAdapter(new NavigatorAdapter()
        {
            @Override
            public int getCount()
            {
                return indicatorList.size();
            }

            @Override
            public PagerTitleView getTitleView(Context context, int index)
            {
                // Titles shift between white and the selected colour as the page changes.
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(context.getResources().getColor(R.color.white));
                simplePagerTitleView.setSelectedColor(context.getResources().getColor(R.color.indicator_text_color_p));
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                simplePagerTitleView.setText(indicatorList.get(index).getTitle());

                simplePagerTitleView.setOnClickListener(view -> onTitleClick(index, view));

                return simplePagerTitleView;
            }

            private void onTitleClick(int index, View view)
            {
                viewPager.setCurrentItem(index);
            }

            @Override
            public PagerIndicator getIndicator(Context context)
            {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                // The underline spans the title's text width; its start edge moves with
                // acceleration and its end edge with deceleration.
                linePagerIndicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                linePagerIndicator.setStartInterpolator(new AccelerateInterpolator());
                linePagerIndicator.setEndInterpolator(new DecelerateInterpolator(1.6f));

                linePagerIndicator.setRoundRadius(DisplayUtils.dpToPx(2));
                linePagerIndicator.setColors(context.getResources().getColor(R.color.indicator_text_color_p));

                return linePagerIndicator;
            }
        });
        this.magicIndicator.setNavigator(navigator);

        this.fragments.clear();
        for (int i = 0; i < this.indicatorList.size(); i++)
        {
            this.fragments.add(RecordListFragment.newInstance(indicatorList.get(i).getStatus()));
        }
        this.pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);

        this.viewPager.setAdapter(pagerAdapter);
        // A limit equal to the tab count keeps every record list alive while switching tabs.
        this.viewPager.setOffscreenPageLimit(indicatorList.size());
        ViewPagerHelper.bind(this.magicIndicator, this.viewPager);
    }

    @Override
    protected void initListeners()
    {
        this.ibBack.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_errand_use_record;
    }

    @Override
    public void onSingleClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ib_back:
                onBackPressed();
                break;
        }
    }
}
