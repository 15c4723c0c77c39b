/*
 * Sets a single offset per item and leaves the others at zero; nothing is drawn.
 */
package com.dorvizo.employee.recycler_decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a gap of the given size after every item but the last, below it for a vertical list
 * (orientation 1) and to its right for a horizontal one (orientation 0).
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int orientation;

    public SpaceItemDecoration(int space, int orientation) {
        this.space = space;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION is skipped, and the last item is found from state.getItemCount(), the count
        // of the current layout pass: with 4 items, positions 0 to 2 get the gap.
        if (position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1) {
            return;
        }
        // Only HORIZONTAL gives a right gap; any other orientation value gives a bottom gap.
        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.right = space;
        } else {
            outRect.bottom = space;
        }
    }
}
