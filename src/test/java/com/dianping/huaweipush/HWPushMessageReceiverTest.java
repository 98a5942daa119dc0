/*
 * Sends a Huawei pass-through message twice and then a token to HWPushMessageReceiver, and
 * inspects the app broadcasts it sends. Messages arrive as the UTF-8 bytes of a JSON object under
 * the "message" extra. Forwarded messages and tokens go out as broadcasts whose actions the test
 * matches.
 */
package com.dianping.huaweipush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HWPushMessageReceiverTest {

    /**
     * Builds the receiver's message intent, with the JSON carried as UTF-8 bytes rather than as a
     * string.
     */
    private static Intent message(String json) throws Exception {
        return new Intent(PushReceiver.ACTION_MESSAGE).putExtra("message", json.getBytes("UTF-8"));
    }

    @Test
    public void aPassThroughMessageReachesTheAppOnceAndItsTokenIsPassedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HWPushMessageReceiver receiver = new HWPushMessageReceiver();
        String json = "{\"pushmsgid\":\"m1\",\"passthrough\":1,\"extra\":{\"zallerexExtra\":\"ride\"}}";

        // The same message, with the same pushmsgid, is delivered twice in a row.
        receiver.onReceive(app, message(json));
        receiver.onReceive(app, message(json));

        int passedOn = 0;
        // Scans every broadcast sent by the app and counts only those with the pass-through
        // action.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE".equals(sent.getAction())) {
                passedOn++;
                JSONObject got = new JSONObject(sent.getStringExtra("message"));
                assertEquals("m1", got.getString("pushmsgid"));
                // stamped with the Huawei channel
                assertEquals(4, got.getInt("pushchannel"));
            }
        }
        // the second copy is a duplicate and is dropped
        assertEquals(1, passedOn);

        // After the token intent, the most recent broadcast must carry the token action.
        receiver.onReceive(app, new Intent(PushReceiver.ACTION_TOKEN).putExtra("token", "hw-token"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertTrue(sent.get(sent.size() - 1).getAction().equals("com.dianping.dpmtpush.RECEIVE_TOKEN"));
    }
}
