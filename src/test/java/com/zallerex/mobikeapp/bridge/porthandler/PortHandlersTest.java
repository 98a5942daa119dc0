/*
 * Each test builds one handler with the shared recording invoker and page callback, calls handle
 * with JSON text or null, then checks both records. JUnit makes a new instance for each test
 * method, so the lists start empty every time. Expected codes come from PortalOutput.Result2
 * rather than literals.
 */
package com.zallerex.mobikeapp.bridge.porthandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.zallerex.mobikeapp.activity.riding.QRCodeScannerActivity;
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback;
import com.zallerex.mobikeapp.bridge.input.AddMenuHandlerInput;
import com.zallerex.mobikeapp.bridge.input.NaviSetHandlerInput;
import com.zallerex.mobikeapp.bridge.input.PortalOutput;
import com.zallerex.mobikeapp.web.CallbackInvoker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The page's bridge calls as their handlers answer them: what reaches the page's callback and
 * what is handed on to the web screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PortHandlersTest {
    /**
     * One array per hand-off to the web screen: name, callback, value.
     */
    private final List<Object[]> invoked = new ArrayList<>();
    private final List<Integer> codes = new ArrayList<>();
    private final CallbackInvoker invoker = (name, callback, value) -> invoked.add(new Object[]{name, callback, value});
    private final BridgeResultCallback page = (result, msg, data) -> codes.add(result);

    @Test
    public void menuNeedsAnIconOrATitle() {
        AddMenuPortHandler handler = new AddMenuPortHandler(invoker);
        // A link alone, with no icon or title, is not handed on, and the page gets the empty-data
        // code.
        handler.handle("{\"link\":\"https://a.example/x\"}", page);
        assertTrue(invoked.isEmpty());
        assertEquals(PortalOutput.Result2.emptyDataCode(), (int) codes.get(0));

        // A title is enough. The parsed AddMenuHandlerInput is handed on under "menu.add".
        handler.handle("{\"title\":\"Help\",\"link\":\"https://a.example/x\"}", page);
        assertEquals("menu.add", invoked.get(0)[0]);
        assertEquals("Help", ((AddMenuHandlerInput) invoked.get(0)[2]).getTitle());
        // The handler keeps the page callback from the accepted call and exposes it through
        // getCallback.
        assertSame(page, handler.getCallback());
    }

    @Test
    public void notifyResultCarriesCodeAndPrimitiveExtras() {
        NotifyResultPortHandler handler = new NotifyResultPortHandler(invoker);
        // In the map, the boolean and string values become intent extras, while the nested object
        // "n" is dropped.
        handler.handle("{\"code\":3,\"map\":{\"paid\":true,\"order\":\"o1\",\"n\":{\"x\":1}}}", page);

        NotifyResultPortHandler.NotifyResult result = (NotifyResultPortHandler.NotifyResult) invoked.get(0)[2];
        assertEquals(3, result.getCode());
        Intent intent = result.getIntent();
        assertTrue(intent.getBooleanExtra("paid", false));
        assertEquals("o1", intent.getStringExtra("order"));
        assertFalse(intent.hasExtra("n"));
        assertEquals(PortalOutput.Result2.successCode(), (int) codes.get(0));

        // Without a code the result carries -1, and the hand-off still happens.
        handler.handle("{}", page);
        assertEquals(-1, ((NotifyResultPortHandler.NotifyResult) invoked.get(1)[2]).getCode());

        // Text that is not JSON is not handed on: invoked stays at two entries. The decode error
        // arrives as the third page code.
        handler.handle("not json", page);
        assertEquals(2, invoked.size());
        assertEquals(PortalOutput.Result2.decodeErrorCode(), (int) codes.get(2));
    }

    @Test
    public void casherWithUnreadableInputOpensNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Unreadable input yields only the decode error, and no activity is started.
        new CasherPortalHandler(activity, invoker).handle("not json", page);
        assertEquals(PortalOutput.Result2.decodeErrorCode(), (int) codes.get(0));
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void naviSetResetsTheButtonOnBadInput() {
        NaviSetPortHandler handler = new NaviSetPortHandler(invoker);
        // The parsed icType is handed on under the result value, and the page gets success.
        handler.handle("{\"icType\":1,\"type\":0}", page);
        assertEquals(1, ((NaviSetHandlerInput) invoked.get(0)[2]).getIcType());
        assertEquals(PortalOutput.Result2.successCode(), (int) codes.get(0));

        // Truncated JSON is still handed on under "navi.set", but with a null value. The page also
        // gets the decode error.
        handler.handle("[1,", page);
        assertEquals("navi.set", invoked.get(1)[0]);
        assertNull(invoked.get(1)[2]);
        assertEquals(PortalOutput.Result2.decodeErrorCode(), (int) codes.get(1));
    }

    @Test
    public void naviListenWithoutInputIsADecodeError() {
        // Null input is treated as undecodable: nothing is handed on.
        new NaviListenPortalHandler(invoker).handle(null, page);
        assertTrue(invoked.isEmpty());
        assertEquals(PortalOutput.Result2.decodeErrorCode(), (int) codes.get(0));
    }

    @Test
    public void clipboardCopiesTextWithoutItsQuotes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The input is a JSON string literal. Its surrounding quotes are stripped before the text
        // goes to the clipboard.
        new ClipboardPortalHandler(activity).handle("\"BIKE-42\"", page);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("BIKE-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void parkingCodeScanOpensTheScannerUnderCodeFour() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The scanner is started for a result under request code 4. No page code is sent at once,
        // so any answer comes later.
        new QrScannerPortHandler(activity).handle(null, page);
        ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(QRCodeScannerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(4, started.requestCode);
        assertTrue(codes.isEmpty());
    }
}
