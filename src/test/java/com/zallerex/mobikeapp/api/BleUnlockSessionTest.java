/*
 * Two scenarios drive BleUnlockSession under Robolectric's Bluetooth shadows. The first starts an
 * unlock with an empty lock address and reads the last Bluetooth-unlock entry from the captured
 * log output. The second wires a LockDevice for each bike into the shadow GATT layer and starts a
 * session per bike. It keeps feeding scan results and draining the main looper until the session's
 * log callback delivers that lock's answer. Both tests clear the SDK's static setup before and
 * after running.
 */
package com.zallerex.mobikeapp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import com.meituan.android.common.babel.Babel;
import com.meituan.zallerex.inter.event.TxRecType;
import com.zallerex.blesdk.BleSdk;
import com.zallerex.infrastructure.location.LocationServices;
import com.zallerex.mobikeapp.api.ble.BleManager;
import com.zallerex.mobikeapp.data.BikeType;
import com.zallerex.mobikeapp.data.UnlockBikeParam;
import com.zallerex.mobikeapp.data.UnlockData;
import com.zallerex.mobikeapp.event.BleUnlockLogEntry;

import io.reactivex.Single;
import kotlin.Unit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.lock.LockDevice;

/**
 * An unlock the server has accepted goes on over Bluetooth beside the server's answer: the app
 * finds the lock, links to it, hands it the server's command and takes its whole answer; a lock
 * without an address is reported as having no Bluetooth data (20001) and the Bluetooth path stops.
 */
@RunWith(RobolectricTestRunner.class)
public class BleUnlockSessionTest {
    /**
     * The Bluetooth SDK keeps the first setup it is given for the whole process, and other tests
     * set up their own: the app sets it up afresh here, as at its start.
     */
    @Before
    @After
    public void forgetBluetoothSetup() throws Exception {
        // The fields are static, so set(null, null) clears them through reflection. Both the SDK
        // config and the manager's cached SDK are emptied, so neither keeps a setup left by
        // another test.
        for (Field field : new Field[]{BleSdk.class.getDeclaredField("config"), BleManager.class.getDeclaredField("bleSdk")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void aLockWithoutAddressReportsNoBluetoothData() throws Exception {
        // Reporting is initialised first, because the assertions below read its output back from
        // ShadowLog.
        Babel.init(RuntimeEnvironment.getApplication());
        BleUnlockSession session = new BleUnlockSession(ApiHubHolder.getInstance(),
                UnlockBikeParam.Companion.create("8650012345", 0, 1, true, false, "r1"), "u1",
                LocationServices.getDefaultLocation(), event -> Single.just(Unit.INSTANCE), null, false, null);
        // The third UnlockData argument is the lock address, the same slot the second test fills
        // with the MAC, and here it is empty.
        session.startUnlock(false, new UnlockData(BikeType.CLASSIC, "8650012345", "", "o1", 0, "cmd"));

        JSONObject last = null;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("KiteFly");
        // Every entry is scanned, and the last one carrying the Bluetooth-unlock tag is kept,
        // since other reports share the same log tag.
        for (ShadowLog.LogItem item : logs) {
            JSONObject log = new JSONObject(item.msg);
            if ("zallerex_bluetooth_unlock".equals(log.optString("tag"))) {
                last = log;
            }
        }
        assertEquals("GET_BLUETOOTH_DATA", last.getString("action"));
        assertEquals("20001", last.getJSONObject("payload").getString("zallerex_status_code"));
        assertEquals("o1", last.getJSONObject("payload").getString("zallerex_order_id"));
    }

    @Test
    public void twoBikesUnlockOverTheirLocks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Babel.init(app);
        // Scanning and connecting need these runtime permissions on recent Android versions.
        // Granting them lets the session reach the shadow adapter.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is switched on so the session finds Bluetooth available.
        adapter.enable();
        // Answers are keyed by order id and are filled only from the session's log callback.
        Map<String, String> answers = new HashMap<>();
        for (String bike : new String[]{"8650012345", "8650099999"}) {
            // The last two address bytes come from the bike number's digits 6–7 and 8–9. So
            // 8650012345 gives C0:FF:EE:00:23:45 and 8650099999 gives C0:FF:EE:00:99:99, keeping
            // the two locks apart.
            LockDevice lock = new LockDevice("C0:FF:EE:00:" + bike.substring(6, 8) + ":" + bike.substring(8), bike);
            // This runs when the app opens a GATT link to this address. It publishes the lock's
            // services, allows notifications on each UART_NOTIFY characteristic, routes callbacks
            // through the lock and then reports the link as connected.
            shadowOf(adapter.getRemoteDevice(lock.getMac())).setGattConnectionInterceptor(gatt -> {
                ShadowBluetoothGatt shadow = shadowOf(gatt);
                for (BluetoothGattService service : lock.services()) {
                    shadow.addDiscoverableService(service);
                    shadow.allowCharacteristicNotification(service.getCharacteristic(LockDevice.UART_NOTIFY));
                }
                // The callback returned by link replaces the shadow's callback, putting the lock
                // in the path of GATT events meant for the app.
                shadow.setGattCallback(lock.link(gatt, shadow.getGattCallback()));
                // Connection is announced only after the services and callback are in place, so
                // any work that follows the connect already finds them.
                shadow.notifyConnection(lock.getMac());
            });
            String order = "o" + bike;
            // Each order gets its own command text. Checking that the lock received exactly this
            // command therefore also shows the two sessions did not mix.
            String command = "OPEN-" + order + "-SIGNED-BY-SERVER";
            new BleUnlockSession(ApiHubHolder.getInstance(),
                    UnlockBikeParam.Companion.create(bike, 0, 1, true, false, "r" + bike), "u1",
                    LocationServices.getDefaultLocation(), event -> Single.just(Unit.INSTANCE), null, false,
                    (entry, orderId) -> {
                        // Only the lock-data-received step stores anything. It takes the upload
                        // data held by TxRecType.UPLOAD_DATA at that moment, which ends the
                        // polling loop for this order.
                        if (entry == BleUnlockLogEntry.FINISH_RECEIVE_LOCK_DATA) {
                            answers.put(orderId, TxRecType.UPLOAD_DATA.getBtData());
                        }
                        return Unit.INSTANCE;
                    })
                    .startUnlock(false, new UnlockData(BikeType.CLASSIC, bike, lock.getMac(), order, 0, command));
            // The lock advertises until the app has its answer; the app's steps hop threads. A scan
            // that does not stop at the lock runs out the window the app gives it (25 s).
            for (int i = 0; i < 300 && !answers.containsKey(order); i++) {
                // A copy of the callback list is iterated, because a callback can stop its scan,
                // and so unregister itself, while it is being called.
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                    scan.onLeScan(adapter.getRemoteDevice(lock.getMac()), -55, lock.advertisement());
                }
                // Drains the work the session posted to the main thread after the scan result.
                shadowOf(Looper.getMainLooper()).idle();
                if (!shadowOf(adapter).getLeScanCallbacks().isEmpty()) {
                    // While a scan callback is still registered, jumping the main clock ahead lets
                    // the delayed scan timeout run on this pass instead of in real time.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
                }
                // Sleeping lets background threads progress. At 300 passes of at least 20 ms each,
                // real waiting is capped near 6 seconds per bike.
                Thread.sleep(20);
            }
            assertFalse(lock.isLocked());
            assertEquals(command, lock.getCommands().get(0));
            // The answer joins the bike number, 1, UNLOCKED and the command with bars, for example
            // 8650012345|1|UNLOCKED|OPEN-o8650012345-SIGNED-BY-SERVER.
            assertEquals(bike + "|1|UNLOCKED|" + command, answers.get(order));
        }
    }
}
