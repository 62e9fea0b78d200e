// Stand-in for the servers the app calls (AppConfig.serverUrl points here): a small HTTP server on
// 127.0.0.1, answering from the data files beside it (geocode.json, songs.json, song.mp3).
//   POST /dev/v1        the device-binding (licence) server: always refuses, errcode 1003, with
//                       errsrc = the request's header.request ("validate", "unlink")
//   GET  /geocoder      ?address=&city=  {"status":0,"result":{"location":{"lat":..,"lng":..}}},
//                       status 1 when no known place matches
//   GET  /music/list    every song: {"error_code":22000,"song_list":[{"song_id":..}]}
//   GET  /music/search  ?type=&keyword=&artist=  songs where each non-empty value occurs in the
//                       title, author, album or genre: {"error_code":22000,"song":[{"songid":..}]},
//                       {"error_code":22001} when none
//   GET  /music/song    ?id=  {"error_code":22000,"songinfo":{..},"bitrate":{"file_link","file_duration"}},
//                       {"error_code":22001} for an unknown id
//   GET  /music/file/<id>.mp3  the song's sound (every song plays the same short tone)
// Tests and the start command call start(port) and stop(); bindingRequests holds the bodies
// posted to /dev/v1.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {

    private static HttpServer server;
    public static final List<String> bindingRequests = new CopyOnWriteArrayList<>();

    /**
     * Serves on 127.0.0.1:port until stop(); a second call while serving does nothing. When the
     * port is already taken (this server loaded by another class loader, such as a second
     * Robolectric sandbox), that server is left to answer.
     */
    public static synchronized void start(int port) {
        if (server != null) {
            return;
        }
        final JsonArray places = readJson("geocode.json").getAsJsonArray();
        final JsonArray songs = readJson("songs.json").getAsJsonArray();
        final byte[] sound = read("song.mp3");
        final String base = "http://127.0.0.1:" + port;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            return;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                if (path.equals("/dev/v1") && exchange.getRequestMethod().equals("POST")) {
                    String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                    bindingRequests.add(body);
                    sendJson(exchange, refuse(body));
                } else if (path.equals("/geocoder")) {
                    sendJson(exchange, geocode(places, query.get("address"), query.get("city")));
                } else if (path.equals("/music/list")) {
                    sendJson(exchange, songList(songs));
                } else if (path.equals("/music/search")) {
                    sendJson(exchange, searchSongs(songs, query.get("type"), query.get("keyword"), query.get("artist")));
                } else if (path.equals("/music/song")) {
                    sendJson(exchange, song(songs, query.get("id"), base));
                } else if (path.startsWith("/music/file/") && path.endsWith(".mp3")
                        && findSong(songs, path.substring("/music/file/".length(), path.length() - 4)) != null) {
                    exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
                    send(exchange, 200, sound);
                } else {
                    send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static JsonObject refuse(String body) {
        String request = "";
        try {
            JsonObject header = new JsonParser().parse(body).getAsJsonObject().getAsJsonObject("header");
            if (header != null && header.has("request")) {
                request = header.get("request").getAsString();
            }
        } catch (RuntimeException e) {
            // not JSON: nothing to echo
        }
        JsonObject header = new JsonObject();
        header.addProperty("errcode", 1003);
        header.addProperty("errmsg", "device invalid");
        header.addProperty("errsrc", request);
        JsonObject reply = new JsonObject();
        reply.add("header", header);
        return reply;
    }

    /**
     * The first place whose name and the address contain one another, or whose address contains
     * the address asked for; city only narrows the choice when some match lies in it.
     */
    private static JsonObject geocode(JsonArray places, String address, String city) {
        JsonObject found = null;
        if (address != null && !address.isEmpty()) {
            for (JsonElement element : places) {
                JsonObject place = element.getAsJsonObject();
                String name = place.get("name").getAsString();
                if (address.contains(name) || name.contains(address) || place.get("address").getAsString().contains(address)) {
                    if (found == null) {
                        found = place;
                    }
                    if (city != null && !city.isEmpty() && place.get("city").getAsString().contains(city)) {
                        found = place;
                        break;
                    }
                }
            }
        }
        JsonObject reply = new JsonObject();
        if (found == null) {
            reply.addProperty("status", 1);
            return reply;
        }
        JsonObject location = new JsonObject();
        location.add("lat", found.get("lat"));
        location.add("lng", found.get("lng"));
        JsonObject result = new JsonObject();
        result.add("location", location);
        reply.addProperty("status", 0);
        reply.add("result", result);
        return reply;
    }

    private static JsonObject songList(JsonArray songs) {
        JsonArray list = new JsonArray();
        for (JsonElement song : songs) {
            JsonObject item = new JsonObject();
            item.add("song_id", song.getAsJsonObject().get("song_id"));
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("error_code", 22000);
        reply.add("song_list", list);
        return reply;
    }

    private static JsonObject searchSongs(JsonArray songs, String... values) {
        JsonArray found = new JsonArray();
        for (JsonElement element : songs) {
            JsonObject song = element.getAsJsonObject();
            String text = song.get("title").getAsString() + "\n" + song.get("author").getAsString() + "\n"
                    + song.get("album_title").getAsString() + "\n" + song.get("genre").getAsString();
            boolean matches = true;
            for (String value : values) {
                if (value != null && !value.isEmpty() && !text.contains(value)) {
                    matches = false;
                }
            }
            if (matches) {
                JsonObject item = new JsonObject();
                item.add("songid", song.get("song_id"));
                found.add(item);
            }
        }
        JsonObject reply = new JsonObject();
        if (found.size() == 0) {
            reply.addProperty("error_code", 22001);
            return reply;
        }
        reply.addProperty("error_code", 22000);
        reply.add("song", found);
        return reply;
    }

    private static JsonObject song(JsonArray songs, String id, String base) {
        JsonObject song = findSong(songs, id);
        JsonObject reply = new JsonObject();
        if (song == null) {
            reply.addProperty("error_code", 22001);
            return reply;
        }
        JsonObject songinfo = new JsonObject();
        for (String key : new String[]{"title", "song_id", "author", "album_title", "pic_premium"}) {
            songinfo.add(key, song.get(key));
        }
        JsonObject bitrate = new JsonObject();
        bitrate.addProperty("file_link", base + "/music/file/" + id + ".mp3");
        bitrate.add("file_duration", song.get("file_duration"));
        reply.addProperty("error_code", 22000);
        reply.add("songinfo", songinfo);
        reply.add("bitrate", bitrate);
        return reply;
    }

    private static JsonObject findSong(JsonArray songs, String id) {
        for (JsonElement song : songs) {
            if (song.getAsJsonObject().get("song_id").getAsString().equals(id)) {
                return song.getAsJsonObject();
            }
        }
        return null;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    try {
                        query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            }
        }
        return query;
    }

    private static void sendJson(HttpExchange exchange, JsonObject reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonElement readJson(String name) {
        return new JsonParser().parse(new String(read(name), StandardCharsets.UTF_8));
    }

    private static byte[] read(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("localserver/" + name + " is not on the class path");
            }
            return readAll(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
