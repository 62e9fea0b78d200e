// Stand-in for the Baidu map SDK's SuggestionSearch (not served). The known places (Places, from
// places.json) in the requested city that match the keyword, nearest to the given location
// first, at most 10; posted to the listener on the main looper.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SuggestionSearch {

    private static final int MAX_SUGGESTIONS = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike Baidu's SuggestionSearch, which asks Baidu's servers, this filters the local place
     * list at once and always returns true, so nothing can fail; without a location the places
     * keep the place list's order.
     */
    public boolean requestSuggestion(final SuggestionSearchOption option) {
        List<Places.Place> found = new ArrayList<>();
        for (Places.Place place : Places.all()) {
            // "北京" and "北京市" name the same city
            boolean inCity = TextUtils.isEmpty(option.city) || place.city.contains(option.city) || option.city.contains(place.city);
            if (inCity && place.matches(option.keyword)) {
                found.add(place);
            }
        }
        if (option.location != null) {
            Collections.sort(found, new Comparator<Places.Place>() {
                @Override
                public int compare(Places.Place a, Places.Place b) {
                    return Double.compare(DistanceUtil.getDistance(option.location, a.location),
                            DistanceUtil.getDistance(option.location, b.location));
                }
            });
        }
        List<SuggestionResult.SuggestionInfo> suggestions = new ArrayList<>();
        for (Places.Place place : found.subList(0, Math.min(MAX_SUGGESTIONS, found.size()))) {
            suggestions.add(new SuggestionResult.SuggestionInfo(place.name, place.address, place.location));
        }
        final SuggestionResult result = new SuggestionResult(suggestions);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetSuggestionResult(result);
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
