/*
 * Collects everything about one invocation as it runs, through setters that each return this so
 * the invoker can chain them. The zone supplies kernel, version and business, and the parent links
 * a nested call to the one that made it. getLog and getExtras are read after the call ends, so
 * they reflect whatever the setters stored by then; fields never set print as null or 0.
 */
package com.meituan.android.nom.lyingkit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * One service call: handed to the service as its first argument, which sets its result code and
 * message; the invoker records the result and times (microseconds) for the call's log.
 */
public class CallContext {
    /**
     * Fixed at construction; a nested call is created with the enclosing call's context.
     */
    private final CallContext parent;
    private InvokeZone zone;
    private String apiName;
    private String realApiName;
    private Object[] params;
    private Object result;
    /**
     * Both times are in microseconds, as the invoker records them; getExtras reports their
     * difference.
     */
    private long startTime;
    private long endTime;
    private String resultCode;
    private String resultMessage;

    public CallContext() {
        this(null);
    }

    public CallContext(CallContext parent) {
        this.parent = parent;
    }

    public CallContext getParent() {
        return parent;
    }

    public InvokeZone getZone() {
        return zone;
    }

    public CallContext setZone(InvokeZone zone) {
        this.zone = zone;
        return this;
    }

    public CallContext setApiName(String apiName) {
        this.apiName = apiName;
        return this;
    }

    public CallContext setRealApiName(String realApiName) {
        this.realApiName = realApiName;
        return this;
    }

    public CallContext setParams(Object[] params) {
        this.params = params;
        return this;
    }

    public CallContext setResult(Object result) {
        this.result = result;
        return this;
    }

    public CallContext setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public CallContext setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    public CallContext setResultCode(String resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    public CallContext setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
        return this;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public String getParamsText() {
        // A missing parameter array prints as an empty list, so the extras always hold a list
        // text.
        return params == null ? "[]" : Arrays.toString(params);
    }

    /** The line that names the call: kernel, api and its real name, and how it ended. */
    public String getLog() {
        // Without a zone the kernel part is empty; for example, apiName "pay", realApiName
        // "payV2", code "0" and message "ok" give ".pay(payV2) code=0 ok".
        String kernel = zone == null ? "" : zone.getKernelName();
        return kernel + "." + apiName + "(" + realApiName + ") code=" + resultCode + " " + resultMessage;
    }

    /** What goes with the log: who called, the times and the result. */
    public Map<String, Object> getExtras() {
        // A fresh map on every call, so callers may change it without touching this context.
        Map<String, Object> extras = new HashMap<>();
        if (zone != null) {
            extras.put("kernel", zone.getKernelName());
            extras.put("version", zone.getVersion());
            extras.put("business", zone.getCustomBusiness());
        }
        extras.put("api", apiName);
        extras.put("realApi", realApiName);
        extras.put("params", getParamsText());
        // String.valueOf keeps a null result as the text "null" instead of a null entry.
        extras.put("result", String.valueOf(result));
        extras.put("resultCode", resultCode);
        extras.put("resultMessage", resultMessage);
        extras.put("startTime", startTime);
        extras.put("endTime", endTime);
        // For example, start 1000 and end 1250 give a duration of 250.
        extras.put("duration", endTime - startTime);
        if (parent != null) {
            // Only the parent's real api name is copied, not its whole context.
            extras.put("parentApi", parent.realApiName);
        }
        return extras;
    }
}
