/*
 * Shows a screen whose one text view, when tapped, opens a fixed booking web page in
 * ProjectOrderActivity. The views are bound in initView and the listener is attached in
 * initListeners, so initView must run first or the listener would be set on a null field.
 */
package com.dorvizo.employee.main.ui.main.fragment;

import android.view.View;
import android.widget.TextView;

import com.dorvizo.employee.R;
import com.dorvizo.employee.main.ui.base.BaseFragment;
import com.dorvizo.employee.main.ui.home.activity.ProjectOrderActivity;

public class ProjectOrderFragment extends BaseFragment implements View.OnClickListener {
    private TextView mTvEnterProject;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_project_order;
    }

    @Override
    protected void initView(View view) {
        mTvEnterProject = (TextView) view.findViewById(R.id.tv_enter_project);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        // This fragment itself handles the tap through the plain onClick, not through
        // onSingleClick, which is left empty.
        mTvEnterProject.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_enter_project:
                openBookingPage();
                break;
        }
    }

    @Override
    protected void onSingleClick(View v) {
    }

    @Override
    public boolean handleBackPressed() {
        // Returning false means this fragment takes no action of its own on a back press.
        return false;
    }

    private void openBookingPage() {
        // Every tap passes the same hard-coded address, so the page does not depend on any state
        // in this fragment.
        ProjectOrderActivity.start(getActivity(), "https://booking.example/bookingApp/index.html#/");
    }

    public boolean isTitleBarVisible() {
        return false;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }
}
