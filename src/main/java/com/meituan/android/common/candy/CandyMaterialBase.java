/*
 * Base for request descriptions. Subclasses supply the URI, credentials, POST flag, default
 * version and policy. From that URI it derives scheme, host, port and raw path, returning null, or
 * -1 for the port, when the URI is null. Package code may set the method and headers before
 * signing, and a computed method is cached in its field.
 */
package com.meituan.android.common.candy;

import java.net.URI;
import java.util.Map;

import com.meituan.android.common.utils.mtguard.MTGLog.MTGLogger;

public abstract class CandyMaterialBase implements CandyOriginalMaterial {
    private String method = null;

    public String getScheme() {
        URI uri = uri();
        if (uri == null)
            return null;
        return uri.getScheme();
    }

    public String getHost() {
        URI uri = uri();
        if (uri == null)
            return null;
        return uri.getHost();
    }

    public int getPort() {
        URI uri = uri();
        if (uri == null)
            return -1;
        return uri.getPort();
    }

    public String getRawPath() {
        URI uri = uri();
        if (uri == null)
            return null;
        return uri.getRawPath();
    }

    protected abstract URI uri();

    protected abstract String username();

    protected abstract String password();

    public String getUsername() {
        return this.username();
    }

    public String getPassword() {
        return this.password();
    }

    /**
     * Starts from defaultVersion and lets a non-null policy replace it for this URI, keeping the
     * default if the policy throws. It falls back to Ver1_0 when the result is null, including
     * when the policy itself returns null.
     */
    public CandyVersion getVersion() {
        CandyVersion ver = null;
        ver = defaultVersion();
        if (policy() != null) {
            try {
                ver = policy().getVersion(getUri());
            } catch (Exception e) {
                MTGLogger.error(e);
            }
        }
        return ver == null ? CandyVersion.Ver1_0 : ver;
    }

    public String getMethod() {
        // An explicit method set by setMethod wins; an empty string counts as unset.
        if (method != null && method.length() > 0)
            return method;
        if (this.isPost()) {
            method = "POST";
        } else {
            method = "GET";
        }
        return method;
    }

    public URI getUri() {
        return this.uri();
    }

    protected abstract boolean isPost();

    void setMethod(String method) {
        this.method = method;
    }

    private String label = null;

    private Map<String, String> headers = null;

    public Map<String, String> getHeaders() {
        return headers;
    }

    void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    protected abstract CandyVersion defaultVersion();

    protected abstract CandyPolicy policy();
}
