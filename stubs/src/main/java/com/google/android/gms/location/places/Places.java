// Stand-in for the Google Places API for Android, which no registry serves: it asks the Places web service that the setting mapservice.url names.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public final class Places {

    public static final String SETTING = "mapservice.url";

    public static final Api<Object> GEO_DATA_API = new Api<>("Places.GEO_DATA_API");

    public static final GeoDataApi GeoDataApi = new GeoDataApi() {
        @Override
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
                final String query, final LatLngBounds bounds, AutocompleteFilter filter) {
            // The client and filter arguments are unused, and only the centre of the bounds is
            // sent, as the location. The Places SDK needs a connected client, restricts results by
            // the filter's type and biases them to the whole bounds.
            return PendingResult.start(new PendingResult.Work<AutocompletePredictionBuffer>() {
                @Override
                public AutocompletePredictionBuffer run() {
                    String q = "input=" + encode(query);
                    if (bounds != null) {
                        LatLng c = bounds.getCenter();
                        q += "&location=" + c.latitude + "," + c.longitude;
                    }
                    JSONObject answer = new JSONObject();
                    Status status = ask("/maps/api/place/autocomplete/json?" + q, answer);
                    List<AutocompletePrediction> list = new ArrayList<>();
                    JSONArray predictions = answer.optJSONArray("predictions");
                    for (int i = 0; predictions != null && i < predictions.length(); i++) {
                        JSONObject p = predictions.optJSONObject(i);
                        list.add(new AutocompletePrediction(p.optString("place_id"), p.optString("description")));
                    }
                    return new AutocompletePredictionBuffer(status, list);
                }
            });
        }

        @Override
        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, final String... placeIds) {
            // As in the autocomplete call, the client is neither used nor checked for a
            // connection.
            return PendingResult.start(new PendingResult.Work<PlaceBuffer>() {
                @Override
                public PlaceBuffer run() {
                    List<Place> places = new ArrayList<>();
                    Status status = new Status(Status.SUCCESS);
                    for (String id : placeIds) {
                        JSONObject answer = new JSONObject();
                        status = ask("/maps/api/place/details/json?placeid=" + encode(id), answer);
                        if (!status.isSuccess()) {
                            break;
                        }
                        JSONObject r = answer.optJSONObject("result");
                        JSONObject loc = r.optJSONObject("geometry").optJSONObject("location");
                        places.add(new Place(r.optString("place_id"), r.optString("name"),
                                r.optString("formatted_address"), new LatLng(loc.optDouble("lat"), loc.optDouble("lng")),
                                r.has("html_attributions") ? r.optString("html_attributions") : null,
                                r.optString("formatted_phone_number", "")));
                    }
                    return new PlaceBuffer(status, status.isSuccess() ? places : null);
                }
            });
        }
    };

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Fills answer with the service's JSON; the status tells how the request went. */
    static Status ask(String pathAndQuery, JSONObject answer) {
        // Without the mapservice.url system property, every request fails at once with
        // NETWORK_ERROR and nothing is sent.
        String base = System.getProperty(SETTING);
        if (base == null || base.isEmpty()) {
            return new Status(Status.NETWORK_ERROR, "no places service set");
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(base + pathAndQuery).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new Status(Status.INTERNAL_ERROR, "HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            JSONArray names = json.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                answer.put(names.getString(i), json.get(names.getString(i)));
            }
            String s = json.optString("status");
            if ("OK".equals(s)) {
                return new Status(Status.SUCCESS);
            }
            return new Status("ZERO_RESULTS".equals(s) ? 9000 : Status.INTERNAL_ERROR, s);
        } catch (IOException e) {
            return new Status(Status.NETWORK_ERROR, e.toString());
        } catch (Exception e) {
            return new Status(Status.INTERNAL_ERROR, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private Places() {
    }
}
