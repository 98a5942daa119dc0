/*
 * Runs a stub experiment server for the whole class and points the app at it through a system
 * property. It then checks that the flags ExpFeatures reads come from the cache that the first
 * start wrote. startServer registers two experiments whose test group takes every bucket, so any
 * user lands in it, and stopServer restores the earlier property. Each test first waits for its
 * tag to reach the cache, then calls onCreate again and reads the flags.
 */
package com.zallerex.mobikeapp.exp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meituan.android.cipstorage.CipStorageDirs;
import com.meituan.android.cipstorage.CipStorageType;
import com.zallerex.mobikeapp.api.ble.BleManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import stubs.experiment.ExperimentServer;

@RunWith(RobolectricTestRunner.class)
public class ExpFeaturesStartTest {
    private static final String TAG = "international_use_tencent_map_1012";
    private static final String FACE_TAG = "isFaceEnable_0121";
    /**
     * Static, so one server serves both tests and is started and stopped once.
     */
    private static final ExperimentServer server = new ExperimentServer();
    /** The setting that the build gives the tests, put back afterwards. */
    private static String setting;

    @BeforeClass
    public static void startServer() throws Exception {
        // Every bucket is in the test group.
        String buckets = IntStream.range(0, 1000).mapToObj(String::valueOf).collect(Collectors.joining(","));
        // Each config names its tag twice and lists buckets 0 to 999 under a single TEST_GROUP
        // group, with an empty selector.
        server.addConfig("{\"factorTag\":\"" + TAG + "\",\"abtestExp\":{\"expId\":9,\"layerId\":1,\"factorTag\":\""
                + TAG + "\",\"abtestGroups\":[{\"expId\":9,\"groupId\":2,\"groupType\":\"TEST_GROUP\","
                + "\"partitionSerialNums\":[" + buckets + "]}],\"selector\":{}}}");
        server.addConfig("{\"factorTag\":\"" + FACE_TAG + "\",\"abtestExp\":{\"expId\":10,\"layerId\":2,\"factorTag\":\""
                + FACE_TAG + "\",\"abtestGroups\":[{\"expId\":10,\"groupId\":3,\"groupType\":\"TEST_GROUP\","
                + "\"partitionSerialNums\":[" + buckets + "]}],\"selector\":{}}}");
        setting = System.getProperty(ExperimentServer.SETTING);
        // The previous value is saved first so that stopServer can put it back, or clear the
        // property if there was none.
        System.setProperty(ExperimentServer.SETTING, server.start());
    }

    @AfterClass
    public static void stopServer() {
        if (setting != null) {
            System.setProperty(ExperimentServer.SETTING, setting);
        } else {
            System.clearProperty(ExperimentServer.SETTING);
        }
        server.stop();
    }

    @Test
    public void theStartLoadsTheExperimentsAndTheNextStartReadsThemFromTheCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        waitForCachedExperiment(app, TAG);
        // Before the second start the flag still reads false even though the cache already holds
        // the tag; only onCreate picks it up.
        assertFalse(ExpFeatures.Companion.isOverseasTencentMap("010"));

        app.onCreate();

        assertTrue(ExpFeatures.Companion.isOverseasTencentMap("010"));
    }

    @Test
    public void theFaceVerificationExperimentLeavesTheBluetoothSdkAsItIs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        waitForCachedExperiment(app, FACE_TAG);
        app.onCreate();

        assertTrue(ExpFeatures.Companion.isFaceVertifyEnable());
        // The Bluetooth switch must stay off although the face experiment is on.
        assertFalse(BleManager.INSTANCE.isSwitchNewBleSDK());
    }

    /** Waits until the first start's experiment load has put the tag in the cache. */
    private static void waitForCachedExperiment(Application app, String tag) throws InterruptedException {
        CipStorageDirs cache = CipStorageDirs.getInstance(app, "bike_exp", 2);
        // Polls at most 500 times with 20 ms sleeps, about 10 seconds, idling the main looper each
        // round. On timeout it returns quietly, and the caller's assertions fail instead.
        for (int i = 0; i < 500 && !cache.getStringSet("bike_exp_list", Collections.<String>emptySet(),
                CipStorageType.USER_DATA).contains(tag); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
