/*
 * Each URL is built from AppConfig.serverUrl at call time, so changing serverUrl affects every
 * later request. All public methods end in get, which sends one GET request on a single shared
 * OkHttpClient.
 */
package com.belvorio.sogood.player;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import android.text.TextUtils;

import com.belvorio.sogood.base.AppConfig;

/**
 * Singleton for the geocoder and the music catalogue on AppConfig.serverUrl. Each call is an
 * asynchronous GET whose reply goes unchanged to the caller's callback, on OkHttp's thread.
 */
public class GeocodeClient {

    private static final GeocodeClient instance = new GeocodeClient();

    private final OkHttpClient client = new OkHttpClient();

    private GeocodeClient() {
    }

    public static GeocodeClient getInstance() {
        return instance;
    }

    /**
     * Looks up the coordinates of the place called name, in the given city.
     */
    public void geocode(String city, String name, Callback callback) {
        get(HttpUrl.parse(AppConfig.serverUrl + "/geocoder").newBuilder()
                .addQueryParameter("address", name)
                .addQueryParameter("city", city), callback);
    }

    /**
     * With type, keyword and artist all empty the default song list is asked for instead.
     */
    public void searchSongs(String type, String keyword, String artist, Callback callback) {
        // TextUtils.isEmpty treats null as empty, so null arguments also select the list endpoint.
        // If any of the three is set, all three are sent as parameters.
        if (TextUtils.isEmpty(type) && TextUtils.isEmpty(keyword) && TextUtils.isEmpty(artist)) {
            get(HttpUrl.parse(AppConfig.serverUrl + "/music/list").newBuilder(), callback);
        } else {
            get(HttpUrl.parse(AppConfig.serverUrl + "/music/search").newBuilder()
                    .addQueryParameter("type", type)
                    .addQueryParameter("keyword", keyword)
                    .addQueryParameter("artist", artist), callback);
        }
    }

    /**
     * Fetches one song by its id; parsing the reply is left entirely to the callback.
     */
    public void fetchSong(String id, Callback callback) {
        get(HttpUrl.parse(AppConfig.serverUrl + "/music/song").newBuilder()
                .addQueryParameter("id", id), callback);
    }

    private void get(HttpUrl.Builder url, Callback callback) {
        // addQueryParameter encodes the values, so names and keywords may contain spaces or
        // Chinese text.
        Request request = new Request.Builder().url(url.build()).get().build();
        // enqueue returns at once. A failure, including an unreachable server, arrives in the
        // callback's onFailure, not as an exception here.
        client.newCall(request).enqueue(callback);
    }
}
