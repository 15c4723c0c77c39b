/*
 * Wraps one SearchResultBean as an event payload; the no-argument constructor leaves it null until
 * setSearchResult is called.
 */
package com.dorvizo.employee.main.modle.event;

import com.dorvizo.employee.main.modle.bean.errand.SearchResultBean;

public class SearchAddrEvent {
    private SearchResultBean searchResult;

    public SearchAddrEvent() {
    }

    public SearchAddrEvent(SearchResultBean searchResult) {
        this.searchResult = searchResult;
    }

    public SearchResultBean getSearchResult() {
        return searchResult;
    }

    public void setSearchResult(SearchResultBean searchResult) {
        this.searchResult = searchResult;
    }
}
