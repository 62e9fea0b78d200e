// Part of the stand-in for the Baidu map SDK (not served); not an SDK class. The places that the
// stand-ins of PoiSearch, SuggestionSearch and LocationClient know: the file
// com/baidu/mapapi/search/places.json beside these sources (name, address, city, kinds, lat, lng).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Places {

    public static final class Place {
        public final String name;
        public final String address;
        public final String city;
        public final List<String> kinds;
        public final LatLng location;

        Place(String name, String address, String city, List<String> kinds, LatLng location) {
            this.name = name;
            this.address = address;
            this.city = city;
            this.kinds = kinds;
            this.location = location;
        }

        /**
         * The place's name or one of its kinds occurs in the keyword, or the keyword in its name:
         * "搜索的加油站" finds every 加油站, "天安门" finds 天安门 and 天安门广场.
         */
        public boolean matches(String keyword) {
            if (keyword.contains(name) || name.contains(keyword)) {
                return true;
            }
            for (String kind : kinds) {
                if (keyword.contains(kind)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static List<Place> places;

    private Places() {
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            List<Place> list = new ArrayList<>();
            try (InputStream in = Places.class.getResourceAsStream("/com/baidu/mapapi/search/places.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                JSONArray array = new JSONArray(out.toString("utf-8"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    JSONArray kindArray = item.getJSONArray("kinds");
                    List<String> kinds = new ArrayList<>();
                    for (int k = 0; k < kindArray.length(); k++) {
                        kinds.add(kindArray.getString(k));
                    }
                    list.add(new Place(item.getString("name"), item.getString("address"), item.getString("city"),
                            kinds, new LatLng(item.getDouble("lat"), item.getDouble("lng"))));
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("places.json is unreadable", e);
            }
            places = Collections.unmodifiableList(list);
        }
        return places;
    }

    /**
     * The known place closest to a point, or null when none is known.
     */
    public static Place nearest(LatLng point) {
        Place nearest = null;
        double best = Double.MAX_VALUE;
        for (Place place : all()) {
            double distance = DistanceUtil.getDistance(point, place.location);
            if (distance < best) {
                best = distance;
                nearest = place;
            }
        }
        return nearest;
    }
}
