/*
 * A ViewPager whose swiping can be turned off with setScanScroll; while it is off, both touch
 * entry points return false.
 */
package com.dorvizo.employee.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 一个可以控制是否可以左右滑动的ViewPager
 */
public class MyViewPager extends ViewPager {

    // 是否可以滑动
    private boolean scanScroll = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling off, returning false lets children keep their touches, and the pager
        // never starts a drag.
        return scanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scanScroll && super.onTouchEvent(ev);
    }
}
