// Stand-in for the Baidu map SDK's PoiInfo (not served): one place found by a POI search.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

    private final String name;
    private final String address;
    private final LatLng location;
    private final PoiDetailInfo poiDetailInfo;

    public PoiInfo(String name, String address, LatLng location, PoiDetailInfo poiDetailInfo) {
        this.name = name;
        this.address = address;
        this.location = location;
        this.poiDetailInfo = poiDetailInfo;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLocation() {
        return location;
    }

    /**
     * Null unless the search asked for scope 2.
     */
    public PoiDetailInfo getPoiDetailInfo() {
        return poiDetailInfo;
    }

    @Override
    public String toString() {
        return "PoiInfo{" + name + ", " + address + ", " + location.latitude + "," + location.longitude + "}";
    }
}
