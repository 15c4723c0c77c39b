/*
 * Shows a bottom-anchored list of strings with an optional title and a cancel button. Callers set
 * the items and a listener, then call any showPopupWindow overload. Each overload shows the window
 * first and then hands the stored items to the adapter, so items changed while the popup is open
 * appear only on the next show.
 */
package com.dorvizo.employee.main.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.popup.adapter.BottomPopupAdapter;
import com.dorvizo.employee.recycler_decoration.CustomDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

/**
 * Bottom list of plain strings; reports the tapped index, and both an item tap and cancel end in
 * dismiss().
 */
public class BottomPopup extends BasePopupWindow {

    /**
     * Holds a copy of the strings passed to setItems; the adapter receives this list only when a
     * showPopupWindow overload runs.
     */
    private List<String> items = new ArrayList<>();

    private BottomPopupAdapter adapter;

    private String title;
    private TextView titleView;

    private Button cancelButton;

    private RecyclerView recyclerView;

    private OnSelectListener selectListener;

    /**
     * Passes a null title, which makes setupAdapter hide the title view.
     */
    public BottomPopup(Context context) {
        this(context, null);
    }

    public BottomPopup(Context context, String title) {
        super(context);
        // The content view must be set before initViews, because findViewById searches it. The
        // title is stored before setupAdapter reads it, and setupAdapter creates the adapter that
        // bindListeners needs.
        setContentView(createContentView());

        setPopupGravity(Gravity.BOTTOM);
        this.title = title;
        initViews();
        setupAdapter();
        bindListeners();
    }

    @Override
    protected Animation onCreateShowAnimation() {
        // Translates on Y from 1.0 to 0.0 over 300 ms; the dismiss animation runs the same path in
        // reverse.
        return AnimationHelper.asAnimation().withTranslation(new TranslationConfig().fromY(1.0f).toY(0.0f).duration(300)).toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation().withTranslation(new TranslationConfig().fromY(0.0f).toY(1.0f).duration(300)).toDismiss();
    }

    public View createContentView() {
        return createPopupById(R.layout.basetools_popup_window_bottom);
    }

    /**
     * Clears the list before appending, so each call replaces the previous items rather than
     * adding to them; with no arguments the list ends up empty. Returns this for chaining.
     */
    public BottomPopup setItems(String... items) {
        this.items.clear();
        Collections.addAll(this.items, items);
        return this;
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.mRecycleView);
        titleView = (TextView) findViewById(R.id.tv_popup_title);
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new CustomDecoration(getContext(), RecyclerView.VERTICAL, R.drawable.linearlayout_item_divider_vertical_gray));
    }

    private void setupAdapter() {
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        adapter = new BottomPopupAdapter();
        adapter.bindToRecyclerView(recyclerView);
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this::onCancelClicked);
        adapter.setOnItemClickListener(this::onItemClicked);
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    /**
     * position indexes items as of the last setNewData call; the listener runs before dismiss().
     */
    private void onItemClicked(BaseQuickAdapter adapter, View view, int position) {
        if (selectListener != null) {
            selectListener.onSelect(position);
        }
        dismiss();
    }

    public BottomPopup setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
        return this;
    }

    @Override
    public void showPopupWindow() {
        super.showPopupWindow();
        adapter.setNewData(items);
    }

    /**
     * Finds the anchor by id through the popup's context, then loads the items like the other
     * overloads.
     */
    public void showPopupWindow(int anchorViewId) {
        super.showPopupWindow(getContext().findViewById(anchorViewId));
        adapter.setNewData(items);
    }

    @Override
    public void showPopupWindow(View anchor) {
        super.showPopupWindow(anchor);
        adapter.setNewData(items);
    }

    @Override
    public void showPopupWindow(int offsetX, int offsetY) {
        super.showPopupWindow(offsetX, offsetY);
        adapter.setNewData(items);
    }

    /**
     * For example, after setItems("A", "B", "C") a tap on B reports position 1.
     */
    public interface OnSelectListener {
        void onSelect(int position);
    }
}
