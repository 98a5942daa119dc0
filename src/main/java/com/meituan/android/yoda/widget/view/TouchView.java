/*
 * A custom view that records one finger stroke, draws it into an off-screen bitmap, shows a ripple
 * circle where the finger goes down and lifts, and can shake the committed stroke sideways.
 * onTouchEvent builds the smoothed path and logs every handled event as a TouchPoint timed from
 * initTime. On ACTION_UP the live path is copied into pathList, which then holds only that stroke.
 * redraw and highlightFirstPath repaint the cache from pathList and start the shake, which onDraw
 * keeps running by invalidating every frame. After release the nulled lists make the view refuse
 * further touches.
 */
package com.meituan.android.yoda.widget.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;

import com.meituan.android.yoda.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 涂鸦的画板
 */
public class TouchView extends BaseImageView {

    /**
     * Created on the first ACTION_MOVE at the view's size at that moment, and null until then.
     */
    private Bitmap cacheBitmap;             // 缓存的Bitmap
    private Canvas cacheCanvas;             // 把绘画内容保存到Bitmap上
    private Path path;                      // 路径
    private Paint strokePaint;              // 画笔
    private boolean touchable = true;       // 是否允许用户滑动
    private float lastX;                    // 上一个顶点X
    private float lastY;                    // 上一个顶点Y
    /**
     * One entry per handled touch event in arrival order, handed out by getMotionList.
     */
    private ArrayList<TouchPoint> motionPoints;
    /**
     * Base subtracted from the current time in each TouchPoint, so point times are milliseconds
     * after this value; it stays 0 unless setInitTime is called.
     */
    private long initTime;                  // 初始化前的时间戳
    private long firstDownTime;                   // 初次用户触屏时间
    /**
     * Set by redraw; while true, onDraw draws the cache shifted sideways until 600 ms after
     * animStartTime.
     */
    private boolean animating = false;     //是否在执行动画
    private TouchListener listener;
    /**
     * Holds at most one committed stroke, because commitPath removes the existing entry before
     * adding the new one.
     */
    private List<PathEntry> pathList;
    private long animStartTime = -1;

    // 用户触屏圆圈
    private long rippleStartTime = -1;       // 波纹开始时间
    /**
     * Set on down and on up; onDraw grows the circle for 500 ms after rippleStartTime, then clears
     * it.
     */
    private boolean rippling = false;        // 触屏的瞬间产生波纹
    private float rippleX;                   // 波纹中心X
    private float rippleY;        // 波纹中心Y
    private Paint ripplePaint;    // 波纹画笔
    private AccelerateInterpolator interpolator;
    private ArgbEvaluator colorEvaluator;
    private int rippleStartColor, rippleEndColor;

    /**
     * Called after the event's point has been recorded, with the masked action code.
     */
    public interface TouchListener {
        void onTouchEvent(int action);
    }

    public TouchView(Context context) {
        this(context, null);
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDrawingCacheEnabled(true);
        init();
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public long getmFirstDownTime() {
        return firstDownTime;
    }

    public long getInitTime() {
        return initTime;
    }

    public void setInitTime(long initTime) {
        this.initTime = initTime;
    }

    public void setListener(TouchListener listener) {
        this.listener = listener;
    }

    public List<PathEntry> getPathList() {
        return pathList;
    }

    /**
     * Turns the committed stroke's own paint red and replays it with the shake; any exception,
     * such as get(0) on an empty list, is printed and swallowed.
     */
    public void highlightFirstPath() {
        try {
            if (pathList != null) {
                PathEntry pe = pathList.get(0);
                if (pe != null) {
                    pe.paint.setColor(android.graphics.Color.RED);
                }
            }
            redraw();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 初始化方法,在构造函数中初始化
     */
    private void init() {
        pathList = new ArrayList<PathEntry>(1);
        motionPoints = new ArrayList<TouchPoint>(150);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setFilterBitmap(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(20);
        strokePaint.setColor(0xffc4c7d0);

        path = new Path();
        interpolator = new AccelerateInterpolator();
        colorEvaluator = new ArgbEvaluator();

        // Copies the stroke paint so the ripple keeps its anti-alias and dither flags, but fills
        // the circle instead of outlining it.
        ripplePaint = new Paint(strokePaint);
        ripplePaint.setStyle(Paint.Style.FILL);
        rippleStartColor = ContextCompat.getColor(getContext(), R.color.yoda_ninediagram_ripple_start_color);
        rippleEndColor = ContextCompat.getColor(getContext(), R.color.yoda_ninediagram_ripple_end_color);
        ripplePaint.setColor(rippleStartColor);
    }

    private void createCacheBitmap() {
        cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);
    }

    /**
     * 设置画笔颜色
     */
    public void setPenColor(int color) {
        // Changes the live stroke and strokes committed later; an entry already in pathList keeps
        // its own copy of the paint.
        strokePaint.setColor(color);
    }

    /**
     * 设置画笔宽度
     */
    public void setStrokeWidth(int width) {
        strokePaint.setStrokeWidth(width);
    }

    /**
     * 设置画笔透明色
     */
    public void setPenAlpha(int alpha) {
        strokePaint.setAlpha(alpha);
    }

    /**
     * 重绘
     */
    public void redraw() {
        // Repaints only committed strokes, not the live path, then starts the 600 ms shake.
        if (pathList != null) {
            // 清空之前的
            cacheBitmap.eraseColor(android.graphics.Color.TRANSPARENT);
            for (PathEntry pe : pathList) {
                pe.draw(cacheCanvas);
            }
            animating = true;
            animStartTime = System.currentTimeMillis();
            invalidate();
        }
    }

    /**
     * 清除画板
     */
    public void clear() {
        try {
            // While no cache exists nothing is cleared, and that includes the point list.
            if (cacheBitmap != null) {
                if (pathList != null) {
                    pathList.clear();
                }
                cacheBitmap.eraseColor(android.graphics.Color.TRANSPARENT);
                if (motionPoints != null) {
                    motionPoints.clear();
                }
                // rewind empties the path but keeps its storage for the next stroke.
                path.rewind();
                invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交绘制
     */
    private void commitPath() {
        if(pathList.size() == 1) {
            pathList.remove(0);
        }
        // The path and paint are copied so the entry survives the rewind below and later pen
        // changes.
        Path editPath = new Path(path);
        Paint paint = new Paint(strokePaint);
        PathEntry pe = new PathEntry();
        pe.path = editPath;
        pe.paint = paint;
        pathList.add(pe);
        path.rewind();
    }

    public static class PathEntry {
        public Paint paint;
        public Path path;

        void draw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 如果正在执行抖动动画,平移绘制背景的bitmap
        if (animating) {
            canvas.save();

            long cur = System.currentTimeMillis();
            if (cur - animStartTime < 600) {
                // With t elapsed ms, freq is t/100 rounded down and the offset is (0.04t -
                // 4·freq)·5 with the sign flipped on odd freq. For example t=50 gives +10 px and
                // t=150 gives -10 px. Each 100 ms swing grows from 0 to 20 px, alternating
                // direction for six swings.
                int freq = (int) ((cur - animStartTime) * 0.04f/4);
                float translateX = (float) ((0.04f*(cur - animStartTime) - freq*4.0) * Math.pow(-1, freq)) * 5;
                canvas.translate(translateX, 0);
                if (cacheBitmap != null) {
                    canvas.drawBitmap(cacheBitmap, 0, 0, null);
                }
                invalidate();
            } else {
                invalidate();
                animating = false;
            }
            canvas.restore();
        } else {
            if (cacheBitmap != null) {
                canvas.drawBitmap(cacheBitmap, 0, 0, null);
            }
        }

        if (rippling) {
            long realtime = System.currentTimeMillis() - rippleStartTime;
            if (realtime < 500) {
                // The default AccelerateInterpolator squares its input, so at 250 ms the input 0.5
                // gives radius 25 px, while the colour is blended linearly halfway from start to
                // end.
                float ratio = interpolator.getInterpolation(realtime * 1.0f / 500);
                float radius = 100 * ratio;
                int ripple_color = (int) colorEvaluator.evaluate(realtime * 1.0f / 500, rippleStartColor, rippleEndColor);
                ripplePaint.setColor(ripple_color);
                canvas.drawCircle(rippleX, rippleY, radius, ripplePaint);
                invalidate();
            } else {
                rippling = false;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so after release or setTouchable(false)
        // nothing is drawn or recorded.
        if (!touchable || motionPoints == null || pathList == null) {
            return false;
        }

        int action = event.getAction();
        // Masking strips the pointer-index bits. Only DOWN, UP and MOVE change the path, but every
        // event still adds a TouchPoint and reaches the listener.
        int actionMasked = action & MotionEvent.ACTION_MASK;
        float x = event.getX();
        float y = event.getY();
        float pressure = event.getPressure();
        long eventTime = System.currentTimeMillis();

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke wipes the board, the committed entry and the point list first, so
                // one gesture's data never mixes with the last one.
                clear();
                lastX = x;
                lastY = y;
                firstDownTime = eventTime;
                path.moveTo(x, y);
                rippling = true;
                rippleStartTime = System.currentTimeMillis();
                rippleX = x;
                rippleY = y;
                break;
            case MotionEvent.ACTION_UP:
                rippling = true;
                rippleStartTime = System.currentTimeMillis();
                rippleX = x;
                rippleY = y;
                invalidate();
                // UP adds no segment of its own, so the committed path ends at the last midpoint;
                // it is copied before the live path is rewound.
                commitPath();
                break;
            case MotionEvent.ACTION_MOVE:
                //连接上次坐标点与后来坐标点之间的曲线
                path.quadTo(lastX, lastY, (x + lastX)/2, (y + lastY)/2);
                //在启动时初始化,画板
                if(cacheBitmap == null){
                    createCacheBitmap();
                }
                // The whole path since down is stroked onto the cache on every move; earlier
                // pixels stay, so the same stroke is painted over itself.
                cacheCanvas.drawPath(path, strokePaint);
                //重新绘制,在wiget中,invalidate()重绘在主线程中进行,postInvalidate()在工作者线程中进行
                invalidate();

                //赋值,方便下次进行计算
                lastX = x;
                lastY = y;
                break;
        }
        // Time is relative to initTime, while firstDownTime stays absolute.
        TouchPoint point = new TouchPoint(x, y, System.currentTimeMillis() - initTime, pressure);
        motionPoints.add(point);

        if (listener != null) {
            listener.onTouchEvent(actionMasked);
        }
        return true;
    }

    /**
     * 获取触屏信息集合
     */
    public List<TouchPoint> getMotionList() {
        return motionPoints;
    }


    /**
     * Empties and nulls both lists, drops the cache canvas and re-enables touch. The null lists
     * still make onTouchEvent reject every later event.
     */
    public void release() {
        if (pathList != null) {
            pathList.clear();
            pathList = null;
        }

        if (motionPoints != null) {
            motionPoints.clear();
            motionPoints = null;
        }

        if (cacheBitmap != null) {
            motionPoints = null;
        }

        if (cacheCanvas != null) {
            cacheCanvas = null;
        }
        touchable = true;
    }

    /**
     * One recorded touch event: position in view coordinates, milliseconds since initTime, and
     * pressure.
     */
    public static class TouchPoint {

        private float x;
        private float y;
        private float time;
        private float pressure;

        public TouchPoint(float x, float y, float time, float pressure) {
            this.x = x;
            this.y = y;
            this.time = time;
            this.pressure = pressure;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getTime() {
            return time;
        }

        public float getPressure() {
            return pressure;
        }

        @Override
        public String toString() {
            // Gives strings such as Point{x=1.0, y=2.0, p=0.5, t=30.0}, with pressure listed
            // before time.
            StringBuilder sb = new StringBuilder();
            sb.append("Point{");
            sb.append("x=").append(x);
            sb.append(", y=").append(y);
            sb.append(", p=").append(pressure);
            sb.append(", t=").append(time);
            sb.append("}");
            return sb.toString();
        }
    }
}
