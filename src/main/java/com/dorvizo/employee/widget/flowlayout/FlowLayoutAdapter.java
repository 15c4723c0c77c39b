/*
 * Holds the items and preset selection behind a TagFlowLayout, which registers itself through
 * setOnDataChanged and rebuilds every tag view on each notifyDataChanged. Subclasses build each
 * tag in getView, and setSelectedList replaces the preset and then triggers that rebuild.
 */
package com.dorvizo.employee.widget.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Data behind a TagFlowLayout: one tag view per item, plus the positions to show as selected.
 * Setting the selected positions redraws the attached layout with exactly those selected.
 */
public abstract class FlowLayoutAdapter<T> {
    private final List<T> data;
    private final Set<Integer> selectedList = new HashSet<>();
    private Runnable onDataChanged;

    public FlowLayoutAdapter(List<T> data) {
        // The caller's list is kept, not copied, so edits made to it show up after
        // notifyDataChanged.
        this.data = data == null ? new ArrayList<>() : data;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public int getCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /**
     * Duplicate positions collapse and positions at or past getCount never match a tag; null or no
     * arguments clears the preset.
     */
    public void setSelectedList(int... positions) {
        selectedList.clear();
        if (positions != null) {
            for (int position : positions) {
                selectedList.add(position);
            }
        }
        notifyDataChanged();
    }

    Set<Integer> getPreCheckedList() {
        return Collections.unmodifiableSet(selectedList);
    }

    public void notifyDataChanged() {
        if (onDataChanged != null) {
            onDataChanged.run();
        }
    }

    void setOnDataChanged(Runnable onDataChanged) {
        this.onDataChanged = onDataChanged;
    }
}
