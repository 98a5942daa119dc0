/*
 * Holds a table of page method names and handler class names, and initialize passes each pair to
 * JsHandlerFactory.registerJsHandler. Nothing is registered until initialize runs. Pairs are sent
 * in table order, and what a duplicate name does is up to the factory.
 */
package com.dianping.titans.js;

/**
 * Registers the bridge's own handlers and the TitansApi-backed ones under the method names pages
 * call. Classes go by name, so a handler missing from a build leaves its method unanswered.
 */
public class JsBridgeInitializer {

    /**
     * Each row is {method, fully qualified class name}: the first group sits in
     * titans.js.jshandler and the rest in titansadapter.js. Method names need not match class
     * names, since "sendStatistics" uses StatisticsJsHandler. To add a method, append a row with
     * the name pages send and the handler's class name. Nothing here checks that the class exists.
     */
    private static final String[][] HANDLERS = {
            {"confirm", "com.dianping.titans.js.jshandler.ConfirmJsHandler"},
            {"encryptData", "com.dianping.titans.js.jshandler.EncryptDataJsHandler"},
            {"getBrightness", "com.dianping.titans.js.jshandler.GetBrightnessJsHandler"},
            {"getClipboard", "com.dianping.titans.js.jshandler.GetClipboardJsHandler"},
            {"getContactList", "com.dianping.titans.js.jshandler.GetContactListJsHandler"},
            {"getDeviceInfo", "com.dianping.titans.js.jshandler.GetDeviceInfoJsHandler"},
            {"getNetworkTime", "com.dianping.titans.js.jshandler.GetNetworkTimeJsHandler"},
            {"getNetworkType", "com.dianping.titans.js.jshandler.GetNetworkTypeJsHandler"},
            {"getResult", "com.dianping.titans.js.jshandler.GetResultJsHandler"},
            {"getStorage", "com.dianping.titans.js.jshandler.GetStorageJsHandler"},
            {"isInstalledApp", "com.dianping.titans.js.jshandler.IsInstalledAppJsHandler"},
            {"postMessage", "com.dianping.titans.js.jshandler.PostMessageJsHandler"},
            {"preloadPage", "com.dianping.titans.js.jshandler.PreloadPageJsHandler"},
            {"setBackgroundColor", "com.dianping.titans.js.jshandler.SetBackgroundColorJsHandler"},
            {"setBrightness", "com.dianping.titans.js.jshandler.SetBrightnessJsHandler"},
            {"setImageTitle", "com.dianping.titans.js.jshandler.SetImageTitleJsHandler"},
            {"setLLButton", "com.dianping.titans.js.jshandler.SetLLButtonJsHandler"},
            {"setLRButton", "com.dianping.titans.js.jshandler.SetLRButtonJsHandler"},
            {"setRLButton", "com.dianping.titans.js.jshandler.SetRLButtonJsHandler"},
            {"setRRButton", "com.dianping.titans.js.jshandler.SetRRButtonJsHandler"},
            {"setSearchBar", "com.dianping.titans.js.jshandler.SetSearchBarJsHandler"},
            {"setStorage", "com.dianping.titans.js.jshandler.SetStorageJsHandler"},
            {"setTitle", "com.dianping.titans.js.jshandler.SetTitleJsHandler"},
            {"sendStatistics", "com.dianping.titans.js.jshandler.StatisticsJsHandler"},
            {"subscribe", "com.dianping.titans.js.jshandler.SubscribeJsHandler"},
            {"syncLog", "com.dianping.titans.js.jshandler.SyncLogJsHandler"},
            {"toast", "com.dianping.titans.js.jshandler.ToastJsHandler"},
            {"unregisterServiceWorker", "com.dianping.titans.js.jshandler.UnregisterServiceWorkerJsHandler"},
            {"unsubscribe", "com.dianping.titans.js.jshandler.UnsubscribeJsHandler"},
            {"updateWebBundle", "com.dianping.titans.js.jshandler.UpdateWebBundleJsHandler"},
            {"updateWebBundles", "com.dianping.titans.js.jshandler.UpdateWebBundlesJsHandler"},
            {"uploadFile", "com.dianping.titans.js.jshandler.UploadFileJsHandler"},
            {"bind", "com.dianping.titansadapter.js.BindJsHandler"},
            {"downloadImage", "com.dianping.titansadapter.js.DownloadImageJsHandler"},
            {"getCityInfo", "com.dianping.titansadapter.js.GetCityInfoJsHandler"},
            {"getFingerprint", "com.dianping.titansadapter.js.GetFingerprintJsHandler"},
            {"getLocation", "com.dianping.titansadapter.js.GetLocationJsHandler"},
            {"getUserInfo", "com.dianping.titansadapter.js.GetUserInfoJsHandler"},
            {"jumpToScheme", "com.dianping.titansadapter.js.JumpToSchemeJsHandler"},
            {"log", "com.dianping.titansadapter.js.LogJsHandler"},
            {"login", "com.dianping.titansadapter.js.LoginJsHandler"},
            {"logout", "com.dianping.titansadapter.js.LogoutJsHandler"},
            {"pay", "com.dianping.titansadapter.js.PayJsHandler"},
            {"share", "com.dianping.titansadapter.js.ShareJsHandler"},
            {"shareImage", "com.dianping.titansadapter.js.ShareImageJsHandler"},
            {"stopLocating", "com.dianping.titansadapter.js.StopLocatingJsHandler"},
            {"uploadPhoto", "com.dianping.titansadapter.js.UploadPhotoJsHandler"},
    };

    /**
     * Reads the whole table on every call, so calling it twice registers every pair twice. Call it
     * before pages send bridge messages so their methods are registered.
     */
    public static void initialize() {
        for (String[] handler : HANDLERS) {
            // handler[0] is the method name and handler[1] is the class name.
            JsHandlerFactory.registerJsHandler(handler[0], handler[1]);
        }
    }
}
