/*
 * Builds PayPortalHandler with a recording invoker, a recording page callback and two no-op
 * listeners. It then checks the page codes and invoker calls after an unreadable request and after
 * one with amount 0.
 */
package com.zallerex.mobikeapp.bridge.porthandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback;
import com.zallerex.mobikeapp.bridge.input.PortalOutput;
import com.zallerex.mobikeapp.web.CallbackInvoker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The page's pay call: a request that can't be read or lacks what a payment needs starts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPortalHandlerTest {
    private final List<Object> invoked = new ArrayList<>();
    private final List<Integer> codes = new ArrayList<>();
    private final CallbackInvoker invoker = (name, callback, value) -> invoked.add(name);
    private final BridgeResultCallback page = (result, msg, data) -> codes.add(result);

    @Test
    public void unreadableOrIncompleteRequestStartsNoPayment() {
        // setup() takes the activity through create, start and resume before the handler uses it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayPortalHandler handler = new PayPortalHandler(activity, invoker, (status, expire, data) -> { }, code -> { });

        handler.handle("not a pay request", page);
        // The expected code comes from PortalOutput.Result2 rather than a literal, so the test
        // follows any change to it.
        assertEquals(PortalOutput.Result2.decodeErrorCode(), (int) codes.get(0));

        // No amount: nothing is handed to the web screen and the page gets no answer.
        handler.handle("{\"payType\":1,\"paySource\":0,\"cashierDeskTitle\":\"Pay\",\"amount\":0,"
                + "\"returnUrl\":\"https://a.example/r\"}", page);
        // A size still of 1 shows the second request added no page code.
        assertEquals(1, codes.size());
        assertTrue(invoked.isEmpty());
    }
}
