// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.listener.SimpleClickListener,
// not served): a RecyclerView.OnItemTouchListener that turns taps and long presses on rows of a
// BaseQuickAdapter into item clicks, or child clicks when they land on a view the holder registered
// with addOnClickListener. It works from touch events, as the library does.
package com.chad.library.adapter.base.listener;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public abstract class SimpleClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;
    private RecyclerView recyclerView;
    protected BaseQuickAdapter baseQuickAdapter;

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (recyclerView != rv) {
            recyclerView = rv;
            gestureDetector = new GestureDetector(rv.getContext(), new TapListener());
        }
        baseQuickAdapter = rv.getAdapter() instanceof BaseQuickAdapter ? (BaseQuickAdapter) rv.getAdapter() : null;
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public abstract void onItemClick(BaseQuickAdapter adapter, View view, int position);

    public abstract void onItemLongClick(BaseQuickAdapter adapter, View view, int position);

    public abstract void onItemChildClick(BaseQuickAdapter adapter, View view, int position);

    public abstract void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position);

    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return dispatch(e, false);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            dispatch(e, true);
        }
    }

    /** Finds the row under the touch, then a registered child view under it, and reports the tap. */
    private boolean dispatch(MotionEvent e, boolean longPress) {
        if (recyclerView == null || baseQuickAdapter == null) {
            return false;
        }
        View pressedView = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (pressedView == null) {
            return false;
        }
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(pressedView);
        // Any row whose view type is not 0 counts as a non-item here, unlike
        // BaseRecyclerViewAdapterHelper, which skips only header, footer, loading and empty rows,
        // so multi-type item rows get no clicks in this stub.
        if (!(holder instanceof BaseViewHolder) || holder.getItemViewType() != 0) {
            // Empty view and footer rows are not items.
            return false;
        }
        BaseViewHolder vh = (BaseViewHolder) holder;
        int position = vh.getLayoutPosition();
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        position -= baseQuickAdapter.getHeaderLayoutCount();
        // Long presses check the same set as taps here; the library checks a separate set of views
        // registered through addOnLongClickListener.
        for (Integer childId : vh.getChildClickViewIds()) {
            View childView = pressedView.findViewById(childId);
            if (childView != null && childView.isShown() && childView.isEnabled() && contains(childView, e)) {
                if (longPress) {
                    onItemChildLongClick(baseQuickAdapter, childView, position);
                } else {
                    onItemChildClick(baseQuickAdapter, childView, position);
                }
                return true;
            }
        }
        if (longPress) {
            onItemLongClick(baseQuickAdapter, pressedView, position);
        } else {
            onItemClick(baseQuickAdapter, pressedView, position);
        }
        return true;
    }

    private boolean contains(View child, MotionEvent e) {
        Rect rect = new Rect(0, 0, child.getWidth(), child.getHeight());
        ((ViewGroup) recyclerView).offsetDescendantRectToMyCoords(child, rect);
        return rect.contains((int) e.getX(), (int) e.getY());
    }
}
