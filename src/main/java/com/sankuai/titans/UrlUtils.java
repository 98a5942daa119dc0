package com.sankuai.titans;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class UrlUtils {

    /**
     * Return the filtered uri from the uri provided.<br/>
     *
     * @param uri to be filtered
     *
     * @return the filtered uri, which keeps only the whitelist params of the origin uri and drops the fragment.
     * if the origin uri is <i>"scheme://host:port/path;parameters?key1=value1&key2=value2#fragment"</i> , and the whitelist params are :
     *
     *              key1
     *              key5
     *
     * then the filtered uri is <i>"scheme://host:port/path;parameters?key1=value1"</i>
     */
    public static String buildFilteredUrl(Uri uri) {

        // A null uri yields "", not a partial URL.
        if (uri == null) {
            return "";
        }

        // Kept parameters follow whitelist order, not their order in the uri.
        List<String> whitelist = ParamWhitelist.getInstance().getWhitelist();

        StringBuilder builder = new StringBuilder();

        //temp url, such as "scheme://host:port/path"
        String tempUrl = buildBaseUrl(uri);
        builder.append(tempUrl);

        //temp params, such as "key1=value1"
        String tempParams = "";

        // Opaque uris such as "mailto:a@b" are not hierarchical and have no query to read, so only
        // the base part is returned.
        if (uri.isHierarchical() && whitelist.size() > 0) {

            StringBuilder paramsBuilder = new StringBuilder();

            for (int i = 0; i < whitelist.size(); i++) {
                String key = whitelist.get(i);
                // Returns only the first value for a repeated key, in decoded form; it is
                // re-encoded when appended.
                String value = uri.getQueryParameter(key);

                // Missing and empty values are both dropped, so "?key1=&key5=v" keeps only
                // "key5=v".
                if (!TextUtils.isEmpty(value)) {
                    paramsBuilder.append(key);
                    paramsBuilder.append("=");

                    paramsBuilder.append(Uri.encode(value));
                    paramsBuilder.append("&");
                }
            }

            //remove the last '&'
            if (paramsBuilder.length() > 0) {
                // Every kept pair ends with "&", so trimming one character leaves
                // "key1=value1&key5=value5".
                paramsBuilder.deleteCharAt(paramsBuilder.length() - 1);
            }

            tempParams = paramsBuilder.toString();
        }

        // With no kept parameters the result has no "?" at all.
        if (tempParams.length() > 0) {
            builder.append("?");
            builder.append(tempParams);
        }

        return builder.toString();
    }

    /**
     * Return the base url from the uri provided.<br/>
     *
     * @param uri to get base url from
     *
     * @return the base url
     */
    public static String buildBaseUrl(Uri uri) {

        if (uri == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        //scheme
        String scheme = uri.getScheme();

        if (scheme != null) {
            builder.append(scheme);
            builder.append(":");
        }

        if (uri.isOpaque()) {
            // Everything after the scheme is kept as encoded, which for opaque uris excludes the
            // fragment.
            builder.append(uri.getEncodedSchemeSpecificPart());
        } else {
            // Authority (with encoded userinfo, host, port)
            String authority = uri.getEncodedAuthority();
            if (authority != null) {
                builder.append("//").append(authority);
            }
            //encoded path
            String path = uri.getEncodedPath();
            if (path != null) {
                builder.append(path);
            }
        }

        return builder.toString();
    }

}
