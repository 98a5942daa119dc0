/*
 * Calls the account pages' web-bridge handlers through JsHandlerFactory on a fake JsHost, Page,
 * and reads their answers from the scripts the bridge loads into it. setUp clears the passport
 * singletons by reflection, points requests at a local PassportServer stub, and registers network
 * and fingerprint plugins. Handlers are either run through doExec or, for the sign-in path, handed
 * a ready authorization directly. Answers arrive as script calls, and Page.answer cuts out their
 * JSON argument.
 */
package com.meituan.passport.oauthlogin.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.dianping.titans.js.JsHandlerFactory;
import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.PageConfig;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.ui.TitleBarController;
import com.meituan.passport.UserCenter;
import com.meituan.passport.UserCenterImpl;
import com.meituan.passport.oauthlogin.model.OAuthResponse;
import com.meituan.passport.plugins.FingerprintPlugin;
import com.meituan.passport.plugins.NetworkPlugin;
import com.meituan.passport.plugins.PluginManager;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.passport.PassportServer;

/**
 * The account pages' third-party calls on the web bridge: QQ sign-in and the WeChat avatar
 * update, found by their method names in the group's service table.
 */
@RunWith(RobolectricTestRunner.class)
public class OAuthJsHandlersTest {
    private static final String MOBILE = "13800000000";

    /** An account page in the activity, keeping the scripts the bridge runs in it. */
    static class Page implements JsHost {
        final FragmentActivity activity;
        /**
         * Holds every script loadJs receives, in order; answer reads the last one.
         */
        final List<String> scripts = new ArrayList<>();

        Page(FragmentActivity activity) { this.activity = activity; }

        /**
         * Only the context, activity, URL and loadJs carry data. The page always reports itself
         * alive and returns no title bar or result JSON.
         */
        @Override public Context getContext() { return activity; }
        @Override public Activity getActivity() { return activity; }
        @Override public boolean isActivityAlive() { return true; }
        @Override public String getUrl() { return "https://m.example.com/account"; }
        @Override public void loadJs(String js) { scripts.add(js); }
        @Override public TitleBarController getTitleBar() { return null; }
        @Override public void setTitleBar(TitleBarController titleBar) { }
        @Override public PageConfig getPageConfig() { return new PageConfig(); }
        @Override public void setTitle(String title) { }
        @Override public void setBackgroundColor(int color) { }
        @Override public JSONObject getResultJson() { return null; }
        @Override public void finish() { }
        @Override public void subscribe(String action, JsHandler handler) { }
        @Override public void unsubscribe(String action) { }

        JsHandler call(String method) {
            // Builds the bridge URL from the method name, an empty argument object in URL-encoded
            // braces and callback id 1. The factory picks the handler for that method, and the
            // handler is run at once.
            JsHandler handler = JsHandlerFactory.create(this, "js://_?method=" + method + "&args=%7B%7D&callbackId=1");
            handler.doExec();
            return handler;
        }

        JSONObject answer() throws Exception {
            String js = scripts.get(scripts.size() - 1);
            // Cuts the JSON out of the last script, from the brace after the first comma-brace to
            // just before the last closing paren and semicolon. For a script like
            // cb(1,{"status":"fail"}); it yields {"status":"fail"}. A script without these marks
            // throws here.
            return new JSONObject(js.substring(js.indexOf(",{") + 1, js.lastIndexOf(");")));
        }
    }

    private PassportServer server;
    private FragmentActivity activity;
    private Page page;

    @Before
    public void setUp() throws Exception {
        // The four static singleton fields are nulled so that each test's UserCenter binds to this
        // activity and starts signed out.
        for (Field field : new Field[]{UserCenter.class.getDeclaredField("instance"),
                UserCenterImpl.class.getDeclaredField("instance"), UserCenterImpl.class.getDeclaredField("appContext"),
                UserCenterImpl.class.getDeclaredField("userCenter")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        server = new PassportServer();
        // Requests reach the stub through the address published under PassportServer.SETTING, and
        // tearDown clears it.
        System.setProperty(PassportServer.SETTING, server.start());
        activity = Robolectric.setupActivity(FragmentActivity.class);
        page = new Page(activity);
        PluginManager.getInstance().init(activity.getApplicationContext());
        PluginManager.getInstance().registerNetworkPlugin(new NetworkPlugin() {
            @Override
            public RawCall.Factory getCallFactory() {
                return UrlConnectionCallFactory.create();
            }

            @Override
            public int getEnv() {
                return 1;
            }

            @Override
            public List<Interceptor> getInterceptors() {
                return Collections.emptyList();
            }
        });
        // Supplies the fixed value fp-1 to any code that asks the plugin for a fingerprint.
        PluginManager.getInstance().registerFingerprintPlugin(new FingerprintPlugin() {
            @Override
            public String fingerprint() {
                return "fp-1";
            }
        });
    }

    @After
    public void tearDown() {
        System.clearProperty(PassportServer.SETTING);
        server.stop();
    }

    @Test
    public void qqSignInWithoutTheQQClientAnswersThePageWithAFailure() throws Exception {
        // doExec has already run inside call, and the answer asserted next is read without any
        // waiting.
        JsHandler handler = page.call("meituan.loginByQQ");

        // The factory maps meituan.loginByQQ to QQLoginJSHandler.
        assertTrue(handler instanceof QQLoginJSHandler);
        assertEquals("fail", page.answer().getString("status"));
        assertFalse(UserCenter.getInstance(activity).isLogin());
    }

    @Test
    public void aQQAuthorizationSignsInTheBoundAccountAndTellsThePage() throws Exception {
        // The stub account's id is what the page must receive as its data.
        long id = server.addAccount(MOBILE, "secret", "rider");
        server.bindOAuth("qq-open-1", MOBILE);
        // The handler is created with callback id 2 but never executed. The test skips client
        // authorization and hands doOAuthSuccess a ready response whose open id is bound to
        // MOBILE.
        QQLoginJSHandler handler = (QQLoginJSHandler) JsHandlerFactory.create(page,
                "js://_?method=meituan.loginByQQ&args=%7B%7D&callbackId=2");
        OAuthResponse authorization = new OAuthResponse();
        authorization.type = "tencent";
        authorization.accessToken = "qq-token";
        authorization.openId = "qq-open-1";

        handler.doOAuthSuccess(activity, authorization);
        // Sign-in goes over the network, so this waits up to 100 rounds of 20 ms, about two
        // seconds, for the first script.
        for (int i = 0; i < 100 && page.scripts.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        UserCenter userCenter = UserCenter.getInstance(activity);
        assertTrue(userCenter.isLogin());
        assertEquals(id, userCenter.getUserId());
        assertTrue(server.isTokenValid(userCenter.getToken()));
        assertEquals("success", page.answer().getString("status"));
        // The success answer carries the user id as a string.
        assertEquals(String.valueOf(id), page.answer().getString("data"));
    }

    @Test
    public void theWechatAvatarUpdateNeedsASignedInUserAndTheWechatClient() throws Exception {
        page.call("meituan.updateWeixinAvatar");
        // With no saved user, the answer has errorCode 0 and the message asserted next.
        assertEquals(0, page.answer().getInt("errorCode"));
        assertEquals("请登录", page.answer().getString("errorMsg"));

        User user = new User();
        user.id = 7;
        user.token = "tok-7";
        // A saved user with id 7 is what separates this call from the first.
        UserCenter.getInstance(activity).saveUser(user, 100);
        page.call("meituan.updateWeixinAvatar");

        // There are two answers in total; the second call was answered too, with authorization
        // failed and again errorCode 0.
        assertEquals(2, page.scripts.size());
        assertEquals(0, page.answer().getInt("errorCode"));
        assertEquals("authorization failed", page.answer().getString("errorMsg"));
    }
}
