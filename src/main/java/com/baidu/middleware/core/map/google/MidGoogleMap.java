/*
 * Adapts a Google Maps GoogleMap to the middleware IMap interface. Middleware options and
 * coordinates go through the converter utilities into Google types, and the Google objects that
 * come back are wrapped in GoogleMarker, GooglePolygon, GooglePolyline or GoogleProjection inside
 * middleware types. The same object also serves as Google's camera-change listener, animation
 * callback and location source. Camera-start messages reach callbackHandler and keep their arg1 in
 * reasonAnimation, which onFinish and onCameraChange then report with the finish event. For
 * location, setLocationSource registers this object with Google, activate links Google's listener
 * to the middleware source, and onLocationChanged converts each fix and forwards it.
 */
package com.baidu.middleware.core.map.google;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;

import com.baidu.middleware.MidInitializer;
import com.baidu.middleware.core.adapter.map.IMap;
import com.baidu.middleware.core.util.LatLngConvert;
import com.baidu.middleware.core.util.MapOptionConverter;
import com.baidu.middleware.core.util.MarkerOptionConvert;
import com.baidu.middleware.core.util.PolygonOptionConverter;
import com.baidu.middleware.core.util.PolylineOptionConverter;
import com.baidu.middleware.core.util.WLog;
import com.baidu.middleware.map.Circle;
import com.baidu.middleware.map.CircleOption;
import com.baidu.middleware.map.LocConfiguration;
import com.baidu.middleware.map.Location;
import com.baidu.middleware.map.LocationSource;
import com.baidu.middleware.map.MapStatus;
import com.baidu.middleware.map.MarkerOption;
import com.baidu.middleware.map.OnMapClickListener;
import com.baidu.middleware.map.OnMapStatusChangeListener;
import com.baidu.middleware.map.OnMarkerClickListener;
import com.baidu.middleware.map.Polygon;
import com.baidu.middleware.map.PolygonOption;
import com.baidu.middleware.map.Polyline;
import com.baidu.middleware.map.PolylineOption;
import com.baidu.middleware.map.Projection;
import com.baidu.middleware.util.CoordType;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public class MidGoogleMap implements IMap<GoogleMap, Marker>,
        LocationSource.OnLocationChangedListener,
        GoogleMap.CancelableCallback, GoogleMap.OnCameraChangeListener,
        com.google.android.gms.maps.LocationSource {
    public GoogleMap map;

    private com.google.android.gms.maps.LocationSource.OnLocationChangedListener googleLocationChangedListener;
    /**
     * Class, method and callback interface names handed to the reflective helper in the
     * constructor; nothing else in this class reads them.
     */
    private static final String className = "com.google.android.gms.maps.GoogleMap";
    private static final String callbackName = "com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener";
    private static final String methodName = "setOnCameraMoveStartedListener";
    /**
     * Message what code that callbackHandler treats as a camera-move-start event; it is public and
     * mutable, so the comparison uses whatever value it holds when a message arrives.
     */
    public static int cameraReasonWhat = 1;

    private OnMapStatusChangeListener mapStatusChangeListener;
    private LatLng latLng;
    private LocationSource locationSource;

    /**
     * Only the most recently added Google marker is kept; getSourceMarker returns it, and it is
     * null until addMarker runs.
     */
    private Marker googleMarker;
    /**
     * Last status requested through setMapStatus or animateMapStatus, or rebuilt from the camera
     * in onCameraChange; it goes to the listener with start and finish events and is null before
     * any of these run.
     */
    private MapStatus mapStatus;

    public MidGoogleMap(GoogleMap pMap) {
        map = pMap;
        // 设置相机改变的监听
        map.setOnCameraChangeListener(this);

        //暂时处理有可能在某些回调下方需要支持相机移动开始监听的事件
        Object[] cameraMovedCallbackArgs = new Object[]{new Object()};
        Class[] cameraMovedTypeArgs = new Class[]{Object.class};
        try {
            // callbackHandler is already non-null here because field initializers run before the
            // constructor body, even though it is declared further down; the handler is registered
            // before the reflective call. Any exception from the helper is only printed, so
            // construction still succeeds.
            com.baidu.middleware.core.util.google.ClassLoader.getInstance().setHandler(callbackHandler);
            com.baidu.middleware.core.util.google.ClassLoader.getInstance().invokeContainsInterfaceMethod(className,
                    methodName,map,cameraMovedCallbackArgs,cameraMovedTypeArgs,callbackName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main looper. A message whose what equals cameraReasonWhat passes arg1 to
     * onMapStatusChangeStart with the current mapStatus and keeps it in reasonAnimation for later
     * finish events; other messages are ignored.
     */
    public Handler callbackHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //判断类型
            if (msg.what == cameraReasonWhat){
                if (mapStatusChangeListener != null){
                    mapStatusChangeListener.onMapStatusChangeStart(mapStatus,msg.arg1);
                }
                reasonAnimation = msg.arg1;
            }
        }
    };
    /**
     * Last arg1 from a camera-move-start message; it stays 0 until one arrives.
     */
    public int reasonAnimation;

    @Override
    public GoogleMap getSouceMap() {
        return map;
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public void setMapType(int mapType) {
        // Reduces the type modulo 3, so 4 becomes 1 and 3 becomes 0; in Java a negative value
        // stays negative, for example -1 gives -1.
        map.setMapType(mapType % 3);
    }

    /**
     * Set before a programmatic animation so the next onCameraChange is skipped and onFinish gives
     * the finish event instead; it is cleared only inside onCameraChange, and only while a status
     * listener is set.
     */
    private boolean userAnimateOpen = false;
    @Override
    public void setMapStatus(MapStatus status) {
        userAnimateOpen = true;
        mapStatus = status;
        // Animates over 1 ms with this as the callback, so onFinish reports the requested status
        // when the camera arrives.
        map.animateCamera(mapStatus.getGoogleCameraUpdate(), 1, this);
    }

    @Override
    public void animateMapStatus(MapStatus status, long duration) {
        userAnimateOpen = true;
        // The cast binds before %, so the long is narrowed to int first and the remainder is taken
        // afterwards; a duration of 3000 gives 3000 ms.
        int durationInMs = (int) duration % Integer.MAX_VALUE;
        mapStatus = status;
        map.animateCamera(mapStatus.getGoogleCameraUpdate(), durationInMs, this);
    }

    @Override
    public void setMyLocationEnabled(boolean enable) {
        // The Google my-location layer is toggled only when fine location permission is granted;
        // otherwise the call logs and changes nothing.
        if (ContextCompat.checkSelfPermission(MidInitializer.getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            WLog.d("GoogleMap","Permission to access the location is missing");
        }else {
            if (map != null) {
                map.setMyLocationEnabled(enable);
            }
        }
    }

    @Override
    public void setMyLocationConfiguration(LocConfiguration locCongfiguration) {

    }

    @Override
    public void setLocationSource(LocationSource mLocationSource) {
        locationSource = mLocationSource;
        // The middleware source is stored and this object is registered with Google in its place,
        // so Google's activate and deactivate calls reach the methods below, which forward to the
        // stored source.
        map.setLocationSource(this);
    }

    @Override
    public com.baidu.middleware.map.Marker addMarker(MarkerOption aMarkerOptions) {
        MarkerOptions googleMarkerOptions = MarkerOptionConvert.convert2GoogleMarkerOption(aMarkerOptions);
        // Options are converted to Google form, and the returned marker is wrapped twice, first in
        // GoogleMarker and then in the middleware Marker.
        googleMarker = map.addMarker(googleMarkerOptions);

        GoogleMarker igoogleMarker = new GoogleMarker(googleMarker);

        return new com.baidu.middleware.map.Marker(igoogleMarker);
    }

    @Override
    public Marker getSourceMarker() {
        return googleMarker;
    }

    @Override
    public MapStatus getMapStatus() {
        // Reads the camera position fresh on each call instead of returning the cached mapStatus
        // field.
        return MapOptionConverter.convertFromGoogleCameraPosition(map.getCameraPosition());
    }

    @Override
    public void setOnMarkerClickListener(final OnMarkerClickListener listener) {
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker aMarker) {
                // A new wrapper is made for each click, so the Marker the listener gets is a
                // different object from the one addMarker returned.
                GoogleMarker igoogleMarker = new GoogleMarker(aMarker);
                if (listener != null) {
                    listener.onMarkerClick(new com.baidu.middleware.map.Marker(igoogleMarker));
                }
                // Returning true tells Google the click is consumed, so Google's default marker
                // behaviour does not run, even when listener is null.
                return true;
            }
        });
    }

    @Override
    public void setOnMapClickListener(final OnMapClickListener listener) {
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng aLatLng) {
                if (listener != null) {
                    listener.onMapClick(LatLngConvert.convertFromGoogle(aLatLng));
                }
            }
        });
    }

    @Override
    public Polygon addPolygon(PolygonOption aPolygonOption) {
        PolygonOptions googlePolygonOption = PolygonOptionConverter.convert2GooglePolygonOption(aPolygonOption);
        com.google.android.gms.maps.model.Polygon polygon = map
                .addPolygon(googlePolygonOption);
        GooglePolygon ipolygon = new GooglePolygon(polygon);
        return new Polygon(ipolygon);
    }

    @Override
    public Circle addCircle(CircleOption option) {
        return null;
    }

    @Override
    public Polyline addPolyline(PolylineOption polylineOption) {
        PolylineOptions googlePolylineOption = PolylineOptionConverter
                .convert2GooglePolylineOption(polylineOption);
        com.google.android.gms.maps.model.Polyline polyline = map
                .addPolyline(googlePolylineOption);
        GooglePolyline ipolyline = new GooglePolyline(polyline);
        return new Polyline(ipolyline);
    }

    @Override
    public Projection getProjection() {
        // Each call wraps the map's current Google projection in new adapter objects.
        GoogleProjection goolgeProjection = new GoogleProjection(map.getProjection());
        return new Projection(goolgeProjection);
    }

    @Override
    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mapStatusChangeListener = listener;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFinish() {
        if (mapStatusChangeListener == null) {
            return;
        }
        // Google calls this when an animation started by setMapStatus or animateMapStatus
        // completes; it reports the requested mapStatus with the last stored reasonAnimation.
        mapStatusChangeListener.onMapStatusChangeFinish(mapStatus, reasonAnimation);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }
        // Copies direction, accuracy and speed into an Android Location labelled with the GPS
        // provider.
        android.location.Location infoLocation = new android.location.Location(
                LocationManager.GPS_PROVIDER);
        infoLocation.setBearing(location.direction);
        infoLocation.setAccuracy(location.accuracy);
        infoLocation.setSpeed(location.speed);
        // A missing coordinate type defaults to WGS84 and is written back into the caller's
        // object; any other type throws IllegalArgumentException before the coordinates are
        // copied.
        if (location.type == null) {
            location.type = CoordType.WGS84;
        }
        if (CoordType.WGS84 != location.type) {
            throw new IllegalArgumentException("google map must use WGS84");
        }
        infoLocation.setLatitude(location.latitude);
        infoLocation.setLongitude(location.longitude);
        // Dropped if activate has not yet supplied Google's listener.
        if (googleLocationChangedListener != null) {
            googleLocationChangedListener.onLocationChanged(infoLocation);
        }
    }

    @Override
    public void activate(com.google.android.gms.maps.LocationSource.OnLocationChangedListener listener) {
        // Google's listener is stored before the middleware source is activated, so a location
        // delivered during activate finds it.
        googleLocationChangedListener = listener;
        if (locationSource != null) {
            locationSource.activate(this);
        }
    }

    @Override
    public void activate() {
        // Unlike the Google-facing overload, this leaves googleLocationChangedListener unchanged
        // and only starts the middleware source.
        if (locationSource != null) {
            locationSource.activate(this);
        }
    }

    @Override
    public void deactivate() {
        if (locationSource != null) {
            locationSource.deactivate();
        }

    }

    @Override
    public void setIndoorEnabled(boolean enable) {
        map.setIndoorEnabled(enable);
    }

    @Override
    public void setPadding(int left, int right, int top, int bottom) {
        // The interface passes left, right, top, bottom, but Google's setPadding takes left, top,
        // right, bottom, so the middle two arguments are swapped here.
        map.setPadding(left, top, right, bottom);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // With no listener the method returns at once, and userAnimateOpen stays set.
        if (mapStatusChangeListener == null) {
            return;
        }
        if (userAnimateOpen){
            userAnimateOpen = false;
            return;
        }
        // Camera changes not started by this class are rebuilt into a MapStatus: bearing becomes
        // rotate, and overlook is the negated tilt, so a tilt of 30 gives -30.
        mapStatus = new MapStatus.Builder().target(LatLngConvert.convertFromGoogle(cameraPosition.target))
                .rotate(cameraPosition.bearing)
                .zoom(cameraPosition.zoom)
                .overlook(-cameraPosition.tilt)
                .build();
        // Reported as finished right away, with the reason from the last move-start message.
        mapStatusChangeListener.onMapStatusChangeFinish(mapStatus, reasonAnimation);
    }
}
