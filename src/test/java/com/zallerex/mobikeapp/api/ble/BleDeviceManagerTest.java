/*
 * Drives the BleDeviceManager singleton through listenTxRecWithKey with a callback that records
 * one number per answer: 0 for a result, or the timer event's code for a failure. The order and
 * kind of answers can then be checked.
 */
package com.zallerex.mobikeapp.api.ble;

import static org.junit.Assert.assertEquals;

import com.meituan.zallerex.inter.TimerEvent;
import com.meituan.zallerex.inter.ValueCallback2;
import com.meituan.zallerex.inter.event.TxRecType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The new Bluetooth SDK's lock link: a lock address that is no address fails as a connect error
 * (60001), and a lock that is not connected as a Bluetooth error (40001), before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class BleDeviceManagerTest {
    /**
     * Shared by both calls and kept in call order, with one entry for each callback invocation.
     */
    private final List<Integer> codes = new ArrayList<>();

    private final ValueCallback2<TxRecType> callback = new ValueCallback2<TxRecType>() {
        @Override
        public void onResult(TxRecType type) {
            // 0 marks a delivered result. The test expects none.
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
        // The codes are asserted straight after these calls, with no waiting, so both failures
        // must be reported during the call itself.
        manager.listenTxRecWithKey("not-a-mac", "0123", callback);
        manager.listenTxRecWithKey("AA:BB:CC:DD:EE:FF", "0123", callback);
        // Exactly two entries shows that each call answered once and that neither also delivered a
        // result.
        assertEquals(2, codes.size());
        assertEquals(60001, (int) codes.get(0));
        assertEquals(40001, (int) codes.get(1));
    }
}
