// Stand-in for the Baidu map SDK (not served): one page of a POI search.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiResult {

    private final int totalPoiNum;
    private final List<PoiInfo> allPoi;

    PoiResult(int totalPoiNum, List<PoiInfo> allPoi) {
        this.totalPoiNum = totalPoiNum;
        this.allPoi = allPoi;
    }

    /**
     * Places found on all pages.
     */
    public int getTotalPoiNum() {
        return totalPoiNum;
    }

    /**
     * The places of this page, nearest first; empty when nothing was found.
     */
    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
