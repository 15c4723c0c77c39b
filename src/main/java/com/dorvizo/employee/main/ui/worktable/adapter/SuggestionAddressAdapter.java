/*
 * Shows location search results as a single-choice list. Responses from keyword search, suggestion
 * and reverse-geocode requests are converted into SearchResultBean rows, and one row at a time
 * carries a selected mark. setResults replaces the data and moves the selection back to the first
 * row, while appendResults adds rows without touching the selection. selectedPosition is shared by
 * binding, which marks the matching layout position, and getSelectedItem, which returns the chosen
 * place to the caller.
 */
package com.dorvizo.employee.main.ui.worktable.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.errand.SearchResultBean;
import com.dorvizo.employee.utils.LogUtils;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.Poi;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.lbssearch.object.result.SuggestionResultObject;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAddressAdapter extends BaseQuickAdapter<SearchResultBean, BaseViewHolder> {
    /**
     * Index of the marked row. It starts at 0 so the first result is marked by default, and it is
     * not range-checked when set.
     */
    private int selectedPosition = 0;

    public SuggestionAddressAdapter() {
        // Passing null data makes the adapter start with its own empty list.
        super(R.layout.item_suggestion_address, null);
    }

    @Override
    protected void convert(BaseViewHolder holder, SearchResultBean bean) {
        bindResult(holder, bean);
    }

    /**
     * Adds the converted results after the current rows, as for a further page; selectedPosition
     * is kept as it was.
     */
    public void appendResults(BaseObject baseObject) {
        super.addData(toSearchResults(baseObject));
    }

    public void setResults(BaseObject baseObject) {
        List<SearchResultBean> list = toSearchResults(baseObject);
        // The selection is reset before setNewData, so the rebind that call triggers marks the
        // first new row rather than a stale index.
        selectedPosition = 0;
        super.setNewData(list);
    }

    /**
     * Converts any of the three response types into beans by copying address, id, latLng and
     * title. A null object, any other BaseObject type, or a null data or pois list gives an empty
     * list.
     */
    private List<SearchResultBean> toSearchResults(BaseObject baseObject) {
        List<SearchResultBean> list = new ArrayList<>();
        if (baseObject != null) {
            if (baseObject instanceof SearchResultObject) {
                SearchResultObject searchResultObject = (SearchResultObject) baseObject;
                if (searchResultObject.data != null) {
                    for (SearchResultObject.SearchResultData data : searchResultObject.data) {
                        SearchResultBean bean = new SearchResultBean();
                        bean.setAddress(data.address);
                        bean.setId(data.id);
                        bean.setLatLng(data.latLng);
                        bean.setTitle(data.title);
                        list.add(bean);
                    }
                }
            } else if (baseObject instanceof SuggestionResultObject) {
                SuggestionResultObject sResultObject = (SuggestionResultObject) baseObject;
                if (sResultObject.data != null) {
                    for (SuggestionResultObject.SuggestionData data : sResultObject.data) {
                        SearchResultBean bean = new SearchResultBean();
                        bean.setAddress(data.address);
                        bean.setId(data.id);
                        bean.setLatLng(data.latLng);
                        bean.setTitle(data.title);
                        list.add(bean);
                    }
                }
            } else if (baseObject instanceof Geo2AddressResultObject) {
                Geo2AddressResultObject gResultObject = (Geo2AddressResultObject) baseObject;
                if (gResultObject.result.pois != null) {
                    for (Poi poi :  gResultObject.result.pois) {
                        SearchResultBean bean = new SearchResultBean();
                        bean.setAddress(poi.address);
                        bean.setId(poi.id);
                        bean.setLatLng(poi.latLng);
                        bean.setTitle(poi.title);
                        list.add(bean);
                    }
                }
            }
        }
        // Logs the whole converted list as JSON through Gson on every conversion.
        LogUtils.debug(TAG, "list:" + new Gson().toJson(list));
        return list;
    }

    protected void bindResult(BaseViewHolder holder, SearchResultBean bean) {
        holder.setText(R.id.tv_title, bean.getTitle())
                .setText(R.id.tv_address, bean.getAddress())
                .setVisible(R.id.iv_selected, selectedPosition == holder.getLayoutPosition());
    }

    public SearchResultBean getSelectedItem() {
        // Returns null instead of throwing when the index is out of range. For example, after
        // setResults with an empty response, selectedPosition is 0 and the item count is 0, so the
        // result is null.
        return selectedPosition >= 0 && selectedPosition < getItemCount() ? getItem(selectedPosition) : null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // A full refresh is used because both the previously marked row and the new one must
        // rebind to move the mark.
        notifyDataSetChanged();
    }
}
