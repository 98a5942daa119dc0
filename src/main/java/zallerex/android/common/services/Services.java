/*
 * Builds the services the screens share from one Registrations and hands each out under many
 * names. Every Account field and getter gives the same Account, every Router one gives the same
 * Router, and the settings getters give the same Settings. Settings reads and writes feature
 * switches in shared preferences on each call, and RideTrackConfig and Payment read their switches
 * through it. Device, NetworkService and Settings reach the app's Context through the
 * Registrations, while Payment, SessionManager, getRouter and getScreenShotService look up
 * implementations the app registered there. ActionGuard and ModuleService keep their own state,
 * shared by every caller of this instance.
 */
package zallerex.android.common.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import zallerex.android.common.services.route.RouteProvider;
import zallerex.android.common.services.shot.ShotService;

/**
 * The services that the app's screens share, under the names the screens use: the signed-in
 * rider (Account), the screens' intents (Router), the settings that switch features, and the
 * device. The ServiceLocator holds the one instance.
 */
public final class Services {
    /**
     * All twelve Account fields are final and set to theAccount in the constructor, so any two of
     * them compare equal by reference and show the same state.
     */
    public final Account account;
    public final Account user;
    public final Account userService;
    public final Account accountService;
    public final Account passport;
    public final Account session;
    public final Account auth;
    public final Account authProvider;
    public final Account identity;
    public final Account userSession;
    public final Account loginService;
    public final Account loginState;

    /**
     * The seven Router fields likewise all hold theRouter; none of them is a separate object.
     */
    public final Router router;
    public final Router routeProvider;
    public final Router routeService;
    public final Router membership;
    public final Router membershipService;
    public final Router navigator;
    public final Router intents;

    /**
     * The one Settings; RideTrackConfig and Payment hold this same object, so a switch set through
     * config is what they read next.
     */
    public final Settings config;

    /**
     * Source of the app's Context and of the registered implementations; getRouter,
     * getScreenShotService and the nested services look things up through it on each call rather
     * than once at construction.
     */
    private final ServiceLocator.Registrations registrations;
    /**
     * The single Account and Router behind all the alias fields and getters.
     */
    private final Account theAccount;
    private final Router theRouter;
    private final RideTrackConfig rideTrackConfig;
    private final Payment payment;
    private final Device device;
    private final NetworkService networkService;
    private final ActionGuard actionGuard;
    private final ModuleService moduleService;
    private final SessionManager sessionManager;

    /**
     * Package-private, so instances come only from within this package. Order matters: theAccount
     * and theRouter must exist before the chained assignments copy them, config before
     * RideTrackConfig and Payment take it, and theAccount before SessionManager, or those would
     * capture null.
     */
    Services(ServiceLocator.Registrations registrations) {
        this.registrations = registrations;
        theAccount = new Account(registrations);
        theRouter = new Router(registrations);
        // A chained assignment is evaluated right to left, so each field receives the same
        // reference as theAccount.
        account = user = userService = accountService = passport = session = auth = authProvider = identity
                = userSession = loginService = loginState = theAccount;
        router = routeProvider = routeService = membership = membershipService = navigator = intents = theRouter;
        config = new Settings(registrations);
        rideTrackConfig = new RideTrackConfig(config);
        payment = new Payment(registrations, config);
        device = new Device(registrations);
        networkService = new NetworkService(registrations);
        actionGuard = new ActionGuard();
        moduleService = new ModuleService();
        sessionManager = new SessionManager(registrations, theAccount);
    }

    /**
     * The getters from here down to getService all return theAccount, the same object as the
     * account fields; none of them creates or looks up anything.
     */
    public Account account() {
        return theAccount;
    }

    public Account getAccount() {
        return theAccount;
    }

    public Account user() {
        return theAccount;
    }

    public Account userService() {
        return theAccount;
    }

    public Account getUserService() {
        return theAccount;
    }

    public Account accountService() {
        return theAccount;
    }

    public Account getAccountService() {
        return theAccount;
    }

    public Account getPassport() {
        return theAccount;
    }

    public Account loginService() {
        return theAccount;
    }

    public Account getLoginService() {
        return theAccount;
    }

    public Account getUserIdentityService() {
        return theAccount;
    }

    public Account userManager() {
        return theAccount;
    }

    public Account userProvider() {
        return theAccount;
    }

    public Account getLoginInfo() {
        return theAccount;
    }

    public Account getService() {
        return theAccount;
    }

    /**
     * Delegates to the Account on every call; nothing is cached here, so each call reads the rider
     * again.
     */
    public UserInfo getUserInfo() {
        return theAccount.getUserInfo();
    }

    public SessionManager sessionManager() {
        return sessionManager;
    }

    /**
     * The router getters below all return theRouter, except getRouter, which gives the registered
     * RouteProvider instead.
     */
    public Router router() {
        return theRouter;
    }

    public Router routeProvider() {
        return theRouter;
    }

    public Router getRouteProvider() {
        return theRouter;
    }

    public Router getRouteService() {
        return theRouter;
    }

    public Router getWebRouter() {
        return theRouter;
    }

    public Router uriResolver() {
        return theRouter;
    }

    public Router externalResolver() {
        return theRouter;
    }

    public Router membershipRouter() {
        return theRouter;
    }

    /** The RouteProvider that the app registered. */
    public RouteProvider getRouter() {
        // Looked up on every call, so it gives what is registered at that time; despite the name,
        // this is a RouteProvider, not the Router the other router getters return.
        return registrations.require(RouteProvider.class);
    }

    /** The screenshot popup's service, or null when the app registered none. */
    public ShotService getScreenShotService() {
        // This getter uses find where getRouter uses require, so this is the one whose null a
        // caller must check before calling dismiss.
        return registrations.find(ShotService.class);
    }

    /**
     * All four settings getters give the one config object.
     */
    public Settings getConfig() {
        return config;
    }

    public Settings getRegionConfig() {
        return config;
    }

    public Settings mapSettings() {
        return config;
    }

    public Settings displayService() {
        return config;
    }

    public RideTrackConfig rideTrackConfig() {
        return rideTrackConfig;
    }

    public Payment payment() {
        return payment;
    }

    public Device device() {
        return device;
    }

    public NetworkService getNetworkService() {
        return networkService;
    }

    /**
     * One guard per Services instance: all callers share its 500 ms window, so an action allowed
     * on one screen refuses another screen's action in the same window.
     */
    public ActionGuard actionGuard() {
        return actionGuard;
    }

    public ModuleService getModuleService() {
        return moduleService;
    }

    /**
     * The switches of features, kept in the preferences "service_settings" so that they last
     * between starts.
     */
    public static final class Settings {
        /**
         * Every read and write opens these preferences afresh through prefs(); apply() updates the
         * in-memory copy at once and writes to disk later, so the next read already sees a set
         * value.
         */
        static final String PREFS = "service_settings";
        /**
         * Keys for set(); all hold booleans except KEY_REGION, which holds the string written by
         * setRegion. Storing a boolean under KEY_REGION would make isInternational's getString
         * throw ClassCastException.
         */
        public static final String KEY_CONNECT = "connect_enabled";
        public static final String KEY_SSL_IGNORABLE = "ssl_ignorable";
        public static final String KEY_THIN_STROKE = "thin_stroke";
        public static final String KEY_RIDE_TRACK = "ride_track_enabled";
        public static final String KEY_LOCAL_PAYMENT = "local_payment_methods";
        public static final String KEY_REGION = "region";
        public static final String KEY_INTERCEPT = "intercept_enabled";

        private final ServiceLocator.Registrations registrations;

        Settings(ServiceLocator.Registrations registrations) {
            this.registrations = registrations;
        }

        /**
         * Asked of the Context on each call, so Settings needs no Context at construction;
         * MODE_PRIVATE keeps the file to this app.
         */
        private SharedPreferences prefs() {
            return registrations.context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }

        /**
         * Writes any boolean switch, including the ride track and local payment keys that
         * RideTrackConfig and Payment read.
         */
        public void set(String key, boolean value) {
            prefs().edit().putBoolean(key, value).apply();
        }

        /** Whether the chat offers to consult again when a question stays unresolved; on unless switched off. */
        public boolean isConnectEnabled() {
            return prefs().getBoolean(KEY_CONNECT, true);
        }

        /** Whether a web page's certificate error may be passed by the rider; off unless switched on. */
        public boolean isSslIgnorable() {
            return prefs().getBoolean(KEY_SSL_IGNORABLE, false);
        }

        /** Whether map areas are outlined with thin lines; off unless switched on. */
        public boolean useThinStroke() {
            return prefs().getBoolean(KEY_THIN_STROKE, false);
        }

        /** Whether an e-bike unlock asks the rider to confirm it first; on unless switched off. */
        public boolean isInterceptEnabled() {
            return prefs().getBoolean(KEY_INTERCEPT, true);
        }

        /** Keeps the region (an ISO country code) the app serves. */
        public void setRegion(String countryIso) {
            prefs().edit().putString(KEY_REGION, countryIso).apply();
        }

        /** Whether the app serves a region outside China: the kept region, else the device's. */
        public boolean isInternational() {
            // The kept region wins over the device's. A kept "cn" gives false because case is
            // ignored. A kept "" or none, with a device locale of Locale.US, gives "US" and so
            // true. A device locale with no country gives "" and so true as well.
            String region = prefs().getString(KEY_REGION, null);
            if (region == null || region.isEmpty()) {
                region = Locale.getDefault().getCountry();
            }
            return !"CN".equalsIgnoreCase(region);
        }

        /**
         * Package-private read with the caller's default, used by RideTrackConfig (default true)
         * and Payment (default false) so that each keeps its own default.
         */
        boolean get(String key, boolean defaultValue) {
            return prefs().getBoolean(key, defaultValue);
        }
    }

    /** Whether the ride's track is recorded while riding; on unless switched off. */
    public static final class RideTrackConfig {
        private final Settings settings;

        RideTrackConfig(Settings settings) {
            this.settings = settings;
        }

        /**
         * Reads through the shared Settings on each call, so a switch flipped with set is seen at
         * the next isEnabled without rebuilding anything.
         */
        public boolean isEnabled() {
            return settings.get(Settings.KEY_RIDE_TRACK, true);
        }
    }

    /** Payment methods and the card screens. */
    public static final class Payment {
        private final ServiceLocator.Registrations registrations;
        private final Settings settings;

        Payment(ServiceLocator.Registrations registrations, Settings settings) {
            this.registrations = registrations;
            this.settings = settings;
        }

        /** Whether the preset methods are offered instead of the server's list; off unless switched on. */
        public boolean useLocalPaymentMethods() {
            return settings.get(Settings.KEY_LOCAL_PAYMENT, false);
        }

        /**
         * Looks up the registered RouteProvider on each call and hands the arguments through
         * unchanged; sourceType takes the Routes values such as Routes.stripeCard() or
         * Routes.adyenCard().
         */
        public Intent buildCardIntent(Context context, int sourceType, int selectedIndex, boolean showAll) {
            return registrations.require(RouteProvider.class)
                    .getCreditCardSelectIntent(context, sourceType, selectedIndex, showAll);
        }
    }

    /** The screen's density. */
    public static final class Device {
        private final ServiceLocator.Registrations registrations;

        Device(ServiceLocator.Registrations registrations) {
            this.registrations = registrations;
        }

        /**
         * Scales by the display density at call time and rounds to the nearest pixel: 10 dp at
         * density 2.75 is 27.5, which rounds to 28. Math.round rounds halves upward, so -10 dp
         * gives -27, not -28.
         */
        public int dpToPx(int dp) {
            float density = registrations.context().getResources().getDisplayMetrics().density;
            return Math.round(dp * density);
        }
    }

    /** Whether the device has a network connection. */
    public static final class NetworkService {
        private final ServiceLocator.Registrations registrations;

        NetworkService(ServiceLocator.Registrations registrations) {
            this.registrations = registrations;
        }

        /**
         * No connectivity service and no active network both count as not connected, so false does
         * not tell the two cases apart.
         */
        public boolean isConnected() {
            ConnectivityManager manager = (ConnectivityManager) registrations.context()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
    }

    /** Lets one action through per interval, so that a double tap starts it once. */
    public static final class ActionGuard {
        /**
         * elapsedRealtime counts from boot and does not follow the wall clock, so changing the
         * device's time cannot open or close the window.
         */
        static final long INTERVAL_MS = 500;
        /**
         * Starts one interval in the past so the very first call passes even just after boot: at
         * now = 100, 100 - (-500) = 600, which is not below 500.
         */
        private long lastAllowed = -INTERVAL_MS;

        /**
         * Taps at 1000, 1300 and 1500 ms: 1000 passes, 1300 is refused (300 < 500), 1500 passes
         * (500 is not below 500). A refused call leaves lastAllowed alone, so steady tapping
         * cannot hold the guard shut; synchronized keeps two threads from both passing in one
         * window.
         */
        public synchronized boolean isAllowed() {
            long now = SystemClock.elapsedRealtime();
            if (now - lastAllowed < INTERVAL_MS) {
                return false;
            }
            lastAllowed = now;
            return true;
        }
    }

    /** The tasks that the app's modules hand in, run when a web page asks for the module service. */
    public static final class ModuleService {
        /**
         * Tasks stay in the list after they run, so each execute runs every task added so far
         * again, in the order added; nothing here removes them.
         */
        private final List<Runnable> tasks = new ArrayList<>();

        public synchronized void add(Runnable task) {
            tasks.add(task);
        }

        /**
         * Copies the list under the lock and runs the copy outside it, so a task or another thread
         * may call add while tasks run; a task added that way runs only at the next execute. A
         * task that throws stops the rest of this pass.
         */
        public void execute() {
            List<Runnable> toRun;
            synchronized (this) {
                toRun = new ArrayList<>(tasks);
            }
            for (Runnable task : toRun) {
                task.run();
            }
        }
    }

    /** The sign-in session: what the web pages ask of it, and its end when the app signs out. */
    public static final class SessionManager {
        private final ServiceLocator.Registrations registrations;
        private final Account account;

        SessionManager(ServiceLocator.Registrations registrations, Account account) {
            this.registrations = registrations;
            this.account = account;
        }

        /**
         * The same Account that the Services hands out, not a copy.
         */
        public Account sessionState() {
            return account;
        }

        /** Ends the sign-in service's session too (its cookies and partner sign-in), once the app signed out. */
        public void endSession() {
            // The PassportService is looked up on each call, not held, so the one registered at
            // that moment is the one logged out.
            registrations.require(zallerex.android.common.services.passport.PassportService.class).logout();
        }
    }
}
