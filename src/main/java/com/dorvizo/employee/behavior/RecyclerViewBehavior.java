/*
 * Keeps the child view just below the bottom edge of a view tagged "head", following it as its
 * translation changes. It stops at the top of the parent once the head has moved fully out.
 */
package com.dorvizo.employee.behavior;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * RecyclerView的Behavior
 */
public class RecyclerViewBehavior extends CoordinatorLayout.Behavior<View> {
    public RecyclerViewBehavior() {
    }

    public RecyclerViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        //只有指定Tag的View才可以作为依赖项，受其影响
        if(dependency.getTag() instanceof String) {
            return TextUtils.equals("head", (String)dependency.getTag());
        }

        return false;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        // The head's visible bottom: height 200 with translationY -50 gives y 150, while
        // translationY -250 gives -50, which is clamped to 0.
        float y = (dependency.getHeight() + dependency.getTranslationY());

        //大于0时，说明HeadView还没有完全移出屏幕，此时List随着移动
        //小于0，说明HeadView已经完全移出屏幕，此时不再跟踪移动
        if(y < 0) {
            y = 0;
        }

        child.setY(y);

        return true;
    }
}
