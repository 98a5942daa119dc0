package com.zallerex.mobikeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zallerex.mobikeapp.util.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The pay screen as the app opens it (CommonUtils.startPayActivity): each caller's type and amount
 * reach the order that a small server on this machine answers, and Alipay leaves it unpaid; a
 * recharge takes only a whole amount typed in.
 */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    private HttpServer server;
    private volatile String lastOrder = "";

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/", exchange -> {
            lastOrder = exchange.getRequestURI().getPath() + "?"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = "{\"code\":0,\"object\":{\"alipayOption\":\"order\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static PayActivity open(int payType, long cents) {
        Application app = RuntimeEnvironment.getApplication();
        CommonUtils.startPayActivity(app, payType, cents);
        Intent intent = shadowOf(app).getNextStartedActivity();
        PayActivity activity = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    private String pay(PayActivity activity) throws InterruptedException {
        int toasts = ShadowToast.shownToastCount();
        activity.payButton.performClick();
        for (int i = 0; i < 250 && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        return lastOrder.replaceFirst("&accesstoken=.*", "");
    }

    @Test
    public void eachCallerPaysItsTypeAndAmountAndAlipayLeavesItUnpaid() throws Exception {
        // LoginGuards' recharge of 3.50 owed, a deposit (the app's 299), the wallet's third-party
        // recharge (the grid's first amount).
        String owed = pay(open(1, 350));
        PayActivity deposit = open(2, 0);
        String third = pay(open(10, 0));

        assertEquals("/api/v2/user/pay?paytype=RECHARGE&payapproach=ALI_PAY&amount=4", owed);
        assertEquals("299 yuan", ((TextView) deposit.findViewById(R.id.pay_amount_text)).getText().toString());
        assertEquals("/api/v2/user/pay?paytype=DEPOSIT&payapproach=ALI_PAY&amount=299", pay(deposit));
        assertEquals("/api/v2/user/pay?paytype=THIRD_ACCOUNT_RECHARGE&payapproach=ALI_PAY&amount=10", third);
    }

    @Test
    public void aTypedRechargeAmountMustBeAWholeNumber() {
        PayActivity activity = open(1, 0);
        EditText other = activity.findViewById(R.id.recharge_input_other_amount);

        other.setText("12");
        assertTrue(activity.payButton.isEnabled());

        other.setText("1.5");
        assertFalse(activity.payButton.isEnabled());
    }
}
