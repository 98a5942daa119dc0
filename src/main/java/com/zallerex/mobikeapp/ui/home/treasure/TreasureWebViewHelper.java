/*
 * Drives the web page inside the dialog layout: it binds the views, configures the WebView, and
 * answers calls that the page makes through a URI bridge. Non-network URLs the page navigates to
 * go to dispatchUri, which feeds them to portalRouter; its open, close and share handlers either
 * close the dialog through closeCallback or store a share request and show the share board.
 * Picking a platform on the board leads to onShareSelected, which answers the stored page callback
 * and shares a mini program, a scrolled screenshot or plain content. Main-frame load errors
 * trigger up to two delayed reloads before the dialog is closed.
 */
package com.zallerex.mobikeapp.ui.home.treasure;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.zallerex.common.util.JsonUtils;
import com.zallerex.infrastructure.basic.ToastUtilsKt;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.bridge.PortalBridge;
import com.zallerex.mobikeapp.bridge.callback.DeviceBridge;
import com.zallerex.mobikeapp.bridge.callback.PortalCallback;
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback;
import com.zallerex.mobikeapp.bridge.input.PortalOutput;
import com.zallerex.mobikeapp.bridge.porthandler.OpenPortalHandler;
import com.zallerex.mobikeapp.bridge.porthandler.PortHandler;
import com.zallerex.mobikeapp.bridge.porthandler.ShareHandlerInput;
import com.zallerex.mobikeapp.linkdispatch.ActivityLinkDispatcher;
import com.zallerex.mobikeapp.util.UrlHelper;
import com.zallerex.mobikeapp.view.SslErrorDialogs;
import com.zallerex.mobikeapp.web.CallbackInvoker;
import com.zallerex.share.ShareCallback;
import com.zallerex.share.ShareManager;
import com.zallerex.share.SharePlat;
import com.zallerex.share.ShareType;
import com.zallerex.share.model.MiniProgramData;
import com.zallerex.share.model.ShareData;
import com.zallerex.share.model.ShareImage;
import com.zallerex.share.utils.ShareImageSaver;
import com.zallerex.share.widget.ShareView;

import kotlin.Unit;
import timber.log.Timber;

/**
 * Passed as listener and invoker to the bridge, so bridge results come back through onPortalResult
 * and share can also be invoked by method name.
 */
public class TreasureWebViewHelper implements PortalCallback, CallbackInvoker {
    /**
     * These views are filled by ButterKnife.bind in the constructor; the generated binding sets
     * them back to null on unbind.
     */
    @BindView(R.id.webview_treasure)
    protected WebView webView;
    @BindView(R.id.lottie_rabbit)
    protected LottieAnimationView lottieRabbit;
    @BindView(R.id.ll_webview_share_content)
    protected LinearLayout shareBoard;
    @BindView(R.id.fl_overlay_share)
    protected FrameLayout overlayBg;
    @BindView(R.id.fl_overlay_screenshot)
    protected FrameLayout screenshotBg;
    @BindView(R.id.share_view)
    protected ShareView shareView;

    private PortalBridge portalRouter;
    private ZallerexActivity activity;
    private TreasureDialog.DismissCallback closeCallback;
    /**
     * Set to 1 on page start and after each retry reload, to 2 on a main-frame error, and to 0
     * only 200 ms after a finish that saw no error in between.
     */
    private int loadState = 1; // 0 成功，1 加载中，2 失败
    /**
     * Number of reloads done since the last loadPage; onLoadError allows two before it closes the
     * dialog.
     */
    private int retryCount = 0;

    /**
     * The page callback of the pending share request; it is answered at most once, either with
     * success or with empty data, and is cleared after that.
     */
    private BridgeResultCallback shareCallback;
    private ShareHandlerInput shareInput;

    private ObjectAnimator shareAnimator;
    /**
     * Guards showShareBoard and hideShareBoard so that repeated calls do not restart or reverse
     * the animation twice.
     */
    private boolean boardShown;

    public TreasureWebViewHelper(ZallerexActivity activity, View root, TreasureDialog.DismissCallback callback) {
        this.activity = activity;
        this.closeCallback = callback;
        // Views must be bound before the init methods run, because both of them touch the bound
        // views.
        ButterKnife.bind(this, root);
        initWebView();
        initShareBoard();
    }

    @Override
    public void onPortalResult(String param, PortalOutput output) {
        // Posting runs loadUrl on the view's UI thread whatever thread the result arrives on.
        // param is spliced into the script unquoted as the index into the page's callback table,
        // so with param 3 the call becomes the entry at [3] applied to the serialized output.
        webView.post(() -> webView.loadUrl(String.format("javascript:window.zallerexCallbacks[%s](%s)", param, portalRouter.getParser().serializeOutput(output))));
    }

    public void loadPage(String url) {
        // Resetting here gives every fresh load its own two retries.
        retryCount = 0;
        webView.loadUrl(UrlHelper.withCommonParams(url, 0, 1));
    }

    public void openUrl(String url) {
        Timber.d("url----->%s", url);
        // Shows the loading animation before loading; onPageFinished or a dialog cancel hides it
        // again through hideLoading.
        lottieRabbit.setVisibility(View.VISIBLE);
        lottieRabbit.c();
        loadPage(url);
    }

    @Override
    @SuppressLint("WrongConstant")
    public void invoke(String method, BridgeResultCallback callback, Object params) {
        // Only "share" is handled, and other method names are ignored. params must be a
        // ShareHandlerInput or the cast throws. Any earlier pending callback is dropped, and the
        // new one is kept only when the input is non-null. A mask that is not positive is replaced
        // by 31.
        switch (method) {
            case "share": {
                shareCallback = null;
                shareInput = (ShareHandlerInput) params;
                if (shareInput != null) {
                    shareView.setMask(shareInput.getMask() > 0 ? shareInput.getMask() : 31);
                    showShareBoard();
                    shareCallback = callback;
                } else {
                    callback.onResult(PortalOutput.Result2.decodeErrorCode(), "decode error", null);
                }
                break;
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the animation view's space in the layout.
     */
    public void hideLoading() {
        lottieRabbit.d();
        lottieRabbit.setVisibility(View.INVISIBLE);
    }

    //@formatter:off
    private void initWebView() {
        // Bridge results go to this object's onPortalResult. Each env.* key and clipboard is
        // registered with the activity and this invoker.
        portalRouter = new PortalBridge.Builder()
                .setListener(this)
                .registerHandlers(activity, "env.user", this)
                .registerHandlers(activity, "env.location", this)
                .registerHandlers(activity, "env.platform", this)
                .registerHandlers(activity, "env.all", this)
                .registerHandlers(activity, "clipboard", this)
                .build();
        portalRouter.registerHandler("open", new OpenPortalHandler(activity) {
            @Override
            public void handle(String data, BridgeResultCallback callback) {
                // The base open handling runs first, and then the dialog is closed through the
                // callback.
                super.handle(data, callback);
                if (TreasureWebViewHelper.this.closeCallback != null) {
                    TreasureWebViewHelper.this.closeCallback.onDismiss();
                }
            }
        });
        portalRouter.registerHandler("close", new PortHandler() {
            @Override
            public void handle(String data, BridgeResultCallback callback) {
                // Hides any open share board before closing, so the board is not left up when the
                // dialog goes away.
                hideShareBoard();
                if (TreasureWebViewHelper.this.closeCallback != null) {
                    TreasureWebViewHelper.this.closeCallback.onDismiss();
                }
            }

            @Override
            public BridgeResultCallback getCallback() {
                return null;
            }
        });
        portalRouter.registerHandler("share", new PortHandler() {
            @Override
            @SuppressLint("WrongConstant")
            public void handle(String data, BridgeResultCallback callback) {
                shareCallback = null;
                // Decodes the JSON from the page; a null result answers the page with a decode
                // error and leaves the board hidden.
                shareInput = JsonUtils.fromJson(data, ShareHandlerInput.class);

                if (shareInput != null) {
                    shareView.setMask(shareInput.getMask() > 0 ? shareInput.getMask() : 31);
                    showShareBoard();
                    shareCallback = callback;
                } else {
                    callback.onResult(PortalOutput.Result2.decodeErrorCode(), "decode error", null);
                }
            }

            @Override
            public BridgeResultCallback getCallback() {
                return null;
            }
        });

        // A transparent web view background works with the dialog's transparent window so that
        // only the page's content is drawn.
        webView.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        webView.setInitialScale(0);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // Adds an app marker to the default user agent so the page can tell that it runs inside
        // the app.
        String ua = webView.getSettings().getUserAgentString() + " Zallerex/8.34.1";
        webView.getSettings().setUserAgentString(ua);
        // Mixed-content settings exist only from API 21, so older devices keep the default.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setTextZoom(100);
        // Removes any script interfaces under these names, so appmeta below is the only interface
        // this code adds.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        final DeviceBridge deviceBridge = new DeviceBridge(activity);
        // deviceBridge is exposed to scripts as appmeta, and its source is updated with each
        // page's URL in onPageStarted.
        webView.addJavascriptInterface(deviceBridge, "appmeta");

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadState = 1;
                deviceBridge.setSource(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The animation is hidden only when b() returns true.
                if (lottieRabbit.b()) {
                    TreasureWebViewHelper.this.hideLoading();
                }

                // Clearing history and the disk cache after every finish leaves no back
                // navigation, and every load fetches fresh content.
                view.clearHistory();
                view.clearCache(true);

                webView.postDelayed(() -> {
                    // An error within these 200 ms sets state 2, and the check keeps that failure
                    // from being overwritten with success.
                    if (loadState == 1) {
                        loadState = 0;
                    }
                }, 200);
            }

            @Override
            @SuppressLint("NewApi")
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                if (!URLUtil.isNetworkUrl(uri.toString())) {
                    dispatchUri(uri);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!URLUtil.isNetworkUrl(url)) {
                    dispatchUri(Uri.parse(url));
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                onLoadError();
            }

            @Override
            @SuppressLint("NewApi")
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors of sub-resources such as images are ignored, and only a failed main frame
                // triggers retry or close.
                if (request.isForMainFrame()) {
                    onLoadError();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (request.isForMainFrame()) {
                    onLoadError();
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, final SslErrorHandler sslErrorHandler, SslError sslError) {
                // Handling of the SSL error is left to SslErrorDialogs, which receives the handler
                // the WebView waits on.
                SslErrorDialogs.Companion.show(activity, sslErrorHandler);
            }
        });

        // Tapping the dim overlay closes the share board.
        overlayBg.setOnClickListener((v) -> hideShareBoard());
    }

    private void dispatchUri(Uri uri) {
        // The function given to the dispatcher forwards the URI string to portalRouter.dispatch,
        // which is how the page's open, close and share calls reach the handlers registered above.
        ActivityLinkDispatcher.dispatchDeepLink(activity, uri, new kotlin.jvm.functions.Function1() {
            @Override
            public Unit invoke(Object value) {
                return this.handleUri((Uri) value);
            }

            public Unit handleUri(Uri it) {
                TreasureWebViewHelper.this.portalRouter.dispatch(it.toString());
                return null;
            }
        });
    }

    private void onLoadError() {
        // For example, the first error sets retryCount to 1 and reloads after 300 ms, the second
        // sets it to 2 and reloads again, and the third closes the dialog through closeCallback.
        if (retryCount < 2) {
            retryCount++;
            loadState = 2;
            webView.postDelayed(() -> {
                webView.reload();
                loadState = 1;
            }, 300);
        } else {
            if (closeCallback != null) {
                closeCallback.onDismiss();
            }
            loadState = 2;
        }
    }
    // @formatter:on

    protected ShareCallback shareListener = new ShareCallback() {
        @Override
        public void onFailed(SharePlat platform) {
            ToastUtilsKt.showToast(R.string.zallerex_failed_share);
        }

        @Override
        public void onComplete(SharePlat platform) {
            ToastUtilsKt.showToast(R.string.zallerex_shared);
        }

        @Override
        public void onCancel(SharePlat platform) {
            ToastUtilsKt.showToast(R.string.zallerex_cancel_share);
        }
    };

    @SuppressLint("WrongConstant")
    private void initShareBoard() {
        // INVISIBLE rather than GONE keeps the board measured, so showShareBoard can read a real
        // height for its slide-in offset.
        shareBoard.setVisibility(View.INVISIBLE);
        shareBoard.setBackgroundColor(Color.WHITE);
        shareView.setMask(31);
        shareView.setOnShareListener((v, t) -> onShareSelected(t));
    }

    public void showShareBoard() {
        if (boardShown) {
            return;
        }

        // The animator is built on the first show only. With a board height of 300 it slides from
        // translationY 310 to 0 while alpha goes from 0 to 1 over 250 ms, and later shows reuse
        // that offset even if the height changes.
        if (shareAnimator == null) {
            int y = shareBoard.getHeight() + 10;
            shareAnimator = ObjectAnimator.ofPropertyValuesHolder(shareBoard,
                    PropertyValuesHolder.ofFloat("translationY", y, 0),
                    PropertyValuesHolder.ofFloat("alpha", 0, 1f));
            shareAnimator.setDuration(250);
            shareAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        }

        shareBoard.setVisibility(View.VISIBLE);
        overlayBg.setVisibility(View.VISIBLE);
        shareAnimator.start();

        boardShown = true;
    }

    public void hideShareBoard() {
        if (!boardShown) {
            return;
        }

        if (shareAnimator != null) {
            // Reversing slides the board back down and fades it to alpha 0 while it stays VISIBLE.
            // The overlay is removed at once.
            shareAnimator.reverse();
        }

        overlayBg.setVisibility(View.GONE);

        boardShown = false;
    }

    /**
     * Runs when the user picks a platform on the share board. The page is told of success as soon
     * as a platform is chosen, before the share itself completes. A missing input or a
     * non-positive platform flag answers with empty data instead.
     */
    protected void onShareSelected(SharePlat plat) {
        if (!ShareImageSaver.isPlatformAvailable(activity, plat)) {
            ToastUtilsKt.showToast(R.string.zallerex_app_not_install);
            return;
        }

        int platFlag = ShareImageSaver.getPlatformFlag(plat);
        if (shareInput != null && platFlag > 0) {

            if (shareCallback != null) {
                shareCallback.onResult(PortalOutput.Result2.successCode(), "success", null);
                shareCallback = null;
            }

            ShareHandlerInput share = shareInput;
            // The first split entry whose mask shares a bit with the platform flag wins. For flag
            // 2 and masks 1 and 6, the second entry is chosen because 6 & 2 = 2; with no match,
            // the whole input is used.
            if (shareInput.getSplit() != null && shareInput.getSplit().size() > 0) {
                for (ShareHandlerInput item : shareInput.getSplit()) {
                    if ((item.getMask() & platFlag) > 0) {
                        share = item;
                        break;
                    }
                }
            }

            // Type 11 shares a mini program, type 10 shares a screenshot of the page, and any
            // other type shares plain content.
            switch (share.getType()) {
                case 11: {
                    // miniProgram
                    ShareData.Builder builder = new ShareData.Builder();
                    // An image is attached only when img is non-empty, and an empty mininame falls
                    // back to a fixed name.
                    MiniProgramData miniProgramData = new MiniProgramData(share.getMinidefault(),
                            !TextUtils.isEmpty(share.getImg()) ? new ShareImage(share.getImg(), null) : null,
                            share.getTitle(), share.getContent(),
                            TextUtils.isEmpty(share.getMininame()) ? "YOUR_MINI_PROGRAM_ID" : share.getMininame(),
                            share.getMinipath());
                    builder.withPlatform(plat).withType(ShareType.MINI).withMiniProgram(miniProgramData);
                    ShareManager.INSTANCE.share(activity, builder.build(), shareListener);
                    hideShareBoard();
                    break;
                }

                case 10: {
                    shareScreenshot(plat, share);
                    break;
                }

                default:
                    shareContent(plat, share);
                    break;
            }
        } else {
            if (shareCallback != null) {
                shareCallback.onResult(PortalOutput.Result2.emptyDataCode(), "Empty data", null);
                shareCallback = null;
            }
        }
    }

    private void shareContent(SharePlat plat, ShareHandlerInput share) {
        ShareType shareType = ShareType.DEFAULT;
        // Only an image with no URL makes an image share. For example, img set and url empty gives
        // IMAGE, while img and url both set gives DEFAULT.
        if (!TextUtils.isEmpty(share.getImg()) && TextUtils.isEmpty(share.getUrl())) {
            shareType = ShareType.IMAGE;
        }

        ShareData.Builder builder = new ShareData.Builder();

        builder.withPlatform(plat)
                .withType(shareType)
                .withImage(new ShareImage(share.getImg(), null))
                .withTitle(share.getTitle())
                .withContent(share.getContent())
                .withUrl(share.getUrl());

        ShareManager.INSTANCE.share(activity, builder.build(), shareListener);

        hideShareBoard();
    }

    private void shareScreenshot(SharePlat plat, ShareHandlerInput data) {
        // From API 21 the page is scrolled to the top, and its full content is assembled piece by
        // piece while it scrolls down. Older versions draw the captured Picture straight into the
        // bitmap.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView.setScrollY(0);

            Picture picture = webView.capturePicture();
            final Bitmap b = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
            final int viewHeight = webView.getHeight();
            // The scroll runs at one pixel per millisecond. For example, content 3000 tall in a
            // view 1000 tall scrolls 2000 px over 2000 ms; content shorter than the view gives 0.
            final int scrollDist = Math.max(0, picture.getHeight() - viewHeight);
            ObjectAnimator anim = ObjectAnimator.ofInt(webView, "scrollY", scrollDist);
            anim.setInterpolator(new LinearInterpolator());
            anim.setDuration(scrollDist);
            anim.addListener(new Animator.AnimatorListener() {
                // Created on the UI thread, so its messages run there while the scroll animation
                // moves the page.
                private ScreenshotHandler handler = new ScreenshotHandler(webView, scrollDist, b);
                private ObjectAnimator bgAnimator;

                @Override
                public void onAnimationStart(Animator animation) {
                    hideShareBoard();
                    // The overlay pulses between opaque and clear every second, and it keeps
                    // repeating until onAnimationEnd cancels it.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(screenshotBg, "alpha", 1f, 0);
                    animator.setDuration(1000);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.setRepeatCount(-1);
                    animator.setRepeatMode(ObjectAnimator.REVERSE);
                    animator.start();
                    bgAnimator = animator;
                    screenshotBg.setVisibility(View.VISIBLE);
                    webView.setDrawingCacheEnabled(true);
                    webView.buildDrawingCache(true);
                    Bitmap bitmap = webView.getDrawingCache();
                    // Copies the part visible at scroll 0 into the top of the bitmap before the
                    // first handler message, which carries the view height.
                    new Canvas(b).drawBitmap(bitmap, 0, 0, null);
                    webView.setDrawingCacheEnabled(false);

                    handler.sendEmptyMessage(viewHeight);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (bgAnimator != null) {
                        bgAnimator.cancel();
                        bgAnimator = null;
                    }
                    screenshotBg.clearAnimation();
                    screenshotBg.setVisibility(View.GONE);
                    ShareData.Builder builder = new ShareData.Builder();
                    builder.withPlatform(plat)
                            .withType(ShareType.IMAGE)
                            .withImage(new ShareImage("", b))
                            .withTitle(data.getTitle())
                            .withContent(data.getContent());
                    // The bitmap is shared only after the scroll has finished, and then the
                    // handler's pending messages are removed so it stops capturing.
                    ShareManager.INSTANCE.share(activity, builder.build(), shareListener);

                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            anim.start();
        } else {
            Picture picture = webView.capturePicture();
            Bitmap b = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            picture.draw(c);

            ShareData.Builder builder = new ShareData.Builder();
            builder.withPlatform(plat)
                    .withType(ShareType.IMAGE)
                    .withImage(new ShareImage("", b))
                    .withTitle(data.getTitle())
                    .withContent(data.getContent());
            ShareManager.INSTANCE.share(activity, builder.build(), shareListener);

            hideShareBoard();
        }
    }

    /**
     * Runs every 20 ms during the screenshot scroll and copies the visible part of the page into
     * the bitmap at the current scroll offset. It stops rescheduling once the scroll reaches
     * scrollMax.
     */
    private static class ScreenshotHandler extends Handler {
        private int scrollMax;
        private Bitmap screenshot;
        private WebView webView;

        ScreenshotHandler(WebView webView, int scrollMax, Bitmap screenshot) {
            this.webView = webView;
            this.scrollMax = scrollMax;
            this.screenshot = screenshot;
        }

        @Override
        public void handleMessage(Message msg) {
            int delta = msg.what;
            int scroll = webView.getScrollY();

            // When this holds, the drawing cache is drawn at y equal to the scroll. For example,
            // at scroll 400 with a cache 1000 tall it covers rows 400 to 1400, and the next
            // message carries 1400.
            if (-scroll < 200 || scroll == scrollMax) {
                webView.setDrawingCacheEnabled(true);
                webView.buildDrawingCache(true);
                Bitmap bitmap = webView.getDrawingCache();

                Canvas canvas = new Canvas(screenshot);
                canvas.drawBitmap(bitmap, 0, (float) scroll, null);
                delta = scroll + bitmap.getHeight();
                webView.setDrawingCacheEnabled(false);
            }

            if (scroll < scrollMax) {
                sendEmptyMessageDelayed(delta, 20);
            }
        }
    }
}
