/*
 * Draws an image with freehand strokes on top and records each finished stroke together with the
 * tool mode active when it began. Mode 3 draws red lines. Mode 2 paints through a shader of a
 * separate pixelated bitmap, so the stroke reveals that copy at the same spot. Touch events build
 * the current path, finishStroke adds it to the list only if the finger moved past the slop, and
 * onDraw replays the list in order, then the stroke still in progress. undo drops the newest
 * stroke.
 */
package com.zallerex.mobikeapp.reportbug.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ScreenShotView extends View {

    /**
     * The stroke being drawn, paired with the mode captured at ACTION_DOWN, so later mode changes
     * do not alter it.
     */
    private Pair<Path,Integer> currentStroke;

    private Path currentPath;

    private float touchX, touchY;

    private boolean hasMoved = false;

    /**
     * Minimum movement in pixels, on either axis, before a point is added to the path.
     */
    private final int touchSlop = 15;


    private List<Pair<Path,Integer>> strokes = new ArrayList<>();

    private int toolMode = -1;



    private Paint mosaicPaint,markPaint;

    private Bitmap viewBitmap,mosaicBitmap;


    public ScreenShotView(Context context) {
        super(context);
        initPaints();
    }

    public ScreenShotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        initMosaicPaint();
        initMarkPaint();
    }

    private void initMarkPaint() {
        markPaint = new Paint();
        markPaint.setAntiAlias(true);
        markPaint.setDither(true);
        markPaint.setStrokeJoin(Paint.Join.ROUND);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(5);
        markPaint.setColor(Color.RED);
    }

    private void initMosaicPaint(){
        mosaicPaint = new Paint();
        mosaicPaint.setColor(Color.WHITE);
        mosaicPaint.setStyle(Paint.Style.STROKE);
        mosaicPaint.setStrokeCap(Paint.Cap.ROUND);
        mosaicPaint.setStrokeJoin(Paint.Join.ROUND);
        mosaicPaint.setAntiAlias(true);
        mosaicPaint.setDither(true);
        mosaicPaint.setStrokeWidth(20);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                startStroke(event);
                break;
            case MotionEvent.ACTION_MOVE:
                continueStroke(event);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                finishStroke();
                break;
        }
        // Returning true claims the gesture so the view keeps receiving MOVE and UP events.
        return true;
    }

    private void startStroke(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        currentPath = new Path();
        currentStroke = new Pair<>(currentPath,toolMode);
        currentPath.moveTo(touchX, touchY);
    }

    private void continueStroke(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float dx = Math.abs(x - touchX);
        float dy = Math.abs(y - touchY);
        // Points closer than the slop are skipped, and touchX/touchY stay at the last accepted
        // point, so small jitters accumulate until they cross 15 pixels.
        if (dx >= touchSlop || dy >= touchSlop) {
            hasMoved = true;
            if(toolMode == 3){
                // The previous point is the control and the midpoint the end, which smooths the
                // mark line; the path trails the finger by half a segment.
                currentPath.quadTo(touchX, touchY, (touchX + x) / 2, (touchY + y) / 2);
            }else if(toolMode == 2){
                currentPath.lineTo(x,y);
            }
            touchX = x;
            touchY = y;
        }
    }

    private void finishStroke(){
        // A tap without movement is discarded, so taps do not add empty strokes that undo would
        // have to remove.
        if(hasMoved){
            strokes.add(currentStroke);
        }
        hasMoved = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(null == viewBitmap || viewBitmap.isRecycled()){
            return;
        }
        canvas.drawBitmap(viewBitmap,0,0,null);
        Pair<Path,Integer> item;
        for (int i = 0; i <strokes.size() ; i++) {
            item = strokes.get(i);
            if(null == item){
                continue;
            }
            if(item.second == 3){
                drawMarkPath(item.first,canvas);
            }else if(item.second == 2){
                drawMosaicPath(item.first,canvas);
            }
        }
        // After ACTION_UP hasMoved is false, so a stroke already added to the list is not drawn
        // twice.
        if(hasMoved && null != currentStroke){
            if(currentStroke.second == 3){
                drawMarkPath(currentStroke.first,canvas);
            }else if(currentStroke.second == 2){
                drawMosaicPath(currentStroke.first,canvas);
            }
        }
    }

    private void drawMosaicPath(Path path,Canvas canvas) {
        // Mosaic strokes made before the background copy arrives are kept but not drawn;
        // setMosaicBitmap does not invalidate, so they appear at the next redraw.
        if(mosaicBitmap == null){
            return;
        }
        Shader shader = new BitmapShader(mosaicBitmap, Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
        mosaicPaint.setShader(shader);
        canvas.drawPath(path, mosaicPaint);
    }

    private void drawMarkPath(Path path,Canvas canvas) {
        canvas.drawPath(path, markPaint);
    }

    /**
     * 撤回上一步
     */
    public void undo(){
        // Mode 1 matches neither drawing branch, so strokes started before a new mode is set add
        // no segments and draw nothing.
        toolMode = 1;
        if(strokes.size() > 0){
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    /**
     * 马赛克模式
     */
    public void setModeMosaic(){
        toolMode = 2;
    }

    public void setModeMark(){
        toolMode = 3;
    }

    public void setViewBitmap(Bitmap viewBitmap) {
        this.viewBitmap = viewBitmap;
        invalidate();
    }

    public void setMosaicBitmap(Bitmap mosaicBitmap) {
        this.mosaicBitmap = mosaicBitmap;
    }
}
