/*
 * Adapts a Baidu map to the middleware map interface: each call converts middleware options or
 * statuses to Baidu SDK types through the converter utilities, forwards them to the wrapped
 * BaiduMap, and wraps any overlay it returns in a Baidu adapter inside a middleware object. The
 * constructor registers this object as the Baidu status listener, and it relays start and finish
 * events, carrying the start's reason code over to the finish in reasonAnimation. It also listens
 * to a LocationSource. Activation hands this object to the source, and each fix is converted to
 * Baidu coordinates and pushed as my-location data, gated by the static locationUpdate flag.
 */
package com.baidu.middleware.core.map.baidu;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.middleware.MidInitializer;
import com.baidu.middleware.core.adapter.map.IMap;
import com.baidu.middleware.core.util.CircleOptionConverter;
import com.baidu.middleware.core.util.CoordTrans;
import com.baidu.middleware.core.util.LatLngConvert;
import com.baidu.middleware.core.util.LocConfigurationConverter;
import com.baidu.middleware.core.util.MapStatusConverter;
import com.baidu.middleware.core.util.MarkerOptionConvert;
import com.baidu.middleware.core.util.PolygonOptionConverter;
import com.baidu.middleware.core.util.PolylineOptionConverter;
import com.baidu.middleware.map.Circle;
import com.baidu.middleware.map.CircleOption;
import com.baidu.middleware.map.LatLng;
import com.baidu.middleware.map.LocConfiguration;
import com.baidu.middleware.map.Location;
import com.baidu.middleware.map.LocationSource;
import com.baidu.middleware.map.MapStatus;
import com.baidu.middleware.map.MarkerOption;
import com.baidu.middleware.map.OnMapClickListener;
import com.baidu.middleware.map.OnMapLoadedCallback;
import com.baidu.middleware.map.OnMapStatusChangeListener;
import com.baidu.middleware.map.OnMarkerClickListener;
import com.baidu.middleware.map.Polygon;
import com.baidu.middleware.map.PolygonOption;
import com.baidu.middleware.map.Polyline;
import com.baidu.middleware.map.PolylineOption;
import com.baidu.middleware.map.Projection;

public class MidBaiduMap implements BaiduMap.OnMapStatusChangeListener, IMap<BaiduMap, Marker>,
        LocationSource.OnLocationChangedListener {
    public BaiduMap map;
    /**
     * Reason code from the latest status-change start, reused when the matching finish is
     * reported.
     */
    public int reasonAnimation;
    /**
     * Last converted position in Baidu coordinates; it is kept between fixes, so a fix whose type
     * no branch handles reuses it.
     */
    private LatLng latLng;
    private OnMapStatusChangeListener mapStatusChangeListener;
    /**
     * Raw Baidu marker from the most recent addMarker call; null until the first one.
     */
    private Marker baiduMarker;
    private LocationSource locationSource = null;
    /**
     * Static, so it is shared by every instance: enabling, activating or deactivating on one map
     * gates onLocationChanged on all of them.
     */
    private static boolean locationUpdate = false;
    private OnMapLoadedCallback callback;

    public MidBaiduMap(BaiduMap map) {
        this.map = map;
        // Registering here is what makes the onMapStatusChange callbacks below fire; indoor maps
        // start disabled.
        map.setOnMapStatusChangeListener(this);
        map.setIndoorEnable(false);
    }

    @Override
    public BaiduMap getSouceMap() {
        return map;
    }

    @Override
    public void clear(){
        map.clear();
    };
    @Override
    public void setMapType(int mapType) {
        map.setMapType(mapType);
    }

    @Override
    public void setMapStatus(MapStatus mapStatus) {
        com.baidu.mapapi.map.MapStatusUpdate baiduMapStatusUpdate = mapStatus.getBaiduMapStatusUpdate();
        map.setMapStatus(baiduMapStatusUpdate);
    }

    @Override
    public void animateMapStatus(MapStatus mapStatus, long duration) {
        com.baidu.mapapi.map.MapStatusUpdate baiduMapStatusUpdate = mapStatus.getBaiduMapStatusUpdate();
        // Narrows the long duration to int by remainder: 300 stays 300, while Integer.MAX_VALUE +
        // 5 becomes 5; negative values stay negative.
        int intDuration = (int) (duration%Integer.MAX_VALUE);
        map.animateMapStatus(baiduMapStatusUpdate, intDuration);
    }

    @Override
    public void setMyLocationConfiguration(LocConfiguration configuration) {
        MyLocationConfiguration myLocationConfiguration = LocConfigurationConverter
                .convert2BaiduLocationConfig(configuration);
        map.setMyLocationConfigeration(myLocationConfiguration);
    }

    @Override
    public void setMyLocationEnabled(boolean myLocationEnabled) {
        map.setMyLocationEnabled(myLocationEnabled);
        // Disabling only clears the flag and the map layer; the source itself keeps running until
        // deactivate is called.
        locationUpdate = myLocationEnabled;
        if (myLocationEnabled && locationSource != null) {
            // Activates the source when enabling and one is set, with this map as its listener.
            locationSource.activate(this);
        }
    }

    @Override
    public void activate() {
        // Unlike setMyLocationEnabled, this leaves the map's own my-location layer setting
        // untouched.
        locationUpdate = true;
        if (locationSource != null) {
            locationSource.activate(this);
        }
    }
    @Override
    public void deactivate() {
        locationUpdate = false;
        if (locationSource != null) {
            locationSource.deactivate();
        }
    }
    @Override
    public void setIndoorEnabled(boolean indoorEnabled) {
        map.setIndoorEnable(indoorEnabled);
    }

    @Override
    public void setLocationSource(LocationSource locationSource) {
        // Only stores the source; it is started by a later activate or setMyLocationEnabled(true),
        // not here.
        this.locationSource = locationSource;
    }

    @Override
    public com.baidu.middleware.map.Marker addMarker(MarkerOption markerOption) {
        MarkerOptions baiduMarkerOptions = MarkerOptionConvert.convert2BaiduMarkerOptionIcons(markerOption);
        // The overlay made from MarkerOptions is cast to a Baidu Marker; the field keeps it, while
        // the local of the same name wraps it for the caller.
        baiduMarker = (Marker) map.addOverlay(baiduMarkerOptions);
        BaiduMarker baiduMarker = new BaiduMarker(this.baiduMarker);
        return new com.baidu.middleware.map.Marker(baiduMarker);
    }

    @Override
    public Marker getSourceMarker() {
        return baiduMarker;
    }

    @Override
    public MapStatus getMapStatus() {
        return MapStatusConverter.convertFromBaiduMapStatus(map.getMapStatus());
    }

    @Override
    public void setOnMarkerClickListener(final OnMarkerClickListener listener) {
        map.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // A fresh wrapper is built per click, so the middleware Marker given to the
                // listener is a new object, not the one addMarker returned.
                BaiduMarker baiduMarker = new BaiduMarker(marker);
                if (listener != null) {
                    listener.onMarkerClick(new com.baidu.middleware.map.Marker(baiduMarker));
                }
                return false;
            }
        });
    }

    @Override
    public void setOnMapClickListener(final OnMapClickListener listener) {
        map.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(com.baidu.mapapi.model.LatLng latLng) {
                if (listener != null) {
                    listener.onMapClick(LatLngConvert.convertFromBaidu(latLng));
                }
            }
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                if (listener != null) {
                    listener.onMapClick(LatLngConvert.convertFromBaidu(mapPoi.getPosition()));
                }
                return false;
            }
        });
    }

    @Override
    public Polygon addPolygon(PolygonOption polygonOption) {
        PolygonOptions baiduPolygonOptions = PolygonOptionConverter.convert2BaiduPolygonOption(polygonOption);
        com.baidu.mapapi.map.Polygon baiduPolygon = (com.baidu.mapapi.map.Polygon) map.addOverlay(baiduPolygonOptions);
        BaiduPolygon polygon = new BaiduPolygon(baiduPolygon);
        return new Polygon(polygon);
    }

    @Override
    public Circle addCircle(CircleOption circleOption) {
        CircleOptions baiduCircleOptions = CircleOptionConverter.convert2BaiduCircleOption(circleOption);
        com.baidu.mapapi.map.Circle baiduCircle = (com.baidu.mapapi.map.Circle) map.addOverlay(baiduCircleOptions);
        BaiduCircle baiduCircle1 = new BaiduCircle(baiduCircle);
        return new Circle(baiduCircle1);
    }

    @Override
    public Polyline addPolyline(PolylineOption polylineOption) {
        PolylineOptions baiduPolylineOptions = PolylineOptionConverter.convert2BaiduPolylineOption(polylineOption);
        com.baidu.mapapi.map.Polyline baiduPolyline = (com.baidu.mapapi.map.Polyline) map.addOverlay(baiduPolylineOptions);
        BaiduPolyline baiduPolyline1 = new BaiduPolyline(baiduPolyline);
        return new Polyline(baiduPolyline1);
    }

    @Override
    public Projection getProjection() {
        // Returns null instead of wrapping when the Baidu map has no projection; otherwise the
        // projection is fetched again and wrapped.
        if(map.getProjection() == null){
            return  null;
        }
        BaiduProjection baiduProjection = new BaiduProjection(map.getProjection());
        return new Projection(baiduProjection);
    }

    @Override
    public void setOnMapStatusChangeListener(OnMapStatusChangeListener onMapStatusChangeListener) {
        mapStatusChangeListener = onMapStatusChangeListener;
    }

    @Override
    public void setPadding(int left, int right, int top, int bottom) {
        // The arguments reach the Baidu map in the order left, top, right, bottom, which differs
        // from this method's parameter order.
        map.setPadding(left,top,right,bottom);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes are dropped when null or when location updates are switched off.
        if (location == null) {
            return;
        }
        if(!locationUpdate) {
            return;
        }
        // Accuracy, direction, satellite count and speed are copied unchanged; only the position
        // is converted below.
        MyLocationData.Builder locationBuilder = new MyLocationData.Builder();
        locationBuilder.accuracy(location.accuracy);
        locationBuilder.direction(location.direction);
        locationBuilder.satellitesNum(location.satellitesNum);
        locationBuilder.speed(location.speed);
        // A typed fix that is neither GCJ02 nor WGS84 leaves latLng at its previous value; a fix
        // with no type is read in the global coord type.
        if(location.type != null) {
            switch (location.type) {
                case GCJ02:
                    latLng = CoordTrans.gcjToBaidu(new LatLng(location.latitude, location.longitude));
                    break;
                case WGS84:
                    latLng = CoordTrans.wgsToBaidu(new LatLng(location.latitude, location.longitude));
                    break;
            }
        }else {
            switch (MidInitializer.getCoordType()) {
                case GCJ02:
                    latLng = CoordTrans.gcjToBaidu(new LatLng(location.latitude, location.longitude));
                    break;
                case WGS84:
                    latLng = CoordTrans.wgsToBaidu(new LatLng(location.latitude, location.longitude));
                    break;
                // Any other global coord type is taken as already matching the map and used as
                // given.
                default:
                    latLng = new LatLng(location.latitude, location.longitude);
                    break;
            }
        }
        locationBuilder.latitude(latLng.latitude);
        locationBuilder.longitude(latLng.longitude);
        map.setMyLocationData(locationBuilder.build());
    }

    /**
     * The overload without a reason is left empty; the two-argument overload below does the
     * forwarding.
     */
    @Override
    @Deprecated
    public void onMapStatusChangeStart(com.baidu.mapapi.map.MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeStart(com.baidu.mapapi.map.MapStatus mapStatus, int reasonCode) {
        // Saved so onMapStatusChangeFinish, whose callback carries no reason, can report the same
        // code.
        reasonAnimation = reasonCode;
        if(mapStatusChangeListener != null) {
            MapStatus midStatus = MapStatusConverter.convertFromBaiduMapStatus(mapStatus);
            mapStatusChangeListener.onMapStatusChangeStart(midStatus, reasonCode);
        }
    }

    /**
     * Intermediate status changes are not forwarded to the middleware listener.
     */
    @Override
    public void onMapStatusChange(com.baidu.mapapi.map.MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeFinish(com.baidu.mapapi.map.MapStatus mapStatus) {
        if(mapStatusChangeListener != null){
            MapStatus midStatus = MapStatusConverter.convertFromBaiduMapStatus(mapStatus);
            mapStatusChangeListener.onMapStatusChangeFinish(midStatus, reasonAnimation);
        }
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        this.callback = callback;
    };
}
