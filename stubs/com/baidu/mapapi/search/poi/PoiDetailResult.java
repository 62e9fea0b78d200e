// Stand-in for the Baidu map SDK's PoiDetailResult (not served): the stand-in PoiSearch never sends one;
// the type exists for the listener's signature.
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
