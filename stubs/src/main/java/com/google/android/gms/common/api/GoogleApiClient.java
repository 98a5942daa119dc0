// Stand-in for Google Play services base, which is served only with AndroidX (clashing with the support libraries here): a client that connects at once.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public abstract class GoogleApiClient {

    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract boolean isConnecting();

    public abstract boolean hasConnectedApi(Api<?> api);

    public static final class Builder {
        private final Context context;
        private final List<Api<?>> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            if (context == null) {
                throw new NullPointerException("Context must not be null");
            }
            this.context = context;
        }

        public Builder addApi(Api<?> api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            if (apis.isEmpty()) {
                throw new IllegalStateException("must call addApi() to add at least one API");
            }
            // The connection-failed listeners gathered by the builder are not passed to the
            // client, so onConnectionFailed is never called here. The Play services client reports
            // a failed connection to those listeners.
            return new Client(apis, callbacks);
        }
    }

    /** Connects on the main thread's next turn; the services here need no account. */
    private static final class Client extends GoogleApiClient {
        private final List<Api<?>> apis;
        private final List<ConnectionCallbacks> callbacks;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private volatile boolean connected;
        private volatile boolean connecting;

        Client(List<Api<?>> apis, List<ConnectionCallbacks> callbacks) {
            this.apis = new ArrayList<>(apis);
            this.callbacks = new ArrayList<>(callbacks);
        }

        @Override
        public void connect() {
            if (connected || connecting) {
                return;
            }
            // In this stub a connection never fails and involves no Play services. It is only
            // posted to the main looper, which then calls onConnected with a null hint on each
            // callback. A disconnect before that turn cancels it.
            connecting = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!connecting) {
                        return;
                    }
                    connecting = false;
                    connected = true;
                    for (ConnectionCallbacks c : callbacks) {
                        c.onConnected(null);
                    }
                }
            });
        }

        @Override
        public void disconnect() {
            connecting = false;
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return connecting;
        }

        @Override
        public boolean hasConnectedApi(Api<?> api) {
            return connected && apis.contains(api);
        }
    }
}
