/*
 * Drives the splash-ad engine through a fake view that logs every callback as a string, so tests
 * can assert the exact order of view calls. Each splash is built on a fresh lifecycle registry
 * that is never moved past its initial state. The ad cache is a process-wide singleton that each
 * scenario fills or clears before loading. The cases cover a valid cached ad being shown, an empty
 * cache falling back and sending a request, and an expired ad being dropped.
 */
package com.zallerex.modeladx.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;

import com.gojuno.koptional.OptionalKt;
import com.zallerex.modeladx.data.SplashReason;
import com.zallerex.modeladx.http.AdxInfo;
import com.zallerex.modeladx.http.JsonParameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdSplashTest {

    /**
     * Log of view callbacks in call order. It is cleared between the two scenarios of the first
     * test.
     */
    private final List<String> calls = new ArrayList<>();

    private final AdSplash.SplashView view = new AdSplash.SplashView() {
        @Override public void showCountdown(long remains) { calls.add("countdown"); }
        @Override public void updateInfo(AdxInfo info) { calls.add("info " + (info == null ? null : info.getId())); }
        @Override public void showFallback(String reason, boolean fromRemote) { calls.add("fallback " + reason); }
        @Override public void showSplash(AdxInfo info) { calls.add("show " + info.getId()); }
        @Override public void hideSplash() { calls.add("hide"); }
        @Override public void onRequestStart() { calls.add("request"); }
        // Logs only whether the request body contains a connectionType of 2, not the whole body.
        @Override public void sendRequest(String requestBody) { calls.add("send " + requestBody.contains("\"connectionType\":2")); }
    };

    private AdSplash newSplash() {
        LifecycleOwner owner = new LifecycleOwner() {
            private final LifecycleRegistry registry = new LifecycleRegistry(this);

            @Override
            public Lifecycle getLifecycle() {
                return registry;
            }
        };
        return new AdSplash(RuntimeEnvironment.getApplication(), owner.getLifecycle(), view);
    }

    /**
     * Builds the parameters passed to loadSplash; the later "send true" entry shows that the
     * request body built from these carries a connectionType of 2.
     */
    private static JsonParameter cacheOnly() {
        return new JsonParameter(false, "", 0.0, 0.0, "", "", "", "", "", "", 2, "", "");
    }

    @Test
    public void aCachedAdIsShownAndNoCacheClosesWithTheRequestForTheNextLaunch() throws Exception {
        // endTime is one minute ahead of now, so the cached ad is still valid when loadSplash
        // checks it.
        AdxInfo info = AdxInfo.Companion.parse("{\"id\":7,\"endTime\":" + (System.currentTimeMillis() + 60_000) + "}");
        AdxInfoCache.INSTANCE.update(OptionalKt.toOptional(info));
        newSplash().loadSplash(cacheOnly(), null);
        assertEquals("info 7", calls.get(0));
        assertTrue(calls.toString(), calls.contains("show 7"));
        // An ad that is being shown must not be hidden while loading.
        assertTrue(calls.toString(), !calls.contains("hide"));

        calls.clear();
        AdxInfoCache.INSTANCE.clear();
        newSplash().loadSplash(cacheOnly(), null);
        // With no cached ad the view sees exactly this sequence: info with null, the no-cache
        // fallback, the request start, the send, then hide. The request serves a later launch, not
        // this one.
        assertEquals("[info null, fallback " + SplashReason.INSTANCE.noCache() + ", request, send true, hide]", calls.toString());
    }

    @Test
    public void anOutdatedCachedAdIsDroppedAndNotShown() throws Exception {
        // An endTime of 1 lies long before the current time, so the ad counts as outdated.
        AdxInfo info = AdxInfo.Companion.parse("{\"id\":8,\"endTime\":1}");
        AdxInfoCache.INSTANCE.update(OptionalKt.toOptional(info));
        newSplash().loadSplash(cacheOnly(), null);
        assertTrue(calls.toString(), calls.contains("fallback " + SplashReason.INSTANCE.outdated()));
        assertTrue(calls.toString(), !calls.contains("show 8"));
        // The outdated ad is also removed from the cache, not just skipped.
        assertEquals(null, AdxInfoCache.INSTANCE.get().toNullable());
    }
}
