/*
 * Runs the main map screen of a bike-booking client. It shows the user's position and heading,
 * fetches bike clusters around a search point and draws them as markers, and takes the user
 * through selecting a cluster, booking a bike, counting down the reservation and riding. The ride
 * state lives in the RideManager singleton; updateRideState compares it with the fragment's own
 * rideState field and rebuilds overlays, toolbar and panels mainly on a change. Searches go
 * through searchAt or searchNearbyBikes, which clear the map and then either call fetchNearbyBikes
 * directly or start a reverse geocode after setting the mode of the shared geocodeListener.
 * Cluster icons are built per bike count and kept in clusterIconCache, with positive keys for
 * normal icons and negated keys for selected ones. Most event-bus handlers and timer tasks post
 * their view work to uiHandler.
 */
package com.zallerex.mobikeapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.overlay.WalkRouteOverlay;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zallerex.mobikeapp.api.ApiClient;
import com.zallerex.mobikeapp.data.BaseData;
import com.zallerex.mobikeapp.data.BikeClusterHelpData;
import com.zallerex.mobikeapp.data.NearByBikeInfo;
import com.zallerex.mobikeapp.data.OperationBoundInfo;
import com.zallerex.mobikeapp.data.OperationDataInfo;
import com.zallerex.mobikeapp.receiver.NetStateReceiver;
import com.zallerex.mobikeapp.util.AppInitHelper;
import com.zallerex.mobikeapp.util.AppPrefs;
import com.zallerex.mobikeapp.util.AppStateManager;
import com.zallerex.mobikeapp.util.AppUtils;
import com.zallerex.mobikeapp.util.ConnectionManager;
import com.zallerex.mobikeapp.util.Constants;
import com.zallerex.mobikeapp.util.GeocodeSearchListener;
import com.zallerex.mobikeapp.util.Logger;
import com.zallerex.mobikeapp.util.RideManager;
import com.zallerex.mobikeapp.util.RideManager.RideState;
import com.zallerex.mobikeapp.util.UserManager;
import com.zallerex.mobikeapp.widget.AlertInfoBar;
import com.zallerex.mobikeapp.widget.LoadingToastView;
import com.zallerex.mobikeapp.widget.RideInfoOverlay;
import com.zallerex.mobikeapp.widget.TouchImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import location.pokemon.com.eventmodel.InvalidateLoginEvent;
import location.pokemon.com.eventmodel.LogoutEvent;
import location.pokemon.com.eventmodel.PoiSearchEvent;
import location.pokemon.com.eventmodel.ScannerFailedEvent;
import me.drakeet.materialdialog.MaterialDialog;
import permissions.dispatcher.PermissionRequest;

import static com.zallerex.mobikeapp.util.RideManager.RideState.LOCKED;
import static com.zallerex.mobikeapp.util.RideManager.RideState.NOT_RIDE;
import static com.zallerex.mobikeapp.util.RideManager.RideState.RESERVATION;
import static com.zallerex.mobikeapp.util.RideManager.RideState.RIDING;

public class MapFragment extends Fragment implements SensorEventListener, LocationSource {
    private static final String TAG = "MapFragment";

    /**
     * Minimum gap in milliseconds between applied orientation updates in onSensorChanged. Readings
     * that arrive sooner are dropped, so the location marker rotates at most about twice a second.
     */
    private final int minSensorIntervalMs = 500;

    /**
     * One-shot flag read by the RESERVATION branch of updateRideState. When it is set, the map is
     * fully cleared once and the flag is reset before the booking marker is added.
     */
    boolean needsMapClear;

    /**
     * Title set on every cluster marker by addClusterMarker. onClusterMarkerSelected reacts only
     * to markers that carry it, so taps on the booking or search markers never enter the selection
     * path.
     */
    private final static String BIKE_MARKER_TITLE = "bike_marker";
    
    /**
     * Progress overlay shown during booking and walk-route requests. requestInProgress records
     * that it is up, so onBackPressed can dismiss it.
     */
    LoadingToastView loadingToastView;

    /** cluster icon cache **/
    LruCache<Integer, Bitmap> clusterIconCache;

    /**
     * Keyword passed to fetchNearbyBikes when the search marker's info window is tapped. It starts
     * as the empty string.
     */
    String searchKeyword = "";

    /** markers **/
    Marker selectedMarker = null;
    /**
     * Cluster marker with the smallest distance seen since nearestDistance was last reset. The
     * info-window adapter builds a window only for this marker, and its window opens once the last
     * pending cluster marker is placed.
     */
    Marker nearestMarker = null;
    /**
     * Marker at the current search center. getSearchPoint prefers its position over the last known
     * user location, and the marker click handler ignores it.
     */
    Marker searchMarker = null;

    /**
     * Running minimum used to choose nearestMarker. The panel listeners reset it to 500, so a
     * cluster must be nearer than that to qualify. For clusters at 620, 340 and 410, only the one
     * at 340 becomes nearestMarker: 620 fails the first test and 410 is not below 340. A finished
     * walk-route search also overwrites it with the measured distance.
     */
    double nearestDistance = 500;
    /**
     * Number of cluster icons requested but not yet placed on the map. fetchNearbyBikes increments
     * it once per distinct bikeIds value and addClusterMarker decrements it; when it reaches zero
     * or below, the nearest info window is opened.
     */
    int pendingClusterCount = 0;

    /** map related views **/
    FrameLayout rootView;
    /**
     * Map view created in initMap. Its lifecycle calls are forwarded from onResume, onPause and
     * onDestroy, and it is set to null in onDestroy.
     */
    MapView mapView = null;
    private Button unlockToolbar;
    Button userManualButton = null;
    private Button locationButton = null;
    /**
     * Becomes visible when the refresh timer fires or a keyword search runs while idle. Tapping it
     * hides it again, recenters on searchCenter when allowed and refreshes the ride state.
     */
    FrameLayout refreshNearbyButton = null;
    private Button menuButton = null;

    /** tooltip shown above toolbar **/
    private RideInfoOverlay rideInfoOverlay = null;
    /**
     * Looked up the first time the LOCKED state is applied, so it stays null until then. The
     * NOT_RIDE branch checks it before hiding it.
     */
    private AlertInfoBar alertInfoBar = null;


    /** last applied ride state **/
    RideManager.RideState rideState = RideManager.RideState.NOT_RIDE;
    /** icon of the search center marker **/
    private BitmapDescriptor searchCenterIcon = null;

    /** AMap instance **/
    AMap aMap = null;
    /** walk route draw on map **/
    WalkRouteOverlay walkRouteOverlay = null;
    /** walk route search **/
    private RouteSearch routeSearch = null;

    /** center of the last keyword search for nearby bikes **/
    LatLng searchCenter = null;

    /** UI elements in bottom sliding panel **/
    SlidingUpPanelLayout slidingPanel;
    View bikeInfoBoard;
    TextView addressText = null;
    TextView distanceText = null;
    TextView walkTimeText = null;
    Button bookingButton = null;
    View bookingBoard;
    Button cancelBookingButton = null;
    /**
     * Reservation countdown created by showBookingInfoBoard. Any earlier instance is cancelled
     * first, so only one ticks at a time. It is also cancelled by hideBookingUi and onDestroy.
     */
    CountDownTimer countDownTimer;
    /**
     * True while the booking board owns the panel. In that state map clicks are ignored, no custom
     * info window is built, info-window taps do nothing, and panel state changes leave the
     * existing marker and map listeners in place.
     */
    boolean bookingActive = false;
    /**
     * Lets onResume skip one ride refresh. When it is false, onResume refreshes nothing and sets
     * it back to true, so each skip lasts for exactly one resume.
     */
    boolean shouldLocateOnResume = true;
    /**
     * Set when a login-invalidation event arrives while a phone number is stored. While it is set,
     * the refresh button no longer moves the camera to searchCenter.
     */
    boolean loginPending = false;
    boolean gpsDialogShown = false;
    /**
     * Blocks overlapping booking requests and marks the loading overlay as shown. A failed
     * booking, a finished walk-route search or the back key clears it.
     */
    boolean requestInProgress = false;
    /**
     * Requests one search around getSearchPoint the next time updateRideState runs in NOT_RIDE. It
     * is cleared only after a search point is available, so the search waits for the first
     * location fix.
     */
    boolean pendingLocate = false;

    /** operation area bounds **/
    private List<OperationBoundInfo> operationBounds;
    /**
     * Operation-area polygons currently on the map. drawOperationBounds removes all of them before
     * redrawing, so the list holds only the shapes from the latest draw.
     */
    private List<Polygon> polygons = new ArrayList<>();

    private ImageView refreshArrow;
    private Animation refreshAnimation;
    /**
     * One timer field shared by the refresh-button delay and the camera-move debounce. Each user
     * cancels the previous instance before creating a new one.
     */
    Timer refreshTimer = null;

    private SensorManager sensorManager;
    private Sensor orientationSensor;
    /**
     * Wall-clock time of the last applied rotation. The throttle in onSensorChanged is measured
     * from this time, not from the last reading received.
     */
    private long lastSensorUpdate = 0;
    /**
     * Azimuth last applied to the location marker, folded into the range -180 to 180. New readings
     * within 5 degrees of it are ignored.
     */
    private float lastAzimuth;

    long lastLocateTime = 0;

    /**
     * Most recently built dialog. Several builders share this field, and hideBookingUi dismisses
     * whichever dialog is current.
     */
    MaterialDialog dialog;
    public boolean hasPendingRoute;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     * newInstance only wraps it.
     */
    public MapFragment() {
    }

    /**
     * Registers for event-bus delivery as soon as the fragment is created. The matching unregister
     * is in onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    public static MapFragment newInstance() {
        MapFragment fragment = new MapFragment();
        return fragment;
    }

    /**
     * Jumps to the point at getLocateZoom without animation. A null point is ignored.
     */
    private void moveCameraTo(LatLng latLng) {
        if (latLng != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, getLocateZoom());
            aMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * Animates over 500 ms to the point at getLocateZoom and reports to the optional callback. A
     * null point leaves both the camera and the callback untouched.
     */
    private void animateCameraTo(LatLng latLng, @Nullable AMap.CancelableCallback callback) {
        if (latLng != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, getLocateZoom());
            aMap.animateCamera(cameraUpdate, 500, callback);
        }
    }

    /**
     * Converts a services-layer LatLonPoint into a map LatLng and delegates to animateCameraTo. A
     * null point does nothing.
     */
    private void animateCameraToPoint(LatLonPoint point, @Nullable AMap.CancelableCallback callback) {
        if (point != null) {
            animateCameraTo(new LatLng(point.getLatitude(), point.getLongitude()), callback);
        }
    }

    /**
     * Zoom used for locating: two levels below the map's maximum. With a maximum of 20, the camera
     * settles at 18.
     */
    private float getLocateZoom() {
        return aMap.getMaxZoomLevel() - 2;
    }

    /**
     * Handler on the main looper. Timer tasks, event-bus callbacks and delayed UI steps use it to
     * reach the UI thread.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Frames the user's last location and the booked bike's location together, with 200 px
     * padding, over one second. Either point may be missing; with only one included, the bounds
     * cover just that point.
     */
    final void zoomToFitAll() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        LatLng userLatLng = UserManager.getInstance().getLastLatLng();
        if (userLatLng != null) {
            builder.include(userLatLng);
        }
        LatLng rentBikeLocation = RideManager.getInstance().getBookingLocation();
        if (rentBikeLocation != null) {
            builder.include(rentBikeLocation);
        }
        LatLngBounds bounds = builder.build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 200);
        aMap.animateCamera(cameraUpdate, 1000, null);
    }

    /**
     * Refreshes only when the user is logged in and the network check passes. Otherwise nothing
     * happens, including for callers such as the refresh button.
     */
    final void refreshRide() {
        if (AppPrefs.getInstance().isLoggedIn()) {
            if (AppUtils.checkNetwork(getActivity())) {
                RideManager.getInstance().refreshRideState(new RideManager.RideUpdateListener() {
                    @Override
                    public void onRideUpdated() {
                        // updateRideState can clear the map, so the operation polygons are redrawn
                        // afterwards; in the reverse order they could be erased right after being
                        // drawn.
                        updateRideState();
                        updatePolygonsForState();
                    }
                });
            }
        }
    }

    /**
     * Returns true only when both points exist and are more than 500 m apart in straight-line
     * distance. A null point or a missing search center gives false.
     */
    private boolean isFarFromSearchCenter(LatLng latLng) {
        return latLng != null && searchCenter != null
                && AMapUtils.calculateLineDistance(latLng, searchCenter) > 500;
    }

    /**
     * Cancels any running refresh timer, spins the refresh arrow and schedules the refresh button
     * to reappear after 10 000 ms. If an old timer was running and no ride is active, the button
     * is also shown at once.
     */
    private void restartRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
            if (RideManager.getInstance().getRideState() == NOT_RIDE) {
                refreshNearbyButton.setVisibility(View.VISIBLE);
            }
        }
        refreshArrow.startAnimation(refreshAnimation);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own background thread, which must not touch views,
                // so the visibility change is posted to the main looper.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshNearbyButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        };
        refreshTimer = new Timer();
        refreshTimer.schedule(task, 10 * 1000);
    }

    /**
     * Removes the route overlay and restarts the refresh timer first. For a position with non-zero
     * latitude and longitude, it then wipes the map, re-adds the screen-centered search marker if
     * no bike is selected, and, when online, starts a reverse geocode there. A coordinate of
     * exactly 0 is treated as no fix.
     */
    private void searchNearbyBikes(LatLng latLng) {
        removeRouteOverlay();
        restartRefreshTimer();
        if (latLng != null && latLng.longitude != 0 && latLng.latitude != 0) {
            aMap.clear(true);
            if (selectedMarker == null) {
                addSearchCenterMarker();
            }
            if (AppUtils.checkNetwork(getActivity())) {
                // The mode is set before searchAddress, so it is already in place when the shared
                // listener receives this lookup's result.
                geocodeListener.setMode(GeocodeSearchListener.GeocodeMode.SEARCH_NEARBY_BIKE);
                UserManager.getInstance().searchAddress(new LatLonPoint(latLng.latitude, latLng.longitude));
                Logger.debug("searchGeoCode");
            }
        }
    }

    /**
     * Forwards runtime permission results to MapFragmentPermissionsDispatcher, so the permission
     * flow started in onActivityCreated can continue.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        MapFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Has two paths for a usable point. With a non-empty keyword, the point becomes searchCenter
     * and bikes within radius 500 are fetched directly. Without a keyword, a reverse geocode in
     * SEARCH_NEARBY_BIKE mode starts instead. Callers such as onActivityCreated pass the city code
     * as the keyword, so a known city code takes the direct path. A missing map or a zero
     * coordinate skips both paths, but the route overlay is still removed and the timer restarted.
     */
    private void searchAt(LatLonPoint point, String keyword) {
        removeRouteOverlay();
        restartRefreshTimer();

        if (aMap != null && point != null && point.getLatitude() != 0
                && point.getLongitude() != 0) {
            aMap.clear(true);

            // While idle, a keyword search also shows the refresh button at once instead of
            // waiting for the timer.
            if (!TextUtils.isEmpty(keyword)) {
                searchCenter = new LatLng(point.getLatitude(), point.getLongitude());
                if (RideManager.getInstance().getRideState() == NOT_RIDE) {
                    refreshNearbyButton.setVisibility(View.VISIBLE);
                }
                fetchNearbyBikes(point, 500, keyword);
            } else {
                geocodeListener.setMode(GeocodeSearchListener.GeocodeMode.SEARCH_NEARBY_BIKE);
                UserManager.getInstance().searchAddress(point);
            }
        }
    }

    /**
     * The icon cache and map are built before UserManager is initialised with geocodeListener. The
     * ride overlay, loading view, panel and unlock toolbar are all wired before the view is
     * returned, because updateRideState and updateToolbarForState use them on later calls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        initIconCache();
        rootView = (FrameLayout) inflater.inflate(R.layout.fragment_map, container, false);
        initMap(savedInstanceState);
        geocodeListener.setOnGeocodeSearchedListener(new GeocodeSearchListener.OnGeocodeSearchedListener() {
            @Override
            public void onGeocodeSearched(GeocodeResult result) {
                Logger.debug("onGeocodeSearched");
            }
        });
        UserManager.getInstance().init(getActivity(), geocodeListener);

        rideInfoOverlay = (RideInfoOverlay) rootView.findViewById(R.id.ride_info_bar);
        // Uses the fragment's last applied rideState, not the manager's. While riding, a tap opens
        // the unlock-info screen; during a reservation, it reopens the booking board unless one is
        // already active.
        rideInfoOverlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rideState == RIDING) {
                    UnlockInfoActivity.startUnlockInfoActivity(getActivity());
                } else if (rideState == RESERVATION) {
                    if (!bookingActive) {
                        showBookingInfoBoard();
                    }
                }
            }
        });

        loadingToastView = (LoadingToastView) rootView.findViewById(R.id.loading_toast_view);

        // initialize sliding panel
        slidingPanel = (SlidingUpPanelLayout) rootView.findViewById(R.id.slide_down_panel);
        bikeInfoBoard = rootView.findViewById(R.id.bike_info_board);
        bookingBoard = rootView.findViewById(R.id.booking_unlock_board);
        // Every drag or settle resets nearestDistance to 500, so the next batch of clusters
        // chooses its nearest marker afresh.
        slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                nearestDistance = 500;
            }

            @Override
            public void onPanelStateChanged(View panel,
                    SlidingUpPanelLayout.PanelState previousState,
                    SlidingUpPanelLayout.PanelState newState) {

                // The toolbar follows the manager's ride state on every panel state change,
                // including drags.
                updateToolbarForState();
                if (newState != SlidingUpPanelLayout.PanelState.DRAGGING) {
                    nearestDistance = 500;
                }
                // Opening the panel from COLLAPSED closes the nearest-bike info window and hides
                // the search marker. Going back to COLLAPSED does not make the search marker
                // visible again.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED
                        && previousState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    if (nearestMarker != null && nearestMarker.isInfoWindowShown()) {
                        nearestMarker.hideInfoWindow();
                    }
                    if (searchMarker != null) {
                        searchMarker.setVisible(false);
                    }
                }
                // Map and marker clicks are installed only while the panel is collapsed or hidden.
                // In other states both listeners are removed, unless a booking is active, in which
                // case they are left as they are.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED
                        || newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
                    setMapClickListeners();
                } else if (!bookingActive) {
                    aMap.setOnMapClickListener(null);
                    aMap.setOnMarkerClickListener(null);

                }
            }
        });

        initUnlockToolbar();
        return rootView;
    }

    /**
     * 清除登录状态
     */
    @Subscribe
    public void invalidateLoginState(InvalidateLoginEvent event) {
        // A @Subscribe method with no thread mode runs on the posting thread, so the work is
        // posted to uiHandler before it touches views. A stored phone number marks a pending login
        // and tears down any active booking UI. While riding, the ride state is fetched again and
        // the refresh button hidden.
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                final String phoneNumber = AppPrefs.getInstance().getPhoneNumber();
                if (phoneNumber != null) {
                    loginPending = true;
                    if (bookingActive) {
                        resetBookingUi();
                    }
                }
                if (rideState == RideState.RIDING) {
                    refreshRide();
                    refreshNearbyButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reuses invalidateLoginState with a null event; that handler never reads its argument.
     */
    @Subscribe
    public void logout(final LogoutEvent event) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                invalidateLoginState(null);
                // The error code "401" selects the forced-logout text. Any other code, including
                // null, selects the session-expired text.
                final String errorString = "401".equals(event.getErrorCode()) ? getString(
                        R.string.forced_logout_text) : getString(R.string.session_expired_text);
                AppUtils.showToast(getActivity(), errorString);
            }
        });
    }

    /**
     * Shows the event's message, or the generic no-bike text when the message is null or empty.
     */
    @Subscribe
    public void scannerFailed(final ScannerFailedEvent event) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(event.message)) {
                    AppUtils.showToast(getActivity(), getString(R.string.scan_no_bike));
                } else {
                    AppUtils.showToast(getActivity(), event.message);
                }
            }
        });
    }

    /**
     * Starts the permission-checked location flow, then chooses one initial action. Logged-in
     * users refresh the ride and defer the first search through pendingLocate until
     * updateRideState runs. Guests search around the search marker if one exists; otherwise they
     * search around the last known point, with the city code as keyword.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MapFragmentPermissionsDispatcher.startLocatingWithCheck(this);
        if (AppPrefs.getInstance().isLoggedIn()) {
            refreshRide();
            pendingLocate = true;
        } else if (searchMarker != null) {
            searchNearbyBikes(searchMarker.getPosition());
        } else {
            searchAt(UserManager.getInstance().getLastLatLonPoint(), UserManager.getInstance().getCityCode());
        }
        // The onResume that follows creation will therefore skip its ride refresh, so the ride is
        // not fetched twice in a row.
        shouldLocateOnResume = false;
    }

    /**
     * Forwards resume to the map and refreshes the ride unless a skip was requested or RideManager
     * is busy. It then re-enables the location layer and the orientation sensor, and registers for
     * network changes with MainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("onResume");
        MyApplication.setRunning(true);
        mapView.onResume();
        // On the skip path the flag is restored, so the next resume refreshes again. When only the
        // busy check blocks the refresh, the flag was already true.
        if (shouldLocateOnResume && !RideManager.getInstance().isBusy()) {
            refreshRide();
        } else {
            shouldLocateOnResume = true;
        }
        enableLocation();
        registerSensor();
        ((MainActivity) getActivity()).addNetChangeListener(netStateListener);

        //判断Icon是否改变
        OperationDataInfo.OperationIconConfig newConfig = AppStateManager.getInstance().getIconConfig();
        // equals decides whether the cached bitmaps are stale. A changed config evicts every
        // cached cluster icon, both normal and selected, so markers are rebuilt from the new URLs.
        // A null config leaves both the cache and iconConfig unchanged.
        if (newConfig != null && !newConfig.equals(iconConfig)) {
            clusterIconCache.evictAll();
            iconConfig = newConfig;
        }

    }

    /**
     * Mirrors onResume. It marks the app as not running, pauses the map, stops location (unless
     * background location is enabled) and the sensor through deactivate, stops ride polling and
     * removes the network listener, all before the superclass call.
     */
    @Override
    public void onPause() {
        MyApplication.setRunning(false);
        mapView.onPause();
        deactivate();
        RideManager.getInstance().stopPolling();
        ((MainActivity) getActivity()).removeNetChangeListener(netStateListener);
        super.onPause();
    }

    /**
     * Turns off the location layer before destroying the map view. It then cancels the refresh
     * timer, empties the cluster cache, recycles the search icon descriptor, cancels the
     * countdown, unregisters from the event bus and releases RideManager.
     */
    @Override
    public void onDestroy() {
        aMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        // From here on mapView and aMap are null for the rest of the fragment's life.
        mapView = null;
        aMap = null;
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        if (clusterIconCache != null) {
            clusterIconCache.evictAll();
            clusterIconCache = null;
        }
        if (searchCenterIcon != null) {
            searchCenterIcon.recycle();
            searchCenterIcon = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        EventBus.getDefault().unregister(this);
        RideManager.getInstance().release();
        super.onDestroy();
    }

    /**
     * Sizes the LRU cache at one eighth of the heap limit, counted in KiB. With a 256 MiB
     * maxMemory, that is 262144 KiB / 8 = 32768 KiB.
     */
    private void initIconCache() {
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
        clusterIconCache = new LruCache<Integer, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(Integer key, Bitmap bitmap) {
                // Weighs each entry by its size in KiB, so the limit above is a memory budget
                // rather than an entry count. A 120x150 ARGB_8888 icon takes 72000 bytes and
                // counts as 70.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Redraws the operation areas according to the manager's state. When idle, the camera target
     * is the reference point; while riding, the user's last location is. Above zoom 14, the
     * polygon containing that point is drawn without fill. Other states draw nothing and leave any
     * existing polygons in place.
     */
    final void updatePolygonsForState() {
        switch (RideManager.getInstance().getRideState()) {
            case NOT_RIDE:
                CameraPosition cameraPosition = aMap.getCameraPosition();
                if (cameraPosition != null) {
                    drawOperationBounds(cameraPosition.zoom > 14, cameraPosition.target);
                }
                break;
            case RIDING:
                LatLng userLatLng = UserManager.getInstance().getLastLatLng();
                if (userLatLng != null) {
                    CameraPosition position = aMap.getCameraPosition();
                    drawOperationBounds(position.zoom > 14, userLatLng);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removes every polygon added earlier, then adds one per entry in operationBounds. Only when
     * erasePolygonInside is true is locationPoint tested against each polygon, so callers passing
     * false may pass null as the point.
     */
    private void drawOperationBounds(boolean erasePolygonInside, LatLng locationPoint) {
        if (!this.polygons.isEmpty()) {
            for (Polygon polygon : this.polygons) {
                polygon.remove();
            }
            this.polygons.clear();
        }
        for (OperationBoundInfo boundInfo : operationBounds) {
            PolygonOptions polygonOptions = boundInfo.getPolygonOptions();
            Polygon polygon = aMap.addPolygon(polygonOptions);
            // A containing polygon keeps its outline, but its fill becomes fully transparent.
            if (erasePolygonInside && polygon.contains(locationPoint)) {
                polygon.setFillColor(Color.TRANSPARENT);
            }
            this.polygons.add(polygon);
        }
    }

    /**
     * Builds the map view in code with the zoom, scale and compass controls off and the logo at
     * the bottom right, and attaches it to the container. It then installs the location style, the
     * marker and camera listeners, the overlay buttons and the orientation sensor. The root
     * foreground alpha is set to 0 before anything else.
     */
    private void initMap(Bundle savedInstanceState) {
        rootView.getForeground().setAlpha(0);
        final FrameLayout mapContainerView = (FrameLayout) rootView
                .findViewById(R.id.mapview_container);
        AMapOptions aMapOptions = new AMapOptions();
        aMapOptions.zoomControlsEnabled(false).scaleControlsEnabled(false).compassEnabled(false)
                .logoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
        mapView = new MapView(getActivity(), aMapOptions);
        // The saved state is forwarded to the map view before getMap is used.
        mapView.onCreate(savedInstanceState);
        ConnectionManager.getInstance().init(getActivity());

        mapContainerView.addView(mapView);

        aMap = mapView.getMap();

        aMap.setMapType(AMap.MAP_TYPE_NORMAL);

        setupLocationStyle();
        setupMapListeners();

        // While idle, a camera move of more than 100 m from the reference center restarts
        // refreshTimer with a one-second task and makes the new target the reference. Smaller
        // moves keep the old reference, so small moves add up: two 60 m moves in the same
        // direction trigger on the second, 120 m from the reference. Polygons are redrawn on every
        // idle camera change, with no fill erased.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            LatLng previousCenter = null;

            @Override
            public void onCameraChange(final CameraPosition position) {
                if (rideState == NOT_RIDE) {
                    if (previousCenter != null
                            && AMapUtils.calculateLineDistance(position.target, previousCenter) > 100
                            && RideManager.getInstance().getRideState() == NOT_RIDE) {
                        if (refreshTimer != null) {
                            refreshTimer.cancel();
                        }
                        previousCenter = position.target;
                        refreshTimer = new Timer();
                        refreshTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Logger.debug("cameraPosition " + position);
                            }
                        }, 1000);
                    }
                    drawOperationBounds(false, null);
                }
                // The first callback only records the reference center.
                if (previousCenter == null) {
                    previousCenter = position.target;
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition position) {
            }
        });
        // Once the map has loaded, the operation bounds are read again and drawn for the current
        // state. The container's foreground alpha is then animated to 0 with an accelerating
        // curve.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                operationBounds = AppStateManager.getInstance().getOperationBounds();
                updatePolygonsForState();
                Animator fadeOutAnimator = ObjectAnimator
                        .ofInt(mapContainerView.getForeground(), "alpha", 0);
                fadeOutAnimator.setInterpolator(new AccelerateInterpolator());
                fadeOutAnimator.start();
            }
        });

        userManualButton = (Button) rootView.findViewById(R.id.zallerex_user_manual_button);
        userManualButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpActivity();
            }
        });

        // The user-manual button is shown only to logged-out users.
        userManualButton.setVisibility(AppPrefs.getInstance().isLoggedIn() ? View.GONE : View.VISIBLE);

        locationButton = (Button) rootView.findViewById(R.id.map_location_button);
        locationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomToFitAll();
            }
        });
        refreshNearbyButton = (FrameLayout) rootView
                .findViewById(R.id.refresh_nearby_bike_button);
        refreshArrow = (ImageView) refreshNearbyButton
                .findViewById(R.id.refresh_nearby_bike_button_arrow);
        refreshAnimation = AnimationUtils
                .loadAnimation(getActivity(), R.anim.refresh_rotate_clockwise);
        refreshAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Hides itself first. When idle and no login is pending, it jumps the camera to
        // searchCenter without animation; it then calls refreshRide, which does nothing for
        // logged-out users.
        refreshNearbyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshNearbyButton.setVisibility(View.GONE);
                if (rideState == NOT_RIDE && !MapFragment.this.loginPending) {
                    if (searchCenter != null) {
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(searchCenter));
                    }
                }
                refreshRide();
            }
        });

        menuButton = (Button) rootView.findViewById(R.id.map_menu_button);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).openDrawer();
            }
        });

        // The orientation sensor supplies the azimuth used by onSensorChanged. registerSensor and
        // unregisterSensor attach and detach this fragment from it.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        operationBounds = AppStateManager.getInstance().getOperationBounds();

    }

    /**
     * Hides the map's built-in locate button and installs a custom location icon with an accuracy
     * circle and a 1 dp border.
     */
    private void setupLocationStyle() {
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.location_marker)));
        // Alpha 115 of 255 makes the outline about 45% opaque, and alpha 71 makes the fill about
        // 28% opaque.
        myLocationStyle.strokeColor(Color.argb(115, 27, 133, 181));
        myLocationStyle.radiusFillColor(Color.argb(71, 61, 195, 255));
        myLocationStyle.strokeWidth(AppUtils.dp2px(getActivity(), 1f));// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
    }

    /**
     * Installs the info-window tap handler and the info-window adapter. Both do nothing while a
     * booking is active.
     */
    private void setupMapListeners() {
        aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (!bookingActive) {
                    // Tapping the search marker's bubble moves the search center to the current
                    // camera target. The old marker is removed, the map cleared, a new marker
                    // placed at the target and the camera animated there. Bikes are fetched again
                    // around the old marker position with radius 500 and searchKeyword.
                    if (marker.equals(searchMarker)) {
                        LatLng oldCenter = marker.getPosition();
                        marker.remove();
                        final LatLng cameraCenter = aMap.getCameraPosition().target;
                        aMap.clear();
                        placeSearchMarker(cameraCenter);
                        animateCameraTo(cameraCenter, new AMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        if (oldCenter != null) {
                            fetchNearbyBikes(new LatLonPoint(oldCenter.latitude, oldCenter.longitude), 500, searchKeyword);
                        }
                    } else {
                        // Any other marker's bubble tap replays the grow animation of its normal
                        // icon.
                        animateMarkerScale(marker);
                    }
                }
            }
        });

        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Only the nearest cluster gets a custom window. For any other marker, or during a
                // booking, the adapter returns null.
                if (nearestMarker == null || !nearestMarker.equals(marker) || bookingActive) {
                    return null;
                }
                View infoWindow = LayoutInflater.from(getActivity())
                        .inflate(R.layout.info_window_normal, null);

                TextView addressText = (TextView) infoWindow
                        .findViewById(R.id.info_window_address);
                // Cluster markers carry their BikeClusterInfo in a Bundle under "info", which
                // addClusterMarker sets.
                NearByBikeInfo.BikeClusterInfo infoData = (NearByBikeInfo.BikeClusterInfo) ((Bundle) marker
                        .getObject()).getSerializable("info");

                LatLonPoint point = new LatLonPoint(infoData.lat, infoData.lng);
                // Building the window also starts an address lookup in SEARCH_ADDRESS mode and
                // shows the loading text. When offline, the address field keeps the text from the
                // layout.
                if (AppUtils.isNetworkConnected(MapFragment.this.getContext())) {
                    UserManager.getInstance().searchAddress(point);
                    geocodeListener.setMode(GeocodeSearchListener.GeocodeMode.SEARCH_ADDRESS);
                    addressText.setText(R.string.loading_text);
                }
                // The distance is truncated to an integer, so 123.9 is shown as 123. The walk
                // minutes come from AppUtils.getWalkMinutes on the untruncated value.
                String metersText = String.valueOf((int) infoData.distance);
                ((TextView) infoWindow.findViewById(R.id.info_window_distance))
                        .setText(metersText);
                String walkTimeText = String.valueOf(AppUtils.getWalkMinutes(infoData.distance));
                ((TextView) infoWindow.findViewById(R.id.info_window_walk_time))
                        .setText(walkTimeText);

                ((TextView) infoWindow.findViewById(R.id.info_window_bike_number))
                        .setText(String.valueOf(infoData.count));
                return infoWindow;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
    }

    /**
     * Registers this fragment as the map's location source, so the map calls activate and
     * deactivate. It then turns the location layer on and records each fix through
     * myLocationListener.
     */
    private void enableLocation() {
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setOnMyLocationChangeListener(myLocationListener);
    }

    /**
     * Acts only from COLLAPSED or HIDDEN. It expands the panel to the bike board, hides the
     * booking board and re-enables panel touch; for guests it also hides the user-manual button.
     */
    final void expandInfoBoard() {
        if (slidingPanel != null
                && (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED
                || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN)) {
            if (!AppPrefs.getInstance().isLoggedIn()) {
                userManualButton.setVisibility(View.GONE);
            }
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            bookingBoard.setVisibility(View.GONE);
            bikeInfoBoard.setVisibility(View.VISIBLE);
            slidingPanel.setTouchEnabled(true);
        }
    }

    /**
     * Collapses only from EXPANDED or ANCHORED. Other states, including DRAGGING and HIDDEN, are
     * left as they are.
     */
    final void collapseInfoBoard() {
        if (slidingPanel != null
                && (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Adds a non-draggable search marker at a geographic position and raises it above other
     * markers. The icon descriptor is decoded on first use, reused afterwards and recycled in
     * onDestroy.
     */
    private void placeSearchMarker(LatLng latlng) {
        if (latlng != null) {
            if (searchCenterIcon == null) {
                searchCenterIcon = BitmapDescriptorFactory
                        .fromBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.search_center_ic));
            }
            MarkerOptions options = new MarkerOptions().position(latlng)
                    .icon(searchCenterIcon)
                    .draggable(false);
            searchMarker = aMap.addMarker(options);
            searchMarker.setToTop();
        }
    }

    /**
     * Shares the lazily decoded icon with placeSearchMarker. The new marker replaces the
     * searchMarker reference without removing the previous marker object.
     */
    final void addSearchCenterMarker() {
        if (searchCenterIcon == null) {
            searchCenterIcon = BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory
                            .decodeResource(getResources(),
                                    R.drawable.search_center_ic));
        }
        MarkerOptions options = new MarkerOptions().icon(searchCenterIcon)
                .draggable(false);
        searchMarker = aMap.addMarker(options);
        CameraPosition cameraPosition = aMap.getCameraPosition();
        if (cameraPosition != null) {
            Projection projection = aMap.getProjection();
            Point screenPoint = projection.toScreenLocation(cameraPosition.target);
            // The marker is placed by the screen pixel of the camera target rather than by a
            // LatLng. If the camera position is null, the marker is added without any position
            // set.
            searchMarker.setPositionByPixels(screenPoint.x, screenPoint.y);
            searchMarker.setToTop();
        }
    }

    /**
     * Closes the nearest window and collapses the panel before deciding what to search.
     */
    @Subscribe
    public void notifyPoiSearchResult(PoiSearchEvent event) {
        hideNearestMarkerInfo();
        collapseInfoBoard();
        final LatLonPoint searchPoint = new LatLonPoint(event.getLatitude(), event.getLongitude());
        final String poiTitle = event.getTitle();
        // Coordinates are compared exactly. If the search marker already sits on the event's
        // point, the camera only animates there; no new search starts.
        if (searchMarker != null && searchMarker.getPosition() != null
                && searchMarker.getPosition().latitude == event.getLatitude()
                && searchMarker.getPosition().longitude == event.getLongitude()) {
            animateCameraTo(searchMarker.getPosition(), null);
        } else {
            removeSearchMarker();
            if (!TextUtils.isEmpty(poiTitle)) {
                // A POI with a title searches with that title as keyword after 500 ms. One without
                // a title posts a reverse-geocode search for the next pass of the main loop.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchAt(searchPoint, poiTitle);

                    }
                }, 500);
            } else {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        searchAt(searchPoint, null);

                    }
                });

            }
        }
    }

    /**
     * Makes the next onResume skip its ride refresh; onResume resets the flag afterwards.
     */
    public void skipNextResumeLocate() {
        shouldLocateOnResume = false;
    }

    /**
     * Clears the field even when no marker was set.
     */
    private void removeSearchMarker() {
        if (searchMarker != null) {
            searchMarker.remove();
        }
        searchMarker = null;
    }

    /**
     * Brings the UI in line with RideManager's state. The fragment's rideState acts as the last
     * applied value, so one-off transitions run only on a change. Some steps run on every call
     * regardless: the deferred search, the pending bike-id check, clearing the map and recentering
     * while riding, and adding a new booking marker.
     */
    final void updateRideState() {
        updateToolbarForState();
        switch (RideManager.getInstance().getRideState()) {
            case NOT_RIDE:
                // Leaving a ride or booking hides the ride overlay and the alert bar and calls
                // onRideFinished. Once the camera reaches the search point, a search starts there
                // with the city code as keyword. Without a search point, no camera move or search
                // happens.
                if (rideState != NOT_RIDE) {
                    rideState = NOT_RIDE;
                    rideInfoOverlay.setVisibility(View.GONE);
                    AppUtils.onRideFinished(MyApplication.appContext);
                    if (alertInfoBar != null) {
                        alertInfoBar.setVisibility(View.GONE);
                    }
                    final LatLonPoint searchPoint = getSearchPoint();
                    if (searchPoint != null) {
                        animateCameraToPoint(searchPoint, new AMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                                searchAt(searchPoint, UserManager.getInstance().getCityCode());

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
                // pendingLocate stays set until a search point exists, so a later call can still
                // run the deferred first search.
                if (pendingLocate) {
                    LatLonPoint searchPoint = getSearchPoint();
                    if (searchPoint != null) {
                        searchAt(searchPoint, UserManager.getInstance().getCityCode());
                        pendingLocate = false;
                    }
                }
                // While the app is marked as running, a stored pending bike id is checked with the
                // server and then cleared either way. A successful status reply triggers
                // refreshRide.
                if (MyApplication.isRunning()) {
                    String bikeId = RideManager.getInstance().getPendingBikeId(getContext());
                    if (!TextUtils.isEmpty(bikeId) && !bikeId.equals("")) {
                        queryBikeStatus(bikeId);
                    }
                    RideManager.getInstance().clearPendingBikeId(getContext());
                }
                break;
            case RIDING:
                Logger.debug("mRideState = " + rideState);
                // Entering a ride closes the nearest window, shows the ride bar, drops the
                // selection, walk route and search marker, calls onRideStarted and centres the
                // camera on the last known location.
                if (rideState != RIDING) {
                    hideNearestMarkerInfo();
                    showRideInfoBar();
                    if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {
                        selectedMarker.hideInfoWindow();
                    }
                    selectedMarker = null;
                    removeRouteOverlay();
                    clearSearchCenter();
                    if (searchMarker != null) {
                        removeSearchMarker();
                    }
                    final LatLng currentLocation = UserManager.getInstance().getLastLatLng();
                    if (currentLocation != null) {
                        animateCameraTo(currentLocation, null);
                    }
                    AppUtils.onRideStarted(getActivity());
                    moveCameraTo(UserManager.getInstance().getLastLatLng());
                }
                // On devices whose manufacturer string equals the checked value, this hint appears
                // on every riding update until its positive button records it as shown.
                if (Build.MANUFACTURER.equals("Xiaomi") && !AppInitHelper.getInstance().isAutoStartHintShown()) {
                    showXiaomiPermissionDialog();
                }
                // On each riding update while the app is running, the map is wiped and, if a
                // location is available, the camera animates to the user.
                if (MyApplication.isRunning() && aMap != null) {
                    aMap.clear(true);
                    if (UserManager.getInstance().isLocationAvailable(getContext())) {
                        animateCameraTo(UserManager.getInstance().getLastLatLng(), null);
                    }
                }
                refreshNearbyButton.setVisibility(View.GONE);
                rideState = RIDING;
                rideInfoOverlay.refresh();
                break;
            case RESERVATION:
                if (rideState == NOT_RIDE &&
                        RideManager.getInstance().getRideState() != RideState.RESERVATION) {
                    aMap.clear();
                }
                // needsMapClear causes one full clear, and is reset so later reservation updates
                // skip it.
                if (needsMapClear) {
                    needsMapClear = false;
                    aMap.clear(true);
                }
                rideState = RESERVATION;
                // Each call adds a new booking marker from a freshly decoded drawable and makes it
                // the selected marker. The board, title and parking help follow only when a
                // booking location is known.
                if (aMap != null) {
                    LatLng bookingLatLng = RideManager.getInstance().getBookingLocation();
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(getResources(),
                                    R.drawable.booking_bike_marker));
                    MarkerOptions options = new MarkerOptions().position(bookingLatLng)
                            .icon(icon)
                            .perspective(true);
                    selectedMarker = aMap.addMarker(options);
                    if (bookingLatLng != null) {
                        showBookingPanelDelayed();
                        selectedMarker.setTitle(Constants.BOOKING_MARKER_TITLE);
                        loadBikeInfo(RideManager.getInstance().getBookedBikeId());
                    }
                }
                break;
            case LOCKED:
                // Entering the locked state shows the alert bar with the locked text and hides the
                // ride overlay, the refresh button and the unlock toolbar. Repeated LOCKED updates
                // change nothing.
                if (rideState != LOCKED) {
                    alertInfoBar = (AlertInfoBar) rootView
                            .findViewById(R.id.alert_info_bar);
                    alertInfoBar.setVisibility(View.VISIBLE);
                    alertInfoBar.setAlertText(R.string.user_locked_text);
                    rideInfoOverlay.setVisibility(View.GONE);
                    refreshNearbyButton.setVisibility(View.GONE);
                    unlockToolbar.setVisibility(View.GONE);
                    rideState = LOCKED;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the positive button records the hint as shown; cancel just closes the dialog. Nothing
     * is shown when no activity is attached.
     */
    private void showXiaomiPermissionDialog() {
        if (getActivity() != null) {
            final MaterialDialog dialog = new MaterialDialog(getActivity());
            dialog.setTitle(R.string.hint).setMessage(getString(R.string.hint_xiaomi))
                    .setPositiveButton(getString(R.string.settings_title), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppInitHelper.getInstance().setAutoStartHintShown();
                            dialog.dismiss();
                        }
                    }).setNegativeButton(android.R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Any non-timeout reply with status 200 and data triggers a ride refresh. Any other reply is
     * ignored.
     */
    private void queryBikeStatus(String bikeId) {
        ApiClient.getInstance().getBikeStatus(bikeId, new ApiClient.ApiCallback() {
            @Override public void response(BaseData data, int statusCode, boolean isTimeOut) {
                if (!isTimeOut) {
                    if (statusCode == 200 && data != null) {
                        refreshRide();
                    }
                }
            }
        });
    }

    private void showRideInfoBar() {
        rideInfoOverlay.setVisibility(View.VISIBLE);
        hideBookingUi();
    }

    /**
     * 首次预订
     */
    final void showBookingHintOnce() {
        // The "first_booking_bike" flag in "settings_prefs" defaults to true. The confirmation
        // dialog and the help screen therefore appear until the flag has been written as false;
        // apply stores it asynchronously.
        SharedPreferences prefs = getActivity()
                .getSharedPreferences("settings_prefs", Context.MODE_PRIVATE);
        if (prefs.getBoolean("first_booking_bike", true)) {
            showBookingConfirmDialog();
            showHelpActivity();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("first_booking_bike", false);
            editor.apply();
        }
    }

    /**
     * 首次开锁，弹出开始单车提示
     */
    private void showUnlockHintOnce() {
        // Same one-time pattern with the "first_unlock_success" flag, which shows the unlock
        // guide.
        SharedPreferences prefs = getActivity()
                .getSharedPreferences("settings_prefs", Context.MODE_PRIVATE);
        if (prefs.getBoolean("first_unlock_success", true)) {
            AppUtils.showUnlockGuide(getContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("first_unlock_success", false);
            editor.apply();
        }
    }

    /**
     * Shows the booking board 200 ms later through the panel's message queue. Nothing is scheduled
     * if the panel is missing.
     */
    private void showBookingPanelDelayed() {
        if (slidingPanel != null) {
            slidingPanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showBookingInfoBoard();
                }
            }, 200);
        }
    }

    /**
     * Sends a request only when online and the point is valid. On a non-timeout 200 reply with
     * data, the previous selection is reset and one icon load starts per distinct bikeIds value,
     * each counted in pendingClusterCount. A timeout or any other status changes nothing. The map
     * is not cleared here; callers clear it before fetching.
     */
    final void fetchNearbyBikes(LatLonPoint point, int radius, String keyword) {
        Logger.debug("get nearby bikes");
        if (AppUtils.checkNetwork(getContext()) && UserManager.getInstance()
                .isValidLocation(getContext().getApplicationContext(), point)) {
            ApiClient.getInstance().getNearbyBikes(point, radius, keyword, new ApiClient.ApiCallback() {
                @Override
                public void response(BaseData data, int statusCode, boolean isTimeOut) {
                    if (!isTimeOut) {
                        if (statusCode == 200 && data != null) {
                            resetSelectedMarker();
                            NearByBikeInfo bikeInfo = (NearByBikeInfo) data;
                            // Clusters are de-duplicated by their bikeIds string. For bikeIds "a",
                            // "b", "a", two icons load and the counter rises by 2.
                            Set<String> bikeSet = new HashSet<String>();
                            for (NearByBikeInfo.BikeClusterInfo cluster : bikeInfo
                                    .getMetadata()) {
                                String bikeId = cluster.bikeIds;
                                if (!bikeSet.contains(bikeId)) {
                                    loadClusterIcon(cluster);
                                    bikeSet.add(bikeId);
                                    pendingClusterCount++;
                                }
                            }
                        }

                    }
                }
            });
        }
    }

    /**
     * Grows the marker's cached normal icon from nothing to full size over 200 ms. When no icon is
     * cached for the cluster's count, the marker is only made visible.
     */
    private void animateMarkerScale(Marker marker) {
        if (marker != null && marker.getObject() != null) {
            Bundle bundle = (Bundle) marker.getObject();
            NearByBikeInfo.BikeClusterInfo info = (NearByBikeInfo.BikeClusterInfo) bundle
                    .get("info");
            Bitmap icon = clusterIconCache.get(info.count);
            if (icon == null) {
                marker.setVisible(true);
            } else {
                final int width = icon.getWidth();
                final int height = icon.getHeight();
                final long start = SystemClock.uptimeMillis();
                final AccelerateInterpolator interpolator = new AccelerateInterpolator();
                final Bitmap scaledIcon = icon;
                final Marker scaledMarker = marker;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        long elapsed = SystemClock.uptimeMillis() - start;
                        // With the accelerating curve, the scale is the square of the time
                        // fraction: after 100 ms of 200 the icon is at a quarter size. The
                        // fraction is capped at 1, and the final frame uses the unscaled bitmap.
                        float t = Math.min(1f, interpolator.getInterpolation((float) elapsed / 200));
                        if (t >= 1f) {
                            scaledMarker.setIcon(BitmapDescriptorFactory.fromBitmap(scaledIcon));
                        } else {
                            // Each dimension is kept at least 1 px, because createScaledBitmap
                            // rejects a size of 0. The next frame is posted 15 ms later.
                            int scaledWidth = Math.max(1, (int) (width * t));
                            int scaledHeight = Math.max(1, (int) (height * t));
                            scaledMarker.setIcon(BitmapDescriptorFactory.fromBitmap(
                                    Bitmap.createScaledBitmap(scaledIcon, scaledWidth, scaledHeight,
                                            false)));
                            uiHandler.postDelayed(this, 15);
                        }
                    }
                });
            }
        }
    }

    /** operation icon config if network icons enabled **/
    OperationDataInfo.OperationIconConfig iconConfig;

    /**
     * Chooses an icon by bike count in four bands: exactly 1, other counts under 10, 10 to 99, and
     * 100 or more. The cache is checked first, keyed by count. A single bike uses a plain bitmap,
     * taken from iconConfig.singleClusterUrl when a config exists and from a bundled drawable
     * otherwise. Larger counts inflate a layout, set the count text and background image, and
     * render it with AppUtils.viewToBitmap. Each completed path ends in addClusterMarker, which
     * places the marker and decrements pendingClusterCount.
     */
    private void loadClusterIcon(final NearByBikeInfo.BikeClusterInfo info) {
        final int bikeCount = info.count;
        if (bikeCount == 1) {
            if (clusterIconCache.get(bikeCount) == null) {
                if (iconConfig != null) {
                    //使用Glide Load Icon
                    com.bumptech.glide.m.c(getContext().getApplicationContext())
                            .a(iconConfig.singleClusterUrl)
                            .j()
                            .a(DiskCacheStrategy.SOURCE)
                            .b(new SimpleTarget<Bitmap>() {
                                @Override
                                public void a(Bitmap resource,
                                        GlideAnimation<? super Bitmap> glideAnimation) {
                                    clusterIconCache.put(bikeCount, resource);
                                    addClusterMarker(info, resource);
                                }

                                // A failed download falls back to the bundled drawable and caches
                                // it under the same key. Later single-bike clusters reuse the
                                // fallback until the cache is evicted.
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    //请求图标失败使用默认图标
                                    Bitmap icon = BitmapFactory.decodeResource(getResources(),
                                            R.drawable.stable_cluster_marker_one_normal);
                                    clusterIconCache.put(bikeCount, icon);
                                    addClusterMarker(info, icon);
                                }
                            });


                } else {
                    //无网络图标加载，使用本地图标
                    Bitmap icon = BitmapFactory.decodeResource(getResources(),
                            R.drawable.stable_cluster_marker_one_normal);
                    clusterIconCache.put(bikeCount, icon);
                    addClusterMarker(info, icon);
                }
            } else {
                // A cached icon adds the marker synchronously, without inflating or loading
                // anything.
                addClusterMarker(info, clusterIconCache.get(bikeCount));
            }
        } else if (bikeCount < 10) {
            if (clusterIconCache.get(bikeCount) == null) {
                // The layout is inflated without a parent. viewToBitmap turns the whole view,
                // including the count label, into one bitmap.
                final View iconView = LayoutInflater.from(getContext())
                        .inflate(R.layout.stable_cluster_marker_normal, null, false);
                TextView textView = (TextView) iconView
                        .findViewById(R.id.stable_cluster_bike_count);
                textView.setText(String.valueOf(bikeCount));

                final ImageView markerImg = (ImageView) iconView
                        .findViewById(R.id.multi_cluster_normal_img);
                if (iconConfig != null) {
                    //使用Glide Load Icon
                    com.bumptech.glide.m.c(getContext().getApplicationContext())
                            .a(iconConfig.multiClusterUrl)
                            .j()
                            .b(new SimpleTarget<Bitmap>() {
                                @Override
                                public void a(Bitmap resource,
                                        GlideAnimation<? super Bitmap> glideAnimation) {
                                    markerImg.setImageBitmap(resource);
                                    Bitmap bitmap = AppUtils.viewToBitmap(iconView);
                                    clusterIconCache.put(bikeCount, bitmap);
                                    addClusterMarker(info, bitmap);
                                }
                            });
                } else {
                    //使用默认图标
                    markerImg.setImageResource(R.drawable.stable_cluster_marker_normal);
                    Bitmap bitmap = AppUtils.viewToBitmap(iconView);
                    clusterIconCache.put(bikeCount, bitmap);
                    addClusterMarker(info, bitmap);
                }
            } else {
                addClusterMarker(info, clusterIconCache.get(bikeCount));
            }
        } else if (bikeCount < 100) {
            if (clusterIconCache.get(bikeCount) == null) {
                final View iconView = LayoutInflater.from(getContext())
                        .inflate(R.layout.stable_cluster_marker_normal, null, false);
                TextView textView = (TextView) iconView
                        .findViewById(R.id.stable_cluster_bike_count);
                textView.setText(String.valueOf(bikeCount));
                // Two-digit counts use text size 20; one-digit counts keep the layout's size.
                textView.setTextSize(20);

                final ImageView markerImg = (ImageView) iconView
                        .findViewById(R.id.multi_cluster_normal_img);
                if (iconConfig != null) {
                    //使用Glide Load Icon
                    com.bumptech.glide.m.c(getContext().getApplicationContext())
                            .a(iconConfig.multiClusterUrl)
                            .j()
                            .b(new SimpleTarget<Bitmap>() {
                                @Override
                                public void a(Bitmap resource,
                                        GlideAnimation<? super Bitmap> glideAnimation) {

                                    markerImg.setImageBitmap(resource);
                                    Bitmap bitmap = AppUtils.viewToBitmap(iconView);
                                    clusterIconCache.put(bikeCount, bitmap);
                                    addClusterMarker(info, bitmap);
                                }
                            });
                } else {
                    //使用默认图标
                    markerImg.setImageResource(R.drawable.stable_cluster_marker_normal);
                    Bitmap bitmap = AppUtils.viewToBitmap(iconView);
                    clusterIconCache.put(bikeCount, bitmap);
                    addClusterMarker(info, bitmap);
                }
            } else {
                addClusterMarker(info, clusterIconCache.get(bikeCount));
            }
        } else {
            // Counts of 100 or more all show the label "99" and are looked up under key 100.
            if (clusterIconCache.get(100) == null) {
                final View iconView = LayoutInflater.from(getContext())
                        .inflate(R.layout.stable_cluster_marker_normal, null, false);
                TextView textView = (TextView) iconView
                        .findViewById(R.id.stable_cluster_bike_count);
                textView.setText("99");
                textView.setTextSize(20);

                final ImageView markerImg = (ImageView) iconView
                        .findViewById(R.id.multi_cluster_normal_img);
                if (iconConfig != null) {
                    //使用Glide Load Icon
                    com.bumptech.glide.m.c(getContext().getApplicationContext())
                            .a(iconConfig.multiClusterUrl)
                            .j()
                            .b(new SimpleTarget<Bitmap>() {
                                @Override
                                public void a(Bitmap resource,
                                        GlideAnimation<? super Bitmap> glideAnimation) {

                                    markerImg.setImageBitmap(resource);
                                    Bitmap bitmap = AppUtils.viewToBitmap(iconView);
                                    clusterIconCache.put(bikeCount, bitmap);
                                    addClusterMarker(info, bitmap);
                                }
                            });
                } else {
                    //使用默认图标
                    markerImg.setImageResource(R.drawable.stable_cluster_marker_normal);
                    Bitmap bitmap = AppUtils.viewToBitmap(iconView);
                    clusterIconCache.put(bikeCount, bitmap);
                    addClusterMarker(info, bitmap);
                }
            } else {
                addClusterMarker(info, clusterIconCache.get(100));
            }
        }
    }

    /**
     * Adds a marker at the cluster's coordinates and attaches the BikeClusterInfo in a Bundle
     * under "info" for the adapter and the click handlers. It then tags the marker with
     * BIKE_MARKER_TITLE and updates the nearest-cluster tracking.
     */
    private void addClusterMarker(NearByBikeInfo.BikeClusterInfo info,
            Bitmap marker) {
        LatLng latlng = new LatLng(info.lat, info.lng);
        MarkerOptions options = new MarkerOptions().position(latlng)
                .icon(BitmapDescriptorFactory.fromBitmap(marker)).perspective(true);
        Marker clusterMarker = aMap.addMarker(options);
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", info);

        clusterMarker.setObject(bundle);
        clusterMarker
                .setTitle(BIKE_MARKER_TITLE);
        // The comparison is strict, so of two clusters at the same distance the first one placed
        // stays nearest.
        if (info.distance < nearestDistance) {
            nearestDistance = info.distance;
            nearestMarker = clusterMarker;
        }
        // once the last pending cluster is placed, show the nearest one
        if (--pendingClusterCount <= 0) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (nearestMarker != null && slidingPanel != null
                            && slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                        nearestMarker.showInfoWindow();
                    }
                }
            }, 100);
        }
    }

    /**
     * Adds a polygon with a translucent fill (alpha 48 of 255, about 19%) and a light grey outline
     * of width 8, and returns it.
     */
    private Polygon buildBoundaryPolygon(NearByBikeInfo.BikeClusterInfo routePointList) {
        PolygonOptions polygonOptions = new PolygonOptions();
        List<LatLng> boundaryList = new ArrayList<LatLng>();
        // Each boundary pair is read as longitude first and latitude second, so {116.4, 39.9}
        // becomes LatLng(39.9, 116.4).
        for (double[] point : routePointList.boundary) {
            boundaryList.add(new LatLng(point[1], point[0]));
        }
        polygonOptions.addAll(boundaryList);
        polygonOptions.fillColor(Color.argb(48, 70, 195, 252)).strokeColor(Color.LTGRAY)
                .strokeWidth(8);
        Polygon routePolygon = aMap.addPolygon(polygonOptions);
        return routePolygon;
    }

    /**
     * Fills the bike board. The address shows a placeholder until a reverse geocode in
     * SEARCH_ADDRESS mode runs; the bike count, truncated distance and walk minutes are filled in
     * directly. The text views are looked up again on each call and kept in fields, for later use
     * by the geocode and walk-route results.
     */
    private void showBikeInfoBoard(final NearByBikeInfo.BikeClusterInfo infoData) {
        addressText = (TextView) slidingPanel.findViewById(R.id.bike_info_board_address);
        addressText.setText(R.string.unknown_address);
        final String cyclesText = String.valueOf(infoData.count);
        ((TextView) slidingPanel.findViewById(R.id.bike_info_board_bike_number))
                .setText(cyclesText);
        final String metersText = String.valueOf((int) infoData.distance);
        distanceText = (TextView) slidingPanel.findViewById(R.id.bike_info_board_bike_distance);
        distanceText.setText(metersText);
        final String walkTime = String.valueOf(AppUtils.getWalkMinutes(infoData.distance));
        walkTimeText = (TextView) slidingPanel.findViewById(R.id.bike_info_board_walk_time);
        walkTimeText.setText(walkTime);
        LatLonPoint geoPoint = new LatLonPoint(infoData.lat, infoData.lng);
        geocodeListener.setMode(GeocodeSearchListener.GeocodeMode.SEARCH_ADDRESS);
        UserManager.getInstance().searchAddress(geoPoint);

        // Each call replaces the click listener, so the button always books the cluster shown
        // last.
        bookingButton = (Button) slidingPanel.findViewById(R.id.request_booking_button);
        bookingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                bookBike(infoData);
            }
        });
        // The label depends on login and user status: only status 0 shows the plain booking text.
        // The button is re-enabled every time a cluster is shown.
        if (!AppPrefs.getInstance().isLoggedIn()) {
            bookingButton.setText(R.string.booking_login_text);
        } else if (AppPrefs.getInstance().getUserStatus(getActivity()) == 0) {
            bookingButton.setText(R.string.booking_text);
        } else {
            bookingButton.setText(R.string.booking_pending_register_text);
        }
        bookingButton.setEnabled(true);
    }

    /**
     * Logged-out users are sent to login instead. Otherwise, when no request is running and the
     * network check passes, it shows the loading overlay, disables the button and asks RideManager
     * to book.
     */
    private void bookBike(final NearByBikeInfo.BikeClusterInfo infoData) {
        if (AppPrefs.getInstance().isLoggedIn()) {
            if (!requestInProgress) {
                if (AppUtils.checkNetwork(getActivity())) {
                    loadingToastView.setLoadingText(R.string.booking_request_text);
                    loadingToastView.show();
                    requestInProgress = true;
                    bookingButton.setEnabled(false);

                    RideManager.getInstance().bookBike(infoData, new RideManager.BookingCallback() {
                        @Override
                        public void bookingFinished(boolean isSucceeded) {
                            // On success, a search center marker is added, the overlay hidden and
                            // the toolbar updated. On failure, the overlay is hidden, the request
                            // flag cleared and the button re-enabled.
                            if (isSucceeded) {
                                addSearchCenterMarker();
                                loadingToastView.hide();
                                updateToolbarForState();
                            } else {
                                loadingToastView.hide();
                                requestInProgress = false;
                                bookingButton.setEnabled(true);
                            }
                        }
                    });
                }
            }
        } else {
            AppPrefs.getInstance().startLogin(getActivity());
        }
    }

    /**
     * The unlock toolbar shows when idle or booked and hides while riding. The refresh button is
     * hidden while riding or booked and left as it is when idle. LOCKED and any other state change
     * nothing here.
     */
    final void updateToolbarForState() {
        switch (RideManager.getInstance().getRideState()) {
            case NOT_RIDE:
                unlockToolbar.setVisibility(View.VISIBLE);
                break;
            case RIDING:
                unlockToolbar.setVisibility(View.GONE);
                refreshNearbyButton.setVisibility(View.GONE);
                break;
            case RESERVATION:
                unlockToolbar.setVisibility(View.VISIBLE);
                refreshNearbyButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Shows or hides the unlock toolbar, refresh, location and menu buttons together.
     */
    private void setToolbarVisible(boolean visible) {
        if (visible) {
            unlockToolbar.setVisibility(View.VISIBLE);
            refreshNearbyButton.setVisibility(View.VISIBLE);
            locationButton.setVisibility(View.VISIBLE);
            menuButton.setVisibility(View.VISIBLE);
        } else {
            unlockToolbar.setVisibility(View.GONE);
            refreshNearbyButton.setVisibility(View.GONE);
            locationButton.setVisibility(View.GONE);
            menuButton.setVisibility(View.GONE);
        }
    }


    /**
     * Prefers the search marker's position and falls back to the last known user point when there
     * is no marker. Returns null if the marker exists but has no position.
     */
    final LatLonPoint getSearchPoint() {
        LatLonPoint searchPoint = null;
        if (searchMarker == null) {
            searchPoint = UserManager.getInstance().getLastLatLonPoint();
        } else {
            LatLng searchCenter = searchMarker.getPosition();
            if (searchCenter != null) {
                searchPoint = new LatLonPoint(searchCenter.latitude, searchCenter.longitude);
            }
        }
        return searchPoint;
    }

    /**
     * Taps on any marker except the search marker go to onClusterMarkerSelected.
     */
    final void setMapClickListeners() {
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (!marker.equals(searchMarker))
                    onClusterMarkerSelected(marker);
                // Returning true consumes every marker tap, including taps on the search marker.
                return true;
            }
        });
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (bookingActive) {
                    return;
                }
                hideNearestMarkerInfo();
                resetSelectedMarker();
                collapseInfoBoard();
                // The toolbar returns after 0 ms when the panel was already collapsed, and after
                // 100 ms otherwise.
                int delayMills = slidingPanel.getPanelState()
                        == SlidingUpPanelLayout.PanelState.COLLAPSED ?
                        0
                        : 100;
                // A tap within 80 px horizontally and 180 px vertically of the search marker's
                // anchor counts as hitting it. For a tap 50 px left of and 150 px above the
                // anchor, |dx| = 50 < 80 and |dy| = 150 < 180, so it qualifies. The map click
                // listener is then removed and installed again after the delay.
                if (searchMarker != null) {
                    Projection projection = aMap.getProjection();
                    Point screenPoint = projection.toScreenLocation(latLng);
                    Point iconCenter = projection.toScreenLocation(searchMarker.getPosition());
                    int dx = screenPoint.x - iconCenter.x;
                    int dy = screenPoint.y - iconCenter.y;
                    dx = dx < 0 ? -dx : dx;
                    dy = dy < 0 ? -dy : dy;
                    if (dx < 80 && dy < 180) {
                        aMap.setOnMapClickListener(null);
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setToolbarVisible(true);
                                setMapClickListeners();
                            }
                        }, delayMills);
                        return;
                    }
                }
                // Any other tap hides all four controls and restores them after the delay.
                setToolbarVisible(false);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setToolbarVisible(true);
                    }
                }, delayMills);
            }
        });
    }

    /**
     * Clears nearestMarker only when its window was showing. If the window was already hidden, the
     * reference stays.
     */
    final void hideNearestMarkerInfo() {
        if (nearestMarker != null && nearestMarker.isInfoWindowShown()) {
            nearestMarker.hideInfoWindow();
            nearestMarker = null;
        }
    }

    /**
     * Ignores markers without the bike title and repeated taps on the selected marker. The
     * selected icon uses the same count bands as loadClusterIcon but negated cache keys: 3 bikes
     * use key 3 when normal and -3 when selected, so both versions can stay cached.
     */
    private void onClusterMarkerSelected(final Marker marker) {
        String markerTitle = marker.getTitle();
        if (markerTitle != null && markerTitle.equals(BIKE_MARKER_TITLE) &&
                !marker.equals(selectedMarker)) {
            final Bundle bundle = (Bundle) marker.getObject();
            final NearByBikeInfo.BikeClusterInfo info = (NearByBikeInfo.BikeClusterInfo) bundle
                    .get("info");
            final int bikeCount = info.count;
            if (bikeCount == 1) {
                // Icons loaded from a URL are applied when the download arrives, which can be
                // after the selection steps below have run.
                if (clusterIconCache.get(-bikeCount) == null) {
                    if (iconConfig != null) {
                        com.bumptech.glide.m.c(getContext().getApplicationContext())
                                .a(iconConfig.singleClusterSelectUrl)
                                .j()
                                .b(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void a(Bitmap resource,
                                            GlideAnimation<? super Bitmap> glideAnimation) {
                                        clusterIconCache.put(-bikeCount, resource);
                                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(resource));
                                    }
                                });
                    } else {
                        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                                R.drawable.stable_cluster_marker_one_select);
                        clusterIconCache.put(-bikeCount, icon);
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
                    }
                } else {
                    marker.setIcon(
                            BitmapDescriptorFactory.fromBitmap(clusterIconCache.get(-bikeCount)));
                }
            } else if (bikeCount < 10) {
                if (clusterIconCache.get(-bikeCount) == null) {
                    final View iconView = LayoutInflater.from(getContext())
                            .inflate(R.layout.stable_cluster_marker_select, null, false);
                    TextView textView = (TextView) iconView
                            .findViewById(R.id.stable_cluster_bike_count);
                    textView.setText(String.valueOf(bikeCount));
                    final ImageView markerImg = (ImageView) iconView
                            .findViewById(R.id.multi_cluster_select_img);
                    if (iconConfig != null) {
                        com.bumptech.glide.m.c(getContext().getApplicationContext())
                                .a(iconConfig.multiClusterSelectUrl)
                                .j()
                                .b(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void a(Bitmap resource,
                                            GlideAnimation<? super Bitmap> glideAnimation) {
                                        markerImg.setImageBitmap(resource);
                                        Bitmap bitmap = AppUtils.viewToBitmap(iconView);
                                        clusterIconCache.put(-bikeCount, bitmap);
                                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                                    }
                                });
                    } else {
                        markerImg.setImageResource(R.drawable.stable_cluster_marker_select);
                        Bitmap bitmap = AppUtils.viewToBitmap(iconView);
                        clusterIconCache.put(-bikeCount, bitmap);
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    }
                } else {
                    marker.setIcon(
                            BitmapDescriptorFactory.fromBitmap(clusterIconCache.get(-bikeCount)));
                }
            } else if (bikeCount < 100) {
                if (clusterIconCache.get(-bikeCount) == null) {
                    final View iconView = LayoutInflater.from(getContext())
                            .inflate(R.layout.stable_cluster_marker_select, null, false);
                    TextView textView = (TextView) iconView
                            .findViewById(R.id.stable_cluster_bike_count);
                    textView.setText(String.valueOf(bikeCount));
                    textView.setTextSize(25);

                    final ImageView markerImg = (ImageView) iconView
                            .findViewById(R.id.multi_cluster_select_img);
                    if (iconConfig != null) {
                        //使用Glide Load Icon
                        com.bumptech.glide.m.c(getContext().getApplicationContext())
                                .a(iconConfig.multiClusterSelectUrl)
                                .j()
                                .b(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void a(Bitmap resource,
                                            GlideAnimation<? super Bitmap> glideAnimation) {
                                        markerImg.setImageBitmap(resource);
                                        Bitmap bitmap = AppUtils.viewToBitmap(iconView);
                                        clusterIconCache.put(-bikeCount, bitmap);
                                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                                    }
                                });
                    } else {
                        markerImg.setImageResource(R.drawable.stable_cluster_marker_select);
                        Bitmap bitmap = AppUtils.viewToBitmap(iconView);
                        clusterIconCache.put(-bikeCount, bitmap);
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    }
                } else {
                    marker.setIcon(
                            BitmapDescriptorFactory.fromBitmap(clusterIconCache.get(-bikeCount)));
                }
            } else {
                // Counts of 100 or more look up key -100 and use the label "99".
                if (clusterIconCache.get(-100) == null) {
                    final View iconView = LayoutInflater.from(getContext())
                            .inflate(R.layout.stable_cluster_marker_select, null, false);
                    TextView textView = (TextView) iconView
                            .findViewById(R.id.stable_cluster_bike_count);
                    textView.setText("99");
                    textView.setTextSize(25);

                    final ImageView markerImg = (ImageView) iconView
                            .findViewById(R.id.multi_cluster_select_img);
                    if (iconConfig != null) {
                        com.bumptech.glide.m.c(getContext().getApplicationContext())
                                .a(iconConfig.multiClusterSelectUrl)
                                .j()
                                .b(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void a(Bitmap resource,
                                            GlideAnimation<? super Bitmap> glideAnimation) {
                                        markerImg.setImageBitmap(resource);
                                        Bitmap bitmap = AppUtils.viewToBitmap(iconView);
                                        clusterIconCache.put(-bikeCount, bitmap);
                                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                                    }
                                });
                    } else {
                        markerImg.setImageResource(R.drawable.stable_cluster_marker_select);
                        Bitmap bitmap = AppUtils.viewToBitmap(iconView);
                        clusterIconCache.put(-bikeCount, bitmap);
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    }
                } else {
                    marker.setIcon(
                            BitmapDescriptorFactory.fromBitmap(clusterIconCache.get(-100)));
                }
            }
            // The previous selection is reset only after this marker's icon has been swapped. The
            // steps then run in order: select, expand and fill the board, show the first-click
            // guide, load parking help, and request a walking route from getSearchPoint.
            resetSelectedMarker();
            selectedMarker = marker;
            selectedMarker.setToTop();
            expandInfoBoard();
            showBikeInfoBoard(info);
            markFirstClickHint();
            loadBikeInfo(info.bikeIds);
            requestWalkRoute(getSearchPoint(),
                    new LatLonPoint(info.lat, info.lng));

        }
    }

    /**
     * Logged-in users see the marker guide once. commit writes synchronously, unlike the apply
     * calls in the other one-time hints.
     */
    private void markFirstClickHint() {
        if (AppPrefs.getInstance().isLoggedIn()) {
            SharedPreferences prefs = getActivity()
                    .getSharedPreferences("settings_prefs", Context.MODE_PRIVATE);
            if (prefs.getBoolean("first_marker_click", true)) {
                AppUtils.showMarkerGuide(getContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("first_marker_click", false);
                editor.commit();
            }
        }
    }

    /**
     * Shows only the first entry of the parking-help reply. No connection, empty ids, a timeout, a
     * non-200 status or an empty list shows nothing.
     */
    private void loadBikeInfo(String bikeIds) {
        if (AppUtils.isNetworkConnected(getContext()) && !TextUtils.isEmpty(bikeIds)) {
            ApiClient.getInstance().getParkHelp(bikeIds, new ApiClient.ApiCallback() {
                @Override
                public void response(BaseData data, int statusCode, boolean isTimeOut) {
                    if (!isTimeOut) {
                        if (statusCode == 200 && data != null) {
                            BikeClusterHelpData bikeData = (BikeClusterHelpData) data;
                            if (bikeData.getMetadata() != null && !bikeData.getMetadata().isEmpty()) {
                                showParkHelpImage(bikeData.getMetadata().get(0));
                            }
                        }

                    }
                }
            });
        }
    }

    /**
     * Drops the marker from 30 px above its position back to it over 1500 ms with a bounce curve,
     * stepping about every 16 ms. The start point is found by projecting to the screen, offsetting
     * and projecting back, so the drop height is fixed in pixels whatever the zoom.
     */
    private void bounceMarker(Marker marker) {
        final Marker bounceMarker = marker;
        final LatLng position = marker.getPosition();
        // new Handler() binds to the calling thread's looper, so this must run on a thread with a
        // looper, such as the main thread.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final Projection proj = aMap.getProjection();
        final Point startPoint = proj.toScreenLocation(position);
        startPoint.offset(0, -30);
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 1500;

        final BounceInterpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * position.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * position.latitude + (1 - t) * startLatLng.latitude;
                bounceMarker.setPosition(new LatLng(lat, lng));
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Restores the selected marker's normal icon from the cache by bike count, hides its window,
     * clears the selection and removes the walk route. Markers with no Bundle, such as the booking
     * marker, are only dropped from the selection.
     */
    final void resetSelectedMarker() {
        if (selectedMarker != null) {
            if (selectedMarker.getObject() != null) {
                Bundle bundle = (Bundle) selectedMarker.getObject();
                NearByBikeInfo.BikeClusterInfo info = (NearByBikeInfo.BikeClusterInfo) bundle
                        .get("info");
                if (info != null) {
                    Bitmap icon = clusterIconCache.get(info.count);
                    selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
                    selectedMarker.hideInfoWindow();
                }
            }
            selectedMarker = null;
            removeRouteOverlay();
        }
    }

    /**
     * Creates the route search and its listener once. On every call it shows the route loading
     * overlay, sets requestInProgress and, for logged-in users, disables the booking button;
     * onWalkRouteSearched undoes all three when a result arrives.
     */
    private void startRouteSearchLoading() {
        if (routeSearch == null) {
            routeSearch = new RouteSearch(getActivity());
            routeSearch
                    .setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {

                        @Override
                        public void onDriveRouteSearched(DriveRouteResult driveRouteResult,
                                int i) {

                        }

                        @Override
                        public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
                        }

                        @Override
                        public void onWalkRouteSearched(WalkRouteResult routeResult, int errorCode) {
                            requestInProgress = false;
                            loadingToastView.hide();
                            if (bookingButton != null && AppPrefs.getInstance().isLoggedIn()) {
                                bookingButton.setEnabled(true);
                            }
                            removeRouteOverlay();
                            // On success, the first path is drawn only when the route's end lies
                            // within 200 m of the selected marker. The measured distance then
                            // becomes nearestDistance and, if positive, sets the walk-time label.
                            // Results that arrive after the selection was cleared are dropped.
                            if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
                                if (routeResult == null
                                        || routeResult.getPaths() == null
                                        || routeResult.getPaths().size() <= 0
                                        || routeResult.getStartPos() == null) {
                                    return;
                                }
                                WalkPath walkPath = routeResult.getPaths().get(0);
                                if (walkPath == null || selectedMarker == null) {
                                    return;
                                }
                                LatLonPoint endPoint = routeResult.getTargetPos();
                                LatLng targetLatLng = new LatLng(endPoint.getLatitude(),
                                        endPoint.getLongitude());
                                float distance = AMapUtils
                                        .calculateLineDistance(selectedMarker.getPosition(),
                                                targetLatLng);
                                if (distance < 200) {
                                    walkRouteOverlay = new WalkRouteOverlay(
                                            getActivity(), aMap, walkPath,
                                            routeResult.getStartPos(),
                                            routeResult.getTargetPos()
                                    );
                                    walkRouteOverlay.setNodeIconVisibility(false);
                                    walkRouteOverlay.addToMap();
                                }
                                nearestDistance = distance;
                                if (distance > 0) {
                                    walkTimeText.setText(String.valueOf(AppUtils.getWalkMinutes(distance)));
                                }
                            }
                        }

                        @Override
                        public void onRideRouteSearched(RideRouteResult arg0, int arg1) {

                        }
                    });
        }
        loadingToastView.setLoadingText(R.string.route_searching);
        loadingToastView.show();
        requestInProgress = true;
        if (bookingButton != null && AppPrefs.getInstance().isLoggedIn()) {
            bookingButton.setEnabled(false);
        }
    }

    /**
     * When online, replaces the search marker with one placed at the same geographic position,
     * starts the loading state and queries a walking route asynchronously. The result comes back
     * through the listener created in startRouteSearchLoading.
     */
    private void requestWalkRoute(LatLonPoint startPoint, LatLonPoint endPoint) {
        if (AppUtils.checkNetwork(getActivity())) {
            Logger.info("start" + startPoint + "end = " + endPoint);
            if (searchMarker != null) {
                LatLng center = searchMarker.getPosition();
                searchMarker.remove();
                placeSearchMarker(center);
            }
            startRouteSearchLoading();

            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
            // Mode 0 is the walk-route mode passed to the query.
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
            routeSearch.calculateWalkRouteAsyn(query);
        }
    }

    /**
     * Opens the unlock-info screen on every tap, whatever the ride state.
     */
    private void initUnlockToolbar() {
        unlockToolbar = (Button) rootView.findViewById(R.id.unlock_toolbar);
        unlockToolbar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UnlockInfoActivity.startUnlockInfoActivity(getActivity());
            }
        });
    }

    /**
     * All three permission outcomes below end in enableLocationServices, so the outcome does not
     * change what happens next.
     */
    void onPermissionAllowed() {
        enableLocationServices();
    }

    /**
     * Starts the unlock flow through AppUtils.startUnlock, but only when the network check passes.
     */
    private void enableLocationServices() {
        if (AppUtils.checkNetwork(getActivity())) {
            AppUtils.startUnlock(getActivity());
        }
    }

    void onPermissionRefused() {
        enableLocationServices();

    }

    void onPermissionNeverAsk() {
        enableLocationServices();
    }

    /**
     * Restores all four controls when request code 110 returns RESULT_OK while no ride is active.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 110
                && resultCode == Activity.RESULT_OK
                && RideManager.getInstance().getRideState() == RideManager.RideState.NOT_RIDE) {
            setToolbarVisible(true);
        }
    }

    /**
     * Fills the booking board. It reverse-geocodes a valid booking location, shows the booked bike
     * id, wires the beep button and the cancel button, and restarts the reservation countdown with
     * a reminder set.
     */
    final void showBookingInfoBoard() {
        addressText = (TextView) bookingBoard.findViewById(R.id.booking_bike_address);
        LatLng bookingLatLng = RideManager.getInstance().getBookingLocation();
        if (UserManager.getInstance().isValidLocation(getContext(), bookingLatLng)) {
            geocodeListener.setMode(GeocodeSearchListener.GeocodeMode.SEARCH_ADDRESS);
            UserManager.getInstance().searchAddress(new LatLonPoint(bookingLatLng.latitude, bookingLatLng.longitude));
        }
        final TextView countdownText = (TextView) bookingBoard
                .findViewById(R.id.booking_countdown_time);
        ((TextView) bookingBoard.findViewById(R.id.booking_order_bike_id_text)).setText(
                RideManager.getInstance().getBookedBikeId());

        final Button beepButton = (Button) bookingBoard.findViewById(R.id.beep_button);
        beepButton.setEnabled(RideManager.getInstance().isBeepEnabled());
        final ImageView beepImg = (ImageView) bookingBoard.findViewById(R.id.beep_button_img);
        // The beep button disables itself on tap and is re-enabled only by RideManager's beep
        // state listener.
        beepButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                beepImg.setImageResource(R.drawable.open_bell_ic);
                beepButton.setEnabled(false);
                RideManager.getInstance().beep();
            }
        });
        // Each call installs a new listener that holds this board's beep button.
        RideManager.getInstance().setBeepStateListener(new RideManager.BeepStateListener() {
            @Override public void onBeepStateChanged(boolean enabled) {
                beepButton.setEnabled(enabled);
            }
        });
        cancelBookingButton = (Button) bookingBoard
                .findViewById(R.id.booking_cancel_button);
        cancelBookingButton.setEnabled(true);
        cancelBookingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelBookingDialog();
            }
        });

        // The countdown runs for AppUtils.getBookingCountdownMillis and ticks every 1000 ms.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(AppUtils.getBookingCountdownMillis(),
                1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 剩余几分钟
                int secondsRemaining = (int) (millisUntilFinished / 1000);
                // 剩余几秒钟
                int remainingSecs = secondsRemaining % 60;
                // Formats the time as minutes:seconds with zero-padded seconds. With 125 000 ms
                // left, that is 125 s, shown as 2:05.
                countdownText.setText(String.valueOf(secondsRemaining / 60) + ":"
                        + (remainingSecs < 10 ? "0" + String.valueOf(remainingSecs)
                        : String.valueOf(remainingSecs)));
            }

            // On expiry, the booking is ended locally only if the manager still reports a
            // reservation; a timeout toast follows and the reminder is cleared.
            @Override
            public void onFinish() {
                if (RideManager.getInstance().getRideState() == RideManager.RideState.RESERVATION) {
                    finishBooking();
                    AppUtils.showToast(getActivity(), getString(R.string.booking_time_out));
                    AppUtils.setBookingReminder(getActivity(), false);
                }
            }
        };
        countDownTimer.start();
        AppUtils.setBookingReminder(getActivity(), true);
    }

    /**
     * Opens the help hint screen at card 1.
     */
    private void showHelpActivity() {
        Intent intent = new Intent(getActivity(), HelpHintActivity.class);
        intent.putExtra("hintCard", 1);
        startActivity(intent);
    }

    private void showBookingConfirmDialog() {
        dialog = new MaterialDialog(getActivity()).setTitle(R.string.booking_text)
                .setMessage(R.string.booking_confirm_message)
                .setPositiveButton(R.string.info_known_text, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();

    }

    /**
     * Stored in the shared dialog field, so hideBookingUi can dismiss it. OK cancels the booking;
     * both buttons close the dialog.
     */
    final void showCancelBookingDialog() {
        dialog = new MaterialDialog(getActivity()).setTitle(R.string.cancel_booking_title)
                .setMessage(R.string.booking_cancel_message)
                .setPositiveButton(android.R.string.ok, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelBooking();
                        dialog.dismiss();
                    }
                }).setNegativeButton(android.R.string.cancel, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * A 200 reply with data tears down the booking locally, shows a toast and clears the reminder.
     * Timeouts and errors leave the booking in place.
     */
    final void endBookingRequest() {
        ApiClient.getInstance().endBooking(RideManager.getInstance().getBookedBikeId(), new ApiClient.ApiCallback() {
            @Override
            public void response(BaseData data, int statusCode, boolean isTimeOut) {
                if (!isTimeOut) {
                    if (statusCode == 200 && data != null) {
                        finishBooking();
                        AppUtils.showToast(getActivity(), getString(R.string.booking_end_text));
                        AppUtils.setBookingReminder(getActivity(), false);
                    }
                }
            }
        });
    }

    /**
     * Disables the cancel button and asks RideManager to cancel. On success, the booking UI is
     * reset, a search center marker added and the toolbar updated. The reminder is cleared and the
     * analytics event sent right away, before the reply arrives.
     */
    final void cancelBooking() {
        cancelBookingButton.setEnabled(false);
        RideManager.getInstance().cancelBooking(new RideManager.BookingCancelListener() {
            @Override
            public void cancelFinished(boolean isCancelled) {
                if (isCancelled) {
                    resetBookingUi();
                    addSearchCenterMarker();
                    updateToolbarForState();
                }
            }
        });
        AppUtils.setBookingReminder(getActivity(), false);
        MobclickAgent.onEvent(getContext(), "00005");
    }

    /**
     * Sets both the manager's state and the fragment's rideState to NOT_RIDE, releases RideManager
     * and resets the UI. Because rideState is already NOT_RIDE, a later updateRideState does not
     * run the idle transition steps.
     */
    final void finishBooking() {
        bookingBoard.setVisibility(View.GONE);
        RideManager.getInstance().setRideState(RideState.NOT_RIDE);
        rideState = NOT_RIDE;
        RideManager.getInstance().release();
        resetBookingUi();
    }

    /**
     * Swaps the bike board for the booking board, locks panel touch and sets bookingActive, then
     * fills the board.
     */
    final void onBookingStarted() {
        bikeInfoBoard.setVisibility(View.GONE);
        bookingBoard.setVisibility(View.VISIBLE);
        slidingPanel.setTouchEnabled(false);
        bookingActive = true;
        showBookingInfoBoard();
    }

    final void resetBookingUi() {
        hideBookingUi();
        if (selectedMarker != null) {
            resetSelectedMarker();
        }
    }

    /**
     * Collapses the panel, re-enables touch, restores the bike board, clears bookingActive,
     * cancels the countdown, dismisses the current dialog and removes the walk route.
     */
    private void hideBookingUi() {
        collapseInfoBoard();
        slidingPanel.setTouchEnabled(true);

        bookingBoard.setVisibility(View.GONE);
        bikeInfoBoard.setVisibility(View.VISIBLE);
        bookingActive = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        removeRouteOverlay();
    }

    private void removeRouteOverlay() {
        if (walkRouteOverlay != null) {
            walkRouteOverlay.removeFromMap();
            walkRouteOverlay = null;
        }
    }

    /**
     * Removes the search marker and animates the camera to where it stood. With no marker, nothing
     * happens.
     */
    final void clearSearchCenter() {
        if (searchMarker != null) {
            LatLng center = searchMarker.getPosition();
            searchMarker.remove();
            searchMarker = null;
            if (center != null) {
                animateCameraTo(center, null);
            }
        }
    }

    /**
     * 返回按键监控
     */
    public boolean onBackPressed() {
        // Returns true when the press was handled here, checking in this order. First, a running
        // request has its overlay dismissed. Next, a visible park-help view is closed. Next, an
        // expanded panel is collapsed when RideManager is not busy; if a bike is selected, the
        // search marker is also removed, and the selection is reset. Otherwise it returns false so
        // the caller handles the press.
        boolean handled = true;
        if (requestInProgress) {
            loadingToastView.hide();
            requestInProgress = false;
            bookingButton.setEnabled(true);
        } else if (helpPanelView.getVisibility() == View.VISIBLE) {
            hideParkHelpImage();
        } else if (!RideManager.getInstance().isBusy()
                && slidingPanel != null
                && slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            collapseInfoBoard();
            if (selectedMarker != null && searchMarker != null) {
                LatLng center = searchMarker.getPosition();
                searchMarker.remove();
                searchMarker = null;
                if (center != null) {
                    animateCameraTo(center, null);
                }
            }
            resetSelectedMarker();
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * gpsDialogShown stays true until a button is pressed. OK opens the system location settings.
     */
    final void showGpsDialog() {
        gpsDialogShown = true;
        dialog = new MaterialDialog(getActivity())
                .setTitle(getString(R.string.gps_dialog_title))
                .setMessage(getString(R.string.gps_dialog_message))
                .setNegativeButton(android.R.string.cancel, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gpsDialogShown = false;
                        dialog.dismiss();
                    }
                }).setPositiveButton(android.R.string.ok, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        gpsDialogShown = false;
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * OK reports a lock issue through RideManager. Cancel also sets shouldLocateOnResume, so the
     * next resume refreshes the ride.
     */
    final void showEndRidingDialog() {
        dialog = new MaterialDialog(getActivity())
                .setTitle(R.string.alert)
                .setMessage(R.string.end_riding_hint)
                .setPositiveButton(R.string.confirm_report_lock_issue, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RideManager.getInstance().reportLockIssue();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        shouldLocateOnResume = true;
                    }
                });
        dialog.show();
    }

    /**
     * Stores every non-null fix from the map's location layer as UserManager's last location.
     * getSearchPoint, zoomToFitAll and the ride camera moves read it from there.
     */
    private AMap.OnMyLocationChangeListener myLocationListener = new AMap.OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(Location location) {
            if (location != null) {
                double lng = location.getLongitude();
                double lat = location.getLatitude();
                UserManager.getInstance().setLastLatLng(new LatLng(lat, lng));
            }
        }
    };


    /**
     * One instance serves every reverse geocode started here, and each caller sets its mode next
     * to its searchAddress call. onCreateView hands it to UserManager.
     */
    GeocodeSearchListener geocodeListener = new GeocodeSearchListener();

    /**
     * Added in onResume and removed in onPause through MainActivity.
     */
    private NetStateReceiver.NetChangeListener netStateListener = new MapNetStateListener(this);


    /**
     * Without a selected bike, collapses the panel on the next pass of the panel's message queue.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (selectedMarker == null) {
            slidingPanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    collapseInfoBoard();
                }
            }, 0);
        }
    }

    /**
     * 开始定位
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Entry point the map calls once this fragment is its location source. It hands the map's
        // listener to UserManager and starts locating; deactivate is the counterpart.
        UserManager.getInstance().setOnLocationChangedListener(onLocationChangedListener);
        startLocating();
    }

    /**
     * 开始定位
     */
    void startLocating() {
        // Starts UserManager's location updates and sets a 10 000 ms interval.
        UserManager.getInstance().startLocation(getActivity());
        UserManager.getInstance().setInterval(10 * 1000);
    }

    /**
     * 显示定位提示对话框
     */
    void showLocationPermissionDialog(final PermissionRequest onPermissionCallback) {
        // Explains location use before the request continues. OK proceeds with the pending
        // permission request; cancel aborts it.
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.gps_hint))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onPermissionCallback.proceed();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onPermissionCallback.cancel();
                    }
                })
                .show();
    }

    void showGpsDeniedHint() {
        AppUtils.showToast(getActivity(), getString(R.string.gps_deny_hint));
    }

    /**
     * Stops location updates before showing the never-ask hint.
     */
    void showGpsNeverAskHint() {
        UserManager.getInstance().stopLocation();
        AppUtils.showToast(getActivity(), getString(R.string.gps_neverlocation_hint));
    }

    /**
     * Stops location updates unless background location is enabled, and always detaches the
     * orientation sensor.
     */
    @Override
    public void deactivate() {
        Logger.debug("deactivate");
        if (!AppUtils.isBackgroundLocationEnabled(getActivity())) {
            UserManager.getInstance().stopLocation();
        }
        unregisterSensor();
    }



    /**
     * Rotates the location marker to the device heading. The raw azimuth is offset by the screen
     * rotation, reduced modulo 360 and folded into -180 to 180, then applied negated. For example,
     * a reading of 350 with rotation 0 becomes -10.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (System.currentTimeMillis() - lastSensorUpdate >= minSensorIntervalMs) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ORIENTATION:
                    float azimuth = event.values[0];
                    azimuth = (azimuth + AppUtils.getScreenRotation(getContext())) % 360;
                    if (azimuth > 180.0f) {
                        azimuth -= 360.0f;
                    } else if (azimuth < -180.0f) {
                        azimuth += 360.0f;
                    }
                    // Changes under 5 degrees are skipped, and skipped readings do not reset the
                    // 500 ms throttle. If the last applied value was -8, a new value of -10
                    // differs by 2 and is ignored.
                    if (!(Math.abs(lastAzimuth - azimuth) < 5)) {
                        lastAzimuth = azimuth;
                        aMap.setMyLocationRotateAngle(-lastAzimuth);
                        lastSensorUpdate = System.currentTimeMillis();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Registers at the fastest rate; onSensorChanged does the throttling.
     */
    private void registerSensor() {
        sensorManager
                .registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    private void unregisterSensor() {
        sensorManager.unregisterListener(this, orientationSensor);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Shared rectangles and offset for the park-help zoom. hideParkHelpImage animates back to the
     * sourceRect left by showParkHelpImage.
     */
    private final Rect sourceRect = new Rect(), targetRect = new Rect();
    private final Point offsetPoint = new Point();
    ImageView markerIconView;
    Animator zoomAnimator;
    View helpPanelView;
    private float helpScale;

    /**
     * Zooms the help image from the marker icon's on-screen rectangle to the help panel's. Both
     * rectangles are first made relative to the panel, then the source is widened or heightened to
     * the target's aspect ratio so one uniform start scale fits.
     */
    private void showParkHelpImage(final BikeClusterHelpData.BikeClusterHelpInfo helpInfo) {
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
        }
        markerIconView.getGlobalVisibleRect(sourceRect);
        helpPanelView.getGlobalVisibleRect(targetRect, offsetPoint);
        sourceRect.offset(-offsetPoint.x, -offsetPoint.y);
        targetRect.offset(-offsetPoint.x, -offsetPoint.y);
        float startScale;
        // Example: source 100x100, target 400x800. The target ratio 0.5 is not above 1, so the
        // else branch gives startScale = 100/400 = 0.25. The source then grows by (800 x 0.25 -
        // 100) / 2 = 50 on each side, to 100x200.
        if ((float) targetRect.width() / targetRect.height() > (float) sourceRect.width()
                / sourceRect.height()) {
            startScale = (float) sourceRect.height() / targetRect.height();
            float startOffset = (targetRect.width() * startScale - sourceRect.width()) / 2;
            sourceRect.left -= startOffset;
            sourceRect.right += startOffset;
        } else {
            startScale = (float) sourceRect.width() / targetRect.width();
            float startOffset = (targetRect.height() * startScale - sourceRect.height()) / 2;
            sourceRect.top -= startOffset;
            sourceRect.bottom += startOffset;
        }
        markerIconView.setVisibility(View.INVISIBLE);
        helpPanelView.setVisibility(View.VISIBLE);
        // With the pivot at the top-left corner, X, Y and scale animate together from sourceRect's
        // corner to targetRect's.
        helpImageView.setPivotX(0);
        helpImageView.setPivotY(0);
        AnimatorSet set = new AnimatorSet();
        set
                .play(ObjectAnimator.ofFloat(helpImageView, View.X, sourceRect.left, targetRect.left))
                .with(ObjectAnimator.ofFloat(helpImageView, View.Y, sourceRect.top, targetRect.top))
                .with(ObjectAnimator.ofFloat(helpImageView, View.SCALE_X, startScale, 1))
                .with(ObjectAnimator.ofFloat(helpImageView, View.SCALE_Y, startScale, 1));
        set.setDuration(300);
        set.setInterpolator(new DecelerateInterpolator());
        // The text and rating buttons are bound only when the 300 ms zoom ends. Cancelling the
        // animator also triggers onAnimationEnd, so they are bound then as well.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                bindHelpInfo(helpInfo);
                showParkHelpText(helpInfo);
                zoomAnimator = null;
            }
        });
        set.start();
        zoomAnimator = set;
        helpScale = startScale;
        helpImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideParkHelpImage();
            }
        });

    }


    /**
     * Reverses the zoom from the image's current values back to sourceRect and helpScale. The
     * toolbar and text are hidden at once, and the panel is hidden when the animation ends or is
     * cancelled.
     */
    final void hideParkHelpImage() {
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
        }
        AnimatorSet set = new AnimatorSet();
        set
                .play(ObjectAnimator.ofFloat(helpImageView, View.X, sourceRect.left))
                .with(ObjectAnimator.ofFloat(helpImageView, View.Y, sourceRect.top))
                .with(ObjectAnimator.ofFloat(helpImageView, View.SCALE_X, helpScale))
                .with(ObjectAnimator.ofFloat(helpImageView, View.SCALE_Y, helpScale));
        set.setDuration(300);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                helpPanelView.setVisibility(View.GONE);
                zoomAnimator = null;
            }
        });
        helpToolbarView.setVisibility(View.INVISIBLE);
        helpTextView.setVisibility(View.INVISIBLE);
        set.start();
        zoomAnimator = set;
    }

    View helpToolbarView;
    TouchImageView helpImageView;
    View helpTextView;
    private TextView bikeIdText;
    private TextView commentsText;
    Button thumbUpButton, thumbDownButton;


    /**
     * Chooses the placeholder drawable by whether helpInfo.url is empty, passes both to the
     * chained call on helpImageView, and resets both rating buttons to enabled and unselected.
     */
    private void bindHelpInfo(final BikeClusterHelpData.BikeClusterHelpInfo helpInfo) {
        if (helpInfo != null) {
            com.bumptech.glide.m.a(helpImageView);
            int placeholder = TextUtils.isEmpty(helpInfo.url) ? R.drawable.default_park_help_img : R.drawable.default_park_help_load_img;
            com.bumptech.glide.m.c(getContext().getApplicationContext()).a(helpInfo.url).e()
                    .d(placeholder).f().a(helpImageView);
            // Tapping one rating disables and selects it and re-enables the other. Each press
            // sends a rating, so the user can switch between the two.
            thumbUpButton.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View view) {
                    reportBikeIssue(helpInfo.bikeid, true);
                    thumbUpButton.setEnabled(false);
                    thumbUpButton.setSelected(true);
                    thumbDownButton.setEnabled(true);
                    thumbDownButton.setSelected(false);
                }
            });
            thumbDownButton.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View view) {
                    reportBikeIssue(helpInfo.bikeid, false);
                    thumbDownButton.setEnabled(false);
                    thumbDownButton.setSelected(true);
                    thumbUpButton.setEnabled(true);
                    thumbUpButton.setSelected(false);
                }
            });
            thumbUpButton.setEnabled(true);
            thumbUpButton.setSelected(false);
            thumbDownButton.setEnabled(true);
            thumbDownButton.setSelected(false);
        }
    }

    /**
     * The comments line is hidden when the text is null or empty.
     */
    private void showParkHelpText(BikeClusterHelpData.BikeClusterHelpInfo helpInfo) {
        bikeIdText.setText(helpInfo.bikeid);
        String commentString = helpInfo.comments;
        if (TextUtils.isEmpty(commentString)) {
            commentsText.setVisibility(View.GONE);
        } else {
            commentsText.setVisibility(View.VISIBLE);
            commentsText.setText(commentString);
        }
    }

    /**
     * Sends the rating only when online; the reply is ignored.
     */
    private void reportBikeIssue(String bikeId, boolean isGood) {
        if (AppUtils.checkNetwork(getContext())) {
            ApiClient.getInstance().rateParkHelp(bikeId, isGood, new ApiClient.ApiCallback() {
                @Override
                public void response(BaseData data, int statusCode, boolean isTimeOut) {
                }
            });
        }
    }

    /**
     * Must be called with the help panel before any parking help is shown or the back key is
     * handled, because showParkHelpImage, bindHelpInfo and onBackPressed use these views.
     */
    public void bindHelpView(View helpView) {
        helpPanelView = helpView;
        helpToolbarView = helpPanelView.findViewById(R.id.help_operation_toolbar);
        helpTextView = helpPanelView.findViewById(R.id.park_help_text);
        helpImageView = (TouchImageView) helpPanelView.findViewById(R.id.park_help_image);
        bikeIdText = (TextView) helpTextView.findViewById(R.id.park_help_bikeid_text);
        commentsText = (TextView) helpTextView.findViewById(R.id.park_help_comments_text);
        thumbUpButton = (Button) helpPanelView.findViewById(R.id.thumb_up_button);
        thumbDownButton = (Button) helpPanelView.findViewById(R.id.thumb_down_button);
    }

    /**
     * Single-method callback that receives a Uri.
     */
    public interface UriCallback {
        void onUriReady(Uri uri);
    }
}
