// Stand-in for the Baidu map SDK's PoiSearch (not served). A nearby search goes through the known
// places (Places, from places.json): those matching the keyword within the radius, nearest first,
// paged by 10. The result is posted to the listener on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiDetailInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    private static final int PAGE_CAPACITY = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike Baidu's PoiSearch, which queries its servers and reports failures in the result's
     * error field, this searches the local place list at once and always answers true; only the
     * listener call waits for the main looper.
     */
    public boolean searchNearby(final PoiNearbySearchOption option) {
        final List<Places.Place> found = new ArrayList<>();
        for (Places.Place place : Places.all()) {
            if (place.matches(option.keyword) && DistanceUtil.getDistance(option.location, place.location) <= option.radius) {
                found.add(place);
            }
        }
        Collections.sort(found, new Comparator<Places.Place>() {
            @Override
            public int compare(Places.Place a, Places.Place b) {
                return Double.compare(DistanceUtil.getDistance(option.location, a.location),
                        DistanceUtil.getDistance(option.location, b.location));
            }
        });
        List<PoiInfo> page = new ArrayList<>();
        int from = Math.min(option.pageNum * PAGE_CAPACITY, found.size());
        for (Places.Place place : found.subList(from, Math.min(from + PAGE_CAPACITY, found.size()))) {
            PoiDetailInfo detail = option.scope == 2
                    ? new PoiDetailInfo((int) DistanceUtil.getDistance(option.location, place.location)) : null;
            page.add(new PoiInfo(place.name, place.address, place.location, detail));
        }
        final PoiResult result = new PoiResult(found.size(), page);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    /**
     * A result not yet delivered is dropped.
     */
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
