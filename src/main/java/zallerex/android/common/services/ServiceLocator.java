/*
 * Holds one static Registrations and one Services built over it when the class loads. Every public
 * field, static method and nested holder returns that same Services or its Account, so they are
 * interchangeable. init must run before anything reads the context. register fills a
 * ConcurrentHashMap keyed by the exact class given, so lookups must use that same class, not a
 * subtype or an interface the implementation also has.
 */
package zallerex.android.common.services;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Where the app's code finds the shared services. The app hands in its context and registers
 * its implementations (sign-in, routes, app links, screenshot popup) at start; every name below
 * leads to the same one Services.
 */
public final class ServiceLocator {
    private static final Registrations REGISTRATIONS = new Registrations();
    /**
     * Built after REGISTRATIONS because static fields start in declaration order, so it receives
     * the created instance rather than null.
     */
    private static final Services SERVICES = new Services(REGISTRATIONS);

    public static final Services instance = SERVICES;
    public static final Services services = SERVICES;
    public static final Services userSession = SERVICES;
    public static final Services session = SERVICES;
    public static final Services navigator = SERVICES;
    /**
     * Copied from SERVICES.account when the class loads, while getAccount below reads the field on
     * each call.
     */
    public static final Account account = SERVICES.account;
    public static final Handle provider = new Handle();
    public static final Handle registry = provider;
    public static final Handle holder = provider;
    public static final Locator Companion = new Locator();

    private ServiceLocator() {
    }

    /** Keeps the application's context; called once at start. */
    public static void init(Context context) {
        // Keeps the application context rather than the one given, so passing an activity does not
        // hold that activity in this static.
        REGISTRATIONS.context = context.getApplicationContext();
    }

    /** Registers the implementation of a service; a later one replaces an earlier one. */
    public static <T> void register(Class<T> type, T implementation) {
        // ConcurrentHashMap rejects null, so a null type or implementation throws
        // NullPointerException.
        REGISTRATIONS.services.put(type, implementation);
    }

    public static Services getInstance() {
        return SERVICES;
    }

    public static Services get() {
        return SERVICES;
    }

    public static Services instance() {
        return SERVICES;
    }

    public static Services current() {
        return SERVICES;
    }

    public static Services of() {
        return SERVICES;
    }

    public static Services appServices() {
        return SERVICES;
    }

    public static Services getContainer() {
        return SERVICES;
    }

    public static Services getServices() {
        return SERVICES;
    }

    public static Services getService() {
        return SERVICES;
    }

    public static Services getUserService() {
        return SERVICES;
    }

    public static Account getAccount() {
        return SERVICES.account;
    }

    public static Services.SessionManager sessionManager() {
        return SERVICES.sessionManager();
    }

    public static final class Registry {
        private Registry() {
        }

        public static Services get() {
            return SERVICES;
        }
    }

    public static final class Holder {
        private Holder() {
        }

        public static Services getInstance() {
            return SERVICES;
        }
    }

    public static final class Provider {
        public static final Services service = SERVICES;

        private Provider() {
        }
    }

    /** Hands out the services where a caller keeps a handle rather than calling the locator. */
    public static final class Handle {
        private Handle() {
        }

        public Services get() {
            return SERVICES;
        }
    }

    public static final class Locator {
        private Locator() {
        }

        public Services getInstance() {
            return SERVICES;
        }

        public Services get() {
            return SERVICES;
        }

        public Services instance() {
            return SERVICES;
        }

        public Services getServices() {
            return SERVICES;
        }

        public Services getAppServices() {
            return SERVICES;
        }
    }

    /** The context and the implementations that the app registered. */
    static final class Registrations {
        private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
        /**
         * volatile, so a context stored by init on one thread is seen by reads on other threads.
         */
        private volatile Context context;

        Context context() {
            // Read into a local once, so the null check and the return see the same value.
            Context current = context;
            if (current == null) {
                throw new IllegalStateException("ServiceLocator.init was not called");
            }
            return current;
        }

        <T> T find(Class<T> type) {
            // Class.cast passes null through, so an unregistered type gives null here rather than
            // an exception.
            return type.cast(services.get(type));
        }

        <T> T require(Class<T> type) {
            T service = find(type);
            if (service == null) {
                // For Account's lookups with nothing registered, this reads "No PassportService
                // registered with the ServiceLocator".
                throw new IllegalStateException("No " + type.getSimpleName() + " registered with the ServiceLocator");
            }
            return service;
        }
    }
}
