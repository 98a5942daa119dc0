// Stand-in for the Baidu map SDK, which no registry serves: its searches ask the map web service that the setting mapservice.url names.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchClient;
import com.baidu.mapapi.search.core.SearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoutePlanSearch {

    private final SearchClient client = new SearchClient();
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    private static String query(PlanNode from, PlanNode to) {
        if (from == null || to == null || from.location == null || to.location == null) {
            throw new IllegalArgumentException("route's start and end can not be null");
        }
        return "?output=json&coord_type=bd09ll&origin=" + from.location.latitude + "," + from.location.longitude
                + "&destination=" + to.location.latitude + "," + to.location.longitude;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        client.get("/direction/v2/walking" + query(option.from, option.to), new SearchClient.Callback() {
            @Override
            public void onResult(JSONObject answer, SearchResult.ERRORNO error) {
                WalkingRouteResult result = new WalkingRouteResult(error);
                JSONArray routes = routes(answer, result);
                for (int i = 0; routes != null && i < routes.length(); i++) {
                    WalkingRouteLine line = new WalkingRouteLine();
                    JSONArray steps = fill(line, routes.optJSONObject(i));
                    for (int j = 0; steps != null && j < steps.length(); j++) {
                        WalkingRouteLine.WalkingStep step = new WalkingRouteLine.WalkingStep();
                        step.wayPoints = path(steps.optJSONObject(j));
                        line.steps.add(step);
                    }
                    result.routeLines.add(line);
                }
                if (listener != null) {
                    listener.onGetWalkingRouteResult(result);
                }
            }
        });
        return true;
    }

    /**
     * The option's traffic policy is never read here, so the steps carry no traffic data whichever
     * policy is set, unlike the SDK, where ROUTE_PATH_AND_TRAFFIC adds traffic conditions to the
     * steps.
     */
    public boolean drivingSearch(DrivingRoutePlanOption option) {
        client.get("/direction/v2/driving" + query(option.from, option.to), new SearchClient.Callback() {
            @Override
            public void onResult(JSONObject answer, SearchResult.ERRORNO error) {
                DrivingRouteResult result = new DrivingRouteResult(error);
                JSONArray routes = routes(answer, result);
                for (int i = 0; routes != null && i < routes.length(); i++) {
                    DrivingRouteLine line = new DrivingRouteLine();
                    JSONArray steps = fill(line, routes.optJSONObject(i));
                    for (int j = 0; steps != null && j < steps.length(); j++) {
                        DrivingRouteLine.DrivingStep step = new DrivingRouteLine.DrivingStep();
                        step.wayPoints = path(steps.optJSONObject(j));
                        line.steps.add(step);
                    }
                    result.routeLines.add(line);
                }
                if (listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    private static JSONArray routes(JSONObject answer, SearchResult result) {
        if (answer == null) {
            return null;
        }
        JSONObject r = answer.optJSONObject("result");
        JSONArray routes = r == null ? null : r.optJSONArray("routes");
        if (routes == null || routes.length() == 0) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        return routes;
    }

    private static JSONArray fill(RouteLine<?> line, JSONObject route) {
        line.distance = route.optInt("distance");
        line.duration = route.optInt("duration");
        line.starting = new RouteNode(point(route.optJSONObject("origin")));
        line.terminal = new RouteNode(point(route.optJSONObject("destination")));
        return route.optJSONArray("steps");
    }

    private static LatLng point(JSONObject o) {
        return o == null ? null : new LatLng(o.optDouble("lat"), o.optDouble("lng"));
    }

    /** A step's path is "lng,lat;lng,lat;...". */
    private static java.util.List<LatLng> path(JSONObject step) {
        java.util.List<LatLng> points = new java.util.ArrayList<>();
        String path = step == null ? "" : step.optString("path", "");
        for (String pair : path.split(";")) {
            String[] xy = pair.split(",");
            if (xy.length == 2) {
                points.add(new LatLng(Double.parseDouble(xy[1]), Double.parseDouble(xy[0])));
            }
        }
        return points;
    }

    public void destroy() {
        client.destroy();
        listener = null;
    }
}
