package com.sankuai.meituan.android.knb;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.dianping.titans.js.JsHandlerFactory;
import com.dianping.titans.js.jshandler.JsCallObserver;
import com.dianping.titans.js.jshandler.JsCallReporter;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.js.jshandler.JsHandlerVerifyStrategy;
import com.dianping.titans.js.jshandler.JsHandlerVerifyStrategyImpl;

public class JsMessageBridge {
    private JsBridgeHost container;
    /**
     * One reporter and one verifier are created per bridge and shared by every handler it builds.
     */
    private JsCallObserver reportStrategy;
    private JsHandlerVerifyStrategy verifyStrategy;

    public JsMessageBridge(JsBridgeHost container) {
        this.container = container;
        reportStrategy = new JsCallReporter();
        verifyStrategy = new JsHandlerVerifyStrategyImpl();
    }

    // 在主线程中处理 js://_ 开头的消息
    @JavascriptInterface
    public void sendMessage(final String message) {
        // Binding to the main looper moves the work onto the UI thread, whatever thread the
        // JavaScript call arrives on.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null message throws here, and the catch below absorbs it.
                    if (message.startsWith("js://_")) {
                        JsHandler jsHandler = JsHandlerFactory.create(
                                container, message);
                        if (jsHandler != null) {
                            // 校验安全策略
                            jsHandler.setJsHandlerVerifyStrategy(verifyStrategy);
                            jsHandler.setJsHandlerReportStrategy(reportStrategy); // 上报JSB

                            // Both strategies are set before execution so that this call is
                            // checked and reported.
                            jsHandler.doExec();
                            // This is reached only if doExec returned normally.
                            container.addJsHandler(jsHandler);
                        }
                    }
                } catch (Throwable e) {
                    if (KnbManager.isDebugMode()) Log.e("knb_", null, e);
                }
            }
        });

    }
}
