/*
 * Keeps the trip state service running for the activity's lifetime and bound while it is in the
 * foreground. onCreate starts the service and onDestroy stops it, while a lifecycle subscription
 * binds on the foreground stage and, on the stop stage, stops the binder and unbinds. The
 * connection callbacks store the binder, start or stop the shared TripStateManager, then call the
 * subclass hooks. It also caches findViewById results by id.
 */
package com.zallerex.mobikeapp.car.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.zallerex.android.app.LifecycleStage;
import com.zallerex.mobikeapp.car.trip.state.TripStateManager;
import com.zallerex.mobikeapp.car.trip.state.TripStateService;

import io.reactivex.functions.Consumer;

import timber.log.Timber;

import java.util.HashMap;

public abstract class TripStateBaseActivity extends CarBaseActivity {
    /**
     * Created lazily; maps a view id to the view found for it, and entries live until
     * _$_clearFindViewByIdCache.
     */
    private HashMap findViewCache;
    private final ServiceConnection serviceConnection;
    protected TripStateService.TripStateBinder serviceBinder;

    /**
     * Subclass hook, called after TripStateManager has been stopped; empty by default.
     */
    protected void onTripServiceDisconnected() {
    }

    /**
     * Subclass hook, called after the binder is stored and TripStateManager is started.
     */
    protected void onTripServiceConnected() {
    }

    public TripStateBaseActivity() {
        // Registered before serviceConnection is assigned; the listener reads that field only when
        // a stage arrives, and it ignores stages other than foreground and stop.
        getLifecycleStage().subscribe(new Consumer() {
            public final void accept(Object it) {
                onLifecycleStage((LifecycleStage) it);
            }

            public final void onLifecycleStage(LifecycleStage stage) {
                if(stage instanceof LifecycleStage.ForegroundState) {
                    bindService(TripStateService.Companion.intentFor(TripStateBaseActivity.this), getServiceConnection(TripStateBaseActivity.this), Context.BIND_AUTO_CREATE);
                } else if(stage instanceof LifecycleStage.StopStage) {
                    TripStateService.TripStateBinder binder = serviceBinder;
                    if(binder != null) {
                        // serviceBinder is not cleared here, so it still refers to the last binder
                        // after unbinding.
                        binder.stop();
                    }
                    unbindService(getServiceConnection(TripStateBaseActivity.this));
                }

            }
        });
        serviceConnection = new ServiceConnection() {
            // Android calls this when a connected service is lost, not after unbindService, so a
            // normal stop stage does not stop TripStateManager.
            public void onServiceDisconnected(ComponentName componentName) {
                (new NoOpRunnable()).run();
                Timber.d("TSS disconnected");
                TripStateManager.INSTANCE.stop();
                onTripServiceDisconnected();
            }

            public void onServiceConnected(ComponentName componentName, final IBinder binder) {
                // A null binder is only skipped; TripStateManager is still started and the hook
                // still runs.
                if(binder != null) {
                    Timber.d("TSS connected, " + componentName);
                    serviceBinder = (TripStateService.TripStateBinder)binder;
                }

                TripStateManager.INSTANCE.start();
                onTripServiceConnected();
            }
        };
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting the service as well as binding it keeps it alive between unbind and rebind
        // until onDestroy stops it.
        startService(TripStateService.Companion.intentFor(this));
    }

    protected void onDestroy() {
        super.onDestroy();
        stopService(TripStateService.Companion.intentFor(this));
    }

    public void _$_clearFindViewByIdCache() {
        if(findViewCache != null) {
            findViewCache.clear();
        }

    }

    public View _$_findCachedViewById(int id) {
        if(findViewCache == null) {
            findViewCache = new HashMap();
        }

        // A view that is not found is stored as null, which reads back as a miss, so lookups for
        // that id keep calling findViewById.
        View view = (View)findViewCache.get(Integer.valueOf(id));
        if(view == null) {
            view = this.findViewById(id);
            findViewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    /**
     * Static accessor that the anonymous lifecycle listener uses to reach the private connection.
     */
    public static final ServiceConnection getServiceConnection(TripStateBaseActivity activity) {
        return activity.serviceConnection;
    }
}
