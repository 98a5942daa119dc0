package com.dianping.titans.offline.entity;

import com.google.gson.annotations.Expose;

import java.util.HashMap;

/**
 * One resource of an offline bundle: the URL it answers, the file that holds it, the headers and
 * content type it is served with, and the bundle's scope. noQuery marks a resource that answers
 * its URL whatever the query.
 */
public class BundleResource {
    @Expose
    private String name;
    @Expose
    private boolean noQuery;
    @Expose
    private String url;
    @Expose
    private HashMap<String, ?> headers;
    @Expose
    private String contentType;
    @Expose
    private String path;
    @Expose
    private String scope;

    public void setName(String name) {
        this.name = name;
    }

    public void setNoQuery(boolean noQuery) {
        this.noQuery = noQuery;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHeaders(HashMap<String, ?> headers) {
        this.headers = headers;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
