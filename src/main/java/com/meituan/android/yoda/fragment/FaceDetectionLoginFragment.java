/*
 * Runs a face-verification page that shows the camera preview, arms a 30-second timeout, uploads
 * captured face images (and optionally a recorded video) with S3 form-post fields, then sends the
 * encrypted image names and face geometry in a verify request and routes the outcome to
 * actionCallback. onResume opens the camera and calls startVerify, which here shows a loading
 * overlay and reports an unsupported-operation error 500 ms later. Camera callbacks feed the rest:
 * onBitmapReady queues image uploads on a four-thread pool, waits on a latch, then sends the
 * request, while onFileReady queues the video upload. The retry, cancel and timeout paths share
 * errorShowing, the timeout task and the error dialog. onPause and releaseCamera undo what
 * onResume set up, closing the camera and restoring brightness.
 */
package com.meituan.android.yoda.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.facedetection.algo.FaceLivenessDet;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.S3Parameter;
import com.meituan.android.yoda.callbacks.ListenerHolder;
import com.meituan.android.yoda.config.ConfigChecker;
import com.meituan.android.yoda.config.ui.UiConfigManager;
import com.meituan.android.yoda.data.DataCache;
import com.meituan.android.yoda.data.ResultHolder;
import com.meituan.android.yoda.fragment.face.FaceLivenessManager;
import com.meituan.android.yoda.interfaces.ActionCallback;
import com.meituan.android.yoda.interfaces.ResultListener;
import com.meituan.android.yoda.model.FaceModel;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.util.FaceDetUtils;
import com.meituan.android.yoda.util.OpenDetailPageUtil;
import com.meituan.android.yoda.util.QBadStatisticUtils;
import com.meituan.android.yoda.util.VerifyTimer;
import com.meituan.android.yoda.widget.tool.CameraManager;
import com.meituan.android.yoda.widget.view.CustomDialog;
import com.meituan.android.yoda.xxtea.XxteaEncryptor;
import com.sankuai.android.jarvis.ExecutorFactory;
import com.sankuai.meituan.android.ui.widget.DialogHandle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the host's result listener, registered in onAttach, and as the detection callback
 * target of the CameraManager singleton, registered on every onResume.
 */
public class FaceDetectionLoginFragment extends BaseFragment implements ResultListener , CameraManager.IDetection {
    private ListenerHolder callback;

    /**
     * Payload passed to every techportal statistics event. Its "custom" entry is the customParams
     * map object itself, so it reflects whatever customParams holds.
     */
    Map<String, Object> statParams = new HashMap<>();
    /**
     * Filled once in onCreate. Event handlers copy this map before adding duration or paraList, so
     * the shared map keeps only the four context entries.
     */
    Map<String, Object> customParams = new HashMap<>();

    Handler handler;
    /**
     * Runs image and video uploads off the thread that delivers them. It is shut down in
     * onDestroy.
     */
    private ExecutorService uploadExecutor;
    CameraManager cameraManager;
    private ViewGroup container;
    /**
     * Counts the image uploads that succeeded in the current batch. Upload tasks increment it on
     * pool threads, and onBitmapReady reads it after the latch wait and then resets it to 0.
     */
    AtomicInteger successCount = new AtomicInteger(0);
    /**
     * Full-screen view that showLoading adds over the content view and hideLoading removes. It is
     * kept in a field so the previous overlay can be removed before a new one is added.
     */
    View overlayView = null;
    CustomDialog.Builder errorDialog;
    DialogHandle loadingToast = null;
    /**
     * Set once onResume has opened the camera and cleared by releaseCamera. This lets closing
     * happen only once, and lets a repeated onResume close the camera before reopening it.
     */
    private boolean cameraOpened = false;
    private int screenWidth;
    private int previewHeight;
    /**
     * Window brightness recorded by the most recent setScreenBrightness call. onPause passes it
     * back in to restore the earlier level.
     */
    private float savedBrightness = 0;
    private CustomDialog timeoutDialog;
    /**
     * Runnable posted 30 s after startVerify. cancelTimeout and releaseCamera set it to null so
     * the next startVerify builds a fresh one.
     */
    private TimeoutTask timeoutTask = null;
    private RetryListener retryListener;
    private CancelListener cancelListener;
    private JSONObject uiConfig = null;
    /**
     * Button labels for the cancel and exit actions. onViewCreated replaces them from the UI
     * config when the keys are present and readable.
     */
    String cancelTitle = "返回";
    String errorTitle = "退出";
    long startTime;
    /**
     * True while an error or timeout dialog is up. onResume skips startVerify while it is set, and
     * each dialog button clears it before acting.
     */
    boolean errorShowing = false;

    /**
     * Goes into the video upload name, between the request code and the timestamp.
     */
    private int recordIndex;
    // s3上传需要的信息
    private S3Parameter s3Parameter;

    /**
     * Set when the FAQ web page is pushed onto the back stack. onBackPressed pops that page and
     * clears the flag.
     */
    boolean faqPageShown = false;
    private TextView faqView;

    /**
     * Recreated with a count of 3 for each onBitmapReady batch. Each ImageUploadTask counts it
     * down once, in its finally block.
     */
    private CountDownLatch uploadLatch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for the camera permission with request code 100. The answer arrives in
        // onPermissionResult, which checks the same code.
        if (ActivityCompat
            .checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat
                .requestPermissions(getActivity(), new String[] {Manifest.permission.CAMERA}, 100);
        }

        // Context attached to every statistics event. The method entry comes from getType(), which
        // returns getPageCode().
        customParams.put("requestCode", requestCode);
        customParams.put("action", action);
        customParams.put("yodaVersion", DisplayUtils.getFeVersion());
        customParams.put("method", getType());
        statParams.put("custom", customParams);
        // Both image tasks and video uploads are submitted here, so up to four uploads run at
        // once.
        uploadExecutor = ExecutorFactory.newFixedThreadPool("det_upload_thread", 4);
        errorDialog = new CustomDialog.Builder(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_face_detection_sub_fragment2, container, false);
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only while the FAQ page is on top; otherwise the host handles it.
        if (faqPageShown) {
            getActivity().getSupportFragmentManager().popBackStack();
            faqPageShown = false;
            return true;
        }
        return false;
    }
    @Override
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Acts only when the first result is a denial. An empty result array or a granted
        // permission does nothing.
        if (requestCode == 100) {
            if ((grantResults.length > 0) && (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                // Both branches show the same open-settings dialog. If building it throws, a toast
                // with the permission message is shown instead.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                    try {
                        String title = DisplayUtils.getString(R.string.yoda_face_verify_permission_request_title);
                        String message = DisplayUtils.getString(R.string.yoda_face_verify_permission_request_message);
                        String positiveText = DisplayUtils.getString(R.string.yoda_face_verify_permission_request_positive_text);
                        String negativeText = DisplayUtils.getString(R.string.yoda_face_verify_permission_request_negative_text);

                        OpenDetailPageUtil.showOpenSettingsDialog(getActivity(), title, message, positiveText, negativeText);
                    } catch (Exception e) {
                        DisplayUtils.showToast(getActivity(), getActivity().getString(R.string.yoda_face_verify_permission_request_message));
                    }
                } else {
                    try {
                        String title = DisplayUtils.getString(R.string.yoda_face_verify_permission_request_title);
                        String message = DisplayUtils.getString(R.string.yoda_face_verify_permission_request_message);
                        String positiveText = DisplayUtils.getString(R.string.yoda_face_verify_permission_request_positive_text);
                        String negativeText = DisplayUtils.getString(R.string.yoda_face_verify_permission_request_negative_text);
                        OpenDetailPageUtil.showOpenSettingsDialog(getActivity(), title, message, positiveText, negativeText);
                    } catch (Exception e) {
                        DisplayUtils.showToast(getActivity(), getActivity().getString(R.string.yoda_face_verify_permission_request_message));
                    }
                }
            }

        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Main-looper handler for the timeout task and for UI work posted from worker-thread
        // callbacks.
        handler = new Handler(Looper.getMainLooper());
        container = (ViewGroup) view.findViewById(R.id.container);
        uiConfig = UiConfigManager.getInstance().getConfig();
        if (uiConfig != null && uiConfig.has("backgroundColor")) {
            try {
                String bgColor = uiConfig.getString("backgroundColor");
                // Config colours may omit the leading '#'. Invalid text makes Color.parseColor
                // throw IllegalArgumentException, which falls back to white like a JSONException.
                if (!bgColor.startsWith("#")) {
                    bgColor = "#" + bgColor;
                }
                int background = Color.parseColor(bgColor);
                container.setBackgroundColor(background);
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
                container.setBackgroundColor(Color.WHITE);
            }
        }
        // A missing key and a failed read both leave the default label.
        if (uiConfig != null && uiConfig.has("cancelActionTitle")) {
            try {
                cancelTitle = uiConfig.getString("cancelActionTitle");
            }catch (Exception e) {
                cancelTitle = "返回";
            }
        } else {
            cancelTitle = "返回";
        }
        if (uiConfig != null && uiConfig.has("errorActionTitle")) {
            try {
                errorTitle = uiConfig.getString("errorActionTitle");
            }catch (Exception e) {
                errorTitle = "退出";
            }
        } else {
            errorTitle = "退出";
        }
        initCamera();
    }


    /**
     * Sizes the preview and hands the liveness detector to the camera manager. It needs the
     * attached activity for the screen width.
     */
    private void initCamera() {
        cameraManager = CameraManager.getInstance();
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // The preview is 16:9 of the screen width; for example, a width of 1080 px gives 16 × 1080
        // / 9 = 1920 px, cast to int.
        previewHeight = (int) (16.0f * screenWidth / 9.0f);
        FaceLivenessDet det = FaceLivenessManager.getInstance().getFaceLivenessDet();
        // The detector may be null. It is initialised only when present but is passed to
        // CameraManager either way.
        if (det != null) {
            det.init(getContext());
        }
        cameraManager.setFaceLivenessDet(det);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FaceLivenessDet det = FaceLivenessManager.getInstance().getFaceLivenessDet();
        if (det != null) {
            det.release();
        }
        uploadExecutor.shutdown();
        if (timeoutDialog != null) {
            timeoutDialog.dismiss();
        }
        handler.removeCallbacks(timeoutTask);
        if (loadingToast != null) {
            loadingToast.dismiss();
        }
    }

    @Override
    String getPageId() {
        return getClass().getSimpleName();
    }

    @Override
    int getType() {
        return getPageCode();
    }

    int getPageCode() {
        return 108;
    }

    @Override
    void release() {

    }

    @Override
    protected int getMode() {
        return 0;
    }

    @Override
    protected void onShown(boolean show) {
        if (!this.isVisible()) {
            // 页面不可见时取消超时检测
            cancelTimeout();
        }
    }

    @Override
    protected void showLoading() {
        try {
            ViewGroup decorView = (ViewGroup) container.getRootView().findViewById(android.R.id.content);
            decorView.setBackground(null);
            decorView.removeView(overlayView);
            overlayView = new View(getActivity());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int size = decorView.getChildCount();
            decorView.addView(overlayView, size, lp);
            ImageView imageCode = new ImageView(getActivity());
            imageCode.setImageDrawable(DisplayUtils.getDrawable(R.drawable.yoda_dialog_ios_anim_rotation));
            imageCode.setLayoutParams(new ViewGroup.LayoutParams((int) DisplayUtils.dp2px(40.f), (int) DisplayUtils.dp2px(40.f)));
            loadingToast = new DialogHandle(container, "数据加载中", -2);
            loadingToast.setCornerRadius(20f).setIcon(imageCode).setBackgroundColor(Color.parseColor("#CD111111")).show();
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    protected void hideLoading() {
        if (container != null && container.getRootView() != null) {
            ViewGroup decorView = (ViewGroup) container.getRootView().findViewById(android.R.id.content);
            if (decorView != null) {
                decorView.removeView(overlayView);
            }
        }
        if (loadingToast != null) {
            try {
                loadingToast.dismiss();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    @MainThread
    final void showVerifySuccess(final String msg) {
        if (getActivity() != null) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageDrawable(DisplayUtils.getDrawable(R.drawable.yoda_face_login_verify_success));
            imageView.setLayoutParams(new ViewGroup.LayoutParams((int) DisplayUtils.dp2px(40.f), (int) DisplayUtils.dp2px(40.f)));
            new DialogHandle(container, msg, -2).setCornerRadius(20f).setIcon(imageView).setBackgroundColor(Color.parseColor("#CD111111")).show();
        }
    }

    @MainThread
    final void startVerify() {
        VerifyTimer.start();
        cancelTimeout();
        if (timeoutTask == null) {
            timeoutTask = new TimeoutTask();
        }
        handler.postDelayed(timeoutTask, 30000);
        showLoading();
        boolean needReadLegalProvision = false;
        // A missing cache entry, a null result or a non-Boolean value throws inside the try and
        // leaves the flag false.
        ResultHolder resultHolder = DataCache.get(requestCode);
        try {
            if (resultHolder.result.data.containsKey("needReadLegalProvision")) {
                needReadLegalProvision = (Boolean) resultHolder.result.data.get("needReadLegalProvision");
            }
        } catch (Exception e) {
            //ignore
        }
        Map<String, String> params = new HashMap<>();
        boolean ignoreFaceGuide = true;
        JSONObject config = UiConfigManager.getInstance().getConfig();
        if (config != null && config.has("ignoreFaceGuide")) {
            try {
                ignoreFaceGuide = !config.getBoolean("ignoreFaceGuide");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (ignoreFaceGuide) {
            if (needReadLegalProvision) {
                params.put("readLegalProvision", "1");
            } else {
                params.put("readLegalProvision", "0");
            }
        }
        // Verification ends here: the user sees the unsupported message, and reportUnsupported is
        // posted to run 500 ms later.
        DisplayUtils.showToast(getActivity(), "简化版不支持人脸操作");
        handler.postDelayed(this::reportUnsupported, 500);
    }

    /**
     * An error is retryable when it is non-null and ConfigChecker does not treat its code as
     * terminal. onError uses this to choose between the retry dialog and the exit-only path.
     */
    protected boolean isRetryableError(String code, Error error) {
        return error != null && !ConfigChecker.isTerminalCode(error.code);
    }

    @Override
    protected boolean handleError(String code, Error error, boolean needShowErrorView) {
        if (error != null && actionCallback != null) {
            if (ConfigChecker.isTerminalCode(error.code)) {
                // Set before the dialog is shown, so the Error that exitWithError later passes on
                // carries this value.
                error.YODErrorUserInteractionKey = 1;
                errorShowing = true;
                if (errorDialog != null) {
                    if (errorDialog.isShowing()) {
                        errorDialog.dismiss();
                    }
                    errorDialog.setMessage(error.message, 17.0f)
                            .setTitleVisibility(8)
                            .setNegativeButton(errorTitle, 17, v -> exitWithError(code, error, v))
                            .hidePositiveButton()
                            .show();
                }
                return true;
            } else if (!needShowErrorView) {
                showErrorFallback();
                return true;
            }
        }
        return false;
    }

    /**
     * Button handler of the exit-only dialog. It closes the dialog and clears errorShowing, so a
     * later onResume may start verification again, then forwards the error.
     */
    private void exitWithError(String code, Error error, View view) {
        errorDialog.dismiss();
        errorShowing = false;
        if (actionCallback != null) {
            actionCallback.onError(code, error);
        }
    }

    protected void onVerifyError(Error error) {

    }

    @Override
    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {

    }



    @MainThread
    final void reportUnsupported() {
        if (actionCallback != null) {
            actionCallback.onError(requestCode, new Error(-1, "简化版不支持人脸操作"));
        }
    }

    @Override
    public void onResume() {
        String pageInfoKey = AppUtil.generatePageInfoKey(this);
        Statistics.getChannel("techportal").writePageView(pageInfoKey, "c_qbkemhd7", statParams);
        super.onResume();
        // Full brightness is forced while the camera is in use. The previous value is kept for
        // onPause.
        setScreenBrightness(1.0f);
        cameraManager.setIDetection(this);
        if (ActivityCompat
            .checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ){

            return;

        }
        try {
            if (cameraOpened) {
                releaseCamera();
            }
            cameraManager.openCamera(getContext(), container, screenWidth, previewHeight);
            // A new FAQ label is built on every resume from the UI config. Any config error resets
            // it to the default text, size 14 and default colour.
            faqView = new TextView(getContext());
            try {
                if (uiConfig != null && uiConfig.has("faceFaqShowFaqEntry")) {
                    boolean faqEntry = uiConfig.getBoolean("faceFaqShowFaqEntry");
                    faqView.setVisibility(faqEntry ? View.VISIBLE : View.GONE);
                }
                if (uiConfig != null && uiConfig.has("faceFaqActionTitle")) {
                    String faqActionTitle;
                    try {
                        faqActionTitle = uiConfig.getString("faceFaqActionTitle");
                    } catch (JSONException e) {
                        faqActionTitle = "人脸验证遇到问题";
                    }
                    faqView.setText(faqActionTitle);
                } else {
                    faqView.setText("人脸验证遇到问题");
                }
                if (uiConfig != null && uiConfig.has("faceFaqActionTitleColor")) {
                    String color;
                    try {
                        color = uiConfig.getString("faceFaqActionTitleColor");
                    } catch (JSONException e) {
                        color = "#FE8C00";
                    }
                    if (!color.startsWith("#")) {
                        color = "#" + color;
                    }
                    int colorParsed = Color.parseColor(color);
                    faqView.setTextColor(colorParsed);
                } else {
                    faqView.setTextColor(Color.parseColor("#FE8C00"));
                }
                if (uiConfig != null && uiConfig.has("faceFaqActionTitleFontSize")) {
                    int fontSize;
                    try {
                        fontSize = uiConfig.getInt("faceFaqActionTitleFontSize");
                    } catch (Exception e) {
                        fontSize = 14;
                    }
                    faqView.setTextSize(fontSize);
                } else {
                    faqView.setTextSize(14);
                }
            } catch (Exception ex) {
                faqView.setText("人脸验证遇到问题");
                faqView.setTextSize(14);
                faqView.setTextColor(Color.parseColor("#FE8C00"));
            }

            FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            ll.bottomMargin = DisplayUtils.dp2pxInt(60);
            ll.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            faqView.setLayoutParams(ll);
            faqView.setOnClickListener(this::onFaqClicked);
            // The add is deferred through container.post, so it runs after this resume pass has
            // finished.
            container.post(this::addFaqView);
            cameraOpened = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (errorShowing) {
            return;
        }

        startVerify();
    }

    private void onFaqClicked(View view) {
        showFaqPage();
    }

    final void addFaqView() {
        container.addView(faqView);
    }

    /**
     * Records the window's current brightness before applying the new one. For example, resume
     * saves the earlier level and sets 1.0; pause then saves 1.0 and puts the earlier level back.
     * Nothing happens without an activity.
     */
    private void setScreenBrightness(float screenBrightness) {
        Activity act = getActivity();
        if(act != null) {
            WindowManager.LayoutParams lp = act.getWindow().getAttributes();
            savedBrightness = lp.screenBrightness;
            lp.screenBrightness = screenBrightness;
            act.getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onPause() {
        String pageInfoKey = AppUtil.generatePageInfoKey(this);
        Statistics.getChannel("techportal").writePageDisappear(pageInfoKey, "c_qbkemhd7", statParams);
        releaseCamera();
        super.onPause();
        setScreenBrightness(savedBrightness);
    }

    /**
     * The cameraOpened guard makes repeated calls do nothing. It cancels the pending timeout and
     * drops the timeout-dialog listeners before closing the camera, and it logs failures instead
     * of throwing.
     */
    private void releaseCamera() {
        if (!cameraOpened) {
            return;
        }
        cameraOpened = false;
        try {
            handler.removeCallbacks(timeoutTask);
            retryListener = null;
            cancelListener = null;
            timeoutTask = null;
            cameraManager.closeCamera(container);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ListenerHolder) {
            callback = (ListenerHolder) context;
            callback.setListener(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        release();
    }

    @WorkerThread
    @Override
    public void onFileReady(File outputFile) {
        uploadVideo(outputFile);
    }

    /**
     * Uploads only when the camera manager has video recording on and the file exists. The object
     * key is dir + "videorecord/" + name; for example, request code abc with recordIndex 0 gives
     * abc_0_<millis>.mp4. Empty S3 fields are left out of the form.
     */
    private void uploadVideo(File outputFile) {
        if (cameraManager.videoRecord == false) {
            return;
        }

        if (outputFile == null || !outputFile.exists()) {
            return;
        }

        final String uploadName = requestCode + "_"
                + recordIndex + "_" + System.currentTimeMillis() + ".mp4";
        final HashMap<String, String> params =
                new HashMap<String, String>();
        // Like onBitmapReady, nothing is uploaded while s3Parameter is null.
        if (s3Parameter == null) {
            return;
        }
        if (!TextUtils.isEmpty(s3Parameter.dir)) {
            params.put("key", s3Parameter.dir + "videorecord/" + uploadName);
        }
        if (!TextUtils.isEmpty(s3Parameter.accessid)) {
            params.put("AWSAccessKeyId", s3Parameter.accessid);
        }
        if (!TextUtils.isEmpty(s3Parameter.policy)) {
            params.put("policy", s3Parameter.policy);
        }
        if (!TextUtils.isEmpty(s3Parameter.signature)) {
            params.put("signature", s3Parameter.signature);
        }
        uploadExecutor.submit(() -> uploadFile(params, uploadName, outputFile));
    }


    /**
     * Runs on an upload thread. The file is deleted once post returns, whatever the result, but
     * stays on disk if post throws.
     */
    private void uploadFile(HashMap<String, String> params,
                            String uploadName, File outputFile) {
        try {
            boolean isSuccess = FaceDetUtils.post(
                    s3Parameter.url, null,
                    params, uploadName, outputFile);
            outputFile.delete();
            Log.d("yoda","isSuccess :"+ isSuccess);
        } catch (Exception  e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess() {
        cancelTimeout();
        long usedTime = System.currentTimeMillis() - startTime;
        Map<String, Object> custom = new HashMap<>(customParams);
        try {
            custom.put("paralist", new JSONObject(cameraManager.paraList));

        } catch (Exception e) {
            //ignore
        }
        Map<String, Object> customStat = new HashMap<>(statParams);
        custom.put("duration", usedTime);
        customStat.put("custom", custom);
        String pageInfoKey = AppUtil.generatePageInfoKey(this);
        Statistics.getChannel("techportal").writeModelView(pageInfoKey, "b_ok3mff22",
                custom, "c_qbkemhd7");
        showLoading();
        if (cameraManager != null && cameraManager.paraList != null) {
            cameraManager.paraList.clear();
        }
    }

    /**
     * Setting the field to null makes the next startVerify build a new TimeoutTask.
     */
    private void cancelTimeout() {
        handler.removeCallbacks(timeoutTask);
        timeoutTask = null;
    }

    @Override
    public void onBitmapReady(Bitmap[]  bitmaps, FaceModel[] faces) {
        Log.d("yoda_trace", "onBitmapReady: processing end, start upload s3,time = " + System.currentTimeMillis() + ",thread=" + Thread.currentThread().getName());
        // The count is fixed at 3, matching the three faces written into extraInfo. With more
        // bitmaps, the wait ends as soon as any three tasks finish.
        uploadLatch = new CountDownLatch(3);
        String pageKey = AppUtil.generatePageInfoKey(this);
        String[] uploadNames = new String[bitmaps.length];
        if (s3Parameter != null) {
            try {
                Statistics.getChannel("techportal").writeModelClick(pageKey,
                        "b_36l7haza", statParams, "c_qbkemhd7");
                final JsonArray uploadCostObject = new JsonArray();
                long s3uploadStart = System.currentTimeMillis();
                for (int i = 0; i < uploadNames.length; i++) {
                    // Names combine the current time and the index, as in v0-<millis>-0.jpeg. The
                    // index keeps names distinct when two are made in the same millisecond.
                    uploadNames[i] = "v0-" + System.currentTimeMillis() + "-" +i+".jpeg";
                    ImageUploadTask task = new ImageUploadTask(uploadNames[i], i,bitmaps[i], s3Parameter, uploadLatch, uploadCostObject);
                    uploadExecutor.submit(task);
                }

                Gson gson = new Gson();
                String name = gson.toJson(uploadNames);
                final HashMap<String,String> map = new HashMap<String, String>();
                // The JSON array of names is encrypted by XxteaEncryptor with the request code
                // before it goes into the request map.
                map.put("face", XxteaEncryptor.encrypt(name, getRequestCode()));
                JsonArray body = new JsonArray();

                // Reads indexes 0 to 2 of uploadNames and faces. The catch below ends the loading
                // and reports any index error to the caller as a data error, without verify.
                for (int i = 0; i < 3; i++) {
                    JsonObject faceBody = new JsonObject();
                    JsonObject faceRect = new JsonObject();
                    JsonArray keyPointBody = new JsonArray();
                    faceBody.addProperty("name", uploadNames[i]);
                    faceRect.addProperty("x", faces[i].faceRect.left);
                    faceRect.addProperty("y", faces[i].faceRect.top);
                    faceRect.addProperty("w", faces[i].faceRect.width());
                    faceRect.addProperty("h", faces[i].faceRect.height());
                    faceBody.add("rect", faceRect);

                    // Key points are taken with the argument 0.6f, and each becomes an {x, y}
                    // object in key_points. The rectangle above is sent as left, top, width and
                    // height.
                    Point[] keys = faces[i].getKeyPoints(0.6f);
                    for (int j = 0; j < keys.length; j++) {
                        JsonObject point = new JsonObject();
                        point.addProperty("x", keys[j].x);
                        point.addProperty("y", keys[j].y);
                        keyPointBody.add(point);
                    }
                    faceBody.add("key_points", keyPointBody);
                    body.add(faceBody);
                }

                String faceInfoStr = gson.toJson(body);
                Log.d("extraInfo", faceInfoStr);
                map.put("extraInfo", XxteaEncryptor.encrypt(faceInfoStr,getRequestCode()));

                // The await result is ignored. After 101 s the request goes out even if uploads
                // are unfinished, and statues then counts only those that had succeeded.
                uploadLatch.await(101, TimeUnit.SECONDS);
                long s3UploadEnd = System.currentTimeMillis();
                JsonObject statics = new JsonObject();
                statics.addProperty("duration", s3UploadEnd - s3uploadStart);
                statics.addProperty("statues", successCount.get());
                // details holds the text "none success" when no task has finished by this point.
                // Tasks add their record in finally, so failures count as finished.
                if (uploadCostObject.size() == 0) {
                    statics.addProperty("details", "none success");
                } else {
                    statics.add("details", uploadCostObject);
                }
                Log.d("yoda_trace", "uploadCost = " + uploadCostObject.toString());
                statics.addProperty("action", action);
                statics.addProperty("type", getType());
                QBadStatisticUtils.report("yoda_image_upload", statics);
                // Reset so that the next batch counts from zero.
                successCount.set(0);
                final long processEnd = System.currentTimeMillis();

                // Each outcome hides the loading overlay before reaching actionCallback. A
                // successful response is forwarded 2 s after the success toast appears.
                sendRequest(map, new ActionCallback() {
                    @Override
                    public void onNextVerify(String requestCode, int actionId, Bundle args) {
                        hideLoading();
                        if (actionCallback != null) {
                            actionCallback.onNextVerify(requestCode, actionId, args);
                        }
                    }

                    @Override
                    public void onReset(String requestCode, int actionId, Bundle args) {
                        hideLoading();
                        if (actionCallback != null) {
                            actionCallback.onReset(requestCode, actionId, args);
                        }
                    }

                    @Override
                    public void onYodaResponse(String requestCode, String response) {
                        Log.d("yoda_trace", "onYodaResponse: verify success, cost = " + (System.currentTimeMillis() - processEnd));
                        Statistics.getChannel("techportal").writeModelView(pageKey,
                                "b_usqw4ety", statParams, "c_qbkemhd7");
                        long duration = VerifyTimer.getDuration();
                        // These local copies shadow the fields, so the duration added here never
                        // reaches the shared maps.
                        Map<String, Object> statParams = new HashMap<>(FaceDetectionLoginFragment.this.statParams);
                        Map<String, Object> custom = new HashMap<>(FaceDetectionLoginFragment.this.customParams);
                        custom.put("duration", duration);
                        custom.put("requestCode", FaceDetectionLoginFragment.this.requestCode);
                        custom.put("action", FaceDetectionLoginFragment.this.action);
                        custom.put("yodaVersion", DisplayUtils.getFeVersion());
                        custom.put("method", getType());
                        statParams.put("custom", custom);
                        Statistics.getChannel("techportal").writeSystemCheck(pageKey, "b_ht1sxyz4", statParams, "c_qbkemhd7");
                        hideLoading();
                        showVerifySuccess("核验成功");
                        handler.postDelayed(() -> forwardYodaResponse(requestCode, response), 2000);
                    }

                    private void forwardYodaResponse(String requestCode, String response) {
                        if (actionCallback != null) {
                            actionCallback.onYodaResponse(requestCode, response);
                        }
                    }

                    @Override
                    public void onCancel(String requestCode) {
                        hideLoading();
                        // Unlike the other callbacks, this one does not check actionCallback for
                        // null.
                        actionCallback.onCancel(requestCode);
                    }

                    @Override
                    public void onError(final String requestCode, final Error error) {
                        long duration = VerifyTimer.getDuration();
                        Map<String, Object> statParams = new HashMap<>(FaceDetectionLoginFragment.this.statParams);
                        Map<String, Object> custom = new HashMap<>(FaceDetectionLoginFragment.this.customParams);
                        custom.put("duration", duration);
                        custom.put("requestCode", FaceDetectionLoginFragment.this.requestCode);
                        custom.put("action", FaceDetectionLoginFragment.this.action);
                        custom.put("yodaVersion", DisplayUtils.getFeVersion());
                        custom.put("method", getType());
                        statParams.put("custom", custom);
                        Statistics.getChannel("techportal").writeSystemCheck(pageKey, "b_ht1sxyz4", statParams, "c_qbkemhd7");
                        hideLoading();
                        if (isRetryableError(requestCode, error)) {
                            errorShowing = true;
                            if (errorDialog != null) {
                                if (errorDialog.isShowing()) {
                                    errorDialog.dismiss();
                                }
                                errorDialog.setMessage(error.message, 17)
                                        .setTitleVisibility(8)
                                        .setPositiveButton("再试一次", 17, this::onRetryClicked)
                                        .setNegativeButton(cancelTitle, 17, v -> onCancelClicked(requestCode, v)).show();

                            }
                        } else if (!handleError(requestCode, error, true)) {
                            errorShowing = true;
                            if (errorDialog != null) {
                                if (errorDialog.isShowing()) {
                                    errorDialog.dismiss();
                                }
                                error.YODErrorUserInteractionKey = 1;
                                errorDialog.setMessage(error.message, 17)
                                        .setTitleVisibility(8)
                                        .setNegativeButton(errorTitle, 17, v -> exitWithError(requestCode, error, v))
                                        .hidePositiveButton()
                                        .show();
                            }
                        }
                    }

                    // The retry is posted to the main handler rather than run inside the click.
                    private void onRetryClicked(View v) {
                        handler.post(this::retry);
                    }

                    // Stops the preview before startVerify, which re-arms the 30 s timeout.
                    private void retry() {
                        errorDialog.dismiss();
                        errorShowing = false;
                        cameraManager.stopPreview();
                        startVerify();
                    }

                    // Closes the dialog, clears errorShowing and reports the cancellation with the
                    // request code passed to onError.
                    private void onCancelClicked(String requestCode, View v) {
                        errorDialog.dismiss();
                        errorShowing = false;
                        actionCallback.onCancel(requestCode);
                    }

                    private void exitWithError(String requestCode, Error error, View v) {
                        errorDialog.dismiss();
                        errorShowing = false;
                        if (actionCallback != null) {
                            actionCallback.onError(requestCode, error);
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                // reportBuildError is a main-thread method, so it is posted to the main-looper
                // handler rather than called directly.
                handler.post(this::reportBuildError);
            }
        }
    }

    @MainThread
    final void reportBuildError() {
        hideLoading();
        if (actionCallback != null) {
            actionCallback.onError(requestCode, DisplayUtils.getDataError());
        }
    }

    /**
     * Cancels the timeout first, so it cannot fire while the page is open. It then replaces the
     * activity root view with a web view fragment for the configured FAQ address, or a built-in
     * one, and adds that fragment to the back stack so onBackPressed can pop it. The address goes
     * under the key "wenview_url", and any failure is ignored.
     */
    private void showFaqPage() {
        try {
            cancelTimeout();
            Bundle bundle = new Bundle();
            String faqUrl;
            if (uiConfig != null && uiConfig.has("faceFaqActionRef")) {
                try {
                    faqUrl = uiConfig.getString("faceFaqActionRef");
                } catch (JSONException e) {
                    faqUrl = "https://resources.example/face/faceHelp.html";
                }
            } else {
                faqUrl = "https://resources.example/face/faceHelp.html";
            }
            bundle.putString("wenview_url", faqUrl);
            SimpleWebViewFragment fragment = new SimpleWebViewFragment();
            fragment.setArguments(bundle);
            faqPageShown = true;
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.yoda_activity_rootView, fragment)
                    .addToBackStack(null)
                    .commit();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Fires 30 s after startVerify. If the error dialog is already showing, it only clears the
     * timeout. Otherwise it stops the preview, shows a timeout dialog with retry and cancel
     * buttons, sets errorShowing, and reports the elapsed time and paraList before clearing
     * paraList.
     */
    private class TimeoutTask implements Runnable {
        @Override
        public void run() {
            if (errorDialog != null && errorDialog.getDialog() != null && errorDialog.isShowing()) {
                cancelTimeout();
                return;
            }
            if (cameraManager != null) {
                cameraManager.stopPreview();
            }
            if (getActivity() != null) {
                @SuppressLint("InflateParams") View mainView = View.inflate(getActivity(), R.layout.yoda_common_dialog_layout, null);

                // An existing timeout dialog is dismissed and kept instead of being recreated.
                if (timeoutDialog != null) {
                    timeoutDialog.dismiss();
                } else {
                    timeoutDialog = new CustomDialog(getActivity(), 200, 200, mainView, R.style.dialog);
                }
                timeoutDialog.setCanceledOnTouchOutside(false);

                TextView title = (TextView) mainView.findViewById(R.id.title);
                title.setText(R.string.yoda_face_verify_over_time_title);

                TextView message = (TextView) mainView.findViewById(R.id.message);
                message.setText(R.string.yoda_face_verify_over_time_message);

                // The listeners are also stored in fields, and releaseCamera sets those fields to
                // null.
                retryListener = new RetryListener(timeoutDialog);
                cancelListener = new CancelListener(timeoutDialog);

                TextView cnf = (TextView) mainView.findViewById(R.id.confirm);
                cnf.setText(R.string.yoda_face_verify_retry);
                cnf.setTextSize(17.0f);
                cnf.setOnClickListener(retryListener);

                TextView cancel = (TextView) mainView.findViewById(R.id.cancel);
                cancel.setText(cancelTitle);
                cancel.setTextSize(17.0f);
                cancel.setOnClickListener(cancelListener);

                timeoutDialog.show();
                errorShowing = true;

                long usedTime = System.currentTimeMillis() - startTime;


                Map<String, Object> custom = new HashMap<>(customParams);
                Map<String, Object> customStat = new HashMap<>(statParams);
                customStat.put("custom", custom);

                try {
                    custom.put("paraList", new JSONObject(cameraManager.paraList));

                } catch (Exception e) {
                    //ignore
                }
                custom.put("duration", usedTime);
                String pageInfoKey = AppUtil.generatePageInfoKey(FaceDetectionLoginFragment.this);
                Statistics.getChannel("techportal").writeModelView(pageInfoKey, "b_k9lvxzrc",
                        customStat, "c_qbkemhd7");

                cameraManager.paraList.clear();
            }
        }
    }

    /**
     * Closes the timeout dialog, clears errorShowing and calls startVerify, which arms a new
     * timeout.
     */
    private class RetryListener implements View.OnClickListener {
        private Dialog dialog;
        public RetryListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            errorShowing = false;
            startVerify();
        }
    }


    /**
     * Closes the timeout dialog and reports cancellation for this fragment's request code.
     */
    private class CancelListener implements View.OnClickListener {
        private Dialog dialog;
        public CancelListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            errorShowing = false;
            // actionCallback is not checked for null here, unlike in exitWithError.
            actionCallback.onCancel(requestCode);
        }
    }

    /**
     * Uploads one bitmap as a form post carrying the non-empty S3 fields, retrying once on
     * failure. Its finally block always adds an {index, status, duration} record to the shared
     * details array and counts the latch down, so a task that throws still releases
     * onBitmapReady's wait.
     */
    private class ImageUploadTask implements Runnable {
        Bitmap bitmap;
        String fileName;
        CountDownLatch latch;
        ByteArrayOutputStream buffer = null;
        S3Parameter s3Parameter;
        int index = 0;

        final JsonArray  details;
        public ImageUploadTask(String fileName, int index,Bitmap bitmap, S3Parameter s3Parameter, CountDownLatch latch, JsonArray details) {
            this.fileName = fileName;
            this.bitmap = bitmap;
            this.latch = latch;
            buffer = new ByteArrayOutputStream();
            this.s3Parameter = s3Parameter;
            this.details = details;
            this.index = index;
        }

        @Override
        public void run() {
            boolean success = false;
            int costTime = 0;
            try {
                if (s3Parameter != null) {
                    final HashMap<String, String> params = new HashMap<String, String>();
                    if (!TextUtils.isEmpty(s3Parameter.dir)) {
                        params.put("key", s3Parameter.dir + fileName);
                    }
                    if (!TextUtils.isEmpty(s3Parameter.accessid)) {
                        params.put("AWSAccessKeyId", s3Parameter.accessid);
                    }
                    if (!TextUtils.isEmpty(s3Parameter.policy)) {
                        params.put("policy", s3Parameter.policy);
                    }
                    if (!TextUtils.isEmpty(s3Parameter.signature)) {
                        params.put("signature", s3Parameter.signature);
                    }
                    long s3uploadStart = System.currentTimeMillis();
                    success = FaceDetUtils.post(s3Parameter.url, null, params, fileName, bitmap);
                    // 重试一次。。。
                    if (!success) {
                        success = FaceDetUtils.post(s3Parameter.url, null, params, fileName, bitmap);
                    }

                    if (success) {
                        successCount.incrementAndGet();
                    }
                    long s3uploadEnd = System.currentTimeMillis();
                    // The duration covers both attempts; for example, a failed 800 ms try followed
                    // by a 600 ms success records 1400. It stays 0 when s3Parameter is null or
                    // post throws.
                    costTime =(int) (s3uploadEnd - s3uploadStart);
                }
            } catch (Exception e) {
                // An exception only logs a statistics event, and the record still gets status 0.
                Statistics.getChannel("techportal").writeModelView(AppUtil.generatePageInfoKey(FaceDetectionLoginFragment.this),
                        "b_techportal_sftain21_mv",statParams,"c_qbkemhd7");
            } finally {
                JsonObject object = new JsonObject();
                object.addProperty("index", index);
                object.addProperty("status", success ? 1 : 0);
                object.addProperty("duration", costTime);
                details.add(object);
                latch.countDown();
            }

        }
    }
}
