/*
 * Drops images from just above the layout's top edge down to its bottom, in rounds. Bitmaps given
 * to addBitmap become the drop images. startRain fills a pool of mDropTimes × mRainCount image
 * views and, every mIntervalTime milliseconds, takes mRainCount views from it and animates each on
 * the main thread: a fall over the full height with a random sideways drift, a fade over the last
 * mAlphaHeight pixels, and a return to the pool at the end. finish stops new rounds, and
 * clearDrops empties the images and cancels the timer.
 */
package com.zallerex.mobikeapp.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.util.Pools
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import com.zallerex.android.density
import com.zallerex.mobikeapp.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.Random
import java.util.concurrent.TimeUnit

/**
 * Zallerex roll the rain :)
 */
class ZallerexRain @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : android.support.percent.PercentFrameLayout(context, attrs, defStyleAttr) {
    companion object

    /**
     * Holds idle drop views; it stays null until startRain calls initPool.
     */
    private var imagePool: Pools.SynchronizedPool<ImageView>? = null

    // dropCount 为已掉落的雨滴数量
    private var dropCount = 0

    /**
     * Drop size in dp; createRainView multiplies it by density, so 36 at density 2 gives 72 px
     * squares.
     */
    var mRainSize =36

    // 同时掉落的雨量
    var mRainCount = 7

    // 掉落轮数
    var mDropTimes = 7

    // 每一轮掉落时间
    var mSingeTime = 2400F

    // 每轮雨滴掉落时间间隔
    var mIntervalTime = 500F

    // 透明度转换高度
    var mAlphaHeight = 200F

    // 水平最大偏移百分比
    var mHorizontalOffset = 500F

    private var disposable: Disposable? = null

    private val random = Random()

    private val drops: MutableList<Drawable> = mutableListOf()


    private object StackTraceLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) = throwable.printStackTrace()
    }

    init {
        loadAttributes(context, attrs)
    }

    /**
     * Attributes are read by position in the ZallerexRain styleable array, so these indexes must
     * match its order. Construction always runs this, so without XML values mHorizontalOffset
     * starts at 0.25, not 500.
     */
    private fun loadAttributes(context: Context, attrs: AttributeSet?) {
        context.obtainStyledAttributes(attrs, R.styleable.ZallerexRain).run {
            mRainSize = getInteger(5, 36)
            mRainCount = getInteger(4, 7)
            mDropTimes = getInteger(1, 7)
            mSingeTime = getFloat(6, 2400f)
            mIntervalTime = getFloat(3, 500f)
            mAlphaHeight = getFloat(0, 200f)
            mHorizontalOffset = getFloat(2, .25f)
            recycle()
        }
    }

    fun addBitmap(bitmap: Bitmap) {
        drops.add(BitmapDrawable(resources, bitmap))
    }

    private var running=false
    fun startRain() {
        running=true
        initPool()
        // finished is only checked when a tick arrives, so finish() stops new rounds at the next
        // interval while drops already falling complete their animation.
        disposable = io.reactivex.Observable.interval(mIntervalTime.toLong(), TimeUnit.MILLISECONDS)
            // 雨滴掉完或已结束时断开
            .takeUntil { it >= mDropTimes || finished }
            // 每轮扩成 mRainCount 个雨滴
            .flatMap { io.reactivex.Observable.range(0, mRainCount) }
            .map<ImageView> { imagePool?.acquire() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ animateDrop(it) }, StackTraceLogger)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches are consumed while running until mRainCount drops, one round's worth, have
        // finished; after that, normal handling resumes.
        return if(running&&dropCount<mRainCount)
            true
        else super.onTouchEvent(event)
    }

    private fun getDirection(): Boolean {
        return randomBetween(-1F, 1F) > 0
    }

    private fun initPool() {
        // At least one bitmap must have been added, since the modulo below divides by drops.size.
        val dropStuffCount = drops.size
        removeRecycledView()
        val totalRainCount = mDropTimes * mRainCount
        imagePool = Pools.SynchronizedPool(totalRainCount)
        // Drawables are reused in turn: with 3 bitmaps and 7 × 7 = 49 views, view i gets bitmap i
        // % 3. Each view is added at index 0, behind existing children, and released to the pool
        // straight away.
        for (i in 0 until totalRainCount) {
            createRainView(drops[i % dropStuffCount]).apply {
                addView(this, 0)
                imagePool?.release(this)
            }
        }
    }

    private fun createRainView(drawable: Drawable): ImageView {
        val imageView =
            ImageView(context).apply { setImageDrawable(drawable) }
        val size = (mRainSize * density +0.5f).toInt()
        with(android.support.percent.PercentFrameLayout.LayoutParams(size, size)) {
            with(percentLayoutInfo) {
                // A random left position as a fraction of width; the negative margins below centre
                // the drop on that point and place it one drop height above the top edge.
                leftMarginPercent = random.nextFloat()
            }

            topMargin = -size
            leftMargin = (-0.5f * size).toInt()
            imageView.layoutParams = this
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Elevation lifts the drops above other children on API 21 and later, even though
                // they were added at index 0.
                imageView.elevation = 100f
            }
        }
        return imageView
    }

    private var finished = false
    fun finish() {
        finished = true
    }

    fun clearDrops() {
        // Once cleared, startRain has no images until addBitmap is called again.
        drops.clear()
        disposable?.dispose()
    }

    private fun removeRecycledView() {
        val recycledImage = imagePool?.acquire() ?: return
        removeView(recycledImage)
    }

    fun randomDuration(lowerBounds: Float, upperBounds: Float): Long {
        return randomBetween(lowerBounds, upperBounds).toLong()
    }

    private fun randomBetween(lowerBounds: Float, upperBounds: Float): Float {
        // Uniform value in [lower, upper), since nextFloat is in [0, 1).
        return lowerBounds + (upperBounds - lowerBounds) * random.nextFloat()
    }

    private fun animateDrop(imageView: ImageView) {
        // The tag records whether this fall's fade has started, so the update listener starts it
        // only once.
        imageView.tag = false
        // The drift is a fraction of width: with mHorizontalOffset 0.25 on a 1080 px wide view,
        // the drop moves 270 px left or right at random.
        val widthOffset: Float = (width * mHorizontalOffset)
        // With mSingeTime 2400 and mHorizontalOffset 0.25, each fall lasts between 2400 and 3000
        // ms.
        val duration = randomDuration(mSingeTime, mSingeTime * (1 + mHorizontalOffset))
        // 水平方向移动
        val translateX = ObjectAnimator.ofFloat(
            imageView, "translationX", 0F, if (getDirection()) widthOffset else -widthOffset
        ).apply { setDuration(duration) }
        // 垂直方向移动
        val translateY =
            ObjectAnimator.ofFloat(imageView, "translationY", 0F, height.toFloat()).apply {
                setDuration(
                    duration
                )
            }
        val alphaAnimation = ObjectAnimator.ofFloat(imageView, "alpha", 1f, 0f).apply {
            // The fade time is the share of the fall spent in the bottom band: with mAlphaHeight
            // 200, height 1800 and duration 2400, it is 200 / 1800 × 2400 ≈ 266 ms.
            setDuration((mAlphaHeight / height * duration).toLong())
        }

        translateY.addUpdateListener { animation: ValueAnimator ->
            val value = animation.animatedValue as Float
            val alphaCommanded = imageView.tag as Boolean
            // On an 1800 px tall view with mAlphaHeight 200, the fade starts once the drop passes
            // 1600 px.
            if (value >= height - mAlphaHeight && !alphaCommanded) {
                imageView.tag = true
                alphaAnimation.start()
            }
        }
        AnimatorSet().apply {
            playTogether(translateX, translateY)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    // Resetting the tag and releasing the view lets a later round reuse it;
                    // dropCount feeds the touch check in onTouchEvent.
                    imageView.tag = false
                    imagePool?.release(imageView)
                    ++dropCount
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
        }.start()
    }

}
