/*
 * Lists work-table sections, each a WorkTableBean with a title, a 3-column grid of function
 * entries and a vertical list of image entries. Each row holder owns its own two inner adapters,
 * built once in the holder, and convert only swaps their data. A tap in either inner list goes to
 * one WorkTableItemClickListener along with the outer row position, the inner position, the
 * section bean and the tapped WorkTableEnum.
 */
package com.dorvizo.employee.main.ui.main.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.main.WorkTableBean;
import com.dorvizo.employee.main.modle.bean.main.WorkTableEnum;
import com.dorvizo.employee.recycler_decoration.GridSpacingItemDecoration;
import com.dorvizo.employee.recycler_decoration.SpaceItemDecoration;
import com.dorvizo.employee.utils.DisplayUtils;

import java.util.List;

public class WorkTableAdapter extends BaseQuickAdapter<WorkTableBean, WorkTableAdapter.WorkTableViewHolder> {
    private WorkTableItemClickListener listener;

    public WorkTableAdapter(@Nullable List<WorkTableBean> data) {
        super(R.layout.item_work_table, data);
    }

    @Override
    protected void convert(WorkTableViewHolder helper, WorkTableBean item) {
        // Data is set first so that the item counts used for visibility below reflect this
        // section.
        helper.gridAdapter.setNewData(item.getGridList());
        helper.imageAdapter.setNewData(item.getTabList());
        // Each inner list is hidden when it has no entries. The divider shows only when both lists
        // have entries; for example, a section with 6 grid entries and 0 images shows the grid
        // alone.
        helper.setText(R.id.tv_title, item.getTitle())
                .setGone(R.id.mRecycleView_Grid, helper.gridAdapter.getItemCount() > 0)
                .setGone(R.id.mRecycleView_Line, helper.imageAdapter.getItemCount() > 0)
                .setGone(R.id.view_divider, helper.gridAdapter.getItemCount() > 0 && helper.imageAdapter.getItemCount() > 0);
        // The click listeners are rebound on each bind so that the captured item matches the
        // section now shown in this recycled holder.
        helper.gridAdapter.setOnItemClickListener((adapter, view, position) -> onGridItemClick(helper, item, adapter, view, position));
        helper.imageAdapter.setOnItemClickListener((adapter, view, position) -> onImageItemClick(helper, item, adapter, view, position));
    }

    private void onGridItemClick(WorkTableViewHolder helper, WorkTableBean item, BaseQuickAdapter adapter, View view, int position) {
        if (listener != null) {
            // The outer position is read at tap time through getLayoutPosition, and the tapped
            // entry comes from the inner adapter at the tapped position.
            listener.onItemClick(this, helper.gridAdapter, view, helper.getLayoutPosition(), position, item, helper.gridAdapter.getItem(position));
        }
    }

    private void onImageItemClick(WorkTableViewHolder helper, WorkTableBean item, BaseQuickAdapter adapter, View view, int position) {
        if (listener != null) {
            listener.onItemClick(this, helper.imageAdapter, view, helper.getLayoutPosition(), position, item, helper.imageAdapter.getItem(position));
        }
    }

    public void setOnItemClickListener(WorkTableItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Sets up the inner lists once for each inflated row. Because it is an inner class, it can use
     * the outer adapter's mContext for the layout managers.
     */
    protected class WorkTableViewHolder extends BaseViewHolder {
        TextView title;
        View divider;
        RecyclerView gridRecyclerView;
        RecyclerView lineRecyclerView;
        WorkTableGridAdapter gridAdapter;
        WorkTableImageAdapter imageAdapter;

        public WorkTableViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tv_title);
            divider = itemView.findViewById(R.id.view_divider);
            gridRecyclerView = itemView.findViewById(R.id.mRecycleView_Grid);
            lineRecyclerView = itemView.findViewById(R.id.mRecycleView_Line);

            GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
            gridRecyclerView.setLayoutManager(layoutManager);
            // The 3 passed here matches the GridLayoutManager's span count, giving 10dp gaps
            // between grid cells.
            gridRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, DisplayUtils.dpToPx(10.0F), false));
            lineRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            lineRecyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dpToPx(10.0F), RecyclerView.VERTICAL));

            // Nested scrolling and focus are turned off on both inner lists so that scrolling
            // belongs to the outer list and the inner lists don't take focus.
            gridRecyclerView.setNestedScrollingEnabled(false);
            gridRecyclerView.setFocusable(false);
            gridRecyclerView.setFocusableInTouchMode(false);
            lineRecyclerView.setNestedScrollingEnabled(false);
            lineRecyclerView.setFocusable(false);
            lineRecyclerView.setFocusableInTouchMode(false);

            gridAdapter = new WorkTableGridAdapter();
            imageAdapter = new WorkTableImageAdapter();
            // Binding attaches each inner adapter to its RecyclerView, so later setNewData calls
            // in convert show up directly.
            gridAdapter.bindToRecyclerView(gridRecyclerView);
            imageAdapter.bindToRecyclerView(lineRecyclerView);
        }
    }

    /**
     * adapter is always this outer WorkTableAdapter, view is the tapped inner item view, and item
     * is the section bean of the outer row.
     */
    public interface WorkTableItemClickListener {
        /**
         * @param innerAdapter    内部的适配器
         * @param inheritPosition 继承的位置着
         * @param position        内部选中的位置
         * @param bean            当前点击的功能实体类
         **/
        void onItemClick(BaseQuickAdapter adapter, BaseQuickAdapter innerAdapter, View view, int inheritPosition
                , int position, WorkTableBean item, WorkTableEnum bean);
    }
}
