/*
 * Turns Tencent keyword-search, suggestion and reverse-geocode responses into one common row bean.
 * Each row then shows a title, an address and a straight-line distance in km. A search screen
 * calls setResults for a fresh query and addResults for the next page. A null or unrecognised
 * response parses to an empty list, so setResults with one clears the rows and addResults adds
 * nothing.
 */
package com.dorvizo.employee.main.ui.errand.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.employee.R;
import com.dorvizo.employee.main.modle.bean.errand.SearchResultBean;
import com.dorvizo.employee.utils.DistanceUtils;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.Poi;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.lbssearch.object.result.SuggestionResultObject;

import java.util.ArrayList;
import java.util.List;

public class SearchAddressAdapter extends BaseQuickAdapter<SearchResultBean, BaseViewHolder> {
    public SearchAddressAdapter() {
        super(R.layout.item_search_address, null);
    }

    /**
     * Used for load-more pages; the new rows go after the ones already shown.
     */
    public void addResults(BaseObject baseObject) {
        super.addData(parseResults(baseObject));
    }

    /**
     * Replaces all rows, so a refresh drops the earlier pages.
     */
    public void setResults(BaseObject baseObject) {
        super.setNewData(parseResults(baseObject));
    }

    /**
     * Each recognised response type copies the same five fields into a new bean, keeping the
     * response order. Only the name of the distance field differs between types.
     */
    private List<SearchResultBean> parseResults(BaseObject baseObject) {
        List<SearchResultBean> resultBeans = new ArrayList<>();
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
                        bean.setDistance(data.distance);
                        resultBeans.add(bean);
                    }
                }
            } else if (baseObject instanceof SuggestionResultObject) {
                SuggestionResultObject suggestionResultObject = (SuggestionResultObject) baseObject;
                if (suggestionResultObject.data != null) {
                    for (SuggestionResultObject.SuggestionData data : suggestionResultObject.data) {
                        SearchResultBean bean = new SearchResultBean();
                        bean.setAddress(data.address);
                        bean.setId(data.id);
                        bean.setLatLng(data.latLng);
                        bean.setTitle(data.title);
                        bean.setDistance(data._distance);
                        resultBeans.add(bean);
                    }
                }
            } else if (baseObject instanceof Geo2AddressResultObject) {
                Geo2AddressResultObject geo2AddressResultObject = (Geo2AddressResultObject) baseObject;
                // For reverse-geocode responses the rows come from the nearby places in the
                // result, not from a data list.
                if (geo2AddressResultObject.result.pois != null) {
                    for (Poi poi : geo2AddressResultObject.result.pois) {
                        SearchResultBean bean = new SearchResultBean();
                        bean.setAddress(poi.address);
                        bean.setId(poi.id);
                        bean.setLatLng(poi.latLng);
                        bean.setTitle(poi.title);
                        bean.setDistance(poi._distance);
                        resultBeans.add(bean);
                    }
                }
            }
        }
        return resultBeans;
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchResultBean item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, SearchResultBean item) {
        // The distance is divided by 1000 to show it in kilometres: 1530 becomes 1.53 before
        // DistanceUtils.format. The label is split over two lines.
        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_address, item.getAddress())
                .setText(R.id.tv_distance, String.format("直线距离\n%skm", DistanceUtils.format(item.getDistance() / 1000.0)));
    }
}
