/*
 * Adapts the map SDK's route planner to the middleware IRouteSearch interface for walking and
 * driving routes. Each search converts both endpoints into SDK coordinates, wraps them in
 * PlanNodes, registers a callback on the single held RoutePlanSearch and starts the request. The
 * callback copies the first returned route into a middleware result created for that call:
 * duration, distance, start and end points, and every waypoint of every step flattened into one
 * path. Errors, null answers and empty route lists are still delivered to the listener set by
 * setOnGetRoutePlanResultListener, but a missing listener drops the answer.
 */
package com.baidu.middleware.core.search.baidu;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.middleware.MidInitializer;
import com.baidu.middleware.core.adapter.search.IRouteSearch;
import com.baidu.middleware.core.util.HttpStateUtil;
import com.baidu.middleware.core.util.WLog;
import com.baidu.middleware.core.util.baidu.BaiduLatLngUtil;
import com.baidu.middleware.map.LatLng;
import com.baidu.middleware.search.ERRORNO;
import com.baidu.middleware.search.OnGetRoutePlanResultListener;
import com.baidu.middleware.search.WalkingRouteResult;
import com.baidu.middleware.util.CoordType;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one SDK route planner and one middleware listener for all its searches.
 */
public class BaiduRoutePlanSearch implements IRouteSearch<BaiduRoutePlanSearch> {

    private static final String TAG = "BaiduRoutePlanSearch";
    /**
     * Read when an answer arrives, so it may be set after a search has started.
     */
    private OnGetRoutePlanResultListener mListener;
    private RoutePlanSearch mRouteSearch;

    /**
     * Creates the SDK planner at construction, so searches can run without a separate setup call.
     */
    public BaiduRoutePlanSearch() {
        if (mRouteSearch == null) {
            mRouteSearch = RoutePlanSearch.newInstance();
        }
    }

    @Override
    public BaiduRoutePlanSearch newInstance() {
        return new BaiduRoutePlanSearch();
    }

    /**
     * Null endpoints throw IllegalArgumentException; a failed conversion of either endpoint
     * returns false with no request; otherwise returns true and the route arrives later through
     * the callback.
     */
    public boolean walkingSearch(LatLng startPoint, LatLng endPoint) {
        // Created per call and captured by the callback below, so each search fills its own result
        // object, which starts as a NO_ERROR result.
        final WalkingRouteResult midWareWalkingRouteResult = new WalkingRouteResult(ERRORNO.NO_ERROR);
        if (startPoint == null || endPoint == null) {
            throw new IllegalArgumentException("start or end point can not be null");
        }

        if (mRouteSearch == null) {
            throw new NullPointerException("must call newInstance at first");
        }

        com.baidu.mapapi.model.LatLng sPoint = BaiduLatLngUtil.transToBaidu(startPoint);
        com.baidu.mapapi.model.LatLng ePoint = BaiduLatLngUtil.transToBaidu(endPoint);

        if (sPoint == null || ePoint == null) {
            WLog.d(TAG, "conversion coordinates failed");
            return false;
        }

        PlanNode sNode = PlanNode.withLocation(sPoint);
        PlanNode eNode = PlanNode.withLocation(ePoint);

        // Registered per call before the request; only the walking callback does anything.
        mRouteSearch.setOnGetRoutePlanResultListener(new com.baidu.mapapi.search.route.OnGetRoutePlanResultListener() {
            public void onGetBikingRouteResult(BikingRouteResult result) {
            }

            public void onGetDrivingRouteResult(DrivingRouteResult result) {
            }

            public void onGetIndoorRouteResult(IndoorRouteResult result) {
            }

            public void onGetMassTransitRouteResult(MassTransitRouteResult result) {
            }

            public void onGetTransitRouteResult(TransitRouteResult result) {
            }

            public void onGetWalkingRouteResult(
                com.baidu.mapapi.search.route.WalkingRouteResult walkingRouteResult) {
                if (mListener == null) {
                    WLog.d(TAG, "OnGetRoutePlanResultListener is null");
                    return;
                }

                // A null answer is delivered as the untouched NO_ERROR result.
                if (walkingRouteResult == null) {
                    mListener.onGetWalkingRouteResult(midWareWalkingRouteResult);
                    return;
                }

                // Other SDK codes are passed with the result to HttpStateUtil.transMapSDKState and
                // delivered with no route data.
                if (SearchResult.ERRORNO.NO_ERROR != walkingRouteResult.error) {
                    WLog.d(TAG, String.valueOf(walkingRouteResult.error));
                    HttpStateUtil.transMapSDKState(walkingRouteResult.error, midWareWalkingRouteResult);
                    mListener.onGetWalkingRouteResult(midWareWalkingRouteResult);
                    return;
                }

                List<WalkingRouteLine> routes = walkingRouteResult.getRouteLines();
                // No route lines also yields the untouched NO_ERROR result rather than an error
                // code.
                if (routes == null || routes.size() < 1) {
                    mListener.onGetWalkingRouteResult(midWareWalkingRouteResult);
                    return;
                }

                // Only the first route line is used; any alternatives are ignored.
                WalkingRouteLine wss = routes.get(0);
                wss.getDistance();

                // Duration and distance are copied as the SDK gives them, with no unit conversion.
                midWareWalkingRouteResult.setDuration(wss.getDuration());
                midWareWalkingRouteResult.setDistance(wss.getDistance());

                // The start point gets no coordinate type of its own, and if its conversion fails
                // the start position is set to null.
                if (wss.getStarting() != null) {
                    if (wss.getStarting().getLocation() != null) {
                        midWareWalkingRouteResult.setStartPos(BaiduLatLngUtil.transFromBaidu(wss.getStarting()
                            .getLocation()));
                    }
                }

                // The coordinate type is set only here, so a route without a terminal location
                // leaves the type untouched.
                if (wss.getTerminal() != null) {
                    if (wss.getTerminal().getLocation() != null) {
                        LatLng end = BaiduLatLngUtil.transFromBaidu(wss.getTerminal().getLocation());
                        // When conversion fails, the SDK latitude and longitude are kept unchanged
                        // and marked BD09LL, so a terminal at (39.9, 116.4) is stored as that same
                        // pair with type BD09LL instead of being lost.
                        if (end == null) {
                            WLog.d(TAG, "conversion coordinates failed");
                            midWareWalkingRouteResult.setType(CoordType.BD09LL);
                            midWareWalkingRouteResult.setTargetPos(new LatLng(wss.getTerminal().getLocation().latitude,
                                wss.getTerminal().getLocation().longitude));
                        } else {
                            midWareWalkingRouteResult.setType(MidInitializer.getCoordType());
                            midWareWalkingRouteResult.setTargetPos(end);
                        }
                    }
                }

                // Waypoints of all steps are joined in order into one path: steps with 3 and 2
                // waypoints, one of which fails conversion, give 4 points.
                List<WalkingRouteLine.WalkingStep> list = wss.getAllStep();

                List<LatLng> steps = new ArrayList<LatLng>();
                for (WalkingRouteLine.WalkingStep step : list) {
                    List<com.baidu.mapapi.model.LatLng> points = step.getWayPoints();
                    for (com.baidu.mapapi.model.LatLng point : points) {
                        if (point != null) {
                            LatLng p = BaiduLatLngUtil.transFromBaidu(point);
                            // Failed conversions are logged and skipped, while null points are
                            // skipped without a log.
                            if (p == null) {
                                WLog.d(TAG, "conversion coordinates failed");
                                continue;
                            }
                            steps.add(p);
                        }
                    }
                }

                midWareWalkingRouteResult.setPaths(steps);
                mListener.onGetWalkingRouteResult(midWareWalkingRouteResult);
            }
        });

        // Sends the request with only the two endpoints.
        mRouteSearch.walkingSearch(new WalkingRoutePlanOption().from(sNode).to(eNode));
        return true;
    }

    /**
     * Same contract as walkingSearch: null endpoints throw, conversion failure returns false,
     * otherwise true with the route delivered later.
     */
    public boolean drivingSearch(LatLng startPoint, LatLng endPoint) {
        final com.baidu.middleware.search.DrivingRouteResult midWareDrivingRouteResult =
            new com.baidu.middleware.search.DrivingRouteResult(ERRORNO.NO_ERROR);

        if (startPoint == null || endPoint == null) {
            throw new IllegalArgumentException("start or end point can not be null");
        }

        if (mRouteSearch == null) {
            throw new NullPointerException("must call newInstance at first");
        }

        com.baidu.mapapi.model.LatLng sPoint = BaiduLatLngUtil.transToBaidu(startPoint);
        com.baidu.mapapi.model.LatLng ePoint = BaiduLatLngUtil.transToBaidu(endPoint);

        if (sPoint == null || ePoint == null) {
            WLog.d(TAG, "conversion coordinates failed");
            return false;
        }

        PlanNode sNode = PlanNode.withLocation(sPoint);
        PlanNode eNode = PlanNode.withLocation(ePoint);

        // Registered per call; only the driving callback converts anything, the others are empty.
        mRouteSearch.setOnGetRoutePlanResultListener(new com.baidu.mapapi.search.route.OnGetRoutePlanResultListener() {

            public void onGetTransitRouteResult(TransitRouteResult result) {
            }

            public void onGetIndoorRouteResult(IndoorRouteResult result) {
            }

            public void onGetMassTransitRouteResult(MassTransitRouteResult result) {
            }

            public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
                if (mListener == null) {
                    WLog.d(TAG, "OnGetRoutePlanResultListener is null");
                    return;
                }

                if (drivingRouteResult == null) {
                    mListener.onGetDrivingRouteResult(midWareDrivingRouteResult);
                    return;
                }

                // Non-success SDK codes go through HttpStateUtil.transMapSDKState and are
                // delivered without route data.
                if (SearchResult.ERRORNO.NO_ERROR != drivingRouteResult.error) {
                    WLog.d(TAG, String.valueOf(drivingRouteResult.error));
                    HttpStateUtil.transMapSDKState(drivingRouteResult.error, midWareDrivingRouteResult);
                    mListener.onGetDrivingRouteResult(midWareDrivingRouteResult);
                    return;
                }

                List<DrivingRouteLine> routes = drivingRouteResult.getRouteLines();
                // An empty or null route list is delivered as NO_ERROR with no route fields set.
                if (routes == null || routes.size() < 1) {
                    mListener.onGetDrivingRouteResult(midWareDrivingRouteResult);
                    return;
                }

                DrivingRouteLine wss = routes.get(0);

                // Keeps the SDK's own route line on the result alongside the converted fields.
                midWareDrivingRouteResult.setSourceRoute(wss);

                midWareDrivingRouteResult.setDuration(wss.getDuration());
                midWareDrivingRouteResult.setDistance(wss.getDistance());

                if (wss.getStarting() != null) {
                    if (wss.getStarting().getLocation() != null) {
                        midWareDrivingRouteResult.setStartPos(BaiduLatLngUtil.transFromBaidu(wss.getStarting()
                            .getLocation()));
                    }
                }

                if (wss.getTerminal() != null) {
                    if (wss.getTerminal().getLocation() != null) {
                        LatLng end = BaiduLatLngUtil.transFromBaidu(wss.getTerminal().getLocation());
                        // Same fallback as walking: unconverted SDK coordinates kept and typed
                        // BD09LL.
                        if (end == null) {
                            WLog.d(TAG, "conversion coordinates failed");
                            midWareDrivingRouteResult.setType(CoordType.BD09LL);
                            midWareDrivingRouteResult.setTargetPos(new LatLng(wss.getTerminal().getLocation().latitude,
                                wss.getTerminal().getLocation().longitude));
                        } else {
                            midWareDrivingRouteResult.setType(MidInitializer.getCoordType());
                            midWareDrivingRouteResult.setTargetPos(end);
                        }
                    }
                }

                List<DrivingRouteLine.DrivingStep> list = wss.getAllStep();

                List<LatLng> steps = new ArrayList<LatLng>();
                // Waypoints of every step flattened in order into one path, skipping null points
                // and points whose conversion fails.
                for (DrivingRouteLine.DrivingStep step : list) {
                    List<com.baidu.mapapi.model.LatLng> points = step.getWayPoints();
                    for (com.baidu.mapapi.model.LatLng point : points) {
                        if (point != null) {
                            LatLng p = BaiduLatLngUtil.transFromBaidu(point);
                            if (p == null) {
                                WLog.d(TAG, "conversion coordinates failed");
                                continue;
                            }
                            steps.add(p);
                        }
                    }
                }

                midWareDrivingRouteResult.setPaths(steps);
                mListener.onGetDrivingRouteResult(midWareDrivingRouteResult);
            }

            public void onGetWalkingRouteResult(com.baidu.mapapi.search.route.WalkingRouteResult result) {
            }

            public void onGetBikingRouteResult(BikingRouteResult result) {
            }

        });

        // Requests routing that accounts for traffic as well as the path.
        mRouteSearch.drivingSearch(new DrivingRoutePlanOption().from(sNode).to(eNode)
            .trafficPolicy(DrivingRoutePlanOption.DrivingTrafficPolicy.ROUTE_PATH_AND_TRAFFIC));
        return true;
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        mListener = listener;
    }

    /**
     * Releases the SDK planner if one is held; the field keeps its reference.
     */
    public void destroy() {
        if (mRouteSearch != null) {
            mRouteSearch.destroy();
        }
    }
}
