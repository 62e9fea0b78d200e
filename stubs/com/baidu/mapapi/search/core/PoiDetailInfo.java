// Stand-in for the Baidu map SDK's POI detail (not served): sent with scope 2; the distance in
// whole metres from the search centre.
package com.baidu.mapapi.search.core;

public class PoiDetailInfo {

    private final int distance;

    public PoiDetailInfo(int distance) {
        this.distance = distance;
    }

    public int getDistance() {
        return distance;
    }
}
