// Stand-in for the Baidu map SDK (not served): what a suggestion search looks for.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;

public class SuggestionSearchOption {

    String keyword = "";
    LatLng location;
    String city;

    public SuggestionSearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    /**
     * Where the user is: suggestions come nearest first.
     */
    public SuggestionSearchOption location(LatLng location) {
        this.location = location;
        return this;
    }

    /**
     * Suggestions come from this city; empty or null means any city.
     */
    public SuggestionSearchOption city(String city) {
        this.city = city;
        return this;
    }
}
