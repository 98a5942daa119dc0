// Stand-in for the map web services (Baidu, Google, Tencent) that can't be had here: a small HTTP server on 127.0.0.1 that answers from the places it holds.
package stubs.mapservice;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.LocalServer;

/**
 * Answers reverse geocoding (the nearest place within NEAR_METRES), place search and suggestions
 * (places whose name or address holds the keyword, in the region asked for) and routes (a straight
 * line with a middle point), in the JSON shapes of the Baidu, Google and Tencent web services.
 * Start it, then point the setting mapservice.url (a system property) at base().
 */
public final class MapWebServer extends LocalServer {

    public static final String SETTING = "mapservice.url";
    static final double NEAR_METRES = 3000;
    private static final double WALK_SPEED = 1.2;
    private static final double DRIVE_SPEED = 10;

    static final class Place {
        String id, name, address, street, city, district, province, country, phone;
        int adcode;
        double lat, lng;
    }

    private final List<Place> places = new ArrayList<>();

    public MapWebServer() throws IOException, JSONException {
        this(MapWebServer.class.getResourceAsStream("places.json"));
    }

    public MapWebServer(InputStream data) throws IOException, JSONException {
        if (data == null) {
            throw new IOException("no places data");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = data.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        data.close();
        JSONArray array = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Place p = new Place();
            p.id = o.getString("id");
            p.name = o.getString("name");
            p.address = o.getString("address");
            p.street = o.optString("street");
            p.city = o.optString("city");
            p.district = o.optString("district");
            p.province = o.optString("province");
            p.country = o.optString("country");
            p.phone = o.optString("phone");
            p.adcode = o.optInt("adcode");
            p.lat = o.getDouble("lat");
            p.lng = o.getDouble("lng");
            places.add(p);
        }
    }

    @Override
    protected void respond(HttpExchange exchange) throws IOException {
        int code = 200;
        String body;
        try {
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            JSONObject answer = answer(exchange.getRequestURI().getPath(), q);
            if (answer == null) {
                code = 404;
                body = "{}";
            } else {
                body = answer.toString();
            }
        } catch (RuntimeException | JSONException e) {
            // A missing or malformed parameter (for example a location without a comma) ends here
            // as HTTP 400 with an empty object, whereas the real map services answer HTTP 200 and
            // report the problem as an error status inside the JSON, such as INVALID_REQUEST for
            // Google.
            code = 400;
            body = "{}";
        }
        sendJson(exchange, code, body);
    }

    JSONObject answer(String path, Map<String, String> q) throws JSONException {
        if (path.startsWith("/ws/geocoder/v1")) {
            return tencentGeocoder(point(q.get("location")));
        }
        if (path.startsWith("/ws/place/v1/search") || path.startsWith("/ws/place/v1/suggestion")) {
            return tencentPlaces(find(q.get("keyword"), "1".equals(q.get("oversea")) ? null : q.get("region")));
        }
        if (path.startsWith("/ws/direction/v1/")) {
            return tencentRoute(point(q.get("from")), point(q.get("to")), path.contains("walking"));
        }
        if (path.startsWith("/maps/api/geocode/json")) {
            return googleGeocode(point(q.get("latlng")));
        }
        if (path.startsWith("/maps/api/directions/json")) {
            return googleRoute(point(q.get("origin")), point(q.get("destination")), "walking".equals(q.get("mode")));
        }
        if (path.startsWith("/maps/api/place/autocomplete/json")) {
            return googleAutocomplete(find(q.get("input"), null));
        }
        if (path.startsWith("/maps/api/place/details/json")) {
            return googleDetails(byId(q.get("placeid")));
        }
        if (path.startsWith("/reverse_geocoding/v3") || path.startsWith("/geocoder/v2")) {
            return baiduReverse(point(q.get("location")));
        }
        if (path.startsWith("/place/v2/search") || path.startsWith("/place/v2/suggestion")) {
            return baiduPlaces(find(q.get("query"), q.get("region")), path.contains("suggestion"));
        }
        if (path.startsWith("/direction/v2/")) {
            return baiduRoute(point(q.get("origin")), point(q.get("destination")), path.contains("walking"));
        }
        return null;
    }

    // ---- data ----

    static double[] point(String s) {
        String[] parts = s.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r1 = Math.toRadians(lat1), r2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((r2 - r1) / 2), 2)
                + Math.cos(r1) * Math.cos(r2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6378137.0 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /**
     * Only held places within NEAR_METRES (3000 m) of the point can be found, so a point farther
     * from all of them gets each service's no-result answer, whereas the real services resolve
     * almost any point on land.
     */
    Place nearest(double[] p) {
        Place best = null;
        double bestDistance = NEAR_METRES;
        for (Place place : places) {
            double d = distance(p[0], p[1], place.lat, place.lng);
            if (d <= bestDistance) {
                best = place;
                bestDistance = d;
            }
        }
        return best;
    }

    /**
     * Matching is plain case-insensitive substring matching, including a keyword that contains the
     * place name, and results come back in data-file order, without the relevance ranking the real
     * place services apply.
     */
    List<Place> find(String keyword, String region) {
        List<Place> found = new ArrayList<>();
        if (keyword == null || keyword.trim().isEmpty()) {
            return found;
        }
        String k = keyword.toLowerCase(Locale.ROOT);
        String r = region == null ? "" : region.toLowerCase(Locale.ROOT);
        for (Place p : places) {
            boolean inRegion = r.isEmpty() || r.contains(p.city.toLowerCase(Locale.ROOT));
            boolean matches = k.contains(p.name.toLowerCase(Locale.ROOT))
                    || p.name.toLowerCase(Locale.ROOT).contains(k) || p.address.toLowerCase(Locale.ROOT).contains(k);
            if (inRegion && matches) {
                found.add(p);
            }
        }
        return found;
    }

    Place byId(String id) {
        for (Place p : places) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    private static JSONObject latLng(double lat, double lng) throws JSONException {
        return new JSONObject().put("lat", lat).put("lng", lng);
    }

    /**
     * Every route is the straight great-circle length between the ends, drawn with one midpoint,
     * and its duration comes from fixed speeds of 1.2 m/s walking and 10 m/s otherwise (1200 m
     * walking gives 1000 s), whereas the real direction services follow a road network.
     */
    private static double[][] line(double[] from, double[] to) {
        return new double[][]{from, {(from[0] + to[0]) / 2, (from[1] + to[1]) / 2}, to};
    }

    // ---- Tencent ----

    private JSONObject tencentGeocoder(double[] p) throws JSONException {
        Place place = nearest(p);
        if (place == null) {
            return new JSONObject().put("status", 347).put("message", "no result");
        }
        JSONObject result = new JSONObject()
                .put("location", latLng(p[0], p[1]))
                .put("address", place.address)
                .put("ad_info", new JSONObject().put("adcode", place.adcode))
                .put("address_component", new JSONObject().put("nation", place.country)
                        .put("ad_level_1", place.province).put("ad_level_2", place.city).put("street", place.street));
        return new JSONObject().put("status", 0).put("result", result);
    }

    private JSONObject tencentPlaces(List<Place> found) throws JSONException {
        JSONArray data = new JSONArray();
        for (Place p : found) {
            data.put(new JSONObject().put("id", p.id).put("title", p.name).put("address", p.address).put("tel", p.phone)
                    .put("ad_info", new JSONObject().put("province", p.province).put("city", p.city))
                    .put("location", latLng(p.lat, p.lng)));
        }
        return new JSONObject().put("status", 0).put("count", found.size()).put("data", data);
    }

    private JSONObject tencentRoute(double[] from, double[] to, boolean walking) throws JSONException {
        double metres = distance(from[0], from[1], to[0], to[1]);
        JSONArray polyline = new JSONArray();
        double[][] points = line(from, to);
        polyline.put(points[0][0]).put(points[0][1]);
        for (int i = 1; i < points.length; i++) {
            polyline.put(Math.round((points[i][0] - points[i - 1][0]) * 1e6))
                    .put(Math.round((points[i][1] - points[i - 1][1]) * 1e6));
        }
        JSONObject route = new JSONObject().put("distance", (int) Math.round(metres))
                .put("duration", (int) Math.ceil(metres / (walking ? WALK_SPEED : DRIVE_SPEED) / 60))
                .put("polyline", polyline);
        return new JSONObject().put("status", 0).put("result", new JSONObject().put("routes", new JSONArray().put(route)));
    }

    // ---- Google ----

    private static JSONObject component(String name, String... types) throws JSONException {
        JSONArray t = new JSONArray();
        for (String type : types) {
            t.put(type);
        }
        return new JSONObject().put("long_name", name).put("short_name", name).put("types", t);
    }

    /**
     * Google's reverse geocoder usually returns several results, from street address up to
     * country; this stub always returns exactly one, built from the nearest held place, or
     * ZERO_RESULTS.
     */
    private JSONObject googleGeocode(double[] p) throws JSONException {
        Place place = nearest(p);
        if (place == null) {
            return new JSONObject().put("status", "ZERO_RESULTS").put("results", new JSONArray());
        }
        JSONArray components = new JSONArray()
                .put(component(place.street, "route"))
                .put(component(place.city, "locality", "political"))
                .put(component(place.province, "administrative_area_level_1", "political"))
                .put(component(place.country, "country", "political"));
        JSONObject result = new JSONObject().put("formatted_address", place.address)
                .put("geometry", new JSONObject().put("location", latLng(place.lat, place.lng)))
                .put("address_components", components).put("place_id", place.id);
        return new JSONObject().put("status", "OK").put("results", new JSONArray().put(result));
    }

    private JSONObject googleRoute(double[] from, double[] to, boolean walking) throws JSONException {
        double metres = distance(from[0], from[1], to[0], to[1]);
        double[][] points = line(from, to);
        JSONArray steps = new JSONArray();
        // Each step carries only start_location and end_location, without the distance, duration,
        // polyline and instructions that steps from Google's directions service carry.
        for (int i = 1; i < points.length; i++) {
            steps.put(new JSONObject().put("start_location", latLng(points[i - 1][0], points[i - 1][1]))
                    .put("end_location", latLng(points[i][0], points[i][1])));
        }
        JSONObject leg = new JSONObject()
                .put("distance", new JSONObject().put("value", (int) Math.round(metres)))
                .put("duration", new JSONObject().put("value", (int) Math.round(metres / (walking ? WALK_SPEED : DRIVE_SPEED))))
                .put("start_location", latLng(from[0], from[1]))
                .put("end_location", latLng(to[0], to[1]))
                .put("steps", steps);
        JSONObject route = new JSONObject().put("legs", new JSONArray().put(leg));
        return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(route));
    }

    private JSONObject googleAutocomplete(List<Place> found) throws JSONException {
        JSONArray predictions = new JSONArray();
        for (Place p : found) {
            predictions.put(new JSONObject().put("place_id", p.id).put("description", p.name + ", " + p.address));
        }
        return new JSONObject().put("status", found.isEmpty() ? "ZERO_RESULTS" : "OK").put("predictions", predictions);
    }

    private JSONObject googleDetails(Place p) throws JSONException {
        if (p == null) {
            return new JSONObject().put("status", "NOT_FOUND");
        }
        JSONObject result = new JSONObject().put("place_id", p.id).put("name", p.name)
                .put("formatted_address", p.address).put("formatted_phone_number", p.phone)
                .put("geometry", new JSONObject().put("location", latLng(p.lat, p.lng)));
        return new JSONObject().put("status", "OK").put("result", result);
    }

    // ---- Baidu ----

    private JSONObject baiduReverse(double[] p) throws JSONException {
        Place place = nearest(p);
        if (place == null) {
            return new JSONObject().put("status", 3).put("message", "no result");
        }
        JSONObject comp = new JSONObject().put("country", place.country).put("country_code", 0)
                .put("province", place.province).put("city", place.city).put("district", place.district)
                .put("street", place.street).put("adcode", place.adcode);
        JSONArray pois = new JSONArray().put(new JSONObject().put("name", place.name).put("addr", place.address)
                .put("uid", place.id).put("point", new JSONObject().put("x", place.lng).put("y", place.lat)));
        JSONObject result = new JSONObject().put("location", latLng(p[0], p[1]))
                .put("formatted_address", place.address).put("business", place.district)
                .put("cityCode", place.adcode / 100).put("addressComponent", comp).put("pois", pois);
        return new JSONObject().put("status", 0).put("result", result);
    }

    private JSONObject baiduPlaces(List<Place> found, boolean suggestion) throws JSONException {
        JSONArray list = new JSONArray();
        for (Place p : found) {
            list.put(new JSONObject().put("uid", p.id).put("name", p.name).put("address", p.address)
                    .put("city", p.city).put("district", p.district).put("telephone", p.phone)
                    .put("location", latLng(p.lat, p.lng)));
        }
        return new JSONObject().put("status", 0).put(suggestion ? "result" : "results", list);
    }

    private JSONObject baiduRoute(double[] from, double[] to, boolean walking) throws JSONException {
        double metres = distance(from[0], from[1], to[0], to[1]);
        double[][] points = line(from, to);
        JSONArray steps = new JSONArray();
        for (int i = 1; i < points.length; i++) {
            steps.put(new JSONObject().put("path", points[i - 1][1] + "," + points[i - 1][0] + ";" + points[i][1] + "," + points[i][0]));
        }
        JSONObject route = new JSONObject().put("distance", (int) Math.round(metres))
                .put("duration", (int) Math.round(metres / (walking ? WALK_SPEED : DRIVE_SPEED)))
                .put("origin", latLng(from[0], from[1])).put("destination", latLng(to[0], to[1])).put("steps", steps);
        return new JSONObject().put("status", 0).put("result", new JSONObject().put("routes", new JSONArray().put(route)));
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                q.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return q;
    }
}
