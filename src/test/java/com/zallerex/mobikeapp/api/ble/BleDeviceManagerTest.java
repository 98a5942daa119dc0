/*
 * Exercises the BleDeviceManager singleton with one callback that records 0 for each onResult and
 * the event code for each onTimer in a shared list. The first test sends to a malformed address
 * and to a well-formed but unconnected one and expects 60001 and then 40001. The second connects a
 * simulated LockDevice through Robolectric's Bluetooth shadows, subscribes and sends a command
 * that the lock answers. After waiting 11 s with a receiver for the next report, it checks that
 * only that report's result arrives and no timeout from the answered command.
 */
package com.zallerex.mobikeapp.api.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import com.meituan.mobike.ble.data.BleDevice;
import com.meituan.zallerex.inter.TimerEvent;
import com.meituan.zallerex.inter.ValueCallback2;
import com.meituan.zallerex.inter.conn.ConnValueCallback;
import com.meituan.zallerex.inter.event.TxRecType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import stubs.lock.LockDevice;

/**
 * The new Bluetooth SDK's lock link: a lock address that is no address fails as a connect error
 * (60001), and a lock that is not connected as a Bluetooth error (40001), before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class BleDeviceManagerTest {
    /**
     * JUnit makes a new test instance for each test method, so each test starts with its own empty
     * list.
     */
    private final List<Integer> codes = new ArrayList<>();

    private final ValueCallback2<TxRecType> callback = new ValueCallback2<TxRecType>() {
        @Override
        public void onResult(TxRecType type) {
            // Results are recorded as 0, so that results and timer codes can share one list.
            codes.add(0);
        }

        @Override
        public void onTimer(TimerEvent event) {
            codes.add(event.getCode());
        }
    };

    @Test
    public void sendingToABadOrAbsentLockFails() {
        BleDeviceManager manager = BleDeviceManager.getInstance();
        manager.listenTxRecWithKey("not-a-mac", "0123", callback);
        manager.listenTxRecWithKey("AA:BB:CC:DD:EE:FF", "0123", callback);
        // No looper is idled here, so both failures must be reported during the calls themselves,
        // one code each.
        assertEquals(2, codes.size());
        assertEquals(60001, (int) codes.get(0));
        assertEquals(40001, (int) codes.get(1));
    }

    @Test
    public void anAnsweredCommandsTimeoutSparesTheNextReceiver() {
        final String mac = "C0:FF:EE:00:00:02";
        final LockDevice lock = new LockDevice(mac, "8650012345");
        Application app = RuntimeEnvironment.getApplication();
        // Both runtime permissions are granted so the manager's scan and connect calls are not
        // refused.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();
        // When GATT connects to this address, the interceptor loads the lock's services, allows
        // notifications on its UART notify characteristic, wraps the GATT callback so the lock can
        // answer, and reports the connection.
        shadowOf(adapter.getRemoteDevice(mac)).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            for (BluetoothGattService service : lock.services()) {
                shadow.addDiscoverableService(service);
                shadow.allowCharacteristicNotification(service.getCharacteristic(LockDevice.UART_NOTIFY));
            }
            shadow.setGattCallback(lock.link(gatt, shadow.getGattCallback()));
            shadow.notifyConnection(mac);
        });
        BleDeviceManager manager = BleDeviceManager.getInstance();
        manager.initialize(app, false, null);
        // A first subscribe with an empty callback brings the link up; idling lets the shadowed
        // connection and service discovery finish.
        manager.subscribe(mac, new ConnValueCallback<BleDevice>() {
            @Override
            public void onResult(BleDevice device) {
            }

            @Override
            public void onTimer(TimerEvent event) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        manager.subscribe(mac, callback);
        shadowOf(Looper.getMainLooper()).idle();
        // The command is answered at once, well before its 10 s timeout.
        manager.stopListenTxRecWithKey(mac, "OPEN-1", callback);
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing drops whatever the answered command reported, so only events from the next step
        // are asserted.
        codes.clear();

        // A receiver for the lock's next report waits past the answered command's 10 s.
        manager.stopListenTxRec(mac, callback);
        // idleFor moves the looper's clock 11 s ahead, past the answered command's 10 s timeout,
        // and runs every timer that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The lock is shut only after the wait, so its report comes after any leftover timeout
        // would already have fired.
        lock.shut();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the manager ends the link, so the singleton does not carry it into other tests.
        manager.close();

        // A single 0 and no timer code: the receiver got the report, and the answered command's
        // timeout never reached it.
        assertEquals(Collections.singletonList(0), codes);
    }
}
