/*
 * Routes bridge URIs to handlers registered by name, and carries each handler's result back to a
 * single listener. The Builder creates the bridge, sets the listener and registers handlers.
 * dispatch parses the input with the URI parser, finds the handler for the parsed name, and passes
 * it the data together with a CallbackForwarder holding the request's callback name. When a
 * handler reports, the forwarder wraps status, message and data into a PortalOutput and sends it
 * through emitOutput to the listener. The handler map is the shared state: each name holds one
 * handler, and a later registration replaces an earlier one.
 */
package com.zallerex.mobikeapp.bridge;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.zallerex.common.util.LogUtils;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.app.ZallerexAppHolderKt;
import com.zallerex.mobikeapp.bridge.callback.PortalCallback;
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback;
import com.zallerex.mobikeapp.bridge.callback.StatusCallback;
import com.zallerex.mobikeapp.bridge.input.NamedValue;
import com.zallerex.mobikeapp.bridge.input.PortalOutput;
import com.zallerex.mobikeapp.bridge.porthandler.AllEnvPortalHandler;
import com.zallerex.mobikeapp.bridge.porthandler.BusinessConfigHandler;
import com.zallerex.mobikeapp.bridge.porthandler.FingerprintHandler;
import com.zallerex.mobikeapp.bridge.porthandler.LocationEnvPortalHandler;
import com.zallerex.mobikeapp.bridge.porthandler.OpenPortalHandler;
import com.zallerex.mobikeapp.bridge.porthandler.OpenQr2UnlockHandler;
import com.zallerex.mobikeapp.bridge.porthandler.OpenResponsePortalHandler;
import com.zallerex.mobikeapp.bridge.porthandler.PlatformEnvPortalHandler;
import com.zallerex.mobikeapp.bridge.porthandler.SharePortalHandler;
import com.zallerex.mobikeapp.bridge.porthandler.UserEnvPortalHandler;
import com.zallerex.mobikeapp.bridge.porthandler.PayPortalHandler;
import com.zallerex.mobikeapp.bridge.porthandler.PhotoPortalHandler;
import com.zallerex.mobikeapp.bridge.porthandler.PortHandler;
import com.zallerex.mobikeapp.bridge.porthandler.RedPacketWithdrawPortalHandler;
import com.zallerex.mobikeapp.bridge.porthandler.EventPortalHandler;
import com.zallerex.mobikeapp.bridge.porthandler.BrightnessPortalHandler;
import com.zallerex.mobikeapp.bridge.porthandler.TitleBarPortalHandler;
import com.zallerex.mobikeapp.bridge.porthandler.WeChatFreePortalHandler;
import com.zallerex.mobikeapp.bridge.porthandler.ClipboardPortalHandler;
import com.zallerex.mobikeapp.bridge.porthandler.ClosePortalHandler;
import com.zallerex.mobikeapp.bridge.porthandler.FinishPortalHandler;
import com.zallerex.mobikeapp.bridge.porthandler.KeyboardPortalHandler;
import com.zallerex.mobikeapp.bridge.porthandler.LifecycleListenPortalHandler;
import com.zallerex.mobikeapp.bridge.porthandler.NaviListenPortalHandler;
import com.zallerex.mobikeapp.bridge.porthandler.LoginPortalHandler;
import com.zallerex.mobikeapp.bridge.porthandler.ServicePortHandler;
import com.zallerex.mobikeapp.bridge.porthandler.AddMenuPortHandler;
import com.zallerex.mobikeapp.bridge.porthandler.RemoveMenuPortHandler;
import com.zallerex.mobikeapp.bridge.porthandler.NaviResetPortHandler;
import com.zallerex.mobikeapp.bridge.porthandler.NaviSetPortHandler;
import com.zallerex.mobikeapp.bridge.porthandler.NotifyResultPortHandler;
import com.zallerex.mobikeapp.bridge.porthandler.MarketPortHandler;
import com.zallerex.mobikeapp.bridge.porthandler.OpenNearbyServicePortHandler;
import com.zallerex.mobikeapp.bridge.porthandler.OpenNotificationPortHandler;
import com.zallerex.mobikeapp.bridge.porthandler.QrScannerPortHandler;
import com.zallerex.mobikeapp.bridge.porthandler.OpenQrScannerPortHandler;
import com.zallerex.mobikeapp.bridge.porthandler.SsoPortalHandler;
import com.zallerex.mobikeapp.bridge.porthandler.PayPortHandler;
import com.zallerex.mobikeapp.bridge.porthandler.GeoLocationPortalHandler;
import com.zallerex.mobikeapp.bridge.porthandler.CasherPortalHandler;
import com.zallerex.mobikeapp.bridge.porthandler.PassportPortalHandler;
import com.zallerex.mobikeapp.bridge.porthandler.WeChatInstallPortalHandler;
import com.zallerex.mobikeapp.bridge.porthandler.CloseNearbyPortalHandler;
import com.zallerex.mobikeapp.pay.util.WxPayHelper;
import com.zallerex.mobikeapp.web.CallbackInvoker;
import com.zallerex.mobikeapp.web.WebShareHelper;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PortalBridge {

    /**
     * Receives every result emitted by the bridge; it stays null until Builder.setListener is
     * called, and while it is null emitOutput drops results.
     */
    private PortalCallback listener;

    /**
     * Always the URI parser set in the constructor; getParser also gives access to its
     * serializeOutput.
     */
    private PortalCodec parser;

    /**
     * Maps a bridge name such as "env.user" to its handler; HashMap keys are unique, so
     * registering a name twice keeps only the second handler.
     */
    private Map<String, PortHandler> handlers;

    /**
     * Private, so instances come only from Builder, which creates one bridge and registers
     * handlers into it.
     */
    private PortalBridge() {
        this.handlers = new HashMap<>();
        this.parser = new UriPortalParser();
    }

    public PortalCodec getParser() {
        return parser;
    }

    /**
     * Returns null for a name that was never registered or has been unregistered.
     */
    public PortHandler getHandler(String name) {
        return handlers.get(name);
    }

    /**
     * Ignores the input silently when parsing gives null, when the name is empty, or when no
     * handler is registered for it. For example, a URI with scheme zallerex, host bridge and query
     * name=open, callback=cb1, data=%7B%7D parses to name open, callback cb1 and data {}, and
     * reaches the open handler if one was registered.
     */
    public void dispatch(String input) {
        NamedValue call = parser.parseRequest(input);
        if (call != null && !TextUtils.isEmpty(call.getName()) && handlers.containsKey(call.getName())) {
            LogUtils.logDebug("Wormhole has been called with name:" + call.getName() + ", callback:" + call.getValue() + ", data:" + call.getDetail());
            // A fresh forwarder per call ties the handler's later result to this request's
            // callback name; it holds the bridge only weakly, so a handler that keeps the callback
            // does not by itself keep the bridge reachable.
            handlers.get(call.getName()).handle(call.getDetail(), new CallbackForwarder(this, call.getValue()));
        }
    }

    /**
     * Results are dropped without error when no listener has been set.
     */
    public void emitOutput(String callbackName, PortalOutput output) {
        if (listener != null) {
            listener.onPortalResult(callbackName, output);
        }
    }

    /**
     * Empty or null names are ignored; a non-empty name replaces any handler already stored under
     * it.
     */
    public void registerHandler(String name, PortHandler handler) {
        if (!TextUtils.isEmpty(name)) {
            handlers.put(name, handler);
        }
    }

    /**
     * Empty or null names are ignored, and removing a name that is not present changes nothing.
     */
    public void unregisterHandler(String name) {
        if (!TextUtils.isEmpty(name)) {
            handlers.remove(name);
        }
    }

    /**
     * Accepts only URIs with scheme zallerex and host bridge, reading name, callback and data from
     * the query.
     */
    private static class UriPortalParser implements PortalCodec {

        @Override
        public NamedValue parseRequest(String input) {
            String name = "";
            String callback = null;
            String data = null;
            Uri uri;
            // An exception anywhere in this try falls through to the final return, which builds a
            // call from whatever name, callback and data were assigned before the throw. If that
            // happens before name is read, name is still empty and dispatch ignores the call.
            try {
                uri = Uri.parse(input);
                // Any other scheme or host returns null, which dispatch ignores.
                if ("zallerex".equals(uri.getScheme()) && "bridge".equals(uri.getHost())) {
                    name = uri.getQueryParameter("name");
                    callback = uri.getQueryParameter("callback");
                    data = uri.getQueryParameter("data");
                    try {
                        // getQueryParameter has already decoded the value once and this decodes it
                        // a second time, so a literal + in the data becomes a space and an encoded
                        // %25 sequence is decoded twice.
                        data = URLDecoder.decode(data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        // On an unsupported encoding the error is reported, data keeps its
                        // once-decoded value, and the call is still returned.
                        ZallerexAppHolderKt.getZallerexApp().reportException(e);
                    }
                    return NamedValue.Companion.create(name, callback, data);
                }
                return null;
            } catch (Exception ignore) {

            }
            return NamedValue.Companion.create(name, callback, data);
        }

        @Override
        public String serializeOutput(PortalOutput output) {
            Gson gson = new Gson();
            JsonObject json = gson.toJsonTree(output).getAsJsonObject();
            // Gson leaves null fields out by default, so a null data never enters this branch.
            if (json.has("data")) {
                json.remove("data");
                JsonElement dataJson = null;
                try {
                    dataJson = new JsonParser().parse(output.getData());
                } catch (JsonSyntaxException e) {
                    ZallerexAppHolderKt.getZallerexApp().reportException(e);
                }
                // If data is not valid JSON, the error was reported above, dataJson is still null,
                // and the output is sent with no data key at all.
                if (dataJson != null) {
                    json.add("data", dataJson);
                }
            }

            return json.toString();
        }
    }

    /**
     * Handed to a handler for a single call; it turns that handler's result into a PortalOutput
     * addressed to the call's callback name.
     */
    private static class CallbackForwarder implements BridgeResultCallback {

        private WeakReference<PortalBridge> bridgeRef;

        private String callbackName;

        public CallbackForwarder(PortalBridge bridge, String name) {
            this.bridgeRef = new WeakReference<>(bridge);
            this.callbackName = name;
        }

        @Override
        public void onResult(int status, String msg, String data) {
            // Drops the result when the bridge has been garbage collected or when the request
            // carried no callback name.
            if (bridgeRef.get() != null && !TextUtils.isEmpty(callbackName)) {
                bridgeRef.get().emitOutput(callbackName, PortalOutput.Companion.create(status, msg , data));
            }
        }
    }

    /**
     * Creates the bridge up front and registers handlers into it; build returns that same
     * instance, so registrations made after build still change the built bridge.
     */
    public static class Builder {

        private PortalBridge bridge;

        public Builder() {
            bridge = new PortalBridge();
        }

        public Builder setListener(PortalCallback listener) {
            // A later call replaces the listener, because only one is kept.
            bridge.listener = listener;
            return this;
        }

        /**
         * Only "open" is recognised here, for activities that are not ZallerexActivity.
         */
        public Builder registerOpenHandler(Activity activity, String name, CallbackInvoker invoker) {
            // Any name other than "open" leaves the bridge unchanged; the builder is returned
            // either way so calls can be chained.
            PortHandler handler = null;
            switch (name) {
                case "open":
                    handler = new OpenPortalHandler(activity);
                    break;
                default:
                    break;
            }
            if (handler != null) {
                bridge.registerHandler(name, handler);
            }

            return this;
        }

        /**
         * Registers the single handler that matches name, so callers invoke it once per name they
         * want to support, and unknown names register nothing. Constructors differ in what they
         * receive: some take the activity, some the invoker, some both, and a few neither.
         */
        public Builder registerHandlers(ZallerexActivity activity, String name, CallbackInvoker invoker) {
            PortHandler handler = null;
            switch (name) {
                case "login":
                    handler = new LoginPortalHandler(activity, invoker);
                    break;
                case "logout":
                    handler = new ServicePortHandler();
                    break;
                case "close":
                    handler = new ClosePortalHandler(activity, invoker);
                    break;
                case "finish":
                    handler = new FinishPortalHandler(activity, invoker);
                    break;
                case "open":
                    handler = new OpenPortalHandler(activity);
                    break;
                case "clipboard":
                    handler = new ClipboardPortalHandler(activity);
                    break;
                case "env.user":
                    handler = new UserEnvPortalHandler(activity, invoker);
                    break;
                case "env.location":
                    handler = new LocationEnvPortalHandler(activity);
                    break;
                case "env.platform":
                    handler = new PlatformEnvPortalHandler(activity);
                    break;
                case "env.all":
                    handler = new AllEnvPortalHandler(activity);
                    break;
                case "biz.config":
                    handler = new BusinessConfigHandler();
                    break;
                case "openMarket":
                    handler = new MarketPortHandler(activity, invoker);
                    break;
                case "photo":
                    handler = new PhotoPortalHandler(invoker);
                    break;
                case "menu.add":
                    handler = new AddMenuPortHandler(invoker);
                    break;
                case "menu.remove":
                    handler = new RemoveMenuPortHandler(invoker);
                    break;
                case "navi.set":
                    handler = new NaviSetPortHandler(invoker);
                    break;
                case "navi.reset":
                    handler = new NaviResetPortHandler(invoker);
                    break;
                case "bindWeiXin":
                    handler = new SsoPortalHandler(activity);
                    break;
                case "pocketWithdrawCash":
                    handler = new RedPacketWithdrawPortalHandler(activity);
                    break;
                case "env.location.brif":
                    handler = new GeoLocationPortalHandler(activity);
                    break;
                case "screenBrightness":
                    handler = new BrightnessPortalHandler(activity, invoker);
                    break;
                case "response":
                    handler = new EventPortalHandler(activity, invoker);
                    break;
                case "open.qr.scanner":
                    handler = new OpenQrScannerPortHandler(invoker);
                    break;
                case "openNotifition":
                    handler = new OpenNotificationPortHandler(activity, invoker);
                    break;
                case "notify.result":
                    handler = new NotifyResultPortHandler(invoker);
                    break;
                case "casher":
                    handler = new CasherPortalHandler(activity, invoker);
                    break;
                case "chat":
                    handler = new PassportPortalHandler(activity);
                    break;
                case "listen.navi":
                    handler = new NaviListenPortalHandler(invoker);
                    break;
                case "listen.lifecycle":
                    handler = new LifecycleListenPortalHandler(invoker);
                    break;
                case "setTitleBar":
                    handler = new TitleBarPortalHandler(activity, invoker);
                    break;
                // registerPayAndShareHandlers maps the same name to PayPortalHandler, and whichever
                // call runs last wins.
                case "pay":
                    handler = new PayPortHandler(invoker);
                    break;
                case "open.qr.qr2unlock":
                    handler = new OpenQr2UnlockHandler(activity);
                    break;
                case "navi.keyboard":
                    handler = new KeyboardPortalHandler(invoker);
                    break;
                case "checkAppsInstallStatus":
                    handler = new WeChatInstallPortalHandler(activity);
                    break;
                case "openWechatFreePay":
                    handler = new WeChatFreePortalHandler(activity);
                    break;
                case "open.nearby.service":
                    handler = new OpenNearbyServicePortHandler(invoker);
                    break;
                case "close.nearby.service":
                    handler = new CloseNearbyPortalHandler(invoker);
                    break;
                case "open.qr.scanparkingcode":
                    handler = new QrScannerPortHandler(activity);
                    break;
                case "open.response":
                    handler = new OpenResponsePortalHandler(activity);
                    break;
                case "getFingerprint":
                    handler = new FingerprintHandler();
                    break;
                default:
                    break;
            }

            // Only a matched name is registered, replacing any handler the bridge already held
            // under it, including one added by another register method.
            if (handler != null) {
                bridge.registerHandler(name, handler);
            }

            return this;
        }

        /**
         * Handles only "pay" and "share", and ignores other names; the status callback, pay
         * listener and share helper passed in go only to these two handlers.
         */
        public Builder registerPayAndShareHandlers(Activity activity, String name, CallbackInvoker invoker, StatusCallback statusCallback, WxPayHelper.PayResultListener payListener, WebShareHelper shareHelper) {
            PortHandler handler = null;
            switch (name) {
                case "pay":
                    handler = new PayPortalHandler(activity, invoker, statusCallback, payListener);
                    break;
                case "share":
                    handler = new SharePortalHandler(activity, invoker, shareHelper);
                    break;
                default:
                    break;
            }
            if (handler != null) {
                bridge.registerHandler(name, handler);
            }

            return this;
        }

        /**
         * No validation happens here: a bridge built with no handlers ignores every dispatch, and
         * one built without a listener drops every result.
         */
        public PortalBridge build() {
            return this.bridge;
        }

    }
}
