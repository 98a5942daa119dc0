/*
 * Exposes two fixed (app id, app key) pairs through a single Credentials object, built once when
 * the nested class initializes. Each Pair holds the id as first and the key as second. The
 * interface constant holder points to that same object, so PushCredentials.holder and
 * Credentials.INSTANCE are interchangeable.
 */
package com.zallerex.push;

import kotlin.Pair;

public interface PushCredentials {

    final class Credentials {

        private static final Pair<String, String> primaryCredentials =
                new Pair<String, String>("YOUR_APP_ID", "YOUR_APP_KEY");

        private static final Pair<String, String> secondaryCredentials =
                new Pair<String, String>("YOUR_SECOND_APP_ID", "YOUR_SECOND_APP_KEY");

        public final Pair<String, String> getPrimaryCredentials() {
            return primaryCredentials;
        }

        public final Pair<String, String> getSecondaryCredentials() {
            return secondaryCredentials;
        }

        static final Credentials INSTANCE;

        /**
         * Private, so INSTANCE stays the only Credentials object.
         */
        private Credentials() {

        }

        static {
            Credentials holder = new Credentials();
            INSTANCE = holder;
        }
    }

    static final Credentials holder = Credentials.INSTANCE;
}
