/*
 * Marks an interface method as an HTTP DELETE. The annotation is retained at run time so it can be
 * read through reflection, and it applies only to methods.
 */
package com.sankuai.meituan.retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A DELETE request to the relative URL given, or to the URL of the {@link Url} parameter.
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DELETE {
    String value() default "";
}
