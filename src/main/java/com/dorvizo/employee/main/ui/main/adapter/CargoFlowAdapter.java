/*
 * Supplies one tag view per CargoBean to a FlowLayout, showing each cargo's type name.
 */
package com.dorvizo.employee.main.ui.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.errand.CargoBean;
import com.dorvizo.employee.widget.flowlayout.FlowLayout;
import com.dorvizo.employee.widget.flowlayout.FlowLayoutAdapter;

import java.util.List;

public class CargoFlowAdapter extends FlowLayoutAdapter<CargoBean> {
    private Context context;

    public CargoFlowAdapter(Context context, List<CargoBean> dataList) {
        super(dataList);
        this.context = context;
    }

    @Override
    public View getView(FlowLayout parent, int position, CargoBean bean) {
        // The item_errand_cargo root must be a TextView for this cast to work. It is inflated
        // without attaching so the FlowLayout can add it itself.
        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.item_errand_cargo, parent, false);
        view.setText(bean.getTypeName());
        return view;
    }
}
