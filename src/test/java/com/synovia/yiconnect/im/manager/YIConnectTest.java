/*
 * Drives the IM SDK's manager classes against the shared LocalImServer. The tests connect and send
 * a text over the push socket, decode pushed agent messages, post an evaluation over HTTP, and
 * refuse a revoke of an unstored message. SDK callbacks arrive on the main looper, so the tests
 * wait with await, which idles that looper until an AtomicReference is filled. Tests that need no
 * connection set the current user with saveUser.
 */
package com.synovia.yiconnect.im.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.synovia.yiconnect.LocalImServer;
import com.synovia.yiconnect.im.api.YIRequestion;
import com.synovia.yiconnect.im.api.YISubmitForEvaluationsCallback;
import com.synovia.yiconnect.im.bean.YIConnectServiceConfig;
import com.synovia.yiconnect.im.bean.YINewsBean;
import com.synovia.yiconnect.im.bean.YIServiceInfoBean;
import com.synovia.yiconnect.im.common.AppPreferences;
import com.synovia.yiconnect.im.common.CommonUtil;
import com.synovia.yiconnect.im.common.YIException;
import com.synovia.yiconnect.im.message.YIImMessage;
import com.synovia.yiconnect.im.message.YIImTextMessage;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.imservice.ImServer;

/** The IM SDK as the app sets it up, against the replacement IM server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class YIConnectTest {
    /**
     * The same instance LocalImServer hands to every test class. receivedMessages and posts
     * accumulate across tests, so each test reads the last entry.
     */
    private static ImServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalImServer.start();
    }

    /** Runs the main looper until the value arrives (callbacks are handed to the main thread). */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    @Test
    public void textMessageGoesOverThePushSocketAndIsMarkedSent() throws Exception {
        Robolectric.buildService(YIPushService.class).create();
        final AtomicReference<String> connected = new AtomicReference<>();
        YIConnectServiceConfig config = new YIConnectServiceConfig();
        config.setGroupWithCustomerServiceRobot(1);
        YIService.getInstance("user-send").connectWithService(config, new YIServiceCallback() {
            @Override
            public void done(YIException exception) {
                // Reports "ok" or the exception message, so a failed connect shows its cause in
                // the assertion.
                connected.set(exception == null ? "ok" : exception.getMessage());
            }
        });
        assertEquals("ok", await(connected));

        final AtomicReference<String> status = new AtomicReference<>();
        // Registered before sending; the callback gets the sent message once its status is
        // reported.
        YIMessage.getInstance().addYIMessageStatusCallback(new YIMessageStatusCallback() {
            @Override
            public void done(YIImMessage message, YIException exception) {
                status.set(exception == null ? message.getMessageId() : exception.getMessage());
            }
        });
        YIImTextMessage text = new YIImTextMessage();
        text.setWord("where is my bike");
        // The message id ends up on the text object itself, since the assertion below compares
        // text.getMessageId() with the id from the callback.
        YIMessage.getInstance().createMessage(text).send();

        assertEquals(text.getMessageId(), await(status));
        // The last message the server received names the user passed to getInstance and carries
        // the typed word in its content.
        JSONObject received = server.receivedMessages().get(server.receivedMessages().size() - 1);
        assertEquals("user-send", received.getString("userID"));
        assertTrue(received.getString("content").contains("where is my bike"));
    }

    @Test
    public void agentMessageIsStoredAndReportedOnlyForThisUser() {
        // No connection is opened; raw push frames are fed straight to deCodeMessage.
        saveUser("user-recv");
        final List<YINewsBean> received = new ArrayList<>();
        YIClient.getInstance().addMessageListener(new YIMessageListener() {
            @Override
            public void onMessageReceived(YINewsBean message, YIException e) {
                received.add(message);
            }
        });
        // A sendMsg push frame with placeholders for the sequence suffix, the target user id and
        // the word.
        String push = "{\"cmd\":\"sendMsg\",\"seq\":\"seq-%s\",\"code\":0,\"data\":{\"identity\":\"service\","
                + "\"userID\":\"%s\",\"serviceID\":\"agent-7\",\"sessionID\":\"s-1\",\"timestamp\":\"1700000000000\","
                + "\"content\":{\"word\":\"%s\"}}}";
        YIClient.getInstance().deCodeMessage(String.format(push, "1", "user-recv", "your bike is locked"));
        // This frame is addressed to another user and is not reported, and the unparsable frame
        // after it is dropped without throwing, so only the first push reaches the listener.
        YIClient.getInstance().deCodeMessage(String.format(push, "2", "someone-else", "not for you"));
        YIClient.getInstance().deCodeMessage("not json");

        assertEquals(1, received.size());
        YINewsBean bean = received.get(0);
        assertEquals("service", bean.getIdentity());
        // A content object with a word field becomes message type "word".
        assertEquals("word", bean.getMessageType());
        assertEquals("agent-7", bean.getServiceId());
        assertEquals("your bike is locked", bean.getYIImTextMessage().getWord());
        YIClient.getInstance().removeMessageListener(null);
    }

    @Test
    public void evaluationIsPostedAndABadTokenIsReported() throws Exception {
        saveUser("user-eval");
        YIServiceInfoBean info = new YIServiceInfoBean();
        info.setServiceID("agent-7");
        info.setSessionID("s-9");
        info.setServiceEvaluation(33);
        info.setSelectedEvaluationTags(Arrays.asList("patient", "quick"));
        final AtomicReference<String> result = new AtomicReference<>();
        YISubmitForEvaluationsCallback callback = new YISubmitForEvaluationsCallback() {
            @Override
            public void done(YIServiceInfoBean bean, YIException e) {
                result.set(e == null ? "ok" : "error " + e.getCode());
            }
        };

        YIRequestion.requestPostForEvaluations(info, callback);
        assertEquals("ok", await(result));
        // The posted JSON carries the session id, the evaluation score of 33 and both selected
        // tags.
        JSONObject posted = server.posts().get(server.posts().size() - 1);
        assertEquals("s-9", posted.getString("sessionID"));
        assertEquals(33, posted.getInt("evaluation"));
        assertEquals(2, posted.getJSONArray("evaluationTagList").length());

        // Cleared so that await waits for the second callback instead of returning the first
        // result.
        result.set(null);
        // After sdk_token is overwritten in preferences, the next post fails and the callback gets
        // a YIException with code 102.
        AppPreferences.getInstance().putString("sdk_token", "wrong");
        YIRequestion.requestPostForEvaluations(info, callback);
        assertEquals("error 102", await(result));
    }

    @Test
    public void revokeOfAMessageThatIsNotStoredIsRefused() {
        saveUser("user-revoke");
        // clearMessageText returns false when no stored message has that sequence id.
        assertFalse(MessageDatabase.clearMessageText("seq-not-stored"));
    }

    /** Saves the SDK's user id as YIService does. */
    private static void saveUser(String id) {
        CommonUtil.saveServiceId(id);
        AppPreferences.getInstance().putString("serviceId", id);
    }
}
