/*
 * Shows a dropdown of ErrandServiceBean rows on a transparent background, using the expand and
 * collapse animations. setData replaces the rows at any time, and a tap passes the view, index and
 * row to the registered listener while the popup stays open. The constructor sets the content view
 * before looking up the RecyclerView and creates the adapter before binding its click handler.
 */
package com.dorvizo.employee.main.popup;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.errand.ErrandServiceBean;
import com.dorvizo.employee.main.ui.errand.adapter.SelectErrandAdapter;
import com.dorvizo.employee.utils.ScreenAnimations;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class SelectErrandServicePopup extends BasePopupWindow {

    private SelectErrandAdapter adapter;
    private RecyclerView recyclerView;

    private OnErrandServiceClickListener itemClickListener;

    public SelectErrandServicePopup(Context context) {
        super(context);
        setContentView(createContentView());

        setAutoMirrorEnable(true);
        setBackgroundColor(getContext().getResources().getColor(R.color.transparent));

        initViews();
        setupAdapter();
        bindListeners();
    }

    @Override
    protected Animation onCreateShowAnimation() {
        // Unlike CustomListPopupWindow, nothing here replaces these animations with pivot-based
        // ones.
        return ScreenAnimations.createExpandAnimation();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return ScreenAnimations.createCollapseAnimation();
    }

    public View createContentView() {
        return createPopupById(R.layout.base_popup_select_errand);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.mRecycleView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void setupAdapter() {
        // The adapter is created once and bound to the RecyclerView looked up in initViews, so
        // initViews must run first.
        adapter = new SelectErrandAdapter();
        adapter.bindToRecyclerView(recyclerView);
    }

    private void bindListeners() {
        adapter.setOnItemClickListener(this::onItemClicked);
    }

    /**
     * Reads from the field this.adapter, not the shadowing parameter; no dismiss() call follows
     * the callback.
     */
    private void onItemClicked(BaseQuickAdapter adapter, View view, int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, position, this.adapter.getItem(position));
        }
    }

    /**
     * Accepts null and passes it straight to setNewData; rows are not re-applied on show.
     */
    public void setData(@Nullable List<ErrandServiceBean> mList) {
        if (adapter == null) {
            return;
        }
        adapter.setNewData(mList);
    }

    //设置监听器
    public void setOnItemClickListener(OnErrandServiceClickListener listener) {
        itemClickListener = listener;
    }

    //点击监听回调
    public interface OnErrandServiceClickListener {
        //单个条目的点击事件
        void onItemClick(View v, int position, ErrandServiceBean item);
    }
}
