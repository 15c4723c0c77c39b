/*
 * Slides a header view through its translationY while a RecyclerView scrolls vertically, and takes
 * the scroll distance from the list while the header moves. The RecyclerView may be the scroll
 * target or nested inside it. onNestedPreScroll finds the list and calls scrollHeader, which asks
 * canHeaderMove first. listAtTop and headerHidden are cleared at each ACTION_DOWN, so once set
 * they freeze the header until the next gesture. lastFirstVisiblePosition carries over between
 * gestures.
 */
package com.dorvizo.employee.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SampleHeaderBehavior extends CoordinatorLayout.Behavior<View> {
    private int lastFirstVisiblePosition = -1;
    //当前RecyclerView是否已经被铺满屏幕，即认为是否已经达到顶部
    private boolean listAtTop;
    //头部是否已经被完全隐藏
    private boolean headerHidden;

    public SampleHeaderBehavior() {
    }

    public SampleHeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull MotionEvent ev) {
        //重置一些状态值
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.listAtTop = false;
            this.headerHidden = false;
        }

        return super.onInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);

        //target相当于nest View，也就是说滑动事件将交给RecyclerView来处理
        if(target instanceof RecyclerView) {
            scrollHeader(child, dy, consumed, (RecyclerView) target);
        }
        //target也可以是包含RecyclerView的ViewGroup，此时在其子View中查找RecyclerView
        else if(target instanceof ViewGroup) {
            // Searched depth-first; if the target holds no RecyclerView, nothing is consumed and
            // the target scrolls by itself.
            RecyclerView recyclerView = findRecyclerView((ViewGroup) target);
            if (recyclerView != null)
                scrollHeader(child, dy, consumed, recyclerView);
        }
    }

    private void scrollHeader(@NonNull View child, int dy, @NonNull int[] consumed, @NonNull RecyclerView recyclerView) {
        //把RecyclerView的LayoutManager转换成LinearLayoutManager，获取第一个完全可见的Item的位置
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The cast above needs a LinearLayoutManager or a subclass of it. The header only moves
        // while item 0 is fully visible, and this returns -1 when no item is fully visible.
        int firstVisible = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

        //第一个可见的item位置为0，和上一次可见的Item位置发生了变化，说明RecyclerView已经到顶
        if(firstVisible == 0 && firstVisible < lastFirstVisiblePosition) {
            // Set when item 0 becomes fully visible after a larger position was seen, meaning the
            // list came back to its top; canHeaderMove then refuses until the next ACTION_DOWN.
            listAtTop = true;
        }

        //判断是否可以对HeadView进行移动
        if(canHeaderMove(child, dy) && firstVisible == 0) {
            //向上滑动，HeadView跟随滑动效果
            float childTransationY = child.getTranslationY() - dy;
            //HeadView完全被隐藏
            if(childTransationY < -child.getHeight()) {
                // Example: height 300, translationY -280 and dy 40 give -320, which is clamped to
                // -300, and headerHidden then blocks further moves in this gesture.
                childTransationY = -child.getHeight();
                headerHidden = true;
            }
            //完全显示
            else if(childTransationY > 0) {
                childTransationY = 0;
            }

            // Scrolling up with dy 40 from 0 gives -40. The full dy is reported as consumed even
            // when clamping moved the header less, so the list does not scroll on this step.
            child.setTranslationY(childTransationY);

            //消费掉RecyclerView的滑动距离，因为滑动事件完全给了HeadView
            consumed[1] = dy;
        }

        //记录该次RecyclerView的第一个可见item位置
        lastFirstVisiblePosition = firstVisible;
    }

    /**
     * Depth-first in child order; returns the first RecyclerView found, or null for a null group
     * or when none is found.
     */
    private RecyclerView findRecyclerView(ViewGroup viewGroup) {
        if(viewGroup == null) {
            return null;
        }

        for(int i = 0; i < viewGroup.getChildCount(); i++) {
            View childView = viewGroup.getChildAt(i);
            if(childView instanceof RecyclerView) {
                return (RecyclerView) childView;
            }
            else if(childView instanceof ViewGroup) {
                RecyclerView recyclerView = findRecyclerView((ViewGroup) childView);
                if(recyclerView != null) {
                    return recyclerView;
                }
            }
        }

        return null;
    }


    /**
     * Checks run in order and any match refuses the move; the first and third compare translationY
     * exactly with -height and 0, the values scrollHeader clamps to.
     */
    private boolean canHeaderMove(View child, float dy) {
        //1.HeadView已经完全隐藏，不可以往上移动dy>0
        if(dy > 0 && child.getTranslationY() == -child.getHeight()) {
            return false;
        }

        //2.HeaderView已经被隐藏
        if(headerHidden) {
            return false;
        }

        //3.HeaderView已经完全显示，不可以往下移动
        if(dy < 0 && child.getTranslationY() == 0) {
            return false;
        }

        //4.RecyclerView已经到顶
        if(listAtTop) {
            return false;
        }

        return true;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Accepts every nested scroll that includes the vertical axis, touch or fling alike, so
        // flings also reach onNestedPreScroll.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }
}
