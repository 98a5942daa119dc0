/*
 * Defines one-way conversions between method values and HTTP bodies; Retrofit asks each factory in
 * order and takes the first non-null converter.
 */
package com.sankuai.meituan.retrofit2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Turns a value into another: a method's body parameter into a request body, a response body into
 * the method's result type.
 */
public interface Converter<F, T> {
    T convert(F value) throws IOException;

    /**
     * Makes converters for the types it knows; null for the others, which the next factory added to
     * the Retrofit then gets.
     */
    abstract class Factory {
        /**
         * Both hooks return null by default, so a subclass overrides only the direction and types
         * it supports.
         */
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return null;
        }

        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                Annotation[] methodAnnotations, Retrofit retrofit) {
            return null;
        }
    }
}
