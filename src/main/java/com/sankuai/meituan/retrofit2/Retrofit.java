/*
 * Creates dynamic-proxy implementations of service interfaces. Each invocation looks up or builds
 * a cached ServiceMethod, wraps it with the arguments in a RealCall, and returns that call or an
 * rx Observable over it. The Builder fixes the base URL, call factory, converters and
 * interceptors, and the built lists are unmodifiable copies. ServiceMethod and RealCall call back
 * into this class for converters, interceptors and the call factory.
 */
package com.sankuai.meituan.retrofit2;

import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turns an interface of annotated methods into calls: each method makes a {@link Call} that
 * builds its request from the arguments, passes it through the interceptors and sends it with the
 * call factory; the converters turn bodies and results.
 */
public final class Retrofit {
    private final String baseUrl;
    private final RawCall.Factory callFactory;
    private final List<Converter.Factory> converterFactories;
    private final List<Interceptor> interceptors;
    /**
     * Caches parsed methods, so each method's annotations are read and its response converter is
     * found only once.
     */
    private final Map<Method, ServiceMethod> serviceMethods = new ConcurrentHashMap<Method, ServiceMethod>();

    Retrofit(String baseUrl, RawCall.Factory callFactory, List<Converter.Factory> converterFactories,
            List<Interceptor> interceptors) {
        this.baseUrl = baseUrl;
        this.callFactory = callFactory;
        // Wrapped as unmodifiable, so the lists that RealCall and the converter lookups see cannot
        // change after build.
        this.converterFactories = Collections.unmodifiableList(converterFactories);
        this.interceptors = Collections.unmodifiableList(interceptors);
    }

    public String baseUrl() {
        return baseUrl;
    }

    RawCall.Factory callFactory() {
        return callFactory;
    }

    List<Interceptor> interceptors() {
        return interceptors;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        // Proxies can only implement interfaces, so a class is rejected at once.
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Methods declared by Object, such as toString, are invoked on the handler
                        // itself, so they never parse annotations or send requests.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        // Runs before the cast below: building the ServiceMethod rejects a
                        // non-parameterized return type with a clear message, so the cast only
                        // sees checked types. A missing converter also fails here, on first
                        // invocation, not at create.
                        ServiceMethod serviceMethod = loadServiceMethod(method);
                        Call<Object> call = new RealCall<Object>(Retrofit.this, serviceMethod, args);
                        // Tells observe whether a null body is acceptable; only a result type of
                        // exactly Void qualifies.
                        boolean voidResult = ((ParameterizedType) method.getGenericReturnType())
                                .getActualTypeArguments()[0] == Void.class;
                        return serviceMethod.observable ? observe(call, voidResult) : call;
                    }
                });
    }

    /**
     * An Observable that sends the call when subscribed, on the I/O scheduler, and emits its
     * converted body; a response
     * outside 2xx, or one without a body unless the result type is Void, ends it with an
     * IOException naming the status.
     */
    private static rx.Observable<Object> observe(final Call<Object> call, final boolean voidResult) {
        return rx.Observable.fromCallable(new java.util.concurrent.Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Each subscription clones the call, so the Observable can be subscribed more than
                // once and sends a fresh request each time; the call built in invoke is never
                // executed itself.
                Response<Object> response = call.clone().execute();
                // Example: a 404 with reason Not Found ends the stream with IOException "HTTP 404
                // Not Found"; for a Void result, a 2xx emits null instead of failing.
                if (!response.isSuccessful() || response.body() == null && !voidResult) {
                    throw new java.io.IOException("HTTP " + response.code() + " " + response.message());
                }
                return response.body();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io());
    }

    private ServiceMethod loadServiceMethod(Method method) {
        // On a cache miss, builds the ServiceMethod, which parses the annotations and looks up the
        // response converter, then stores it for later invocations.
        ServiceMethod serviceMethod = serviceMethods.get(method);
        if (serviceMethod == null) {
            serviceMethod = new ServiceMethod(this, method);
            serviceMethods.put(method, serviceMethod);
        }
        return serviceMethod;
    }

    /** The first converter a factory offers for the body parameter's type. */
    @SuppressWarnings("unchecked")
    <T> Converter<T, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations) {
        // Factories are tried in list order, with the built-ins first, so an added factory cannot
        // replace the RequestBody pass-through; the first non-null answer wins.
        for (Converter.Factory factory : converterFactories) {
            Converter<?, RequestBody> converter = factory.requestBodyConverter(type, parameterAnnotations,
                    methodAnnotations, this);
            if (converter != null) {
                return (Converter<T, RequestBody>) converter;
            }
        }
        // Reached when no factory, built-in or added, claims the type; toRequest passes this
        // exception on to the caller.
        throw new IllegalArgumentException("Could not locate RequestBody converter for " + type);
    }

    /** The first converter a factory offers for the result type. */
    @SuppressWarnings("unchecked")
    <T> Converter<ResponseBody, T> responseBodyConverter(Type type, Annotation[] annotations) {
        // Uses the same first-match rule as request bodies; ResponseBody and Void are claimed by
        // the built-ins.
        for (Converter.Factory factory : converterFactories) {
            Converter<ResponseBody, ?> converter = factory.responseBodyConverter(type, annotations, this);
            if (converter != null) {
                return (Converter<ResponseBody, T>) converter;
            }
        }
        throw new IllegalArgumentException("Could not locate ResponseBody converter for " + type);
    }

    public static final class Builder {
        private String baseUrl;
        private RawCall.Factory callFactory;
        private final List<Converter.Factory> converterFactories = new ArrayList<Converter.Factory>();
        private final List<Interceptor> interceptors = new ArrayList<Interceptor>();

        public Builder baseUrl(String baseUrl) {
            // Validates early: text that is not an http or https URL, including null, fails here
            // instead of when the first request resolves against it.
            if (HttpUrl.parse(baseUrl) == null) {
                throw new IllegalArgumentException("Illegal URL: " + baseUrl);
            }
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder callFactory(RawCall.Factory callFactory) {
            this.callFactory = callFactory;
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            converterFactories.add(factory);
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Retrofit build() {
            // Both of these are required; the converter and interceptor lists may be empty.
            if (baseUrl == null) {
                throw new IllegalStateException("Base URL required.");
            }
            if (callFactory == null) {
                throw new IllegalStateException("Call factory required.");
            }
            List<Converter.Factory> factories = new ArrayList<Converter.Factory>();
            // The built-in converters come first, so RequestBody and ResponseBody pass unchanged.
            factories.add(new BuiltInConverters());
            factories.addAll(converterFactories);
            // Copies the interceptors, so adding to this builder afterwards does not change the
            // built Retrofit.
            return new Retrofit(baseUrl, callFactory, factories, new ArrayList<Interceptor>(interceptors));
        }
    }

    /** Passes request and response bodies through as they are, and drops the body for Void. */
    static final class BuiltInConverters extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Matched by exact class, so ResponseBody subclasses and parameterized types fall
            // through to the added factories.
            if (type == ResponseBody.class) {
                return new Converter<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody convert(ResponseBody value) {
                        return value;
                    }
                };
            }
            if (type == Void.class) {
                return new Converter<ResponseBody, Void>() {
                    @Override
                    public Void convert(ResponseBody value) {
                        // Closing releases the unread body; the converted value is always null.
                        value.close();
                        return null;
                    }
                };
            }
            return null;
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                Annotation[] methodAnnotations, Retrofit retrofit) {
            // Any Class assignable to RequestBody, including FormBody and custom subclasses,
            // passes through unchanged; generic types do not match.
            if (type instanceof Class && RequestBody.class.isAssignableFrom((Class<?>) type)) {
                return new Converter<RequestBody, RequestBody>() {
                    @Override
                    public RequestBody convert(RequestBody value) {
                        return value;
                    }
                };
            }
            return null;
        }
    }
}
