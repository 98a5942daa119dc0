/*
 * Drives BleSdk through Robolectric's Bluetooth shadows against a LockDevice simulation at a fixed
 * MAC. setUp grants permissions, enables the adapter and installs a GATT connection interceptor
 * that gives each connection the lock's services and links the lock to the GATT callback. The SDK
 * is initialized once, connected before every test and released after it. unlock walks the
 * required order: find the device by MAC while advertisements are fed, link it, subscribe, then
 * send a command and collect tx records.
 */
package com.zallerex.blesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import com.meituan.zallerex.inter.DataCallback;
import com.meituan.zallerex.inter.TimerEvent;
import com.meituan.zallerex.inter.ValueCallback2;
import com.meituan.zallerex.inter.conn.ConnValueCallback;
import com.meituan.zallerex.inter.event.TxRecType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.lock.LockDevice;

@RunWith(RobolectricTestRunner.class)
public class BleSdkTest {
    private static final String MAC = "C0:FF:EE:00:00:01";
    /**
     * Static, so BleSdk.initialize runs only for the first test in the JVM; later tests only
     * connect and release.
     */
    private static boolean initialized;
    private final LockDevice lock = new LockDevice(MAC, "8650012345");
    private BluetoothAdapter adapter;

    /** Records what one callback of the SDK is told, results and timer events alike. */
    static class Recorder<T> implements DataCallback<T>, ConnValueCallback<T>, ValueCallback2<T> {
        /**
         * Each result, with a null result recorded as "ok".
         */
        final List<Object> results = new ArrayList<>();
        final List<Integer> errors = new ArrayList<>();

        @Override
        public void onData(T t) {
            results.add(t == null ? "ok" : t);
        }

        @Override
        public void onResult(T t) {
            // A TxRecType is recorded as its name, a colon and its Bluetooth data, e.g.
            // "AWAKE_LOCK:null".
            results.add(t == null ? "ok" : t instanceof TxRecType ? t + ":" + ((TxRecType) t).getBtData() : t);
        }

        @Override
        public void onTimer(TimerEvent event) {
            // Timer events count as errors; only their codes are kept.
            errors.add(event.getCode());
        }
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();
        // Every GATT connection to the MAC is given the lock's services, with notifications
        // allowed on the UART notify characteristic, and is then reported as connected.
        shadowOf(adapter.getRemoteDevice(MAC)).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            for (BluetoothGattService service : lock.services()) {
                shadow.addDiscoverableService(service);
                shadow.allowCharacteristicNotification(service.getCharacteristic(LockDevice.UART_NOTIFY));
            }
            // The callback returned by lock.link replaces the GATT's callback, which puts the lock
            // in the path of the SDK's GATT traffic.
            shadow.setGattCallback(lock.link(gatt, shadow.getGattCallback()));
            shadow.notifyConnection(MAC);
        });
        if (!initialized) {
            BleSdk.initialize(new BleSdk.Builder().build());
            initialized = true;
        }
        BleSdk.connect(app, false, new Recorder<>());
    }

    @After
    public void tearDown() {
        BleSdk.release();
        // Idled after release so that posted work finishes before the next test.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void advertise() {
        // Delivers one advertisement at RSSI -55 to every active LE scan callback, then runs the
        // main looper.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(adapter.getRemoteDevice(MAC), -55, lock.advertisement());
        }
        idle();
    }

    /**
     * The main looper is idled after each step because the results arrive through it; finding and
     * linking must each report one result before the next step starts.
     */
    private Recorder<TxRecType> unlock(String command) {
        Recorder<Object> found = new Recorder<>();
        BleSdk.connectMac(MAC, found);
        idle();
        advertise();
        assertEquals(1, found.results.size());

        Recorder<Object> linked = new Recorder<>();
        BleSdk.sendCommand(MAC, linked);
        idle();
        assertEquals(1, linked.results.size());

        Recorder<TxRecType> tx = new Recorder<>();
        // The same recorder gets the records from subscribe and from the filtered command.
        BleSdk.subscribe(MAC, tx);
        idle();
        BleSdk.subscribeTxRecordFiltered(MAC, command, tx);
        idle();
        return tx;
    }

    @Test
    public void unlocksTheLockItFinds() {
        // The lock receives the command once and unlocks. The recorder sees three records in
        // order: awake, delivered, then an upload carrying the lock's id, its state and the
        // command.
        Recorder<TxRecType> tx = unlock("OPEN-4711-SIGNED-BY-SERVER");

        assertEquals(1, lock.getCommands().size());
        assertEquals("OPEN-4711-SIGNED-BY-SERVER", lock.getCommands().get(0));
        assertFalse(lock.isLocked());
        assertEquals(3, tx.results.size());
        assertEquals("AWAKE_LOCK:null", tx.results.get(0));
        assertEquals("DATA_DELIVERED:null", tx.results.get(1));
        assertEquals("UPLOAD_DATA:8650012345|1|UNLOCKED|OPEN-4711-SIGNED-BY-SERVER", tx.results.get(2));
        assertTrue(tx.errors.isEmpty());
    }

    @Test
    public void lockShutAfterTheRideReachesTheWaitingListener() {
        unlock("OPEN-1");
        // closed is handed to the SDK through removeTxRecordListener before the lock is shut; the
        // upload it then gets says LOCKED and has an empty command.
        Recorder<TxRecType> closed = new Recorder<>();
        BleSdk.removeTxRecordListener(closed);

        lock.shut();
        idle();

        assertEquals(1, closed.results.size());
        assertEquals("UPLOAD_DATA:8650012345|1|LOCKED|", closed.results.get(0));
    }

    @Test
    public void searchFailsWhenBluetoothIsOffOrNoLockAnswers() {
        Recorder<Object> found = new Recorder<>();
        BleSdk.connectMac(MAC, found);
        // Without advertisements the search reports ERROR_FIND_DEVICE within 11 seconds of looper
        // time, and the LE scan is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(Collections.singletonList(TimerEvent.ERROR_FIND_DEVICE), found.errors);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        // With the adapter off, connectMac reports ERROR_BLUETOOTH_STATUS at once, without idling,
        // and produces no result.
        adapter.disable();
        Recorder<Object> off = new Recorder<>();
        BleSdk.connectMac(MAC, off);
        assertEquals(Collections.singletonList(TimerEvent.ERROR_BLUETOOTH_STATUS), off.errors);
        assertTrue(off.results.isEmpty());
    }

    @Test
    public void commandsAreRefusedWithoutALinkedLock() {
        Recorder<TxRecType> badMac = new Recorder<>();
        BleSdk.subscribeTxRecordFiltered("C0FFEE", "OPEN", badMac);
        Recorder<TxRecType> notLinked = new Recorder<>();
        BleSdk.subscribeTxRecordFiltered(MAC, "OPEN", notLinked);

        // A malformed MAC gives ERROR_CONNECT_DEVICE, and a valid MAC that was never found and
        // linked gives ERROR_ENABLE_NOTIFY; in neither case does a command reach the lock.
        assertEquals(Collections.singletonList(TimerEvent.ERROR_CONNECT_DEVICE), badMac.errors);
        assertEquals(Collections.singletonList(TimerEvent.ERROR_ENABLE_NOTIFY), notLinked.errors);
        assertTrue(lock.getCommands().isEmpty());
    }
}
