// Stand-in for iFlytek's location SDK (not served): a network location result in degrees.
package com.iflytek.location.result;

public class NetLocResult extends LocResult {

    private final double lat;
    private final double lon;

    public NetLocResult(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
