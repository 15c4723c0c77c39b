/*
 * Shows a dropdown list of PopupBeanList rows on a transparent background. setData replaces the
 * rows at any time, and a tap hands the view, index and row to the registered listener while the
 * popup stays open. The expand and collapse animations returned by the overrides are replaced in
 * onPopupLayout by scale animations whose pivots depend on the gravity computed from the anchor
 * and popup rectangles.
 */
package com.dorvizo.employee.main.popup;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.errand.PopupBeanList;
import com.dorvizo.employee.main.popup.adapter.ListPopupAdapter;
import com.dorvizo.employee.utils.ScreenAnimations;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;

/**
 * desc   : 自定义的下拉列表
 */
public class CustomListPopupWindow extends BasePopupWindow {

    private RecyclerView recyclerView;
    private ListPopupAdapter adapter;

    private OnPopupItemClickListener itemClickListener;

    /**
     * Views are looked up only after setContentView, and the adapter must exist before
     * bindListeners attaches the click handler.
     */
    public CustomListPopupWindow(Context context) {
        super(context);
        setContentView(createContentView());

        setOutSideTouchable(true);
        setBackgroundColor(getContext().getResources().getColor(R.color.transparent));

        initViews();
        setupAdapter();
        bindListeners();
    }

    @Override
    protected Animation onCreateShowAnimation() {
        // Default show animation; onPopupLayout later calls setShowAnimation and
        // setDismissAnimation with scale animations.
        return ScreenAnimations.createExpandAnimation();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return ScreenAnimations.createCollapseAnimation();
    }

    public View createContentView() {
        return createPopupById(R.layout.base_popup_list);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.mRecycleView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void setupAdapter() {
        adapter = new ListPopupAdapter();
        adapter.bindToRecyclerView(recyclerView);
    }

    private void bindListeners() {
        adapter.setOnItemClickListener(this::onItemClicked);
    }

    /**
     * Reads from the field this.adapter, not the shadowing parameter. No dismiss() call follows
     * the callback, unlike BottomPopup.
     */
    private void onItemClicked(BaseQuickAdapter adapter, View view, int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, position, this.adapter.getItem(position));
        }
    }

    /**
     * Accepts null and passes it straight to setNewData. Unlike BottomPopup, rows are not
     * re-applied on show, so they can be set before or while the popup is visible.
     */
    public void setData(@Nullable List<PopupBeanList> mList) {
        if (adapter == null) {
            return;
        }
        adapter.setNewData(mList);
    }

    @Override
    public void onPopupLayout(@NonNull Rect anchorRect, @NonNull Rect contentRect) {
        // Calls the superclass first, then recomputes the pivots from the same rectangles; every
        // call replaces both the show and the dismiss animation.
        super.onPopupLayout(anchorRect, contentRect);
        applyAnimationOrigin(anchorRect, contentRect);
    }

    // 根据弹窗的位置设置缩放动画的中心点
    private void applyAnimationOrigin(@NonNull Rect anchorRect, @NonNull Rect popupRect) {
        // LEFT/START horizontally and TOP vertically give pivot 1.0, the centre gravities 0.5, and
        // every other gravity, including none, 0.0. For example, TOP|LEFT gives (1.0, 1.0) and
        // BOTTOM|RIGHT gives (0.0, 0.0).
        int gravity = computeGravity(anchorRect, popupRect);
        float pivotX, pivotXDismiss;
        float pivotY, pivotYDismiss;

        // Only the horizontal bits of the gravity choose pivotX, and each branch sets the show and
        // dismiss pivots to the same value.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
            case Gravity.START: {
                pivotX = 1.0f;
                pivotXDismiss = 1.0f;
                break;
            }
            case Gravity.CENTER_HORIZONTAL: {
                pivotX = 0.5f;
                pivotXDismiss = 0.5f;
                break;
            }
            case Gravity.RIGHT: {
                pivotX = 0f;
                pivotXDismiss = 0f;
                break;
            }
            default: {
                pivotX = 0.0f;
                pivotXDismiss = 0.0f;
                break;
            }
        }

        // The vertical bits choose pivotY the same way; for example, CENTER_VERTICAL gives 0.5 for
        // both animations.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP: {
                pivotY = 1.0f;
                pivotYDismiss = 1.0f;
                break;
            }
            case Gravity.CENTER_VERTICAL: {
                pivotY = 0.5f;
                pivotYDismiss = 0.5f;
                break;
            }
            case Gravity.BOTTOM: {
                pivotY = 0.0f;
                pivotYDismiss = 0.0f;
                break;
            }
            default: {
                pivotY = 0.0f;
                pivotYDismiss = 0.0f;
                break;
            }
        }

        // Show scales both axes from 0 to 1 and dismiss from 1 to 0 about the same pivot, so the
        // popup grows from and shrinks back toward one point.
        setShowAnimation(ScreenAnimations.createScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, pivotX, pivotY, true));
        setDismissAnimation(ScreenAnimations.createScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, pivotXDismiss, pivotYDismiss, false));
    }

    // 设置监听器
    public void setOnItemClickListener(OnPopupItemClickListener listener) {
        itemClickListener = listener;
    }

    // 点击监听回调
    public interface OnPopupItemClickListener {

        // 单个条目的点击事件
        void onItemClick(View v, int position, PopupBeanList bean);
    }
}
