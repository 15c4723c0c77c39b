/*
 * RecyclerView holder for an empty-list row, caching its tv_no_msg and tv_refresh text views once
 * so adapters reach them without repeated findViewById calls.
 */
package com.dorvizo.employee.main.ui.base.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.employee.R;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public TextView noMsgText;
    public TextView refreshText;

    public EmptyViewHolder(View itemView) {
        super(itemView);
        noMsgText = (TextView) itemView.findViewById(R.id.tv_no_msg);
        refreshText = (TextView) itemView.findViewById(R.id.tv_refresh);
    }

}
