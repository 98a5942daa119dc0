/*
 * Keeps an ordered, immutable list of headers. Changes go through a Builder that newBuilder seeds
 * with a copy, and build snapshots the builder's list, so later builder edits never reach an
 * already built Headers.
 */
package com.sankuai.meituan.retrofit2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The headers of a request or response, in order; a name may stand more than once.
 */
public final class Headers {
    private final List<Header> headers;

    private Headers(List<Header> headers) {
        // Copying before wrapping keeps the instance unchanged even if the caller's list is
        // modified afterwards.
        this.headers = Collections.unmodifiableList(new ArrayList<Header>(headers));
    }

    public static Headers of(List<Header> headers) {
        // A null list yields an empty Headers instead of failing.
        return new Headers(headers == null ? Collections.<Header>emptyList() : headers);
    }

    public List<Header> get() {
        return headers;
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.headers.addAll(headers);
        return builder;
    }

    public static final class Builder {
        private final List<Header> headers = new ArrayList<Header>();

        public Builder add(String name, String value) {
            if (name == null || value == null) {
                throw new NullPointerException("header name and value must not be null");
            }
            headers.add(new Header(name, value));
            return this;
        }

        /** Replaces every header of that name by the one given. */
        public Builder set(String name, String value) {
            // Removal is case-insensitive, and the new header is appended at the end, so set can
            // move a header's position.
            removeAll(name);
            return add(name, value);
        }

        public Builder removeAll(String name) {
            Iterator<Header> iterator = headers.iterator();
            // A null name matches nothing, because equalsIgnoreCase(null) returns false.
            while (iterator.hasNext()) {
                if (iterator.next().getName().equalsIgnoreCase(name)) {
                    iterator.remove();
                }
            }
            return this;
        }

        public Headers build() {
            return new Headers(headers);
        }
    }
}
