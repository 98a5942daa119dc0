package com.dianping.titans.service;

import android.net.Uri;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * JSON through the container's Gson (only @Expose fields), and the names offline bundles and their
 * resources are stored under.
 */
public class JsonUtils {

    public static String toJson(Object object) {
        return GsonHolder.getGson().toJson(object);
    }

    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String json, Type type) {
        return (T) GsonHolder.getGson().fromJson(json, type);
    }

    /** A directory name for a bundle: the MD5 of its name in hex, safe on any file system. */
    public static String toFileName(String name) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The name a resource is kept under: host and path without scheme, query or fragment; a page
     * whose path ends in "/" is its index.html.
     */
    public static String toResourceName(String url, boolean isHtml) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        if (isHtml && path.endsWith("/")) {
            path += "index.html";
        }
        return (uri.getHost() == null ? "" : uri.getHost()) + path;
    }
}
