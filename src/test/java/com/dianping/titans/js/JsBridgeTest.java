package com.dianping.titans.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.js.jshandler.JsHandlerVerifyStrategyImpl;
import com.dianping.titans.ui.TitleBarController;
import com.dianping.titansadapter.DefaultTitansApi;
import com.dianping.titansadapter.js.PayJsHandler;
import com.dianping.titansmodel.BaseResult;
import com.dianping.titansmodel.ChannelResult;
import com.dianping.titansmodel.CityInfoResult;
import com.dianping.titansmodel.FingerprintResult;
import com.dianping.titansmodel.UserInfoResult;
import com.dianping.titansmodel.apimodel.BindAccountParams;
import com.dianping.titansmodel.apimodel.CompressParams;
import com.dianping.titansmodel.apimodel.FingerprintParams;
import com.dianping.titansmodel.apimodel.LocalIdsParams;
import com.dianping.titansmodel.apimodel.PayParams;
import com.dianping.titansmodel.apimodel.ShareParams;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    /** A page at url that records the scripts the bridge runs in it. */
    static class Page implements JsHost {
        final String url;
        final List<String> scripts = new ArrayList<>();

        Page(String url) { this.url = url; }

        @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
        /**
         * The stub has no activity and reports it as not alive. Handlers that need an activity,
         * such as getClipboard, take their no-activity path.
         */
        @Override public Activity getActivity() { return null; }
        @Override public boolean isActivityAlive() { return false; }
        @Override public String getUrl() { return url; }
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

        /** The answer the page got for its call, as JSON. */
        JSONObject answer() throws Exception {
            // Picks the JSON out of the newest callback script. For callback("7",{...}); it starts
            // at the "{" after the first ",{" and stops before the last ");".
            String js = scripts.get(scripts.size() - 1);
            return new JSONObject(js.substring(js.indexOf(",{") + 1, js.lastIndexOf(");")));
        }
    }

    private final List<PayParams> paid = new ArrayList<>();

    @Before
    public void setUp() {
        JsBridgeInitializer.initialize();
    }

    @After
    public void tearDown() {
        TitansApiRegistry.setApi(null);
    }

    private static String call(String method, String args, String callbackId) {
        // Args are URL-encoded so the JSON survives as one query parameter; callbackId is echoed
        // back in the callback script.
        return "js://_?method=" + method + "&args=" + Uri.encode(args) + "&callbackId=" + callbackId;
    }

    /**
     * Only called with registered methods: create returns null for unknown ones, and this would
     * then throw.
     */
    private static JsHandler run(Page page, String message) {
        JsHandler handler = JsHandlerFactory.create(page, message);
        handler.setJsHandlerVerifyStrategy(new JsHandlerVerifyStrategyImpl());
        handler.doExec();
        return handler;
    }

    @Test
    public void aRegisteredCallRunsAndAnswersItsCallback() throws Exception {
        Page page = new Page("https://m.example.com/help");
        // The callback id "7" must come back in the single script the call produces.
        run(page, call("getNetworkType", "{}", "7"));
        assertEquals(1, page.scripts.size());
        assertTrue(page.scripts.get(0).contains("callback(\"7\","));
        assertEquals("success", page.answer().getString("status"));
    }

    @Test
    public void preloadPageRefusesALevelThatIsNoNumberAndACallWithoutName() throws Exception {
        Page page = new Page("https://m.example.com/help");
        // "2a" is not a number, so the level is refused. The second call has a valid level but no
        // "name", so it is refused for that instead.
        run(page, call("preloadPage", "{\"level\":\"2a\",\"minLevel\":\"0\",\"name\":\"p\"}", "5"));
        assertEquals("level error", page.answer().getString("errorMsg"));
        run(page, call("preloadPage", "{\"level\":\"2\",\"minLevel\":\"0\"}", "6"));
        assertEquals("no name", page.answer().getString("errorMsg"));
    }

    @Test
    public void uploadFileWithoutAFileNameIsAParameterError() throws Exception {
        Page page = new Page("https://m.example.com/help");
        run(page, call("uploadFile", "{\"type\":\"image\"}", "10"));
        // A file upload without a file name answers with error code 521.
        assertEquals(521, page.answer().getInt("errorCode"));
    }

    @Test
    public void getClipboardOnAPageWithoutAnActivityAnswersEmptyText() throws Exception {
        Page page = new Page("https://m.example.com/help");
        // With no activity, the clipboard is not read; the call still succeeds, with "" as its
        // data.
        run(page, call("getClipboard", "{}", "11"));
        assertEquals("success", page.answer().getString("status"));
        assertEquals("", page.answer().getString("data"));
    }

    @Test
    public void callsFromPagesOfOtherSchemesAreRefused() throws Exception {
        // A data: page is refused with ERR_NO_PERMISSION. The same call from an https page
        // succeeds in the first test.
        Page page = new Page("data:text/html,hi");
        run(page, call("getNetworkType", "{}", "8"));
        assertEquals("fail", page.answer().getString("status"));
        assertEquals("ERR_NO_PERMISSION", page.answer().getString("errorMsg"));
    }

    @Test
    public void unknownMethodsGetNoHandler() {
        assertNull(JsHandlerFactory.create(new Page("https://x"), call("noSuchMethod", "{}", "9")));
        // A URL without a method parameter gets no handler either.
        assertNull(JsHandlerFactory.create(new Page("https://x"), "js://_?args=%7B%7D"));
    }

    @Test
    public void payGoesToTheAppsApiWithTheParsedOrder() throws Exception {
        Page page = new Page("https://m.example.com/pay");
        // With no app API registered, pay fails.
        run(page, call("pay", "{\"tradeNo\":\"T1\",\"payToken\":\"P\"}", "3"));
        assertEquals("fail", page.answer().getString("status"));

        TitansApiRegistry.setApi(new Api());
        // Once the Api is registered, the same call reaches Api.pay with tradeNo and payToken
        // parsed from the args. The refusal from failCallback("unpaid") comes back as status
        // "fail" with result "unpaid".
        JsHandler handler = run(page, call("pay", "{\"tradeNo\":\"T1\",\"payToken\":\"P\"}", "4"));
        assertTrue(handler instanceof PayJsHandler);
        assertEquals(1, paid.size());
        assertEquals("T1", paid.get(0).tradeNo);
        assertEquals("P", paid.get(0).payToken);
        JSONObject answer = page.answer();
        assertEquals("fail", answer.getString("status"));
        assertEquals("unpaid", answer.getString("result"));
    }

    /** The app's side: it refuses every payment. */
    private class Api extends DefaultTitansApi {
        @Override public void pay(PayParams params, ResultCallback<Object> cb) {
            paid.add(params);
            cb.failCallback("unpaid");
        }
        @Override public void share(ShareParams params, ResultCallback<ChannelResult> cb) { }
        @Override public void login(ResultCallback<BaseResult> cb) { }
        @Override public void logout(ResultCallback<BaseResult> cb) { }
        @Override public void getUserInfo(ResultCallback<UserInfoResult> cb) { }
        @Override public void getCityInfo(ResultCallback<CityInfoResult> cb) { }
        @Override public void uploadPhoto(LocalIdsParams params, ResultCallback<Object> cb) { }
        @Override public void downloadImage(CompressParams params, ResultCallback<Object> cb) { }
        @Override public void bindAccount(BindAccountParams params, ResultCallback<Object> cb) { }
        @Override public void getFingerprint(FingerprintParams params, ResultCallback<FingerprintResult> cb) { }
    }
}
