/*
 * Hosts the home, work table and my pages in a pager whose swipe switching is turned off, so pages
 * change through the bottom tab bar. TabClickListener moves the pager to a fixed index.
 * MyOnPageChangeListener then calls selectTab, which uses currentIndex to clear the previous tab's
 * selected state and selects the new tab. About one second after creation the activity requests
 * storage permissions and, once they are granted, starts an update check. Back presses show an
 * exit confirmation instead of closing.
 */
package com.dorvizo.employee.main.ui.main.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.dorvizo.employee.R;
import com.dorvizo.employee.main.ui.base.BaseActivity;
import com.dorvizo.employee.main.ui.base.BaseFragment;
import com.dorvizo.employee.main.ui.main.adapter.ViewPagerAdapter;
import com.dorvizo.employee.main.ui.main.fragment.HomeFragment;
import com.dorvizo.employee.main.ui.main.fragment.MyFragment;
import com.dorvizo.employee.main.ui.main.fragment.WorkTableFragment;
import com.dorvizo.employee.utils.ToastUtils;
import com.dorvizo.employee.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

import unnamed.PermissionHelper;
import unnamed.UpdateManager;

public class MainActivity extends BaseActivity {

    private MyViewPager viewPager;
    private LinearLayout tabLayout;
    private LinearLayout tabHome;
    private LinearLayout tabWork;
    private LinearLayout tabMy;

    private List<BaseFragment> fragments;
    private ViewPagerAdapter adapter;
    /**
     * Tracks which tab is drawn as selected. It starts at 0 to match tabHome being selected in
     * initListeners, and selectTab updates it after every page change.
     */
    int currentIndex = 0; //当前选择的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // checkPermissions is posted to run about 1000 ms later on the thread that created the
        // Handler, instead of running inside onCreate.
        new Handler().postDelayed(this :: checkPermissions, 1000); // 启动延迟
    }

    /**
     * 检查权限，授权后检查更新
     */
    private void checkPermissions() {
        PermissionHelper.requestStoragePermissions(this, new PermissionHelper.PermissionListener() {

            @Override
            public void onGranted(List<String> grantedPermissions) {
                // The update check runs only from onGranted; no other outcome of the permission
                // request is handled here.
                new UpdateManager(getActivityInstance(), true).checkForUpdate();
            }

        });
    }

    @Override
    protected void initViews() {
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.mTab);
        tabHome = tabLayout.findViewById(R.id.mTab1);
        tabWork = tabLayout.findViewById(R.id.mTab2);
        tabMy = tabLayout.findViewById(R.id.mTab3);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {

        return R.layout.activity_main;
    }

    @Override
    protected void initListeners() {
        // The list is cleared before filling so that a repeat call does not leave duplicate pages.
        // The order here defines tab indexes 0, 1 and 2, which the tab listeners and selectTab
        // rely on.
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        fragments.clear();
        fragments.add(new HomeFragment());
        fragments.add(new WorkTableFragment());
        fragments.add(new MyFragment());

        adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setScanScroll(false); // 禁用左右滑动切换
        viewPager.setAdapter(adapter);
        // The limit equals the page count, 3, so the pager keeps every page instead of dropping
        // the ones away from the current page.
        viewPager.setOffscreenPageLimit(fragments.size());

        //底部标签监听
        tabHome.setOnClickListener(new TabClickListener(0));
        tabWork.setOnClickListener(new TabClickListener(1));
        tabMy.setOnClickListener(new TabClickListener(2));
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        tabHome.setSelected(true);

        viewPager.setOnClickListener(new TabClickListener(0));
    }


    public class TabClickListener implements View.OnClickListener {

        /**
         * The page index this listener moves the pager to, fixed when the listener is constructed.
         */
        private int index = 0;

        public TabClickListener(int i) {
            index = i;
        }

        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }

    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {

        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        public void onPageSelected(int index) {
            selectTab(index);
        }
    }

    /**
     * Example: with currentIndex 0 and index 2, tabHome is cleared, tabMy is selected and
     * currentIndex becomes 2. An index outside 0 to 2 clears the old tab, selects none, and is
     * still stored.
     */
    private void selectTab(int index){
        if(currentIndex==0){
            tabHome.setSelected(false);
        }else if(currentIndex==1){
            tabWork.setSelected(false);
        }else if(currentIndex==2){
            tabMy.setSelected(false);
        }

        switch (index){
            case 0:
                tabHome.setSelected(true);
                break;
            case 1:
                tabWork.setSelected(true);
                break;
           case 2:
               tabMy.setSelected(true);
                break;
            default:
                break;
        }

        currentIndex=index;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is consumed to show an exit confirmation; repeats from a held key
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ToastUtils.showExitConfirm(getActivityInstance());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSingleClick(View v) {

    }

}
