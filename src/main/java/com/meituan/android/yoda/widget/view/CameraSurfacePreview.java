/*
 * Shows the camera preview on its surface and draws an overlay over it: the area outside a
 * circular window is filled with a background color, a tip string sits near the top, and a ring
 * around the window fills as its angle animates. Ring colors come from theme attributes and then
 * the face config JSON, which also sets the background, all fixed at construction. setCamera must
 * precede surfaceCreated for the preview to be bound, and surfaceCreated creates the rectangle and
 * path onDraw clips with. setTargetAngle and animateToFinish both move currentAngle through the
 * shared onAnimationUpdate.
 */
package com.meituan.android.yoda.widget.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.SweepGradient;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.config.ui.UiConfigManager;
import com.meituan.android.yoda.util.DisplayUtils;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class CameraSurfacePreview extends AutoFitSurfaceView implements ValueAnimator.AnimatorUpdateListener, SurfaceHolder.Callback {

    private SurfaceHolder surfaceHolder;
    /**
     * Set from outside through setCamera and used only in surfaceCreated to bind the preview
     * display; a null camera is skipped there.
     */
    private Camera camera;

    // region variables
    private static final float RATIO_OF_CAMERA_VIEW_ROI_TOP_MARGIN_TO_VIEW_HEIGHT = 0.18f;
    /**
     * Circle radius as a fraction of view width; the circle's top sits at roiTopMarginRate of the
     * view height, so its centre y is height*0.18 + width*0.44.
     */
    private static final float RATIO_OF_CAMERA_VIEW_ROI_RADIUS_TO_VIEW_WIDTH = 0.44f;
    /**
     * Used as an absolute pixel y for the tip baseline, not scaled by density.
     */
    private static final float RELATIVE_IRIS_TIPS_BASELINE_TO_IRIS_RECT = 180;
    private static final float RELATIVE_IRIS_TIPS_TEXTSIZE_TO_IRIS_RECT_WIDTH = 20f;
    /**
     * Ring stroke in pixels; arcRect is pushed out by this amount on every side so the ring sits
     * outside the clear circle.
     */
    private static final float CAMERA_DETECT_FRAME_STROKE_WIDTH = 20.0f;
    // color
    private static final int DETECTION_FRAME_GRADIENT_COLOR_START_DEFAULT = 0xFFFFD000;
    private static final int DETECTION_FRAME_GRADIENT_COLOR_QUARTER_DEFAULT = 0XFFFFE82E;
    private static final int DETECTION_FRAME_GRADIENT_COLOR_THIRD_DEFAULT = 0XFFFFCD00;
    private static final int DETECTION_FRAME_GRADIENT_COLOR_FOURTH_DEFAULT = 0XFFFFBD00;

    // tips default color
    private static final int DEFAULT_TIPS_COLOR = 0xFF000000;

    private static final String DEFAULT_BACKGROUND_COLOR_STR = "#FF000000";

    // default background color
    private static final int DEFAULT_BACKGROUND_COLOR_DEFAULT = 0XFFFFFFFF;

    private float roiTopMarginRate = RATIO_OF_CAMERA_VIEW_ROI_TOP_MARGIN_TO_VIEW_HEIGHT;
    private float tipsBaseline = RELATIVE_IRIS_TIPS_BASELINE_TO_IRIS_RECT;
    private float roiRadius = RATIO_OF_CAMERA_VIEW_ROI_RADIUS_TO_VIEW_WIDTH;
    /**
     * Also serves as the text size, and onDraw centres the tip by assuming every character is
     * exactly this wide.
     */
    private float tipsCharWidth = DisplayUtils.dp2px(RELATIVE_IRIS_TIPS_TEXTSIZE_TO_IRIS_RECT_WIDTH);
    private String tips = "请眨眼";

    private String defaultColorString = DEFAULT_BACKGROUND_COLOR_STR;

    /**
     * Defaults for the sweep gradient, replaced in the constructor by theme attributes and then by
     * the face config.
     */
    private int[] gradientColors = new int[] {
            DETECTION_FRAME_GRADIENT_COLOR_START_DEFAULT,
            DETECTION_FRAME_GRADIENT_COLOR_QUARTER_DEFAULT,
            DETECTION_FRAME_GRADIENT_COLOR_THIRD_DEFAULT,
            DETECTION_FRAME_GRADIENT_COLOR_FOURTH_DEFAULT
    };;
    private int backgroundColor = DEFAULT_BACKGROUND_COLOR_DEFAULT;
    private int tipsColor = DEFAULT_TIPS_COLOR;
    private float tipsTextSize = tipsCharWidth;
    /**
     * Sweep of the progress ring in degrees, changed only by animator callbacks and read in
     * onDraw; animateToFinish ends it at 330.
     */
    private float currentAngle = 0;
    private float targetAngle = 0;

    /**
     * Both are created in surfaceCreated, and onDraw clips with them, so drawing needs the surface
     * to exist first.
     */
    private RectF viewRect;
    private Path clipPath;

    /**
     * Ring bounds are computed on the first draw and then reused, like gradient, so later size
     * changes do not update them.
     */
    private RectF arcRect = null;

    // endregion
    private AtomicBoolean animating = new AtomicBoolean(false);
    private ValueAnimator animator;
    public float getDefaultROIRadius() {
        return roiRadius;
    }
    public float getDefautROITopMarginRate(){
        return roiTopMarginRate;
    }
    /**
     * Left edge of the circle as a fraction of width: with radius 0.44 it is (0.5*w - 0.44*w)/w =
     * 0.06, whatever the width; with width 0 the float division gives NaN.
     */
    public float getDefaultROILeftRate() {
        return (1.0f * getWidth() / 2.0f - getWidth() * roiRadius) / getWidth();
    }
    public String getTips() {
        return tips;
    }
    /**
     * The same text redraws at once; changed text is stored immediately, but its redraw is posted
     * 200 ms later.
     */
    public void setTips(String tips) {
        Log.d("zhangsan","tips = "+tips);
        if (this.tips.equals(tips)) {
            this.tips = tips;
            invalidate();
        } else {
            this.tips = tips;
            postInvalidateDelayed(200);
        }

    }
    public void setCamera(Camera camera) {
        this.camera = camera;
    }
    public CameraSurfacePreview(Context context) {
        super(context);
        // Reads the styleable from the theme only, with no AttributeSet, filling each missing
        // entry with the built-in default.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(null, R.styleable.CameraSurfacePreview, 0, 0);
        if (typedArray != null) {
            gradientColors = new int[]{
                    typedArray.getColor(R.styleable.CameraSurfacePreview_yodaFaceDetectionFrameGradientColorStart, DETECTION_FRAME_GRADIENT_COLOR_START_DEFAULT),
                    typedArray.getColor(R.styleable.CameraSurfacePreview_yodaFaceDetectionFrameGradientColorQuarter, DETECTION_FRAME_GRADIENT_COLOR_QUARTER_DEFAULT),
                    typedArray.getColor(R.styleable.CameraSurfacePreview_yodaFaceDetectionFrameGradientColorThird, DETECTION_FRAME_GRADIENT_COLOR_THIRD_DEFAULT),
                    typedArray.getColor(R.styleable.CameraSurfacePreview_yodaFaceDetectionFrameGradientColorEnd, DETECTION_FRAME_GRADIENT_COLOR_FOURTH_DEFAULT)
            };
            typedArray.recycle();
        }
        JSONObject jsonObject = UiConfigManager.getInstance().getFaceConfig();
        if(jsonObject != null){
            //处理渐变色
            if (jsonObject.has("pColor1")) {  //处理纯色
                String pColor1 = null;
                try {
                    pColor1 = jsonObject.getString("pColor1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int pColor = 0;
                if (!TextUtils.isEmpty(pColor1)) {
                    try {
                        // A missing '#' is prepended so a bare RRGGBB or AARRGGBB value still
                        // parses.
                        if (!pColor1.startsWith("#")) {
                            pColor1 = "#" + pColor1;
                        }
                        pColor = Color.parseColor(pColor1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                gradientColors = new int[]{pColor,pColor,pColor,pColor};
            }
            // When all four keys exist, this overrides the single-color result above; each color
            // is parsed on its own, so one bad entry becomes 0 while the others keep their values.
            if(jsonObject.has("pColor1") && jsonObject.has("pColor2") && jsonObject.has("pColor3") && jsonObject.has("pColor4")){
                String pColor1 = null;
                String pColor2 = null;
                String pColor3 = null;
                String pColor4 = null;
                int pColor1Int = 0;
                int pColor2Int = 0;
                int pColor3Int = 0;
                int pColor4Int = 0;
                // If one getString throws, the outer catch skips the rest, and every color stays 0
                // because parsing starts only after all four are read.
                try {
                    pColor1 = jsonObject.getString("pColor1");
                    pColor2 = jsonObject.getString("pColor2");
                    pColor3 = jsonObject.getString("pColor3");
                    pColor4 = jsonObject.getString("pColor4");
                    if (!TextUtils.isEmpty(pColor1)) {
                        try {
                            if (!pColor1.startsWith("#")) {
                                pColor1 = "#" + pColor1;
                            }
                            pColor1Int = Color.parseColor(pColor1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if(!TextUtils.isEmpty(pColor2)){
                        try {
                            if(!pColor2.startsWith("#")){
                                pColor2 = "#"+pColor2;
                            }
                            pColor2Int = Color.parseColor(pColor2);
                        } catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    if(!TextUtils.isEmpty(pColor3)){
                        try {
                            if(!pColor3.startsWith("#")){
                                pColor3 = "#"+pColor3;
                            }
                            pColor3Int = Color.parseColor(pColor3);
                        } catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    if(!TextUtils.isEmpty(pColor4)){
                        try {
                            if(!pColor4.startsWith("#")){
                                pColor4 = "#"+pColor4;
                            }
                            pColor4Int = Color.parseColor(pColor4);
                        } catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                gradientColors = new int[]{pColor1Int,pColor2Int,pColor3Int,pColor4Int};
            }
        }
        initView();
    }

    private void initView(){
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The surface size follows the view's laid-out size, which the parent class may narrow to
        // the aspect ratio.
        surfaceHolder.setSizeFromLayout();
        paint = new Paint();
        paint.setAntiAlias(true);
        JSONObject jsonObject = UiConfigManager.getInstance().getFaceConfig();
        if(jsonObject != null && jsonObject.has("backgroundColor")){
            // If parsing fails, bgColor stays -1, the same int as
            // DEFAULT_BACKGROUND_COLOR_DEFAULT, so a bad value ends at the default.
            int bgColor = -1;
            try {
                String bgColorStr = jsonObject.getString("backgroundColor");
                if(!bgColorStr.startsWith("#")){
                    bgColorStr = "#"+bgColorStr;
                }
                bgColor = Color.parseColor(bgColorStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            backgroundColor = bgColor;
        }
        // These paint settings are overwritten in onDraw before each use.
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(10);
        initDrawing();
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The size is captured when the surface appears; a later resize does not refresh viewRect.
        viewRect = new RectF(0, 0, getWidth(), getHeight());
        clipPath = new Path();
        // SurfaceView skips onDraw by default, and drawing is enabled only here, so onDraw never
        // runs before viewRect and clipPath exist.
        setWillNotDraw(false);
        try {
            if (camera != null) {
                // An IOException from binding is only printed, and the preview then stays unbound.
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After this the view receives no further surface callbacks, so a recreated surface is not
        // passed to the camera by this class.
        holder.removeCallback(this);
    }

    /**
     * Runs the ring from its current angle to the full 330 degrees in 100 ms; the caller's
     * listener receives this animator's events.
     */
    public void animateToFinish(Animator.AnimatorListener listener) {
        finishing = true;
        animateArc(currentAngle, 330, 100L, listener);
    }
    /**
     * Any running animator is cancelled first, including one from setTargetAngle; its cancel
     * callback snaps currentAngle to its own target, but from was already captured before that.
     */
    private void animateArc(float from, float to, long timeInMills, Animator.AnimatorListener listener) {
        if (null != animator && animator.isRunning()) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(from, to);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(timeInMills);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(0);
        animator.addUpdateListener(this);
        animator.start();
        animator.addListener(listener);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // On end the update listener is removed and the angle is pinned at 330, so the
                // ring stays full even if the last animated frame fell short.
                cancelAnimation();
                currentAngle = 330;
                invalidate();
                animating.set(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
    /**
     * Uses the current animator, so it must only be called after one of the animate methods has
     * created it.
     */
    public void cancelAnimation() {
        animator.cancel();
        animator.removeAllUpdateListeners();
    }


    // region local draw

    @Override
    protected void onDraw(Canvas canvas) {
        // {{绘制取景圆以外的背景
        canvas.save();
        // Clip to the view, then cut the circle out with DIFFERENCE, so the fill below covers
        // everything except the round window where the camera image shows.
        canvas.clipRect(viewRect);
        // Circle centre is x = w/2, y = h*roiTopMarginRate + w*roiRadius, with radius w*roiRadius;
        // for 1000x1600 that is centre (500, 728), radius 440.
        clipPath.addCircle(getWidth() / 2.0f, getHeight() * roiTopMarginRate + roiRadius * getWidth(), roiRadius * getWidth(), Path.Direction.CW);
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        canvas.restore();
        // }}
        // {{绘制其它
        if (!TextUtils.isEmpty(tips)) {
            // The start x is half the width minus half the estimated text width; with three
            // characters and a char width of 60 px, the text starts at w/2 - 90.
            paint.setTextSize(tipsTextSize);
            paint.setColor(tipsColor);
            canvas.drawText(tips, getWidth() / 2.0f - tips.length() * tipsCharWidth / 2.0f, tipsBaseline, paint);
        }
        // The gradient centre matches the circle centre so the colors sweep around the ring; it is
        // built once, at the first draw.
        if (null == gradient) {
            gradient = new SweepGradient(getWidth() / 2.0f, getHeight() * roiTopMarginRate + roiRadius * getWidth(), gradientColors, null);
        }
        // For 1000x1600 the circle box spans 60..940 by 288..1168, widened by the 20 px stroke to
        // 40..960 by 268..1188.
        if (null == arcRect) {
            float left = getWidth() / 2.0f - roiRadius * getWidth();
            float top = getHeight() * roiTopMarginRate;
            float right = left + roiRadius * getWidth() * 2f;
            float bottom = top + roiRadius * getWidth() * 2f;
            arcRect = new RectF(left - CAMERA_DETECT_FRAME_STROKE_WIDTH, top - CAMERA_DETECT_FRAME_STROKE_WIDTH, right + CAMERA_DETECT_FRAME_STROKE_WIDTH, bottom + CAMERA_DETECT_FRAME_STROKE_WIDTH);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(CAMERA_DETECT_FRAME_STROKE_WIDTH);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Cleared so the track arc below is drawn in a plain color.
        paint.setShader(null);
        canvas.save();
        // Rotating 90 degrees about the circle centre moves arc angle 0 from the right side to the
        // bottom; both arcs then sweep clockwise from there, the track always 330 degrees, leaving
        // a 30-degree gap.
        canvas.rotate(90, getWidth()/ 2.0f, getHeight() * roiTopMarginRate + roiRadius * getWidth());
        paint.setColor(0x55000000);
        paint.setShader(null);
        canvas.drawArc(arcRect, 0, 330, false, paint);
        paint.setColor(0xff000000);
        paint.setShader(gradient);
        // Progress arc over the track, shaded by the sweep gradient, with a length of
        // currentAngle.
        canvas.drawArc(arcRect, 0, currentAngle, false, paint);
        // After the rotation is undone, the shader is cleared so the next frame's background fill,
        // which sets no shader, is not drawn with the gradient.
        canvas.restore();
        // }}
        paint.setShader(null);
    }

    private SweepGradient gradient;
    private Paint paint;

    // endregion
    private boolean finishing = false;
    /**
     * Ignored while any animation runs, including animateToFinish, so angle updates that arrive
     * mid-animation are dropped rather than queued; otherwise it animates linearly from
     * currentAngle to angle over 200 ms.
     */
    public void setTargetAngle(final float angle){
        if (null != animator && animator.isRunning()) {
            return;
        }
        this.targetAngle = angle;
        this.finishing = false;
        animator = ValueAnimator.ofFloat(currentAngle, angle);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel both snap to the requested angle, so a cancelled animation still
                // leaves the ring at its target.
                currentAngle = angle;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                currentAngle = angle;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.addUpdateListener(this);
        animator.start();
    }
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Shared by both animators: each frame copies the animated value and schedules a redraw.
        currentAngle = (float) animation.getAnimatedValue();
        invalidate();
    }

    private void initDrawing(){
    }
}
