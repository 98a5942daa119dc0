/*
 * Turns a page call into typed arguments and results. args() finds P from the subclass's generic
 * declaration by reflection, builds it from the call's JSON and caches it. The callbacks turn an R
 * into a JSON object carrying a status and pass it to jsCallback.
 */
package com.dianping.titans.js;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titansmodel.JsonConvertible;
import com.dianping.titansmodel.apimodel.ApiParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A handler that passes the page's call on to the app's TitansApi: args() reads the call's
 * arguments as P (the args JSON itself, or ApiParams parsed from it), and the api answers through
 * successCallback and failCallback with an R.
 */
public abstract class DelegatedJsHandler<P, R> extends BaseJsHandler implements JsHandler<R> {

    private P args;

    @SuppressWarnings("unchecked")
    public P args() {
        // A null result is not cached, so a failed parse is tried again on the next call. A
        // JSONObject, Object or unresolved P gets the raw args object. An ApiParams subclass needs
        // an accessible no-arg constructor, and any other type gives null.
        if (args == null && jsBean() != null) {
            Class<?> cls = argsClass();
            JSONObject json = jsBean().argsJson;
            if (cls == null || cls == JSONObject.class || cls == Object.class) {
                args = (P) json;
            } else if (ApiParams.class.isAssignableFrom(cls)) {
                try {
                    ApiParams params = (ApiParams) cls.newInstance();
                    params.parseJson(json);
                    args = (P) params;
                } catch (Exception e) {
                    args = null;
                }
            }
        }
        return args;
    }

    /**
     * P as the subclass names it.
     */
    private Class<?> argsClass() {
        // Walks up to the class that extends DelegatedJsHandler directly and reads its first type
        // argument, so class A extends DelegatedJsHandler<MyParams, R> gives MyParams. A type
        // variable or a generic type such as List<String> is not a Class, so it gives null.
        Class<?> cls = getClass();
        while (cls != null && cls.getSuperclass() != DelegatedJsHandler.class) {
            cls = cls.getSuperclass();
        }
        if (cls == null) {
            return null;
        }
        Type type = cls.getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type p = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (p instanceof Class) {
                return (Class<?>) p;
            }
        }
        return null;
    }

    @Override
    public void successCallback(R result) {
        jsCallback(toJson(result, "success"));
    }

    @Override
    public void failCallback(R result) {
        jsCallback(toJson(result, "fail"));
    }

    /**
     * The result as the page gets it; a status the result already carries is kept.
     */
    static JSONObject toJson(Object result, String status) {
        // For example, the String "ok" with "success" gives {"result":"ok","status":"success"}. A
        // passed JSONObject is changed in place, and an empty "status" is overwritten.
        JSONObject json;
        if (result instanceof JsonConvertible) {
            json = ((JsonConvertible) result).toJson();
        } else if (result instanceof JSONObject) {
            json = (JSONObject) result;
        } else {
            json = new JSONObject();
            if (result != null) {
                try {
                    json.put("result", String.valueOf(result));
                } catch (JSONException ignored) {
                }
            }
        }
        if (json == null) {
            json = new JSONObject();
        }
        try {
            if (json.optString("status").isEmpty()) {
                json.put("status", status);
            }
        } catch (JSONException ignored) {
        }
        return json;
    }
}
