/*
 * Runs one service-method invocation. execute claims the call, gets a Request from the
 * ServiceMethod, passes it through the Retrofit's interceptors to the call factory via
 * InterceptorChain, and converts a 2xx body. enqueue runs the same execute on a shared pool and
 * posts the outcome to the main thread; clone gives an unsent copy.
 */
package com.sankuai.meituan.retrofit2;

import android.os.Handler;
import android.os.Looper;

import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A call of a service method: builds the request from the arguments, runs it through the
 * Retrofit's interceptors to the call factory, and converts a 2xx body to the result type.
 */
final class RealCall<T> implements Call<T> {
    /**
     * Shared by every enqueued call; idle threads are reused, and new ones are started as needed.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Retrofit retrofit;
    private final ServiceMethod serviceMethod;
    private final Object[] args;
    private boolean executed;

    RealCall(Retrofit retrofit, ServiceMethod serviceMethod, Object[] args) {
        this.retrofit = retrofit;
        this.serviceMethod = serviceMethod;
        // Proxies pass null for methods without parameters; an empty array lets toRequest index
        // the arguments the same way in every case.
        this.args = args == null ? new Object[0] : args;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Response<T> execute() throws IOException {
        // The check and the set happen under one lock, so when two execute calls race on the same
        // call, exactly one proceeds.
        synchronized (this) {
            if (executed) {
                throw new IllegalStateException("Already executed.");
            }
            executed = true;
        }
        Request request = serviceMethod.toRequest(args);
        RawResponse rawResponse = new InterceptorChain(retrofit.interceptors(), 0, request).proceed(request);
        if (rawResponse == null) {
            throw new IOException("No response");
        }
        ResponseBody body = rawResponse.body();
        T converted = null;
        // Only a 2xx response with a body is converted; otherwise the Response's body is null,
        // while code and message are still available.
        if (rawResponse.code() >= 200 && rawResponse.code() < 300 && body != null) {
            converted = (T) serviceMethod.toResponse(body);
        }
        return new Response<T>(rawResponse, converted);
    }

    @Override
    public void enqueue(final Callback<T> callback) {
        // Bound to the main looper, so callbacks reach the main thread whichever thread calls
        // enqueue.
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Response<T> response = execute();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(RealCall.this, response);
                        }
                    });
                } catch (final Throwable t) {
                    // Catches everything execute throws, including argument errors from toRequest
                    // and the IllegalStateException of an already used call.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(RealCall.this, t);
                        }
                    });
                }
            }
        });
    }

    @Override
    public Call<T> clone() {
        return new RealCall<T>(retrofit, serviceMethod, args);
    }

    /** Hands the request to each interceptor in turn, and then to the call factory. */
    private final class InterceptorChain implements Interceptor.Chain {
        private final List<Interceptor> interceptors;
        private final int index;
        private final Request request;

        InterceptorChain(List<Interceptor> interceptors, int index, Request request) {
            this.interceptors = interceptors;
            this.index = index;
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public RawResponse proceed(Request request) throws IOException {
            // Example: with interceptors A and B, execute gives A a chain at index 1; A's proceed
            // gives B a chain at index 2; B's proceed reaches the call factory.
            if (index < interceptors.size()) {
                return interceptors.get(index).intercept(new InterceptorChain(interceptors, index + 1, request));
            }
            return retrofit.callFactory().get(request).execute();
        }
    }
}
