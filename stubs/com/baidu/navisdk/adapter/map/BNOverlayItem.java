// Stand-in for the Baidu navigation SDK (not served): a marker position on the guidance map.
package com.baidu.navisdk.adapter.map;

public class BNOverlayItem {

    public enum CoordinateType {
        BD09_MC
    }

    private final double latitude;
    private final double longitude;
    private final CoordinateType coordinateType;

    public BNOverlayItem(double latitude, double longitude, CoordinateType coordinateType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.coordinateType = coordinateType;
    }
}
