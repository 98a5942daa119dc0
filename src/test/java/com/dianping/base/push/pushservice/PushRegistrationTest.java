/*
 * Runs the push SDK's registration and environment-switch paths against a stub connection and a
 * stub app configuration. It also tests the statistics log store. Push.register takes its settings
 * from an app config whose createPushService returns a stub PushService, which records start and
 * stop calls in events. Tokens are placed in MultiProcessPushStore under "pushToken" before the
 * calls, then read back through Push.getToken to see whether a step kept or dropped them.
 */
package com.dianping.base.push.pushservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The push SDK set up as the app sets it up: settings, channels, the connection and the token.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    private Context context;
    private final List<String> events = new ArrayList<>();

    /**
     * Stub connection that logs "start" and "stop", so the test can check both the calls and their
     * order.
     */
    private final PushService connection = new PushService() {
        @Override
        public void start(Context context) {
            events.add("start");
        }

        @Override
        public void stop(Context context) {
            events.add("stop");
        }
    };

    /**
     * Fixed app settings. createPushService hands back the stub connection, so whatever register
     * and unregister do to the service shows up in events.
     */
    private final PushAppConfig settings = new PushAppConfig() {
        @Override public String getChannelName() { return "Rides"; }
        @Override public boolean isVibrateEnabled() { return true; }
        @Override public int getLargeIconRes() { return 1; }
        @Override public int getBackgroundColor() { return 2; }
        // The only value here that must be a real drawable; register is expected to copy it into
        // PushConfig.DeviceConfig.
        @Override public int getNotificationSmallIconRes() { return android.R.drawable.star_on; }
        @Override public int getSmallIconRes() { return 4; }
        @Override public String getAppKey() { return "key"; }
        @Override public String getAppSecret() { return "secret"; }
        @Override public String getChannelId() { return "rides"; }
        @Override public String getDeepLinkUrl() { return "app://home"; }
        @Override public PushService createPushService(Context context) { return connection; }
    };

    /**
     * Environment config that reports a beta build; every other behaviour comes from
     * DefaultPushEnvConfig.
     */
    private final PushEnvConfig env = new DefaultPushEnvConfig() {
        @Override
        public boolean isBetaBuild() {
            return true;
        }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void registeringStartsTheConnectionAndUnregisteringDropsTheToken() throws Exception {
        // Seeds the token before register, so getToken can return it afterwards.
        MultiProcessPushStore.getInstance(context).putString("pushToken", "t-1");
        Push.setHuaweiChannel(new com.dianping.huaweipush.HWPushChannel());
        Push.setDebug(true);

        Push.register(context, settings, "tag");

        assertEquals("t-1", Push.getToken(context));
        assertEquals(android.R.drawable.star_on, PushConfig.DeviceConfig.getSmallIcon());
        assertEquals(context.getPackageName(), PushConfig.appName);
        assertTrue(PushConfig.DeviceConfig.isDebug());

        Push.unregister(context);

        // Unregistering clears the token to the empty string, and the connection has been started
        // and then stopped, in that order.
        assertEquals("", Push.getToken(context));
        assertEquals("[start, stop]", events.toString());
    }

    @Test
    public void switchingTheEnvironmentClearsTheTokenOnlyWhenItChanges() throws Exception {
        MultiProcessPushStore.getInstance(context).putString("pushToken", "t-2");
        // The first switch to the non-beta environment happens before "t-3" is stored. The second
        // switch to the same environment must then leave "t-3" in place.
        env.switchEnv(context, false);
        MultiProcessPushStore.getInstance(context).putString("pushToken", "t-3");

        env.switchEnv(context, false);
        assertEquals("t-3", Push.getToken(context));
        assertFalse(PushConfig.DeviceConfig.isTestEnv(context));

        // Switching to the beta environment is a change, so the stored token is cleared to "".
        env.switchEnv(context, true);
        assertEquals("", Push.getToken(context));
        assertTrue(env.isBetaEnv(context));
        assertTrue(PushConfig.DeviceConfig.isBeta(context));
    }

    @Test
    public void theLogStoreKeepsOnlyTheNewestFifteen() {
        StatisticsStore store = new StatisticsStore(context);
        // Saves 17 logs numbered 0 to 16. Keeping the newest 15 drops 0 and 1, so the oldest kept
        // entry is n=2.
        for (int n = 0; n < 17; n++) {
            store.saveLog("{\"n\":" + n + "}");
        }

        List<String> logs = store.getLogs();
        assertEquals(15, logs.size());
        assertEquals("{\"n\":2}", logs.get(0));

        store.clearLogs();
        assertTrue(store.getLogs().isEmpty());
    }
}
