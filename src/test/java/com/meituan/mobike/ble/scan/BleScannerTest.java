/*
 * Tests BleScanner on Robolectric's shadow Bluetooth adapter. A scan filtered to one MAC address
 * is fed fake advertisements by calling the adapter's registered LE callbacks directly, and
 * Listener records what the scanner reports. Scanner and client are process-wide singletons, so
 * setUp enables the adapter and tearDown stops any scan left running.
 */
package com.meituan.mobike.ble.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.meituan.mobike.ble.BleClient;
import com.meituan.mobike.ble.callback.BleMultiScanCallback;
import com.meituan.mobike.ble.data.BleDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleScannerTest {
    private static final String LOCK = "AA:BB:CC:DD:EE:01";
    private BluetoothAdapter adapter;

    /**
     * starts keeps the flag of every onScanStart call in order; finished stays null until
     * onScanFinished delivers the result list.
     */
    static class Listener extends BleMultiScanCallback {
        final List<Boolean> starts = new ArrayList<>();
        List<BleDevice> finished;

        @Override
        public void onScanStart(boolean scanning) {
            starts.add(scanning);
        }

        @Override
        public void onDeviceFound(BleDevice bleDevice) {
        }

        @Override
        public void onScanFinished(List<BleDevice> scanResultList) {
            finished = scanResultList;
        }
    }

    @Before
    public void setUp() {
        adapter = BleClient.getInstance().getBluetoothAdapter();
        adapter.enable();
    }

    @After
    public void tearDown() {
        // Stops any scan a test left open and runs the main-thread work that stopping causes.
        BleScanner.getInstance().stopScan();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BleScanRuleConfig config(long timeout) {
        // Every scan targets LOCK. The timeout is in milliseconds, which the 3000 ms idleFor below
        // relies on.
        return new BleScanRuleConfig.Builder().setDeviceMac(LOCK).setScanTimeOut(timeout).build();
    }

    private void advertise(String mac) {
        // Delivers one advertisement with RSSI -60 to every LE callback the scanner registered,
        // then idles the main looper so any work posted there runs.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(adapter.getRemoteDevice(mac), -60, new byte[]{2, 1, 6});
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanFindsOnlyTheLockItLooksFor() {
        Listener listener = new Listener();
        BleScanner.getInstance().startScan(config(10000), listener);
        shadowOf(Looper.getMainLooper()).idle();

        advertise("AA:BB:CC:DD:EE:02");
        // LOCK is advertised twice after a foreign address. The single entry asserted below shows
        // both the address filter and the merging of duplicates.
        advertise(LOCK);
        advertise(LOCK);
        BleScanner.getInstance().stopScan();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, listener.starts.size());
        assertTrue(listener.starts.get(0));
        assertNotNull(listener.finished);
        assertEquals(1, listener.finished.size());
        assertEquals(LOCK, listener.finished.get(0).getMac());
    }

    @Test
    public void secondScanIsRefusedAndTimeoutEndsTheFirst() {
        Listener first = new Listener();
        Listener second = new Listener();
        BleScanner.getInstance().startScan(config(3000), first);
        // This scan is started while the first one still runs, so the second listener's only
        // onScanStart reports false.
        BleScanner.getInstance().startScan(config(3000), second);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Boolean.FALSE, second.starts.get(0));
        assertNull(first.finished);

        // Advancing the main looper's clock by the 3000 ms timeout ends the first scan without any
        // stopScan call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

        assertNotNull(first.finished);
        assertTrue(first.finished.isEmpty());
        // No LE callback stays registered once the timeout has ended the scan.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }
}
