/*
 * Builds result handlers for push requests. Each factory method makes one concrete handler from
 * the same service, response class, biz id and consume location, attaches the caller's callback
 * and returns it as the shared abstract handler type. The methods differ only in which handler
 * class they build and whether they pass a retry delegate on.
 */
package com.dianping.sdk.pike.util;

import com.dianping.sdk.pike.handler.AbstractHandler;
import com.dianping.sdk.pike.handler.RetryDelegate;
import com.dianping.sdk.pike.handler.RetryHandler;
import com.dianping.sdk.pike.handler.ServerStatusHandler;
import com.dianping.sdk.pike.handler.SimpleHandler;
import com.dianping.sdk.pike.packet.ResultPacket;
import com.dianping.sdk.pike.service.PushService;

public class HandlerFactory {

    /**
     * Builds a SimpleHandler, which takes no retry delegate. The callback is set after
     * construction, so it is already in place when the handler is returned.
     */
    public static <R extends ResultPacket> AbstractHandler<R> createHandler(PushService pushService, Class<R> resp, String bizId,
                                                                            int consumeLocation, AbstractHandler.Callback<R> callback) {
        AbstractHandler<R> handler = new SimpleHandler<R>(pushService, resp, bizId, consumeLocation);
        handler.setCallback(callback);
        return handler;
    }

    /**
     * Builds a RetryHandler and passes the retry delegate along with the arguments that
     * SimpleHandler takes.
     */
    public static <R extends ResultPacket> AbstractHandler<R> createFilteredHandler(PushService pushService, Class<R> resp, String bizId,
                                                                                    int consumeLocation, AbstractHandler.Callback<R> callback, RetryDelegate delegate) {
        AbstractHandler<R> handler = new RetryHandler<R>(pushService, resp, bizId, consumeLocation, delegate);
        handler.setCallback(callback);
        return handler;
    }

    /**
     * Builds a ServerStatusHandler from the same arguments as the RetryHandler variant, delegate
     * included.
     */
    public static <R extends ResultPacket> AbstractHandler<R> createTimedHandler(PushService pushService, Class<R> resp, String bizId,
                                                                                 int consumeLocation, AbstractHandler.Callback<R> callback, RetryDelegate delegate) {
        AbstractHandler<R> handler = new ServerStatusHandler<>(pushService, resp, bizId, consumeLocation, delegate);
        handler.setCallback(callback);
        return handler;
    }
}
