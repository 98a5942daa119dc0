/*
 * Parses one service method once, then builds the request for each invocation. The constructor
 * reads the method annotations for the verb, relative URL, fixed headers, form encoding and
 * downgrade flag. It checks that the return type is Call<T> or Observable<T> and picks the
 * response converter for T. toRequest walks the arguments by their parameter annotations to fill
 * the URL, query, headers and body, then resolves against the base URL. toResponse applies the
 * chosen converter.
 */
package com.sankuai.meituan.retrofit2;

import com.sankuai.meituan.retrofit2.http.AUTODOWNGRADE;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.HeaderMap;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.PUT;
import com.sankuai.meituan.retrofit2.http.DELETE;
import com.sankuai.meituan.retrofit2.http.Path;
import com.sankuai.meituan.retrofit2.http.QueryMap;
import com.sankuai.meituan.retrofit2.http.Query;
import com.sankuai.meituan.retrofit2.http.Url;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What a service method's annotations say: the HTTP method, the relative URL, the headers, the
 * form, and what each parameter is; it builds the request of one invocation and converts the
 * response body to the method's result type.
 */
final class ServiceMethod {
    private final Retrofit retrofit;
    private final String httpMethod;
    private final String relativeUrl;
    private final List<Header> headers = new ArrayList<Header>();
    private final boolean formEncoded;
    private final boolean autoDowngrade;
    /** Whether the method returns an rx Observable of its result rather than a Call. */
    final boolean observable;
    private final Annotation[][] parameterAnnotations;
    private final Type[] parameterTypes;
    private final Annotation[] methodAnnotations;
    private final Converter<ResponseBody, ?> responseConverter;

    ServiceMethod(Retrofit retrofit, Method method) {
        this.retrofit = retrofit;
        this.methodAnnotations = method.getAnnotations();
        this.parameterAnnotations = method.getParameterAnnotations();
        this.parameterTypes = method.getGenericParameterTypes();
        String verb = null;
        String url = "";
        boolean form = false;
        boolean downgrade = false;
        // If several verb annotations are present, the last one this loop reads sets both the verb
        // and the URL; a missing verb fails below.
        for (Annotation annotation : methodAnnotations) {
            if (annotation instanceof POST) {
                verb = "POST";
                url = ((POST) annotation).value();
            } else if (annotation instanceof GET) {
                verb = "GET";
                url = ((GET) annotation).value();
            } else if (annotation instanceof PUT) {
                verb = "PUT";
                url = ((PUT) annotation).value();
            } else if (annotation instanceof DELETE) {
                verb = "DELETE";
                url = ((DELETE) annotation).value();
            } else if (annotation instanceof com.sankuai.meituan.retrofit2.http.Headers) {
                for (String line : ((com.sankuai.meituan.retrofit2.http.Headers) annotation).value()) {
                    // Splits at the first colon, so "X-Time: 10:30" gives name X-Time and value
                    // 10:30; a line with no colon, or one that starts with a colon, is rejected.
                    int colon = line.indexOf(':');
                    if (colon <= 0) {
                        throw new IllegalArgumentException("@Headers value must be in the form \"Name: Value\": " + line);
                    }
                    headers.add(new Header(line.substring(0, colon).trim(), line.substring(colon + 1).trim()));
                }
            } else if (annotation instanceof FormUrlEncoded) {
                form = true;
            } else if (annotation instanceof AUTODOWNGRADE) {
                downgrade = true;
            }
        }
        if (verb == null) {
            throw new IllegalArgumentException("HTTP method annotation is required on " + method.getName());
        }
        this.httpMethod = verb;
        this.relativeUrl = url;
        this.formEncoded = form;
        this.autoDowngrade = downgrade;

        // The return type must be parameterized, so a raw Call or Observable is rejected too.
        Type returnType = method.getGenericReturnType();
        if (!(returnType instanceof ParameterizedType) || (((ParameterizedType) returnType).getRawType() != Call.class
                && ((ParameterizedType) returnType).getRawType() != rx.Observable.class)) {
            throw new IllegalArgumentException("Service methods must return Call<T> or Observable<T>: " + method.getName());
        }
        this.observable = ((ParameterizedType) returnType).getRawType() == rx.Observable.class;
        // The first type argument is the result type; for example, Call<User> asks the converter
        // factories for User and fails now if none claims it.
        Type resultType = ((ParameterizedType) returnType).getActualTypeArguments()[0];
        this.responseConverter = retrofit.responseBodyConverter(resultType, methodAnnotations);
    }

    Request toRequest(Object[] args) throws IOException {
        String url = relativeUrl;
        StringBuilder query = new StringBuilder();
        // Starts from a fresh builder seeded with the fixed headers, so per-call headers never
        // accumulate across invocations.
        Headers.Builder headerBuilder = Headers.of(headers).newBuilder();
        FormBody.Builder form = formEncoded ? new FormBody.Builder() : null;
        RequestBody body = null;
        // A parameter may carry several annotations; each one is applied in turn with the same
        // argument.
        for (int p = 0; p < parameterAnnotations.length; p++) {
            Object value = args[p];
            for (Annotation annotation : parameterAnnotations[p]) {
                if (annotation instanceof Url) {
                    // @Url replaces the whole relative URL, discarding any substitutions that
                    // earlier @Path parameters made.
                    url = String.valueOf(value);
                } else if (annotation instanceof Path) {
                    if (value == null) {
                        throw new IllegalArgumentException("Path parameter \"" + ((Path) annotation).value() + "\" value must not be null.");
                    }
                    // Example: "a b/c" encodes to a%20b%2Fc, so a path value cannot add segments;
                    // "." and ".." pass through encoding unchanged, so they are rejected to keep
                    // them from moving up the path.
                    String encodedPath = encode(String.valueOf(value));
                    if (".".equals(encodedPath) || "..".equals(encodedPath)) {
                        throw new IllegalArgumentException("Path parameter \"" + ((Path) annotation).value() + "\" value must not be '.' or '..'.");
                    }
                    // Every occurrence of the placeholder is replaced; a placeholder with no
                    // matching parameter stays in the URL.
                    url = url.replace("{" + ((Path) annotation).value() + "}", encodedPath);
                } else if (annotation instanceof QueryMap) {
                    if (value != null) {
                        // Entries with null values are skipped; keys and values are encoded the
                        // same way as @Query, in the map's iteration order.
                        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                            if (entry.getValue() != null) {
                                query.append(query.length() > 0 ? "&" : "").append(encode(String.valueOf(entry.getKey())))
                                        .append('=').append(encode(String.valueOf(entry.getValue())));
                            }
                        }
                    }
                } else if (annotation instanceof Query) {
                    if (value != null) {
                        // Example: @Query("q") "x y" followed by @Query("n") 2 builds q=x%20y&n=2;
                        // a null argument adds nothing.
                        query.append(query.length() > 0 ? "&" : "")
                                .append(encode(((Query) annotation).value())).append('=').append(encode(String.valueOf(value)));
                    }
                } else if (annotation instanceof Field) {
                    if (value != null) {
                        requireForm(form, "@Field");
                        // Names and values go to FormBody.Builder unencoded; it applies form
                        // encoding, which writes spaces as '+'.
                        form.add(((Field) annotation).value(), String.valueOf(value));
                    }
                } else if (annotation instanceof FieldMap) {
                    requireForm(form, "@FieldMap");
                    if (value != null) {
                        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                            if (entry.getValue() != null) {
                                form.add(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                            }
                        }
                    }
                } else if (annotation instanceof com.sankuai.meituan.retrofit2.http.Header) {
                    if (value != null) {
                        // The value is appended, not set, so it adds to any fixed header of the
                        // same name.
                        headerBuilder.add(((com.sankuai.meituan.retrofit2.http.Header) annotation).value(), String.valueOf(value));
                    }
                } else if (annotation instanceof HeaderMap) {
                    if (value != null) {
                        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                            headerBuilder.add(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                        }
                    }
                } else if (annotation instanceof Body) {
                    if (value == null) {
                        throw new IllegalArgumentException("Body parameter value must not be null.");
                    }
                    // The request converter is looked up on each invocation, using this
                    // parameter's declared type and annotations; the built-ins pass RequestBody
                    // arguments through unchanged.
                    Converter<Object, RequestBody> converter = retrofit.requestBodyConverter(parameterTypes[p],
                            parameterAnnotations[p], methodAnnotations);
                    body = converter.convert(value);
                }
            }
        }
        // With form encoding the form wins: it replaces any @Body result, and an empty form still
        // gives an empty body.
        if (form != null) {
            body = form.build();
        }
        String fullUrl = resolve(url);
        if (query.length() > 0) {
            fullUrl += (fullUrl.indexOf('?') >= 0 ? "&" : "?") + query;
        }
        // A Content-Type from @Headers, @Header or @HeaderMap takes precedence, matched
        // case-insensitively; a body without a content type adds no header.
        if (body != null && body.contentType() != null && !hasHeader(headerBuilder, "Content-Type")) {
            headerBuilder.add("Content-Type", body.contentType());
        }
        // Passes the verb, full URL, headers, body and the @AUTODOWNGRADE flag; the remaining
        // arguments are the same for every request.
        return new Request(fullUrl, httpMethod, headerBuilder.build().get(), body, autoDowngrade, false,
                new CacheOrigin.Builder().build(), "");
    }

    /**
     * Applied by RealCall only to a 2xx body; the converter was fixed when the method was parsed.
     */
    Object toResponse(ResponseBody body) throws IOException {
        return responseConverter.convert(body);
    }

    /** An absolute URL stands as it is; a relative one is resolved against the base URL. */
    private String resolve(String url) {
        okhttp3.HttpUrl base = okhttp3.HttpUrl.parse(retrofit.baseUrl());
        okhttp3.HttpUrl resolved = base.resolve(url);
        // Null when the relative text cannot form a valid URL against the base.
        if (resolved == null) {
            throw new IllegalArgumentException("Malformed URL. Base: " + retrofit.baseUrl() + ", Relative: " + url);
        }
        return resolved.toString();
    }

    private static boolean hasHeader(Headers.Builder builder, String name) {
        // Scans a built snapshot case-insensitively; the builder itself is left unchanged.
        for (Header header : builder.build().get()) {
            if (header.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private static void requireForm(FormBody.Builder form, String what) {
        if (form == null) {
            throw new IllegalArgumentException(what + " parameters can only be used with form encoding.");
        }
    }

    private static String encode(String s) {
        try {
            // URLEncoder writes spaces as '+', which a path or query would read literally;
            // swapping to %20 cannot touch a real plus, because URLEncoder has already written
            // that as %2B.
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
