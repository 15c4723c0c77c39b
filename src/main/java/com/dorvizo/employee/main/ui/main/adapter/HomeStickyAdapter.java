/*
 * Feeds a grouped RecyclerView in which each HomeBean is one group: a sticky header showing its
 * tag name, followed by one image child per BannerInfoBean in its list. No group has a footer. A
 * child tap is forwarded to the registered listener together with its group position, child
 * position and bean. setHomeList swaps the whole data set and redraws everything.
 */
package com.dorvizo.employee.main.ui.main.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.home.BannerInfoBean;
import com.dorvizo.employee.main.modle.bean.home.HomeBean;
import com.dorvizo.employee.utils.GlideUtils;

import java.util.List;

public class HomeStickyAdapter extends GroupedRecyclerViewAdapter {
    /**
     * May be null; every count and bind method treats a null list as zero groups.
     */
    private List<HomeBean> homeList;
    private HomeStickyItemClickListener itemClickListener;

    public HomeStickyAdapter(Context context, List<HomeBean> homeList) {
        super(context);
        this.homeList = homeList;
    }

    public void setHomeList(List<HomeBean> homeList) {
        this.homeList = homeList;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return homeList == null ? 0 : homeList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose getList() is null counts as zero children, so it shows only its header.
        return (homeList == null || homeList.isEmpty()) ? 0 : (homeList.get(groupPosition).getList() == null ? 0 :
                homeList.get(groupPosition).getList().size());
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // Every group gets a header, which the sticky-header behaviour uses for the group title.
        return true;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getHeaderLayout(int groupPosition) {
        return R.layout.item_home_sticky_head;
    }

    @Override
    public int getFooterLayout(int groupPosition) {
        // Never inflated, because hasFooter is false for every group.
        return 0;
    }

    @Override
    public int getChildLayout(int groupPosition) {
        return R.layout.item_home_sub_content;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        // Guards against a bind arriving for a position beyond the current list, as can happen
        // right after setHomeList swaps in a shorter one.
        if (homeList == null || groupPosition >= homeList.size()) {
            return;
        }
        holder.setText(R.id.tv_sticky_title, homeList.get(groupPosition).getTagName());
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        if (homeList == null || groupPosition >= homeList.size()) {
            return;
        }
        List<BannerInfoBean> list = homeList.get(groupPosition).getList();
        if (list == null || childPosition >= list.size()) {
            return;
        }
        BannerInfoBean bean = list.get(childPosition);
        GlideUtils.loadImage(mContext, (ImageView) holder.get(R.id.iv_sub), bean.getImageUrl());
        // Positions are captured when the view is bound. onChildClick looks up the bean from
        // homeList only when the tap happens.
        holder.itemView.setOnClickListener(view -> onChildClick(groupPosition, childPosition, view));
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    /**
     * Does nothing until setOnItemClickListener has been called.
     */
    private void onChildClick(int groupPosition, int childPosition, View v) {
        if (itemClickListener == null) {
            return;
        }
        itemClickListener.onItemClick(v, groupPosition, childPosition, homeList.get(groupPosition).getList().get(childPosition));
    }

    public void setOnItemClickListener(HomeStickyItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface HomeStickyItemClickListener {
        void onItemClick(View view, int groupPosition, int childPosition, BannerInfoBean bean);
    }
}
