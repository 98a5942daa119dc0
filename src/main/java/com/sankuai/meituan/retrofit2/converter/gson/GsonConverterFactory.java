/*
 * Builds JSON converters from one Gson instance. responseBodyConverter looks up the type adapter
 * once per call and returns a converter that reads a body's stream as UTF-8 JSON.
 * requestBodyConverter serializes a value with its declared type into a UTF-8 JSON body. Both
 * directions use UTF-8 whatever charset the response declares.
 */
package com.sankuai.meituan.retrofit2.converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

/**
 * Converts bodies to and from JSON with Gson: any type, so it belongs last among the factories.
 */
public final class GsonConverterFactory extends Converter.Factory {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson;

    /**
     * A null Gson fails here at construction rather than at the first conversion.
     */
    private GsonConverterFactory(Gson gson) {
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        this.gson = gson;
    }

    public static GsonConverterFactory create() {
        return create(new Gson());
    }

    public static GsonConverterFactory create(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                InputStream source = value.source();
                // A body without a stream converts to null.
                if (source == null) {
                    return null;
                }
                JsonReader reader = gson.newJsonReader(new InputStreamReader(source, UTF_8));
                try {
                    return adapter.read(reader);
                } finally {
                    reader.close();
                    value.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(final Type type, Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations, Retrofit retrofit) {
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) {
                // Serializing with the declared type rather than the value's runtime class keeps
                // generic types, and a null value becomes the JSON text null.
                return RequestBodyBuilder.build(gson.toJson(value, type).getBytes(UTF_8), "application/json; charset=UTF-8");
            }
        };
    }
}
