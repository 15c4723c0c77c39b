/*
 * Shows one tag per adapter item and tracks which positions are selected. setAdapter hooks rebuild
 * to the adapter's change callback, so every notifyDataChanged removes all tags, recreates them
 * and resets the selection to the adapter's preset, dropping taps made since. Each tag sits in a
 * TagView whose checked state drives its look, and onTagTapped keeps the selection set and the
 * TagView states in step.
 */
package com.dorvizo.employee.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A FlowLayout of selectable tags built by a FlowLayoutAdapter. A tap selects the tag (with
 * maxSelectCount 1 it replaces the selection; a tap on a selected tag unselects it), then the
 * click listener is told. A max of -1 means no limit.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private FlowLayoutAdapter<?> adapter;
    private int maxSelectCount = -1;
    /**
     * Positions in the order they were added; a position equals the child index because rebuild
     * adds one holder per item, in order.
     */
    private final Set<Integer> selected = new LinkedHashSet<>();
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(FlowLayoutAdapter<?> adapter) {
        this.adapter = adapter;
        // Hooked before the first rebuild so later adapter changes redraw this layout; the adapter
        // holds a single callback, so the last layout given it is the one redrawn.
        adapter.setOnDataChanged(this::rebuild);
        rebuild();
    }

    public void setMaxSelectCount(int count) {
        // Lowering the limit below the current count clears the whole selection, e.g. three
        // selected and a new limit of 2 leaves none; a limit of -1 never clears.
        if (count >= 0 && selected.size() > count) {
            selected.clear();
            refreshChecked();
        }
        this.maxSelectCount = count;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    public Set<Integer> getSelectedList() {
        // A snapshot, so later taps don't change the returned set.
        return Collections.unmodifiableSet(new LinkedHashSet<>(selected));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void rebuild() {
        removeAllViews();
        selected.clear();
        FlowLayoutAdapter a = adapter;
        for (int i = 0; i < a.getCount(); i++) {
            View tag = a.getView(this, i, a.getItem(i));
            TagView holder = new TagView(getContext());
            tag.setDuplicateParentStateEnabled(true);
            // Margins set on the tag move to its holder so spacing stays in the flow, and the tag
            // then fills the holder; when the tag has no MarginLayoutParams, or none at all yet,
            // the holder just wraps its content.
            ViewGroup.LayoutParams tagLp = tag.getLayoutParams();
            if (tagLp instanceof MarginLayoutParams) {
                MarginLayoutParams m = (MarginLayoutParams) tagLp;
                MarginLayoutParams lp = new MarginLayoutParams(m.width, m.height);
                lp.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
                holder.setLayoutParams(lp);
                tag.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                holder.setLayoutParams(new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            holder.addView(tag);
            addView(holder);
            if (a.getPreCheckedList().contains(i)) {
                selected.add(i);
                holder.setChecked(true);
            }
            final int position = i;
            holder.setOnClickListener(v -> onTagTapped(holder, position));
        }
    }

    private void onTagTapped(TagView holder, int position) {
        if (holder.isChecked()) {
            selected.remove(position);
            holder.setChecked(false);
        } else if (maxSelectCount == 1 && selected.size() == 1) {
            selected.clear();
            selected.add(position);
            refreshChecked();
        } else if (maxSelectCount < 0 || selected.size() < maxSelectCount) {
            selected.add(position);
            holder.setChecked(true);
        }
        if (onTagClickListener != null) {
            onTagClickListener.onTagClick(holder.getTagView(), position, this);
        }
    }

    private void refreshChecked() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TagView) {
                ((TagView) child).setChecked(selected.contains(i));
            }
        }
    }
}
