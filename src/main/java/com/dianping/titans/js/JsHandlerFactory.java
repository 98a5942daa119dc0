package com.dianping.titans.js;

import android.util.Log;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titans.js.jshandler.JsHandler;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes the handler of a page's call. Handlers are found by the call's method name: first among
 * those registered here, then among those the ServiceLoader lists for BaseJsHandler.
 */
public class JsHandlerFactory {

    private static final String TAG = "JsHandlerFactory";
    private static final Map<String, String> handlers = new ConcurrentHashMap<>();

    /**
     * Registers the handler class, by name, of a method; a later registration replaces it.
     */
    public static void registerJsHandler(String method, String className) {
        if (method == null || className == null) {
            return;
        }
        handlers.put(method, className);
    }

    public static void registerJsHandler(String method, Class<? extends BaseJsHandler> cls) {
        if (cls != null) {
            registerJsHandler(method, cls.getName());
        }
    }

    public static boolean isRegistered(String method) {
        return method != null && handlers.containsKey(method);
    }

    /**
     * The handler of message, ready to run, or null when the message names no known method.
     */
    public static JsHandler create(JsHost host, String message) {
        if (message == null) {
            return null;
        }
        JsBean bean = JsBean.parse(message);
        if (bean.method == null || bean.method.isEmpty()) {
            return null;
        }
        BaseJsHandler handler = newHandler(bean.method);
        if (handler == null) {
            return null;
        }
        handler.init(host, bean);
        return handler;
    }

    private static BaseJsHandler newHandler(String method) {
        String className = handlers.get(method);
        if (className != null) {
            try {
                Class<?> cls = Class.forName(className);
                if (BaseJsHandler.class.isAssignableFrom(cls)) {
                    return (BaseJsHandler) cls.newInstance();
                }
            } catch (Throwable e) {
                Log.w(TAG, "can't create " + className, e);
            }
            return null;
        }
        List<BaseJsHandler> list;
        try {
            list = ServiceLoader.loadServices(BaseJsHandler.class, method);
        } catch (RuntimeException e) {
            // The ServiceLoader has not been set up with the app's context: no listed handlers.
            return null;
        }
        return list == null || list.isEmpty() ? null : list.get(0);
    }
}
