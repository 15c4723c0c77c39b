/*
 * Reserves room after each item in getItemOffsets and paints the drawable into that room in
 * onDraw; both use size(), so the painted divider and the reserved gap share one thickness. The
 * three constructors chain into the last one, which loads the drawable once.
 */
package com.dorvizo.employee.recycler_decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the given drawable as a divider between items of a vertical (1) or horizontal (0) list,
 * inset from the start and end of a vertical list by the given margins.
 */
public class CustomDecoration extends RecyclerView.ItemDecoration {
    /**
     * Loaded once and reused for every divider; its bounds are reset before each draw.
     */
    private final Drawable divider;
    /**
     * Compared only with RecyclerView.HORIZONTAL; any other value is handled as vertical.
     */
    private final int orientation;
    private final int startInset;
    private final int endInset;

    public CustomDecoration(Context context, int orientation, @DrawableRes int drawableId) {
        this(context, orientation, drawableId, 0, 0);
    }

    public CustomDecoration(Context context, int orientation, @DrawableRes int drawableId, int inset) {
        this(context, orientation, drawableId, inset, inset);
    }

    public CustomDecoration(Context context, int orientation, @DrawableRes int drawableId, int startInset, int endInset) {
        this.divider = ContextCompat.getDrawable(context, drawableId);
        this.orientation = orientation;
        this.startInset = startInset;
        this.endInset = endInset;
    }

    private int size() {
        // Drawables without an intrinsic size report -1, so the max keeps the divider at least 1
        // px: a colour drawable gives 1, an 8 px tall shape gives 8 in a vertical list.
        int size = orientation == RecyclerView.HORIZONTAL ? divider.getIntrinsicWidth() : divider.getIntrinsicHeight();
        return Math.max(size, 1);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Stops one short of the child count, so nothing is painted after the last attached child,
        // although getItemOffsets still reserves its gap.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            if (orientation == RecyclerView.HORIZONTAL) {
                int left = child.getRight();
                divider.setBounds(left, parent.getPaddingTop(), left + size(), parent.getHeight() - parent.getPaddingBottom());
            } else {
                int top = child.getBottom();
                // Example: width 1080, no padding, insets 32 and 32 give a divider from x 32 to
                // 1048, starting at the child's bottom edge.
                divider.setBounds(parent.getPaddingLeft() + startInset, top, parent.getWidth() - parent.getPaddingRight() - endInset, top + size());
            }
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.right = size();
        } else {
            outRect.bottom = size();
        }
    }
}
