/*
 * Exercises the BLE scanner end to end under Robolectric. While fine location is denied, a scan is
 * refused with a permission error. Once permission is granted, the scan starts, takes results from
 * the adapter's shadow LE scanner and ends when the configured MAC is seen. Setup turns on
 * Bluetooth and the GPS provider. A recording callback stores every state change, device, result
 * list and error for the assertions.
 */
package com.zallerex.scancenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.zallerex.scancenter.scan.callback.ScanResultCallback;
import com.zallerex.scancenter.scan.data.BleDevice;
import com.zallerex.scancenter.scan.exception.BleLocationPermissionError;
import com.zallerex.scancenter.scan.setting.ScanConfig;
import com.zallerex.scancenter.scan.setting.ScanSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleScannerTest {
    /**
     * The MAC that the scan setting targets; a result from any other address is not reported as
     * found.
     */
    private static final String LOCK = "AA:BB:CC:DD:EE:01";
    private Application app;
    private BluetoothAdapter adapter;

    /**
     * A callback that only records. Its results field stays null until onResults fires, and the
     * test uses that as the end-of-scan signal.
     */
    static class Recorder implements ScanResultCallback {
        final List<Boolean> states = new ArrayList<>();
        final List<BleDevice> found = new ArrayList<>();
        final List<Exception> errors = new ArrayList<>();
        List<BleDevice> results;

        @Override public void onDeviceFound(BleDevice device) { found.add(device); }
        @Override public void onResults(List<BleDevice> deviceList) { results = deviceList; }
        @Override public void onScanStateChanged(boolean isTrue) { states.add(isTrue); }
        @Override public void onError(Exception e) { errors.add(e); }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth and GPS are both on for every run, so the location permission is what
        // separates the refused case from the started one.
        adapter.enable();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private ScanSetting setting() {
        // The scan looks for the lock MAC with a timeout of 10000; in the passing case it ends
        // earlier, once the lock is seen.
        return new ScanSetting.Builder(new ScanConfig.Builder().setMac(LOCK).setTimeout(10000).build())
                .setTag("test").build();
    }

    /**
     * One test, because the scanner is a process-wide singleton bound to the adapter it first saw.
     */
    @Test
    public void scanNeedsLocationPermissionAndStopsWhenTheLockIsFound() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Recorder refused = new Recorder();
        BleScanner.startScan(app, setting(), refused);
        // Drains the main looper so that any refusal callbacks posted there have run before the
        // recorder is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, refused.states.get(0));
        assertTrue(refused.errors.get(0) instanceof BleLocationPermissionError);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Recorder recorder = new Recorder();

        BleScanner.startScan(app, setting(), recorder);
        // The started state is already recorded when startScan returns, with no looper idling.
        assertEquals(Boolean.TRUE, recorder.states.get(0));

        // Copies the LE callbacks registered on the shadow scanner; exactly one means a single
        // platform scan is running.
        List<ScanCallback> callbacks = new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks());
        assertEquals(1, callbacks.size());
        long now = SystemClock.elapsedRealtimeNanos();
        // A non-matching device arrives first and must be ignored; the lock follows with a
        // stronger signal.
        callbacks.get(0).onScanResult(1, new ScanResult(adapter.getRemoteDevice("AA:BB:CC:DD:EE:02"), null, -70, now));
        callbacks.get(0).onScanResult(1, new ScanResult(adapter.getRemoteDevice(LOCK), null, -50, now));
        // Results do not arrive by the time the main looper is idle once. The loop polls up to 50
        // times at 20 ms, about one second in all, and idles the looper each time until onResults
        // has fired.
        for (int i = 0; i < 50 && recorder.results == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Only the lock was reported as found; the other address was filtered out, and the final
        // result list holds just that one device.
        assertEquals(1, recorder.found.size());
        assertEquals(LOCK, recorder.found.get(0).getMac());
        assertNotNull(recorder.results);
        assertEquals(1, recorder.results.size());
        assertTrue(recorder.errors.isEmpty());
    }
}
