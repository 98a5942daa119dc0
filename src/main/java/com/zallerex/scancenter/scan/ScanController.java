/*
 * Runs each scan request through a fixed handler chain: bluetooth on, fine location permission,
 * GPS on, then a frequency check that starts the scan through ScanApi. The chain and the five-slot
 * timestamp buffer are made once per controller, so all scans through it share one frequency
 * record. A failing step calls onScanStateChanged(false), then onError on the logging-wrapped
 * callback, and the chain stops there. Stopping bypasses the chain.
 */
package com.zallerex.scancenter.scan;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.zallerex.scancenter.scan.api.ScanApi;
import com.zallerex.scancenter.scan.callback.LoggingScanCallback;
import com.zallerex.scancenter.scan.callback.ScanResultCallback;
import com.zallerex.scancenter.scan.chain.BluetoothCheckHandler;
import com.zallerex.scancenter.scan.chain.GpsCheckHandler;
import com.zallerex.scancenter.scan.chain.LocationPermissionHandler;
import com.zallerex.scancenter.scan.chain.ScanChainContext;
import com.zallerex.scancenter.scan.chain.ScanHandler;
import com.zallerex.scancenter.scan.exception.BleScanTooFrequentException;
import com.zallerex.scancenter.scan.setting.ScanSetting;
import com.zallerex.scancenter.scan.util.RingBuffer;

import java.util.Arrays;
import java.util.List;

public class ScanController {
    private ScanApi scanApi;
    private List<ScanHandler> chain;
    public ScanController(ScanApi scanApi) {
        this.scanApi = scanApi;
        // Holds elapsed-realtime stamps of starts that ScanApi reported as successful;
        // checkFrequency tests only isFull, so this capacity of 5 is the start limit.
        RingBuffer<Long> buffer = new RingBuffer<>(5);
        // The frequency handler must stay last, because it is the one that starts the scan, so a
        // scan starts only after the three checks pass.
        chain = Arrays.asList(
                new BluetoothCheckHandler(),
                new LocationPermissionHandler(),
                new GpsCheckHandler(),
                new FrequencyCheckHandler(buffer, scanApi));
    }

    public void scan(Context context, ScanSetting scanSetting, ScanResultCallback callback) {
        // Each call begins at index 0 with a new context; the chain's boolean result is dropped,
        // so callers learn of failure only through the callback.
        new ScanChainContext(0, chain, context, new LoggingScanCallback(callback, scanSetting.getModuleName()), scanSetting).proceed();
    }

    public void stop(ScanSetting scanSetting) {
        scanApi.stopScan(scanSetting);
    }

    static class FrequencyCheckHandler implements ScanHandler {
        private RingBuffer<Long> timestamps;
        private ScanApi scanApi;
        FrequencyCheckHandler(RingBuffer<Long> timestamps, ScanApi scanApi) {
            this.timestamps = timestamps;
            this.scanApi = scanApi;
        }

        @Override
        public boolean handle(ScanChain chain) {
            if (checkFrequency(chain)) {
                // A stamp is added only when startScan returns true, so failed starts do not count
                // toward the limit.
                if(scanApi.startScan(chain.getScanSetting(), chain.getCallback())) {
                    timestamps.add(SystemClock.elapsedRealtime());
                }
                // Being last, this proceed reaches the end of the chain and returns true whether
                // or not startScan succeeded.
                return chain.proceed();
            }
            return false;
        }

        private boolean checkFrequency(ScanChain chain) {
            //频率保护：Android N 起，记录满 5 次时，最早一次须在 30 秒之前
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                if (timestamps.isFull()) {
                    long time= SystemClock.elapsedRealtime() - timestamps.getOldest();
                    // Example: with five stamps and the oldest 12000 ms old, diff is 30000 - 12000
                    // = 18000, so the scan is refused with a wait of 18000 ms; at 30000 ms or
                    // older diff is zero or less and the scan goes ahead.
                    long diff = 30000L - time;
                    if (diff > 0) {
                        chain.getCallback().onScanStateChanged(false);
                        chain.getCallback().onError(new BleScanTooFrequentException(diff));
                        return false;
                    }
                }
            }
            return true;
        }
    }
}
