/*
 * Frame layout whose first child can be dragged with ViewDragHelper: upward to dismiss it, or
 * sideways when swipeEnabled is set, and a release without any drag counts as a click. show plays
 * an entry slide and starts a 3 s timer that calls dismiss; capturing a touch cancels that timer,
 * and snapping back restarts it. dismiss and slideByDirection animate the child out, stop
 * intercepting touches, and after 300 ms set the view to GONE and call
 * OnStatusListener.onDismissed. dragState records which axis a gesture has locked to, is shared by
 * the clamp callbacks and onViewReleased, and is reset after every release.
 */
package com.zallerex.mobikeapp.ui.operationdialog

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.widget.ViewDragHelper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import timber.log.Timber

class AppPushView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                            defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    interface OnStatusListener {
        fun onDismissed()
    }

    /**
     * Example: with a 900 px wide child, a sideways drag under 150 px snaps back.
     */
    private var widthDivisor = 6  //判断滑动关闭的宽度基准
    /**
     * Example: with a 200 px tall child, an upward drag under 50 px snaps back.
     */
    private val heightDivisor = 4 //判断滑动关闭的高度基准
    private var currentTop = 0    //当前top值
    private var dismissTimer: Disposable? = null       //3s自动关闭
    private var swipeEnabled = false  //是否支持左右滑动关闭
    private var interceptEnabled = true //是否拦截事件
    private var onClickAction: () -> Unit = {}  //点击事件
    private var dragHelper: ViewDragHelper? = null
    private lateinit var childView: View  //被拖拽的view
    /**
     * 0 is compared against ViewDragHelper.STATE_IDLE, which also equals 0.
     */
    private var dragState: Int = 0     //当前拖拽状态 : 0没有拖拽;1:纵向拖拽;2：横向拖拽
    private var childWidth: Int = 0
    private var childHeight: Int = 0
    private var _context: Context? = context
    /**
     * originX and originY stay 0 in this class, so every snap-back and exit is measured from the
     * layout's top-left.
     */
    private var originX: Int = 0
    private var originY: Int = 0
    private var currentLeft: Int = 0
    private var statusListener: OnStatusListener? = null
    private var url: String? = null

    init {
        this._context = context
        dragHelper = ViewDragHelper.create(this, object : ViewDragHelper.Callback() {
            // Disposing here cancels the auto-dismiss as soon as a touch grabs any view, even a
            // view that is then refused.
            override fun tryCaptureView(child: View, pointerId: Int): Boolean {
                //个人理解:该方法是拖拽开始的判定方法 如果该方法返回了true,clampViewPositionHorizontal和clampViewPositionVertical才会调用
                //只有子view才能拖拽
                dismissTimer?.dispose()
                return child == childView
            }

            override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
                super.onViewCaptured(capturedChild, activePointerId)
            }

            override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
                //限制子view水平居中 left为view当前距离左侧x坐标
                //不支持左右滑动或向上拖拽状态则不支持左右移动
                currentLeft = left
                // The first nonzero offset locks the gesture to horizontal; once the gesture is
                // vertical (state 1), the child stays at originX.
                return if (swipeEnabled && dragState != 1 && left != 0) {
                    dragState = 2
                    left
                } else originX
            }

            override
            fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
                //限制子view垂直居中 top为view当前距离顶部y坐标
                Timber.e("top: %s", top.toString())
                currentTop = top
                //非左右拖拽状态时，只允许向上拖拽
                return if (dragState != 2 && top < originY) {
                    //允许向上拖拽的距离
                    dragState = 1
                    top
                } else originY
            }

            override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
                super.onViewReleased(releasedChild, xvel, yvel)
                //idle状态
                when (dragState) {
                //dragState == 0
                    ViewDragHelper.STATE_IDLE -> {
                        // No clamp ever moved the child, so the gesture is treated as a tap: run
                        // the click handler, then dismiss.
                        onClickAction.invoke()
                        dismiss()
                    }
                //上滑
                    1 -> if (originY - currentTop < childHeight / heightDivisor) {
                        slideIn()
                    } else {
                        //向上滑动大于children高度的1/4时 就滑出
                        dismiss()
                    }
                //左右滑动
                    2 -> if (swipeEnabled) {
                        // Past the threshold the child flies out to the right when dragged right
                        // (currentLeft > originX), otherwise to the left.
                        if (Math.abs(originX - currentLeft) < childWidth / widthDivisor) {
                            slideIn()
                        } else if (originX - currentLeft < 0) {
                            slideByDirection(1)
                        } else {
                            slideByDirection(-1)

                        }
                    }
                    else -> {
                    }
                }
                // Reset so the next gesture starts with no axis lock.
                dragState = ViewDragHelper.STATE_IDLE
            }
        })
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Only the first child inflated from XML can be dragged; show, measure and the drag
        // callbacks all rely on it.
        childView = getChildAt(0)
    }


    /**
     * 显示
     */
    fun show() {
        playEntryAnimation()
        scheduleDismiss()
    }

    private fun slideIn() {
        if (visibility == View.VISIBLE) {
            dragHelper?.smoothSlideViewTo(childView, originX, originY)
            invalidate()
        } else {
            visibility = View.VISIBLE
            requestLayout()
            dragHelper?.smoothSlideViewTo(childView, originX, originY)
            invalidate()
        }
        scheduleDismiss()
    }

    private fun playEntryAnimation() {
        val anim = ObjectAnimator.ofFloat(childView, "translationY", -100f, 0f)
        anim.duration = 500
        anim.start()
    }

    /**
     * Disposes any earlier timer first, so at most one pending auto-dismiss exists.
     */
    private fun scheduleDismiss(): Disposable? {
        dismissTimer?.dispose()
        dismissTimer = null
        dismissTimer = Observable.just("").delay(3000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { dismiss() })
        return dismissTimer
    }

    /**
     * 隐藏
     */
    fun dismiss() {
        // Stops intercepting so the outgoing child cannot be grabbed again.
        interceptEnabled = false
        // Moves up by the full child height so it ends fully above the top edge.
        dragHelper?.smoothSlideViewTo(childView, originX, originY - childHeight)
        invalidate()
        scheduleHide()
    }

    fun slideByDirection(direction: Int) {
        interceptEnabled = false
        // direction 1 exits to the right and -1 to the left, moving by one child width.
        dragHelper?.smoothSlideViewTo(childView, originX + direction * childWidth, originY)
        invalidate()
        scheduleHide()
    }

    /**
     * The 300 ms delay gives the slide time to run before the view is set to GONE and the listener
     * closes the window.
     */
    private fun scheduleHide() {
        Observable.just("").delay(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).
                subscribe(Consumer {
            visibility = View.GONE
            statusListener?.onDismissed()
        })
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        //拦截状态 ：隐藏时不拦截
        return if (interceptEnabled) {
            // Lets ViewDragHelper decide when a gesture becomes a drag and should be taken from
            // the child.
            dragHelper?.shouldInterceptTouchEvent(ev) ?: false
        } else interceptEnabled
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper?.processTouchEvent(event)
        // Returning true keeps the move and up events coming so that processTouchEvent sees the
        // whole gesture.
        return true
    }


    override fun computeScroll() {
        super.computeScroll()
        // Drives smoothSlideViewTo by continuing the settle animation and redrawing on each frame
        // until it is done.
        if (dragHelper?.continueSettling(true) == true) {
            invalidate()
        }
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The child's measured size feeds the dismiss thresholds and the slide-out distances.
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        childHeight = childView.measuredHeight
        childWidth = childView.measuredWidth
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }


    fun setClick(onClick: () -> Unit) {
        this.onClickAction = onClick
    }

    fun setOnStatusListener(listener: OnStatusListener) {
        statusListener = listener
    }

    fun setUrl(url: String) {
        this.url = url
    }

}
