package com.meituan.passport.pojo.request;

/**
 * A request whose parameters go in the form body; the subclasses add their fields.
 */
public class FieldRequest extends RequestParams {
}
