package com.zallerex.mobikeapp.api;

import static org.junit.Assert.assertEquals;

import com.meituan.android.common.babel.Babel;
import com.zallerex.infrastructure.location.LocationServices;
import com.zallerex.mobikeapp.data.BikeType;
import com.zallerex.mobikeapp.data.UnlockBikeParam;
import com.zallerex.mobikeapp.data.UnlockData;

import io.reactivex.Single;
import kotlin.Unit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * An unlock the server has accepted goes on over Bluetooth beside the server's answer; a lock
 * without an address is reported as having no Bluetooth data (20001) and the Bluetooth path stops.
 */
@RunWith(RobolectricTestRunner.class)
public class BleUnlockSessionTest {
    @Test
    public void aLockWithoutAddressReportsNoBluetoothData() throws Exception {
        Babel.init(RuntimeEnvironment.getApplication());
        BleUnlockSession session = new BleUnlockSession(ApiHubHolder.getInstance(),
                UnlockBikeParam.Companion.create("8650012345", 0, 1, true, false, "r1"), "u1",
                LocationServices.getDefaultLocation(), event -> Single.just(Unit.INSTANCE), null, false, null);
        session.startUnlock(false, new UnlockData(BikeType.CLASSIC, "8650012345", "", "o1", 0, "cmd"));

        JSONObject last = null;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("KiteFly");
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
}
