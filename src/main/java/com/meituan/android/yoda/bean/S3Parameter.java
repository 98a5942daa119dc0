/*
 * A holder of public fields read by the upload code as they arrived, with no checks.
 */
package com.meituan.android.yoda.bean;

/**
 * Where the face pages upload their images and video: the storage URL, the key's directory and
 * the signed form fields the storage asks for.
 */
public class S3Parameter {

    public String url;
    public String dir;
    public String accessid;
    public String policy;
    public String signature;
}
