/*
 * Turns a request description into a signed URI. buildUri appends the client key, a timestamp, the
 * hashed user agent, a random nonce and, for versions other than Ver1_0, the version as query
 * parameters, then adds a signature parameter. The signature is computed by the native signer in
 * CandyJni over a message made of the method, a base string of the URL, and the sorted,
 * percent-encoded query and form parameters. Raw body bytes are sometimes appended to that
 * message. The version is fixed at construction from the material. It decides whether the base
 * string carries scheme, host and port, and whether the scheme joins the signed parameters.
 */
package com.meituan.android.common.candy;

import android.content.Context;
import android.net.Uri;
import android.net.Uri.Builder;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import com.meituan.android.common.utils.mtguard.MTGLog.MTGLogger;

import org.apache.http.Header;
import org.apache.http.impl.client.RequestWrapper;

public class CandyPreprocessor {

    /**
     * Replaced in the constructor by the material's version, which may come from its policy.
     */
    private CandyVersion version = CandyVersion.Ver1_0;
    private CandyOriginalMaterial material;
    /**
     * getHeaders returns null while this is null.
     */
    private RequestWrapper request;

    /**
     * Characters that Uri.encode leaves as they are but that this signing format escapes;
     * percentEncode replaces them after Uri.encode runs.
     */
    private static final Map<Character, String> CHAR_ENCODINGS =
            new HashMap<Character, String>();

    static {
        CHAR_ENCODINGS.put('!', "%21");
        CHAR_ENCODINGS.put('\'', "%27");
        CHAR_ENCODINGS.put('(', "%28");
        CHAR_ENCODINGS.put(')', "%29");
        CHAR_ENCODINGS.put('*', "%2A");
    }

    // CHECKSTYLE:OFF
    private static final Map<String, String> URI_ENCODINGS =
            new HashMap<String, String>();

    static {
        URI_ENCODINGS.put("!", "%21");
        URI_ENCODINGS.put("#", "%23");
        URI_ENCODINGS.put("$", "%24");
        URI_ENCODINGS.put("&", "%26");
        URI_ENCODINGS.put("'", "%27");
        URI_ENCODINGS.put("(", "%28");
        URI_ENCODINGS.put(")", "%29");
        URI_ENCODINGS.put("*", "%2A");
        URI_ENCODINGS.put("+", "%2B");
        URI_ENCODINGS.put(",", "%2C");
        URI_ENCODINGS.put("/", "%2F");
        URI_ENCODINGS.put(":", "%3A");
        URI_ENCODINGS.put(";", "%3B");
        URI_ENCODINGS.put("=", "%3D");
        URI_ENCODINGS.put("?", "%3F");
        URI_ENCODINGS.put("@", "%40");
        URI_ENCODINGS.put("[", "%5B");
        URI_ENCODINGS.put("]", "%5D");
        URI_ENCODINGS.put("\n", "%0A");
        URI_ENCODINGS.put("\r", "%0D");
        URI_ENCODINGS.put("\r\n", "%0D%0A");
        URI_ENCODINGS.put(" ", "%20");
        URI_ENCODINGS.put("\"", "%22");
        URI_ENCODINGS.put("%", "%25");
        URI_ENCODINGS.put("-", "%2D");
        URI_ENCODINGS.put(".", "%2E");
        URI_ENCODINGS.put("<", "%3C");
        URI_ENCODINGS.put(">", "%3E");
        URI_ENCODINGS.put("\\", "%5C");
        URI_ENCODINGS.put("^", "%5E");
        URI_ENCODINGS.put("_", "%5F");
        URI_ENCODINGS.put("`", "%60");
        URI_ENCODINGS.put("{", "%7B");
        URI_ENCODINGS.put("|", "%7C");
        URI_ENCODINGS.put("}", "%7D");
        URI_ENCODINGS.put("~", "%7E");
    }
    // CHECKSTYLE:ON

    CandyPreprocessor(CandyOriginalMaterial material) {
        this.material = material;
        // Read once here, so a policy is consulted only when the preprocessor is created.
        version = material.getVersion();
    }

    Header[] getHeaders() {
        if (request == null) {
            return null;
        }
        return request.getAllHeaders();
    }

    URI buildUri(Context context) throws Exception {
        if (context == null) {
            throw new Exception("CandyPreprocessor context is null");
        }
        if (material == null) {
            throw new Exception("CandyPreprocessor CandyOriginalMaterial is null");
        }

        // Fetched before any parameter is added, because the __skck value below reads this field.
        if (TextUtils.isEmpty(CandyJni.Client_KEY))
            CandyJni.ClientKey(context);

        if (material.getUri() == null) {
            throw new Exception("CandyPreprocessor finalURI is null");
        }

        // Going through the ASCII form percent-escapes non-ASCII characters of the java.net.URI
        // before Android's Uri parses it.
        Builder uriParam = Uri.parse(material.getUri().toASCIIString()).buildUpon();

        uriParam.appendQueryParameter("__skck", CandyJni.Client_KEY);
        // Timestamp in whole seconds, e.g. 12345678 ms becomes 12345.
        uriParam.appendQueryParameter("__skts", System.currentTimeMillis() / 1000L + "");

        if (material.getUserAgent() != null) {
            // The user agent is sent only as its 32-character MD5 hex; a null agent is hashed as
            // the empty string.
            uriParam.appendQueryParameter("__skua", md5Hex(material.getUserAgent()));
        } else {
            uriParam.appendQueryParameter("__skua", md5Hex(""));
        }

        // A fresh random UUID on each call, so two URIs built in the same second still differ.
        uriParam.appendQueryParameter("__skno", UUID.randomUUID().toString());
        if (version != CandyVersion.Ver1_0)
            uriParam.appendQueryParameter("__skvs", version.toString());
        // Signed after every other parameter is appended, since the signature covers the builder's
        // current query; __skcy is added only afterwards and so never enters its own input.
        String sig = getParametersSignature(uriParam, context);
        if (!TextUtils.isEmpty(sig)) {
            uriParam.appendQueryParameter("__skcy", sig);
        } else {
            uriParam.appendQueryParameter("__skcy", null);
        }
        return URI.create(uriParam.toString());
    }

    private String getParametersSignature(Builder uriParameter, Context context) throws Exception {
        if (uriParameter == null) {
            throw new Exception("CandyPreprocessor getParametersSignature builder is null");
        }

        String normalizedURI = getBaseString();
        if (TextUtils.isEmpty(normalizedURI)) {
            throw new Exception("CandyPreprocessor getParametersSignature normalizedURI is null");
        }

        // Collect the parameters to sign
        List<Map.Entry<String, String>> params = new ArrayList<Map.Entry<String, String>>();
        // Takes the URI's query, which now includes the __sk parameters, and decodes it with
        // Uri.decode, so a + stays a +.
        collectQueryParams(params, uriParameter, false);

        // Ver1_0 also signs the scheme as a pseudo-parameter, which is signed but not added to the
        // URI.
        if (version == CandyVersion.Ver1_0)
            addEntry(params, new KeyValue2("__sksc", material.getScheme())); //__sksc == Scheme

        // A form body contributes its fields as parameters. The /? prefix lets Uri parse the body
        // as a query, and URLDecoder is then used so + becomes a space.
        if (isFormEncoded()) {
            Builder builder = Uri.parse("/?" + new String(material.getBody())).buildUpon();
            collectQueryParams(params, builder, true);
        }

        // Keys and values are re-encoded uniformly after decoding, so a=%41 and a=A sign the same.
        params = encodeEntries(params);
        // String.compareTo puts uppercase letters before _ and _ before lowercase, so the __sk
        // keys sort ahead of a key like b.
        sortParams(params);

        // Sign the request
        String paramString = joinParams(params);
        String signMessage = material.getMethod() + " " + normalizedURI + " " + paramString;

        byte[] signMessagebytes;
        // Form fields are already in the parameter list, so the body is not appended. Otherwise a
        // non-null body follows the text message byte for byte, and an empty body adds nothing.
        // getBytes uses the platform default charset.
        if (isFormEncoded()) {
            signMessagebytes = signMessage.getBytes();
        } else if (material.getBody() == null) {
            signMessagebytes = signMessage.getBytes();
        } else {
            byte[] body = signMessage.getBytes();
            signMessagebytes = new byte[body.length + material.getBody().length];
            System.arraycopy(body, 0, signMessagebytes, 0, body.length);
            System.arraycopy(material.getBody(), 0, signMessagebytes, body.length, material.getBody().length);
        }

        // A null or empty result leads buildUri to take its other branch for __skcy.
        String signature = CandyJni.getCandyDataWithKeyForJava(context, signMessagebytes, "CandyKey");

        return signature;
    }

    private String getBaseString() throws Exception {
        if (this.material == null) {
            throw new Exception("CandyPreprocessor baseString candyOriginalMaterial is null");
        }

        String baseStr = "";
        // Only Ver1_0 puts scheme, optional credentials, host and port in the base; other versions
        // sign the path alone.
        if (version == CandyVersion.Ver1_0) {
            if (TextUtils.isEmpty(this.material.getScheme())) {
                throw new Exception("CandyPreprocessor baseString Scheme is null");
            }

            String linking = "";
            // Credentials appear only when a password is present; the anonymous material in
            // CandyUri returns null for both, so its base has none.
            if (TextUtils.isEmpty(material.getPassword())) {
                linking = material.getScheme() + "://";
            } else {
                linking = material.getScheme() + "://" + material.getPassword() + ":" + material.getUsername() + "@";
            }
            if (material.getPort() == -1 || material.getPort() == 80) {
                baseStr = linking + material.getHost();
            } else {
                baseStr = linking + material.getHost() + ":" + material.getPort();
            }
        }

        if (TextUtils.isEmpty(material.getRawPath())) {
            baseStr += "/";
        } else {
            baseStr = baseStr + material.getRawPath();
        }

        return baseStr;
    }

    private void addEntry(List<Map.Entry<String, String>> parameters, Map.Entry<String, String> entry) {
        // Entries with a null or empty key are dropped, which also removes the empty part that
        // a&&b produces.
        if (TextUtils.isEmpty(entry.getKey())) {
            return;
        }
        parameters.add(entry);
    }

    private void collectQueryParams(List<Map.Entry<String, String>> parameters,
                                    Builder builder, boolean urlEncode) {
        if (parameters == null) {
            return;
        }
        if (builder == null) {
            return;
        }
        if (builder.build() == null) {
            return;
        }
        List<Map.Entry<String, String>> leftOverParams = null;
        String queryRaw = builder.build().getEncodedQuery();
        leftOverParams = new ArrayList<Map.Entry<String, String>>();
        parseQuery(leftOverParams, queryRaw);

        Iterator<Map.Entry<String, String>> iter = leftOverParams.iterator();
        Map.Entry<String, String> entry;
        while (iter.hasNext()) {
            entry = iter.next();
            String key = entry.getKey();
            String value = entry.getValue();
            String newKey;
            String newValue;
            // Form bodies use URLDecoder, which turns + into a space and throws
            // IllegalArgumentException on a malformed escape; that exception propagates from here.
            // Query parameters use Uri.decode.
            if (urlEncode) {
                try {
                    newKey = URLDecoder.decode(key, "utf-8");
                    newValue = URLDecoder.decode(value, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    MTGLogger.error(e);
                    // Stops at the first decoding failure, keeping the entries already added.
                    return;
                }
            } else {
                newKey = Uri.decode(key);
                newValue = Uri.decode(value);
            }
            addEntry(parameters, new KeyValue2(newKey, newValue));
        }
    }

    @SuppressWarnings("unchecked")
    private void parseQuery(List<Map.Entry<String, String>> parameters,
                            String parameterString) {
        if (parameters == null) {
            return;
        }

        if (TextUtils.isEmpty(parameterString)) {
            return;
        }
        String[] parts = parameterString.split("&");
        for (String part : parts) {
            // A limit of 2 keeps later = signs in the value: a=b=c gives key a and value b=c, and
            // a bare flag gets an empty value.
            String[] pair = part.split("=", 2);
            if (pair.length < 1) {
                continue;
            } else if (pair.length == 1) {
                addEntry(parameters, new KeyValue2(pair[0], ""));
            } else {
                addEntry(parameters, new KeyValue2(pair[0], pair[1]));
            }
        }
    }

    private String encodeComponent(String text) {
        // Example: a b!* becomes a%20b%21%2A, since Uri.encode escapes the space and percentEncode
        // escapes the ! and *.
        return percentEncode(Uri.encode(text, "-._~"));
    }

    private String percentEncode(String text) {
        if (text == null) {
            return null;
        }

        StringBuffer buf = new StringBuffer();
        for (char c : text.toCharArray()) {
            String enc = CHAR_ENCODINGS.get(c);
            buf.append((enc != null) ? enc : c);
        }

        return buf.toString();
    }

    private List<Map.Entry<String, String>> encodeEntries(
            List<Map.Entry<String, String>> parameters) {
        List<Map.Entry<String, String>> encodedParameters = new ArrayList<Map.Entry<String, String>>();
        // Builds new entries rather than editing the given ones, so the caller's list is left as
        // it was.
        for (Map.Entry<String, String> entry : parameters) {
            Map.Entry<String, String> pair = new KeyValue2(
                    encodeComponent(entry.getKey()),
                    encodeComponent(entry.getValue()));
            encodedParameters.add(pair);
        }
        return encodedParameters;
    }

    private String joinParams(List<Map.Entry<String, String>> params) {
        String joinedParams = "";
        String pStr = null;
        for (Map.Entry<String, String> p : params) {
            // Each pair is followed by &, and the final & is trimmed; an empty list yields an
            // empty string.
            pStr = p.getKey() + "=" + p.getValue() + "&";
            joinedParams = joinedParams + pStr;
        }
        if (joinedParams.endsWith("&")) {
            joinedParams = joinedParams.subSequence(0, joinedParams.length() - 1).toString();
        }
        return joinedParams;
    }

    private boolean isGzipEncoded() {
        boolean gzip = false;
        Map<String, String> reqHeaders = material.getHeaders();
        if (reqHeaders == null)
            return gzip;

        for (Map.Entry<String, String> kv : reqHeaders.entrySet()) {
            String key = kv.getKey();
            String vale = kv.getValue();

            // Header names match case-insensitively and values by substring, so gzip, deflate
            // counts.
            if (key.equalsIgnoreCase("content-encoding") && vale.toLowerCase(Locale.getDefault()).contains("gzip")) {
                gzip = true;
                break;
            }
        }
        return gzip;
    }

    private boolean isFormEncoded() {
        // A gzip body is not parsed as form fields even with a form content type; its raw bytes
        // are appended to the signed message instead.
        if (isGzipEncoded())
            return false;

        String contentType = material.getContentType();
        // Substring match, so a type with a charset suffix still counts.
        return contentType != null
                && contentType.contains("application/x-www-form-urlencoded");
    }

    // Stable sorts: the result is ordered by key, entries with equal keys by value
    private void sortParams(List<Map.Entry<String, String>> params) {
        // The value sort has to run first; with the two sorts swapped the list would end up
        // ordered by value alone.
        Collections.sort(params, (left, right) -> left.getValue().compareTo(right.getValue()));
        Collections.sort(params, (left, right) -> left.getKey().compareTo(right.getKey()));
    }

    private String md5Hex(String text) {
        if (text == null) {
            return text;
        }
        String sRet = "";
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(text.getBytes());
            // BigInteger drops leading zeros, so a digest whose first byte is 0x0a yields 31 hex
            // digits and gets one 0 prepended.
            sRet = new BigInteger(1, m.digest()).toString(16);
            while (sRet.length() < 32) {
                sRet = "0" + sRet;
            }
        } catch (Exception e) {
            MTGLogger.error(e);
            // Any failure gives an empty string rather than an exception.
            sRet = "";
        }
        return sRet;
    }

    /**
     * Minimal Map.Entry holding one pair; a list of these may hold repeated keys such as a=1&a=2,
     * and the sort keeps both.
     */
    private class KeyValue2<K, V> implements Map.Entry<K, V> {
        private final K key;
        private V value;

        KeyValue2(K key, V value) {
            this.key = key;
            this.value = value;
        }

        public K getKey() {
            return key;
        }

        public V getValue() {
            return value;
        }

        public V setValue(V value) {
            V oldValue = this.value;
            this.value = value;
            return oldValue;
        }
    }
}
