/*
 * Declares one lookup that maps a request URI to a signing version.
 */
package com.meituan.android.common.candy;

import java.net.URI;

/**
 * Chooses the signing version per request URI; null leaves the default version.
 */
public interface CandyPolicy {
    CandyVersion getVersion(URI uri);
}
