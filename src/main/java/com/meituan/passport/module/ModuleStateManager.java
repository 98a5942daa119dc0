/*
 * Broadcasts loading-state changes to weakly held ModuleStateListener objects. addListener
 * registers a listener and creates the list on first use. dispatchState notifies listeners in the
 * order they were added and prunes entries whose listener has been garbage-collected.
 */
package com.meituan.passport.module;

import android.support.annotation.RestrictTo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ModuleStateManager implements ModuleStateSource {
    /**
     * Null until the first addListener call, so dispatching before any registration does nothing.
     * Only weak references are held, so a caller must keep its own strong reference or its
     * listener can vanish and stop hearing updates.
     */
    private List<WeakReference<ModuleStateListener>> listeners;

    private ModuleStateManager() {
    }

    public static ModuleStateManager create() {
        return new ModuleStateManager();
    }

    public void dispatchState(boolean isLoading) {
        ModuleStateListener listener;
        if (this.listeners != null) {
            // Notifies live listeners and drops the ones already collected
            Iterator<WeakReference<ModuleStateListener>> iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                listener = iterator.next().get();
                if (listener != null) {
                    listener.onStateChanged(isLoading);
                } else {
                    iterator.remove();
                }
            }
        }
    }

    @Override // com.meituan.passport.module.ModuleStateSource
    public void addListener(ModuleStateListener listener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList();
        }
        // Adding the same listener twice stores two references, so that listener is notified twice
        // on each dispatch.
        this.listeners.add(new WeakReference<>(listener));
    }
}
