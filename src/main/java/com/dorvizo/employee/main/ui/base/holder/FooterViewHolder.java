/*
 * RecyclerView holder for a list footer row that looks up tv_footer once at construction and
 * exposes it as footerText.
 */
package com.dorvizo.employee.main.ui.base.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.employee.R;

public class FooterViewHolder extends RecyclerView.ViewHolder {

    public TextView footerText;

    public FooterViewHolder(View itemView) {
        super(itemView);
        footerText = (TextView) itemView.findViewById(R.id.tv_footer);
    }

}
