/*
 * Runs a slider verification dialog: the user drags a block along a track, and each touch move is
 * recorded as a trajectory point. Once the finger has travelled slipLength from where it went
 * down, the kept tracks are built into a trajectory, encrypted with requestCode and sent through
 * BehaviorCallback, which answers through this fragment's onYodaResponse or onError. Success shows
 * a pass drawable, closes the dialog after 500 ms and forwards the result when the dialog is
 * dismissed. An error either starts a follow-up verification, closes the dialog with a toast, or
 * shows the message and resets the slider for another try. The completed flag is shared by the
 * touch listener and the result callbacks, and it stops touch handling while a request is pending.
 * initViews has to run before any touch, because the listener reads sliderBlock and greenBlock
 * directly.
 */
package com.meituan.android.yoda.fragment;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.action.YodaActionFactory;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.callbacks.BehaviorCallback;
import com.meituan.android.yoda.config.ConfigChecker;
import com.meituan.android.yoda.config.launch.LaunchConfig;
import com.meituan.android.yoda.config.ui.UiConfigManager;
import com.meituan.android.yoda.data.DataCache;
import com.meituan.android.yoda.data.ResultHolder;
import com.meituan.android.yoda.interfaces.ActionCallback;
import com.meituan.android.yoda.model.ClickLogger;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.util.ImageUtils;
import com.meituan.android.yoda.xxtea.XxteaEncryptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Acts both as the dialog UI and as the ActionCallback that receives the behavior request result,
 * so the code that shows results and the code that sends requests live in the same object.
 */
public final class SliderDialogFragment extends BaseDialogFragment implements ActionCallback {

    private ImageView sliderBlock;
    private TextView windowText;
    private TextView greenBlock;
    ImageView loadingView;

    /**
     * Set in initSliderParams; every track point's elapsedTime is measured from here, and it is
     * also the first timestamp given to the trajectory builder.
     */
    private long startTime;
    /**
     * Distance in raw pixels the finger must move right of its down position for a drag to count
     * as finished.
     */
    private float slipLength;
    private float sliderHeight;
    private float sliderLength;
    /**
     * screenX and screenY hold the block's on-screen position, taken only on the first ACTION_DOWN
     * and sent as the client position.
     */
    private float screenX;
    private float screenY;
    /**
     * Time of the first ACTION_DOWN only, sent next to startTime.
     */
    private long touchDownTime;
    /**
     * True from completeSlide until reset; while it is set, onTouch consumes every event without
     * tracking it.
     */
    private boolean completed = false;
    private boolean dragging = false;
    /**
     * Set when the configured slider text has exactly two parts; only then does greenBlock get the
     * pass or failed text.
     */
    private boolean hasSecondLine = false;
    private SliderTouchListener sliderTouchListener;
    /**
     * Shared handler for the delayed error close and retry reset; the success and fallback paths
     * each build their own Handler instead.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.YodaAlertDialogStyle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.yoda_fragment_slider, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View rootView) {
        sliderBlock = (ImageView) rootView.findViewById(R.id.yoda_slider_block);
        // Needs sliderBlock assigned first, because updateBlockDrawable writes into it.
        updateBlockDrawable();
        windowText = (TextView) rootView.findViewById(R.id.yoda_slider_window_text);
        // 以'-'分割windowText
        if (UiConfigManager.getInstance().getSliderText() != null) {
            String windowTextStrs[] = UiConfigManager.getInstance().getSliderText().split("-");
            windowText.setText(windowTextStrs[0]);
            if (windowTextStrs.length == 2) {
                TextView window_text1 = (TextView) rootView.findViewById(R.id.yoda_slider_window_text1);
                window_text1.setVisibility(View.VISIBLE);
                window_text1.setText(windowTextStrs[1]);
                rootView.findViewById(R.id.yoda_slider_window_arrow).setVisibility(View.GONE);
                rootView.findViewById(R.id.yoda_slider_window_lock).setVisibility(View.GONE);
                hasSecondLine = true;
            }
        }
        greenBlock = (TextView) rootView.findViewById(R.id.yoda_slider_window_green_block);
        Drawable greenBackground = UiConfigManager.getInstance().getGreenBlockDrawable();
        if (greenBackground != null) {
            greenBlock.setBackground(greenBackground);
        }
        loadingView = (ImageView) rootView.findViewById(R.id.yoda_slider_loading);
        rootView.findViewById(R.id.yoda_slider_window_close).setOnClickListener(this::onCloseClick);
        // Attaching the touch listener comes last, after every view this listener touches has been
        // looked up.
        initSliderParams();
    }

    private void onCloseClick(View v) {
        cancelVerification();
    }

    // 初始化滑动条验证的相关数据
    private void initSliderParams() {
        // Setting startTime when the views are built makes every elapsedTime relative to the
        // dialog's appearance, not to the first touch.
        startTime = System.currentTimeMillis();
        slipLength = DisplayUtils.getDimension(R.dimen.yoda_slip_length);
        sliderHeight = DisplayUtils.getDimension(R.dimen.yoda_slider_height);
        sliderLength = DisplayUtils.getDimension(R.dimen.yoda_slider_length);
        // 绑定滑动轨迹
        sliderTouchListener = new SliderTouchListener();
        sliderBlock.setOnTouchListener(sliderTouchListener);
    }

    @Override
    public void onYodaResponse(String sessionId, String message) {
        showSuccessState();
        new Handler(msg -> handleDismissMessage(msg)).sendEmptyMessageDelayed(0, 500);
        DialogInterface.OnDismissListener dismissListener = dialog -> dismissWithSuccess(sessionId, message, dialog);
        if (getDialog() != null) {
            getDialog().setOnDismissListener(dismissListener);
        }
    }

    /**
     * Returning false lets the Handler go on to its own handleMessage after this callback.
     */
    private boolean handleDismissMessage(Message msg) {
        closeDialog();
        return false;
    }

    /**
     * Clears the dismiss listener after forwarding, so a later dismiss of the same dialog does not
     * report success twice.
     */
    private void dismissWithSuccess(String sessionId, String message, DialogInterface dialog) {
        if (actionCallback != null) {
            actionCallback.onYodaResponse(sessionId, message);
        }
        if (getDialog() != null) {
            getDialog().setOnDismissListener(null);
        }
    }

    @Override
    public void onError(String requestCode, Error error) {
        loadingView.setVisibility(View.GONE);
        // The 300 ms delay lets the hidden spinner show before the follow-up starts.
        if (error.requestCode != null) {
            new Handler(msg -> launchFallbackAction(error, msg)).sendEmptyMessageDelayed(0, 300);
        } else {
            Drawable failedBlock = UiConfigManager.getInstance().getFailedBlockDrawable();
            if (failedBlock != null) {
                setDrawableSafely(sliderBlock, failedBlock);
            } else if (sliderBlock != null) {
                sliderBlock.setImageResource(R.drawable.yoda_slider_failed);
            }
            if (hasSecondLine) {
                greenBlock.setText(R.string.yoda_slider_failed);
            }
            Drawable failedGreenBlock = UiConfigManager.getInstance().getFailedGreenBlockDrawable();
            if (failedGreenBlock != null) {
                greenBlock.setBackground(failedGreenBlock);
            }
            // On a terminal code the dialog closes after 200 ms with a toast, and the dismiss
            // listener reports the error to actionCallback. Other errors show the message in
            // windowText and reset after 300 ms.
            if (ConfigChecker.isTerminalCode(error.code)) {
                // 延迟200ms关闭弹窗并提示错误信息
                handler.postDelayed(() -> showErrorAndClose(error), 200);
                DialogInterface.OnDismissListener dismissListener = dialog -> dismissWithError(requestCode, error, dialog);
                if (getDialog() != null) {
                    getDialog().setOnDismissListener(dismissListener);
                }
            } else {
                if (ConfigChecker.isNetworkError(error)) {
                    DisplayUtils.showMessage(windowText, R.string.yoda_error_net);
                } else {
                    DisplayUtils.showMessage(windowText, error.message);
                }
                // reset clears completed, and that is what makes the slider accept touches again.
                handler.postDelayed(this::reset, 300);
            }
        }
    }

    /**
     * Unless shouldSkipRequest says otherwise, it removes the cache entry for the current
     * requestCode and stores a result with status 1 and "action" set to token under the error's
     * new requestCode. It then shows the type 1 fragment for that new code. The dialog is closed
     * in every case.
     */
    private boolean launchFallbackAction(Error error, Message msg) {
        if (!shouldSkipRequest()) {
            DataCache.remove(requestCode);
            YodaResult data = new YodaResult();
            data.status = 1;
            data.data = new HashMap<>();
            data.data.put("action", token);
            ResultHolder resultHolder = new ResultHolder();
            resultHolder.result = data;
            DataCache.put(error.requestCode, resultHolder);
            // The follow-up verification uses the token when one exists, otherwise
            // requestCode.
            if (TextUtils.isEmpty(token)) {
                YodaActionFactory.createFragment(1).show(LaunchConfig.getInstance().getMode(),
                        requestCode, error.requestCode, getActivity(), -1, actionCallback, eventListener);
            } else {
                YodaActionFactory.createFragment(1).show(LaunchConfig.getInstance().getMode(),
                        token, error.requestCode, getActivity(), -1, actionCallback, eventListener);
            }
        }
        closeDialog();
        return false;
    }

    private void showErrorAndClose(Error error) {
        closeDialog();
        DisplayUtils.showToast(getActivity(), error.message);
    }

    private void dismissWithError(String requestCode, Error error, DialogInterface dialog) {
        if (actionCallback != null) {
            actionCallback.onError(requestCode, error);
        }
        if (getDialog() != null) {
            getDialog().setOnDismissListener(null);
        }
    }

    /**
     * Puts the slider back at its start and clears completed. trackQueue, trackCount and
     * longPressCount are kept, so earlier attempts are still sent with the next submission.
     */
    final void reset() {
        resetSlider();
        completed = false;
    }

    private void resetSlider() {
        if (sliderBlock == null || greenBlock == null) {
            return;
        }
        // Unlike the release snap-back in saveTrack, this moves the block to x 0 whatever its
        // position was at the last down.
        sliderBlock.setX(0);
        ViewGroup.LayoutParams greenLp = greenBlock.getLayoutParams();
        // Width of the green fill restored on every reset, the base that widthOffset adds onto
        // during a drag.
        greenLp.width = (int) DisplayUtils.dp2px(40.0F);
        greenBlock.setLayoutParams(greenLp);
        sliderBlock.setBackgroundResource(R.drawable.yoda_slider_bg_white);
        updateBlockDrawable();
        greenBlock.setText("");
    }

    /**
     * Picks the block image in this order: the configured slider block drawable; else the default
     * key tinted with the green block's color when that drawable is a ColorDrawable; else the key
     * tinted with the configured theme color; else the untinted key. The tinted paths apply only
     * when the theme is customized.
     */
    private void updateBlockDrawable() {
        Drawable blockDrawable = UiConfigManager.getInstance().getSliderBlockDrawable();
        if (blockDrawable != null) {
            setDrawableSafely(sliderBlock, blockDrawable);
        } else {
            Drawable defaultDrawable = DisplayUtils.getDrawable(R.drawable.yoda_slider_key);
            Drawable themeDrawable = null;
            if (UiConfigManager.getInstance().isThemeCustomized()) {
                // 设置了主题颜色
                themeDrawable = UiConfigManager.getInstance().getGreenBlockDrawable();
                if (themeDrawable instanceof ColorDrawable) {
                    int themeColor = ((ColorDrawable) themeDrawable).getColor();
                    // drawable作为资源，是共享的，如果不先调用mutate，setTint会改变所有引用该drawable的地方的颜色
                    themeDrawable = ImageUtils.tintDrawable(ImageUtils.mutateDrawable(defaultDrawable), themeColor);
                } else if (UiConfigManager.getInstance().hasThemeColor()) {
                    themeDrawable = ImageUtils.tintDrawable(ImageUtils.mutateDrawable(defaultDrawable), UiConfigManager.getInstance().getThemeColor());
                }
            }
            Drawable final2UseDrawable = themeDrawable == null ? defaultDrawable : themeDrawable;
            setDrawableSafely(sliderBlock, final2UseDrawable);
        }
    }

    /**
     * Uses the same selection order as updateBlockDrawable, but with the success drawables, after
     * hiding the spinner.
     */
    private void showSuccessState() {
        loadingView.setVisibility(View.GONE);
        if (hasSecondLine) {
            greenBlock.setText(DisplayUtils.getString(R.string.yoda_verify_pass));
        }
        Drawable successBlock = UiConfigManager.getInstance().getSuccessBlockDrawable();
        if (successBlock != null) {
            setDrawableSafely(sliderBlock, successBlock);
        } else {
            Drawable defaultDrawable = DisplayUtils.getDrawable(R.drawable.yoda_slider_success);
            Drawable themeDrawable = null;
            if (UiConfigManager.getInstance().isThemeCustomized()) {
                // 设置了绿色
                themeDrawable = UiConfigManager.getInstance().getGreenBlockDrawable();
                if (themeDrawable instanceof ColorDrawable) {
                    int themeColor = ((ColorDrawable) themeDrawable).getColor();
                    // drawable作为资源，是共享的，如果不先调用mutate，setTint会改变所有引用该drawable的地方的颜色
                    themeDrawable = ImageUtils.tintDrawable(ImageUtils.mutateDrawable(defaultDrawable), themeColor);
                } else if (UiConfigManager.getInstance().hasThemeColor()) {
                    themeDrawable = ImageUtils.tintDrawable(ImageUtils.mutateDrawable(defaultDrawable), UiConfigManager.getInstance().getThemeColor());
                }
            }
            Drawable final2UseDrawable = themeDrawable == null ? defaultDrawable : themeDrawable;
            setDrawableSafely(sliderBlock, final2UseDrawable);
        }
    }

    /**
     * Null check needed because releaseViews nulls sliderBlock while delayed callbacks may still
     * run.
     */
    private void setDrawableSafely(ImageView img, Drawable drawable) {
        if (img != null) {
            img.setImageDrawable(drawable);
        }
    }

    @Override
    void releaseViews() {
        if (sliderBlock != null) {
            sliderBlock.clearAnimation();
        }
        if (greenBlock != null) {
            greenBlock.clearAnimation();
            sliderBlock = null;
        }
        if (loadingView != null) {
            loadingView.clearAnimation();
        }
        if (sliderTouchListener != null) {
            if (sliderTouchListener.rotateAnimator != null) {
                sliderTouchListener.rotateAnimator.cancel();
                sliderTouchListener.rotateAnimator.removeAllUpdateListeners();
                sliderTouchListener.rotateAnimator = null;
            }
            sliderTouchListener = null;
        }
    }


    @Override
    int getPageType() {
        return 71;
    }

    @Override
    String getPageTag() {
        return "c_o5uz5nfk";
    }

    /**
     * 滑块的轨迹点
     */
    private static class TrackPoint {

        float x;
        float y;
        long elapsedTime;

        public float[] toArray() {
            return new float[]{ 0.0f, x, y, elapsedTime };
        }
    }

    /**
     * 滑块的触摸监听，记录滑动轨迹并提交验证
     */
    class SliderTouchListener implements View.OnTouchListener {

        /**
         * Replaced with a new list on each ACTION_DOWN, so each attempt is its own track.
         */
        private List<float[]> currentTrack;
        /**
         * Holds at most the three most recent tracks; the oldest is dropped when a fourth arrives.
         */
        private Queue<List<float[]>> trackQueue = new LinkedList<>();
        private float downX;
        /**
         * Green width at down minus the down X, so the fill width grows one pixel per pixel of
         * finger travel.
         */
        private int widthOffset;
        private float blockOffsetX;
        private long downTime;
        ValueAnimator rotateAnimator;
        private boolean firstTouch = true;
        /**
         * Counts every saved track, including ones later dropped from the queue; it is sent as the
         * count.
         */
        private int trackCount = 0;
        /**
         * Number of drags held longer than 3 s, sent through setTimeout.
         */
        private int longPressCount = 0;
        private boolean longPressed = false;
        private boolean moved = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Events whose source or first tool type is unknown (0) are consumed without being
            // recorded.
            if (event.getSource() == 0 || (event.getPointerCount() > 0 && event.getToolType(0) == 0)) {
                return true;
            }
            if (completed) {
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Screen position and touchDownTime are captured only on the listener's first
                // down, not on retries.
                if (firstTouch) {
                    touchDownTime = System.currentTimeMillis();
                    int[] locationArr = new int[2];
                    sliderBlock.getLocationOnScreen(locationArr);
                    screenY = locationArr[1];
                    screenX = locationArr[0];
                    firstTouch = false;
                }
                dragging = true;
                moved = false;
                longPressed = false;
                downTime = System.currentTimeMillis();
                currentTrack = new ArrayList<>();
                downX = event.getRawX();
                // For example, a block at x 0 pressed at raw x 100 gives -100, so a finger at 160
                // puts the block at 60.
                blockOffsetX = sliderBlock.getX() - downX;// 滑块按下时的X偏移
                widthOffset = greenBlock.getLayoutParams().width - (int) downX;
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                moved = true;
                // A move more than 3000 ms after the down saves the track, snaps the block back
                // and sets longPressed. Later moves are then ignored until the next ACTION_DOWN
                // clears it.
                if (System.currentTimeMillis() - downTime > 3000 && !completed && !longPressed) { // 如果按住超过3秒钟，初始化轨迹
                    longPressCount++;
                    longPressed = true;
                    saveTrack();
                    return true;
                } else if (longPressed) {
                    return true;
                }
                // dragging is false after completeSlide until the next down, so stray moves after
                // completion are dropped.
                if (!dragging) {
                    return true;
                }
                float moveX = event.getRawX();
                // 记录响应轨迹
                TrackPoint trackPoint = new TrackPoint();
                trackPoint.x = moveX;
                trackPoint.y = event.getRawY();
                trackPoint.elapsedTime = System.currentTimeMillis() - startTime;
                float[] localTrack = trackPoint.toArray();
                currentTrack.add(localTrack);
                // The point that reaches the threshold is recorded before completion. With
                // slipLength 250 and downX 100, a move to 350 completes the slide, while 349 only
                // moves the block.
                if (moveX - downX >= slipLength) { // 滑动结束
                    completeSlide();
                    return true;
                } else {
                    updateSliderPosition(moveX);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Reports a click event only when the gesture included at least one move.
                if (moved) {
                    ClickLogger.create(createBidInfo("b_4qonqfpf")).report();
                }
                // A release short of the end saves the attempt and, through
                // updateSliderPosition(downX), returns the block to where it sat at down. A
                // long-pressed attempt was already saved, so it is skipped here.
                if (!completed && !longPressed) {
                    saveTrack();
                }
            }
            return true;
        }

        /**
         * Moves the block and the green fill together from the offsets taken at down.
         */
        private void updateSliderPosition(float curPosX) {
            if (sliderBlock != null && greenBlock != null) {
                sliderBlock.setX(blockOffsetX + curPosX);
                ViewGroup.LayoutParams layoutParams = greenBlock.getLayoutParams();
                layoutParams.width = widthOffset + (int) curPosX;
                greenBlock.setLayoutParams(layoutParams);
            }
        }

        /**
         * Called both on release and on long press, so both kinds of failed attempt are sent later
         * with the successful one.
         */
        private void saveTrack() {
            trackQueue.add(currentTrack);
            trackCount++;
            // 最多保留3条轨迹
            if (trackQueue.size() > 3) {
                trackQueue.poll();
            }
            updateSliderPosition(downX);
        }

        /**
         * Snaps the block to exactly slipLength past the down point and stores the final track
         * under the same three-track limit. It then blanks the block, shows the spinner and posts
         * the submission so that it runs after this touch event returns.
         */
        private void completeSlide() {
            dragging = false;
            completed = true;
            updateSliderPosition(slipLength + downX);
            trackQueue.add(currentTrack);
            trackCount++;
            if (trackQueue.size() > 3) {
                trackQueue.poll();
            }
            setDrawableSafely(sliderBlock, null);
            loadingView.setVisibility(View.VISIBLE);
            handler.post(this::submitVerification);
        }

        final void submitVerification() {
            // The spinner turns 0 to 360 degrees every 600 ms and repeats until the next submission
            // or releaseResources cancels it.
            if (rotateAnimator != null) {
                rotateAnimator.cancel();
                rotateAnimator.removeAllUpdateListeners();
            }
            // Any previous animator is cancelled first so that only one spinner animator drives
            // loadingView.
            rotateAnimator = ValueAnimator.ofInt(0, 360).setDuration(600);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (loadingView != null) {
                        loadingView.setRotation((Integer) animation.getAnimatedValue());
                    }
                }
            });
            rotateAnimator.start();
            ClickLogger.create(createBidInfo("b_d3agi34e")).report();
            // Bundles the slider size, the first-touch screen position, both timestamps, the
            // counters and the queued tracks.
            BehaviorCallback.TrajectoryBuilder builder = new BehaviorCallback.TrajectoryBuilder()
                    .setZone(sliderLength, sliderHeight)
                    .setClient(screenX, screenY).setTimestamp(startTime, touchDownTime)
                    .setCount(trackCount).setTimeout(longPressCount)
                    .addTrajectory(trackQueue);
            // The trajectory is encrypted with requestCode as the key, the same value passed
            // to requestBehavior.
            String encryptTrack = XxteaEncryptor.encrypt(builder.build(), requestCode);
            // Passing this fragment as the callback routes the result back to onYodaResponse or
            // onError.
            if(!shouldSkipRequest()) {
                BehaviorCallback callback = new BehaviorCallback(getActivity(), SliderDialogFragment.this, encryptTrack, token);
                callback.requestBehavior(requestCode);
            }
        }
    }
}
