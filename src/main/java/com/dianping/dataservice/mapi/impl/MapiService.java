/*
 * Connects mapi requests to the nvnetwork service. execute turns a MapiRequestInfo into a network
 * Request, runs it, and turns each network Response back into a MapiResponse for the caller's
 * DataCallback. The constructor wires a request-rewriter interceptor, whose rewrite hook calls the
 * overridable rewriteRequest, and the debug interceptor into the network service. Requests in
 * flight are tracked in a concurrent map, so the same request cannot run twice until its success
 * or failure callback removes it. MapiCache reaches the network cache by rebuilding a Request from
 * a mapi request.
 */
package com.dianping.dataservice.mapi.impl;

import android.content.Context;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.dataservice.DataCallback;
import com.dianping.dataservice.Identifiable;
import com.dianping.dataservice.ProgressListener;
import com.dianping.dataservice.cache.ResponseCache;
import com.dianping.dataservice.http.HttpRequestInfo;
import com.dianping.dataservice.http.HttpService;
import com.dianping.dataservice.mapi.MapiRequest;
import com.dianping.dataservice.mapi.MapiRequestInfo;
import com.dianping.dataservice.mapi.MapiResponse;
import com.dianping.monitor.impl.MonitorWrapper;
import com.dianping.nvnetwork.DebugInterceptor;
import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NetworkEnvironment;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.RequestCallback;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.cache.CacheType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The dataservice component that communicates with MApi.
 *
 * @see com.dianping.dataservice.mapi.MapiRequestInfo
 */
public class MapiService {

    private Context context;
    private HttpService httpService;
    private CacheFactory memoryCache;
    private CacheFactory diskCache;
    private RequestRewriter requestRewriter;
    private NVDefaultNetworkService networkService;
    private MonitorWrapper monitor;
    /**
     * Keyed by the caller's request object. An entry lives from execute until onSuccess or
     * onFailure of its ExecCallback, and while it is present execute refuses that request.
     */
    private ConcurrentHashMap<HttpRequestInfo, ExecCallback> pendingRequests = new ConcurrentHashMap<HttpRequestInfo, ExecCallback>();

    public MapiService(Context context) {
        this.context = context;
        this.httpService = new HttpService(context);
        this.memoryCache = CacheFactory.memory(context);
        this.diskCache = CacheFactory.disk(context);
        // This anonymous subclass sends the rewriter's hook to rewriteRequest, so subclasses of
        // MapiService can change outgoing requests.
        this.requestRewriter = new RequestRewriter(httpService, diskCache, memoryCache) {
            @Override
            protected Request rewrite(Request request) {
                return rewriteRequest(request);
            }
        };
        NVDefaultNetworkService.Builder builder = new NVDefaultNetworkService.Builder(context);
        // The builder goes to TrafficReflection.hook before any interceptor is added or build is
        // called.
        com.meituan.metrics.traffic.reflection.TrafficReflection.hook(builder);
        // Interceptors are added in this order: the rewriter first, then the debug interceptor.
        this.networkService = builder.addInterceptor(requestRewriter).addInterceptor(DebugInterceptor.getInstance()).build();
        // The monitor is built from NetworkEnvironment.context(), not from the constructor's
        // context argument.
        this.monitor = new MonitorWrapper(NetworkEnvironment.context());
    }

    /**
     * Returns an instance of the {@code ResponseCache} interface to access the cache.
     *
     * @return an interface to access the cache data
     */
    @Deprecated
    public ResponseCache getCache() {
        // Each call returns a new MapiCache, but each one works on this service's single network
        // cache.
        return new MapiCache();
    }

    /**
     * Enables or disables debug mode of the network layer.
     *
     * @param isDebug <code>true</code> for enabling debug mode
     */
    public void setDebugMode(boolean isDebug) {
        // Debug state is held by the shared DebugInterceptor instance, which every MapiService
        // constructor adds to its network service.
        DebugInterceptor.getInstance().setDebug(isDebug);
    }

    /**
     * Copies the header map into name/value pairs, giving an empty list when there are no headers.
     * A non-null result is decoded through BodyEncoder; a null result leaves the body null.
     * Status, error, cache flag, source and elapsed time pass through unchanged.
     */
    private MapiResponse convertResponse(Response response) {
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        if (response.headers() != null)
            for (Map.Entry<String, String> header : response.headers().entrySet())
                headers.add(new BasicNameValuePair(header.getKey(), header.getValue()));

        Object body = null;
        if (response.result() != null)
            body = BodyEncoder.decode(response.result());

        return new MapiResponseImpl(response.statusCode(), body, headers, response.error(), response.isFromCache(), response.source(), response.elapsedTime());
    }

    /**
     * Headers are flattened into a map, so a repeated header name keeps only its last value. The
     * request name becomes the URL. The long timeout is cast to int, so values above
     * Integer.MAX_VALUE wrap.
     */
    private Request buildRequest(MapiRequestInfo<?> request) {
        HashMap<String, String> headers = new HashMap<String, String>();
        if (request.getHeaders() != null)
            for (NameValuePair header : request.getHeaders())
                headers.put(header.getName(), header.getValue());

        // The sampling rate is 0 when logging is disabled. Otherwise a MapiRequest supplies its
        // own getter value, which is then 100, and other implementations get 100.
        return new Request.Builder()
                .url(request.getName())
                .method(request.getMethod())
                .input(request.getBody())
                .defaultCacheType(convertCacheType(request.getCacheType()))
                .timeout((int) request.getTimeout())
                .samplingRate((request.isLogDisabled() ? 0 : (request instanceof MapiRequest ?
                        ((MapiRequest<?>) request).getSamplingRate() : 100)))
                .headers(headers)
                .build();
    }

    /**
     * Maps each mapi cache type to the nvnetwork type of the same name. Null or any other value
     * falls back to DISABLED.
     */
    private CacheType convertCacheType(com.dianping.dataservice.mapi.CacheType cacheType) {
        if (cacheType == com.dianping.dataservice.mapi.CacheType.DISABLED) {
            return CacheType.DISABLED;
        } else if (cacheType == com.dianping.dataservice.mapi.CacheType.NORMAL) {
            return CacheType.NORMAL;
        } else if (cacheType == com.dianping.dataservice.mapi.CacheType.HOURLY) {
            return CacheType.HOURLY;
        } else if (cacheType == com.dianping.dataservice.mapi.CacheType.DAILY) {
            return CacheType.DAILY;
        } else if (cacheType == com.dianping.dataservice.mapi.CacheType.CRITICAL) {
            return CacheType.CRITICAL;
        } else if (cacheType == com.dianping.dataservice.mapi.CacheType.SERVICE) {
            return CacheType.SERVICE;
        } else {
            return CacheType.DISABLED;
        }
    }

    /**
     * Executes a new request.
     *
     * @param request  the mapi request to execute
     * @param callback the callback used for receiving of the result
     * @see MapiRequest
     */
    public void execute(MapiRequestInfo request, DataCallback callback) {
        // The request's equals and hashCode decide the match. A request still in the map is
        // refused with a warning and is not sent again.
        if (!pendingRequests.containsKey(request)) {
            Request call = buildRequest(request);
            ExecCallback wrapper = new ExecCallback(request, call, callback);
            networkService.exec(call, wrapper);
            // Recorded so that a repeat execute of this request is refused until a callback
            // removes it.
            pendingRequests.put(request, wrapper);
        } else {
            com.dianping.util.Logger.warn("mapi", "cannot exec duplicate request (same instance)");
        }
    }

    /**
     * Reached through the rewriter's rewrite hook. It returns the request unchanged here, and
     * subclasses may override it to alter requests.
     */
    protected Request rewriteRequest(Request call) {
        return call;
    }

    /**
     * Adapts network callbacks to the caller's DataCallback and reports the original mapi request
     * in place of the network Request.
     */
    private class ExecCallback implements RequestCallback {

        MapiRequestInfo mapiRequest;
        Request request;
        DataCallback<MapiRequestInfo, MapiResponse> listener;

        public ExecCallback(MapiRequestInfo mapiRequest, Request request, DataCallback<MapiRequestInfo, MapiResponse> listener) {
            this.mapiRequest = mapiRequest;
            this.request = request;
            this.listener = listener;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onStart(Request request) {
            // Start and progress events are forwarded only when the caller's callback is a
            // ProgressListener; otherwise they are dropped.
            if (listener instanceof ProgressListener)
                ((ProgressListener) listener).onStart(mapiRequest);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onProgress(Request request, int count, int total) {
            if (listener instanceof ProgressListener)
                ((ProgressListener) listener).onProgress(mapiRequest, count, total);
        }

        @Override
        public void onSuccess(Request request, Response response) {
            // The listener runs before the entry is removed, so during onRequestFinish the same
            // request still counts as pending and cannot be executed again from inside it.
            listener.onRequestFinish(mapiRequest, convertResponse(response));
            pendingRequests.remove(mapiRequest);
        }

        @Override
        public void onFailure(Request request, Response response) {
            // Same order as onSuccess: the failure is reported first, then the pending entry is
            // dropped.
            listener.onRequestFailed(mapiRequest, convertResponse(response));
            pendingRequests.remove(mapiRequest);
        }

    }

    /**
     * A ResponseCache backed by the network service's cache service.
     */
    public class MapiCache implements ResponseCache {

        /**
         * The URL is passed through requestRewriter.rewriteUrl with a fixed host string. Only the
         * method, body and cache type are copied; headers, timeout and sampling rate are left out.
         */
        private Request buildCacheRequest(MapiRequestInfo<?> request) {
            return new Request.Builder()
                    .url(requestRewriter.rewriteUrl(request.getName(), "mapi.service.example"))
                    .method(request.getMethod())
                    .input(request.getBody())
                    .defaultCacheType(convertCacheType(request.getCacheType()))
                    .build();
        }

        @Override
        public void remove(Identifiable request) {
            // Requests that are not MapiRequestInfo are ignored.
            if (request instanceof MapiRequestInfo) {
                networkService.cacheService().remove(buildCacheRequest((MapiRequestInfo<?>) request));
            }
        }

        @Override
        public void clear() {
            // Clears everything held by the network service's cache service.
            networkService.cacheService().clear();
        }

    }
}
