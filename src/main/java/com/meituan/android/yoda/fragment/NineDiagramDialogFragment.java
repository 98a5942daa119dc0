/*
 * Runs a drawn-trail check inside a fixed-size dialog: it fetches a puzzle from the network,
 * reassembles the scrambled image and shows a tip image, then records the user's finger trail
 * through TouchView. setupViews starts requestDiagram, whose success callback decodes the base64
 * images and feeds the puzzle through drawSplitImage. TouchView reports integer states to
 * handleTouchState, and a valid trail in state 1 leads to submitTrack. submitTrack encrypts the
 * trail with the screen geometry and timestamps and sends it, and the outcome returns through
 * onYodaResponse or onError. The verifying flag is shared by these paths and blocks new touches
 * and submissions while a request is pending.
 */
package com.meituan.android.yoda.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.action.YodaActionFactory;
import com.meituan.android.yoda.bean.DiagramInfo;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.callbacks.NineDiagramCallback;
import com.meituan.android.yoda.config.ConfigChecker;
import com.meituan.android.yoda.config.launch.LaunchConfig;
import com.meituan.android.yoda.config.ui.UiConfigManager;
import com.meituan.android.yoda.data.DataCache;
import com.meituan.android.yoda.data.ResultHolder;
import com.meituan.android.yoda.interfaces.ActionCallback;
import com.meituan.android.yoda.interfaces.ResultCallback;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.widget.view.ImageTextView;
import com.meituan.android.yoda.widget.view.TouchView;
import com.meituan.android.yoda.xxtea.XxteaEncryptor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class NineDiagramDialogFragment extends BaseDialogFragment implements ActionCallback {

    private TouchView touchView;
    private View closeButton;
    private View titleView;
    private View divider;
    private View rootView;
    private ImageView tipImage;
    private TextView captionPrefix;
    private TextView captionPostfix;
    private ImageTextView successImage;

    /**
     * Used in state 1: once more than this many milliseconds have passed since the first press,
     * the trail is treated as overtime and cleared.
     */
    private final int timeoutMs = 3000;//触摸超时阈值
    private final int tiltLimit = 90;
    /**
     * submitTrack rejects any trail with fewer points than this, so a trail of 9 points is never
     * sent.
     */
    private final int minMotionCount = 10;//最有效长度阈值

    /**
     * Counts state 1 reports and is sent as the count field of the payload; it keeps adding up
     * across attempts within this fragment.
     */
    private int moveCount = 0;
    /**
     * Reused buffer that submitTrack fills with touchView's absolute screen position.
     */
    int[] screenLocation = new int[2];
    private Handler uiHandler = new Handler();
    /**
     * -1 means no touch has happened yet; only the first state 0 sets it, so later attempts keep
     * the original start time.
     */
    private long startTime = -1;
    private long initTime;// 刷新验证码界面时间戳
    private long firstDownTime;//首次按下时间
    private List tipData = null;

    /**
     * True from the moment a trail is sent until markNotVerifying runs 1.5 s after an error. While
     * it is true, handleTouchState ignores every state and submitTrack returns early.
     */
    private boolean verifying = false;
    /**
     * Gates submission in state 1; it is cleared on overtime and when the trail reaches the
     * 200-point cap.
     */
    private boolean trackValid = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here because the dialog is built after onCreate and picks up the
        // style at that point.
        setStyle(STYLE_NORMAL, R.style.YodaAlertDialogStyle);
    }

    @Override
    public void onStart() {
        // Sizes the window to 300 x 400 dp before super.onStart shows it. For example, density
        // 2.625 gives 787 x 1050 px, because the cast truncates 787.5.
        Dialog dialog = getDialog();
        // safety check
        if (dialog != null && dialog.getWindow() != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = (int) (300.0 * displayMetrics.density);
            layoutParams.height = (int) (400.0 * displayMetrics.density);
            // 背景设为透明
            dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
            dialog.getWindow().setAttributes(layoutParams);
        }
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_ninediagram, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    /**
     * requestDiagram is started before captionPrefix, captionPostfix and tipImage are looked up
     * further down, and its success callback writes to all three of them.
     */
    private void setupViews(final View bindView) {
        rootView = bindView;
        touchView = (TouchView) bindView.findViewById(R.id.yoda_ninediagram_image);
        divider = bindView.findViewById(R.id.divider);
        titleView = bindView.findViewById(R.id.yoda_ninediagram_title);

        //init nine diagram
        requestDiagram();

        //set success image
        successImage = (ImageTextView) bindView.findViewById(R.id.verify_success_image_tv);
        BitmapDrawable successDrawable = null;
        Context context = getContext();
        if (context != null) {
            // warning here should be ignored since Drawable#setTint is only for api>=21 and we have code checking sdk version.
            //noinspection deprecation
            successDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ninediagram_verify_success);
        }
        // Drawable#setTint exists only on API 21 and above, so on older devices the check mark is
        // shown untinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && successDrawable != null) {
            successDrawable.setTint(DisplayUtils.getColor(R.color.yoda_img_tint_color));
        }

        // set divider
        UiConfigManager uiConfigManager = UiConfigManager.getInstance();
        Drawable drawable = uiConfigManager.getDividerDrawable();
        if (drawable != null) {
            divider.setBackground(drawable);
        }

        // 设置对号图案
        if (getContext() != null && successDrawable != null) {
            successImage.setIconText(DisplayUtils.getString(R.string.yoda_ninediagram_verify_success), successDrawable.getBitmap(), 0, 14);
        }

        // Every touch state that TouchView reports goes to handleTouchState.
        touchView.setListener(this::handleTouchState);

        //set nine diagram caption
        captionPrefix = (TextView) bindView.findViewById(R.id.yoda_ninediagram_caption_prefix);
        captionPostfix = (TextView) bindView.findViewById(R.id.yoda_ninediagram_caption_postfix);
        tipImage = (ImageView) bindView.findViewById(R.id.yoda_ninediagram_tip_text);

        //init dialog
        closeButton = bindView.findViewById(R.id.yoda_ninediagram_close);
        Drawable closeBtnBg = uiConfigManager.getCloseButtonDrawable();
        if (closeBtnBg != null) {
            closeButton.setBackground(closeBtnBg);
        }
        closeButton.setOnClickListener(this::onCloseClick);
        // Marks when the puzzle screen was set up; it is given to TouchView and later sent as the
        // first value of the payload timestamp.
        initTime = System.currentTimeMillis();
        touchView.setInitTime(initTime);
        int color = uiConfigManager.getTextColor();
        // A return of -1 is read as "no configured color", and black is used instead.
        if (color == -1) {
            color = DisplayUtils.getColor(android.R.color.black);
        }
        captionPrefix.setTextColor(color);
        captionPostfix.setTextColor(color);
        successImage.setTextColor(color);
    }

    /**
     * Turns TouchView's integer states into actions: 0 records the start, 1 may time out or
     * submit, and 2 checks the point count. Nothing is done while a request is in flight.
     */
    private void handleTouchState(int state) {
        if (verifying) {
            return;
        }
        switch (state) {
            case 0:
                //手指第一次触摸区域
                firstDownTime = touchView.getmFirstDownTime();
                if (startTime == -1) {
                    startTime = System.currentTimeMillis();
                }
                break;
            case 1:
                moveCount++;
                // Example: the first press is at 10,000 ms and this report comes at 13,500 ms, so
                // 3,500 > 3,000 and the trail is treated as overtime.
                if (System.currentTimeMillis() - firstDownTime > timeoutMs) {
                    // 超过 3s
                    DisplayUtils.showMessage(captionPrefix, R.string.yoda_ninediagram_verify_overtime);

                    // 1.5 s 后清除轨迹
                    trackValid = false;
                    // trackValid is already false at this point, so the check just below will not
                    // send this overtime trail.
                    touchView.highlightFirstPath();
                    uiHandler.postDelayed(this::resetTouchView, 1500);
                }
                if (trackValid) {// 非有效 绘制后不提交数据
                    submitTrack();
                }
                break;
            case 2:
                List<TouchView.TouchPoint> pointList = touchView.getMotionList();
                // At exactly 200 points the trail is marked invalid, so the next state 1 will not
                // submit it.
                if (pointList.size() == 200) { //轨迹点数达到上限
                    DisplayUtils.showMessage(captionPrefix, R.string.yoda_ninediagram_please_movefast);
                    trackValid = false;
                    break;
                }
                trackValid = isOutOfBounds(pointList.get(pointList.size() - 1));
                trackValid = true;
                break;
        }
    }

    final void resetTouchView() {
        touchView.clear();
    }

    private void onCloseClick(View view) {
        cancelVerification();
    }

    //  超过图像区域
    private boolean isOutOfBounds(TouchView.TouchPoint point) {
        // Counts the edges as inside. With a width of 600, x = 600 is inside and x = 601 is
        // outside.
        return point.getX() < 0 || point.getX() > touchView.getWidth()
                || point.getY() < 0 || point.getY() > touchView.getHeight();
    }

    //  绘制完成 提交验证
    private void submitTrack() {
        // Touch is turned off before any check, so no points can be added while a result is
        // pending. enableTouch, allowTouch or unlockTouch turns it back on later.
        touchView.setTouchable(false);
        if (verifying) {
            return;
        }
        List<TouchView.TouchPoint> touchPoints = touchView.getMotionList();
        // A short trail, for example 8 points, gets a message and a highlight, and after 1.5 s it
        // is cleared and touch returns. verifying stays false, so the user can draw again.
        if (touchPoints.size() < minMotionCount) { //验证长度不够
            DisplayUtils.showMessage(captionPrefix, R.string.yoda_ninediagram_pease_moveslow);
            touchView.highlightFirstPath();
            // 1.5s 后清除轨迹并恢复触摸
            uiHandler.postDelayed(this::clearTouchTrail, 1500);
            uiHandler.postDelayed(this::enableTouch, 1500);
            return;
        }
        verifying = true;
        float[][] actionData = new float[touchPoints.size()][5];
        for (int index = 0; index < touchPoints.size(); index++) {
            TouchView.TouchPoint point = touchPoints.get(index);
            //x,y,t,p
            actionData[index][1] = point.getX();
            actionData[index][2] = point.getY();
            actionData[index][3] = point.getTime();
            actionData[index][4] = point.getPressure();

        }
        // The payload combines the move count, the point matrix, the absolute screen positions and
        // sizes of both touchView and the dialog root, and the two timestamps initTime and
        // startTime.
        NineDiagramCallback.NineDiagramBuilder builder =
                new NineDiagramCallback.NineDiagramBuilder()
                        .setCount(moveCount)
                        .addPoint(actionData);
        int[] dialogOnScreenLocation = new int[2];
        // Both positions are absolute screen coordinates, which lets the trail area be placed
        // relative to the dialog. They are only meaningful after layout.
        touchView.getLocationOnScreen(screenLocation);
        rootView.getLocationOnScreen(dialogOnScreenLocation);
        builder.setClient(screenLocation[0], screenLocation[1]);
        builder.setDialogClient(dialogOnScreenLocation[0], dialogOnScreenLocation[1]);
        builder.setZone((float) touchView.getWidth(), (float) touchView.getHeight()).setDialogZone(rootView.getWidth(), rootView.getHeight());
        builder.setTimestamp(initTime, startTime);
        // Only the ciphertext from XxteaEncryptor, produced with requestCode as its second
        // argument, leaves the device; the raw points are not sent.
        String finalizedData = XxteaEncryptor.encrypt(builder.build(), requestCode);
        NineDiagramCallback callback = new NineDiagramCallback(getActivity(),
                this,
                finalizedData,
                token);
        // This fragment is the ActionCallback, so the result comes back to onYodaResponse or
        // onError.
        callback.requestNineDiagram(requestCode);
    }

    //  清除有效模型
    final void clearTouchTrail() {
        touchView.clear();
    }

    //   超过固定延时 可以进行触摸
    final void enableTouch() {
        touchView.setTouchable(true);
    }

    /**
     * 按分割信息重新拼接图片
     *
     * @param diagram    生成好的原图
     * @param split      存放当前分割信息的int型数组
     */
    private void drawSplitImage(Bitmap diagram, int[] split) {
        // split[0] selects the axis, split[1] the strip count, and the rest gives each strip's
        // 1-based target slot. Axis 1 cuts horizontal strips, axis 2 cuts vertical ones, and axis
        // 0 leaves the new bitmap blank. Example: height 300, count 3, order {2,3,1}: strip 0
        // (rows 0-99) is drawn at y = 100, strip 1 at y = 200 and strip 2 at y = 0.
        int axial = split[0];
        int count = split[1];
        int[] order = Arrays.copyOfRange(split, 2, split.length);
        int width = diagram.getWidth();
        int height = diagram.getHeight();
        // The strips are drawn into a new bitmap of the same size and config, so the decoded
        // source bitmap is only read.
        Bitmap combineDiagram = Bitmap.createBitmap(width, diagram.getHeight(), diagram.getConfig());
        Canvas canvas = new Canvas(combineDiagram);
        Paint paint = new Paint();
        switch (axial) {
            case 0:
                break;
            case 1:
                for (int index = 0; index < count; index ++) {
                    Bitmap splitDiagram = Bitmap.createBitmap(diagram, 0, index * height / count, width, height / count);
                    canvas.drawBitmap(splitDiagram, 0, (order[index] - 1) * height / count, paint);
                    // Each strip is recycled as soon as it is drawn, because its pixels are
                    // already copied onto the canvas.
                    splitDiagram.recycle();
                }
                break;
            case 2:
                for (int index = 0; index < count; index ++) {
                    Bitmap splitDiagram = Bitmap.createBitmap(diagram, index * width / count, 0, width / count, height);
                    canvas.drawBitmap(splitDiagram, (order[index] - 1) * width / count, 0, paint);
                    splitDiagram.recycle();
                }
                break;
        }
        Context context = getContext();
        // If the fragment is detached, the context is null and the image is not set.
        if (context != null) {
            touchView.setImageDrawable(new BitmapDrawable(context.getResources(), combineDiagram));
        }
    }

    @Override
    public void onYodaResponse(String token, String request) {
        showVerifySuccess();
        new Handler(this::handleTimeout).sendEmptyMessageDelayed(0, 1000);

        // dialog 消失之后再回调处理
        DialogInterface.OnDismissListener onDismissListener =
                dialog -> dispatchResponse(token, request, dialog);
        if (getDialog() != null) {
            getDialog().setOnDismissListener(onDismissListener);
        }
        // Touch comes back 1.5 s later, after the 1 s close has been scheduled.
        uiHandler.postDelayed(this::unlockTouch, 1500);
    }

    /**
     * Returning false lets the Handler also run its own handleMessage, which does nothing by
     * default.
     */
    private boolean handleTimeout(Message message) {
        // 清除轨迹并关闭页面
        touchView.clear();
        closeDialog();
        return false;
    }

    //最后处理回调
    private void dispatchResponse(String token, String request, DialogInterface dialog) {
        if (actionCallback != null) {
            actionCallback.onYodaResponse(token, request);
        }
        if (getDialog() != null) {
            getDialog().setOnDismissListener(null);
        }
    }

    final void unlockTouch() {
        touchView.setTouchable(true);
    }

    /**
     * The null check covers a callback that arrives before setupViews has bound the views.
     */
    public void showVerifySuccess() {
        if (titleView != null && successImage != null) {
            titleView.setVisibility(View.INVISIBLE);
            successImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError(String requestCode, Error error) {
        handleError(requestCode, error);
        uiHandler.postDelayed(this::allowTouch, 1500);
    }

    final void allowTouch() {
        touchView.setTouchable(true);
    }

    //base64 解码生成 图片
    private Bitmap decodeBase64Image(String imageBase64) {
        // Base64.decode throws on malformed input, and BitmapFactory.decodeByteArray returns null
        // when the bytes are not an image.
        byte[] decodedString = Base64.decode(imageBase64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    //错误处理
    private void handleError(String method, Error error) {
        // verifying is cleared 1.5 s later in every branch. An error with a requestCode redirects
        // to another step after 300 ms. A terminal code closes the dialog and reports after 200
        // ms. Any other error shows a network or server message and turns touch back on after 1 s.
        uiHandler.postDelayed(this::markNotVerifying, 1500);
        if (error.requestCode != null) {
            Handler handler = new Handler(msg -> redirectToAction(error, msg));
            handler.sendEmptyMessageDelayed(0, 300);
            return;
        }
        if (ConfigChecker.isTerminalCode(error.code)) {
            uiHandler.postDelayed(() -> notifyError(error, method), 200);
        } else {
            if (error.requestCode != null) {
                Handler handler = new Handler(msg -> handleActionResult(error, msg));
                handler.sendEmptyMessageDelayed(0, 300);
                return;
            }
            if (ConfigChecker.isNetworkError(error)) {
                DisplayUtils.showMessage(touchView, R.string.yoda_error_net);
            } else {
                // The rejected trail is highlighted, then cleared 1 s later so the user can try
                // again.
                touchView.highlightFirstPath();
                uiHandler.postDelayed(this::restartTouchTrail, 1000);
                DisplayUtils.showMessage(touchView, error.message);
            }
            uiHandler.postDelayed(this::enableTouch, 1000);
        }
    }

    final void restartTouchTrail() {
        touchView.clear();
    }

    /**
     * Unless shouldSkipRequest holds, the cache entry for the current requestCode is dropped, and
     * a status-1 result whose "action" maps to token is stored under the error's requestCode. The
     * fragment from YodaActionFactory.createFragment(1) is then shown. This dialog closes in both
     * cases.
     */
    final boolean redirectToAction(Error error, Message msg) {
        if (!shouldSkipRequest()) {
            DataCache.remove(requestCode);
            YodaResult newResult = new YodaResult();
            newResult.status = 1;
            newResult.data = new HashMap<>();
            newResult.data.put("action", token);
            ResultHolder holder = new ResultHolder();
            holder.result = newResult;
            DataCache.put(error.requestCode, holder);

            YodaActionFactory.createFragment(1).show(LaunchConfig.getInstance().getMode(),
                    requestCode, error.requestCode, getActivity(), -1, actionCallback, eventListener);
        }
        closeDialog();
        return false;
    }

    /**
     * The dialog is closed first, then the message is shown on the activity and the error is
     * forwarded to actionCallback.
     */
    private void notifyError(Error error, String method) {
        closeDialog();
        //展示error message
        DisplayUtils.showMessage(getActivity(), error.message);

        if (actionCallback != null) {
            actionCallback.onError(method, error);
        }
    }

    //用于处理Dialog中所包含fragment的跳转逻辑。
    private boolean handleActionResult(Error error, Message msg) {
        if (!shouldSkipRequest()) {
            YodaResult newResult = new YodaResult();
            newResult.status = 1;
            newResult.data = new HashMap<>();
            newResult.data.put("action", token);
            ResultHolder holder = new ResultHolder();
            holder.result = newResult;
            DataCache.put(error.requestCode, holder);

            YodaActionFactory.createFragment(1).show(LaunchConfig.getInstance().getMode(),
                    requestCode, error.requestCode, getActivity(), -1, actionCallback, eventListener);
        }
        closeDialog();
        return false;
    }

    final void markNotVerifying() {
        verifying = false;
    }

    @Override
    void releaseViews() {
        if (touchView != null) {
            touchView.release();
        }
    }

    //网络请求 获取九宫格验证数据
    void requestDiagram() {
        NetworkHelper.getInstance().postWithResult(DisplayUtils.getFeVersion(), getPageType(), token, requestCode, null, null,
                new ResultCallback<YodaResult>() {
                    @Override
                    public void onSuccess(String method, YodaResult data) {
                        DiagramInfo info = DiagramInfo.parse(data, requestCode);
                        if (info != null) {
                            tipData = info.tipData;
                            captionPrefix.setText(info.captions[0]);
                            captionPostfix.setText(info.captions[1]);

                        }
                        if (tipData != null) {
                            String puzzleImageBase64 = (String) tipData.get(0);
                            String tipImageBase64 = (String) tipData.get(1);
                            if (!TextUtils.isEmpty(puzzleImageBase64) && !TextUtils.isEmpty(tipImageBase64)) {
                                if (info != null) {
                                    drawSplitImage(decodeBase64Image(puzzleImageBase64), info.splitCount);
                                }
                                tipImage.setImageBitmap(decodeBase64Image(tipImageBase64));
                            }
                        }
                    }

                    @Override
                    public void onError(String method, com.meituan.android.yoda.retrofit.Error error) {
                        handleError(method, error);
                    }
                });
    }

    @Override
    int getPageType() {
        return 103;
    }

    @Override
    String getPageTag() {
        return "c_o5uz5nfk";
    }
}
