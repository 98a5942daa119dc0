package com.meituan.android.nom.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于修饰，哪些方法应该被nom管理
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface NomApiInterface
{

}
