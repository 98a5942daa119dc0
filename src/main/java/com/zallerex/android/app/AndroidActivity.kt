/*
 * Base activity that publishes its lifecycle as reactive streams, builds simple dialogs, and plays
 * custom animated transitions between its own subclasses. When one activity starts another with a
 * Transition, it adds a PendingTransition to a static queue. The new activity's onCreate polls
 * that queue, keeps the entry if the class name matches, and makes its window translucent so the
 * source shows through. onPostCreate then runs the enter animator on the first pre-draw, and
 * finish() runs the exit animator before the real finish. The trans field is the shared state that
 * every one of these steps checks.
 */
package com.zallerex.android.app

import android.animation.Animator
import android.annotation.TargetApi
import android.app.Activity
import android.app.ActivityOptions
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.support.design.widget.BottomSheetDialog
import android.support.v7.app.AlertDialog
import android.support.v4.app.NavUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.zallerex.android.os.MainThread
import com.zallerex.rxjava.NullableObservable
import com.zallerex.rxjava.OptionalSubject
import com.squareup.picasso.Picasso

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import timber.log.Timber

import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.util.LinkedList

abstract class AndroidActivity : PermissionsActivity(), LifecycleObserver, AppServices, LifecycleHost, AlertHost, PicassoProvider{

    /**
     * Holds the latest lifecycle stage. onCreate sets it first with the saved state, each observer
     * callback below overwrites it, and it is completed on destroy.
     */
    private val _lifecycle = OptionalSubject<LifecycleStage>()

    override val lifecycleStage: NullableObservable<LifecycleStage> = _lifecycle

    /**
     * A PublishSubject does not replay, so subscribers only get low-memory and save events emitted
     * after they subscribe.
     */
    private val _lifecycleEvents = PublishSubject.create<ActivityState>()

    override val lifecycleEvents: Observable<ActivityState> = _lifecycleEvents

    /**
     * Runs in onCreate after the pending transition is claimed and before inflateView, so
     * subclasses can set up what the view needs.
     */
    open fun preCreateView(savedInstanceState: Bundle?) {

    }

    /**
     * Returning null leaves the content unset, because onCreate only calls setContentView when a
     * view comes back.
     */
    open protected fun inflateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return null
    }

    /**
     * Factories read by showDebugMenu, which invokes each one when the menu opens, so the button
     * list reflects state at that moment.
     */
    var __debugItems: ArrayList<() -> MessageAction> = ArrayList()

    fun debugItem(item : ()-> MessageAction)
    {

    }

    /**
     * LOW_PROFILE dims the bar icons, while VISIBLE clears every flag, including any that
     * hideSystemUi set.
     */
    fun dimStatusBar(isDim: Boolean) {
        val decorView = window.decorView
        decorView.systemUiVisibility = if (isDim) View.SYSTEM_UI_FLAG_LOW_PROFILE else View.SYSTEM_UI_FLAG_VISIBLE
    }

    fun debugItems(vararg items : ()-> MessageAction)
    {

    }

    /**
     * Final, so the Idle event is always published and subclasses cannot skip it.
     */
    final override fun onLowMemory() {
        super.onLowMemory()
        _lifecycleEvents.onNext(ActivityState.Idle)
    }

    /**
     * Published after super, so subscribers can add their own keys to the same bundle that is
     * being saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        _lifecycleEvents.onNext(ActivityState.Saved(outState))
    }

    /**
     * With a claimed transition, the window animation is suppressed so only the custom animator
     * plays, and the end hook runs from the enter animator instead. If the source activity has
     * been collected, neither step happens. Without a transition, the hook runs on every resume.
     */
    override fun onResume() {
        if (trans != null) {
            if (trans!!.activityRef.get() != null) {
                trans!!.transition.applyNoTransitionEnter(activity)
            }
        } else {
            onResumeAndCustomTransitionEnd()
        }
        super.onResume()
    }

    /**
     * Set only when initTransitionCreate claims a queued entry, and cleared when the finish path
     * completes. A non-null value means a custom transition owns both the enter and the exit.
     */
    private var trans: PendingTransition? = null
    /**
     * Holds the enter animator while it runs, so that finish() can chain the exit onto its end
     * instead of interrupting it.
     */
    internal var currentTransAnim: Animator? = null
    /**
     * Set once finish() takes the animated path. Repeated finish calls are then ignored, and
     * isFinishing reports true before super.finish runs.
     */
    internal var finishingByAnimation = false

    /**
     * Hiding adds IMMERSIVE so the bars come back on a swipe. Both branches keep the LAYOUT_
     * flags, so content stays laid out behind the bars and does not jump when they toggle.
     */
    fun hideSystemUi(hide: Boolean) {
        if (hide) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        } else {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    override fun getLifecycleProvider(): LifecycleHost = this

    override fun getPermissionsProvider(): PermissionsProvider = this

    /**
     * Open, so subclasses can route dialogs to another host; by default it is this activity.
     */
    open val modalUiProvider: AlertHost
        get() = this

    /** A plain alert; themed activities build their own. */
    override fun alert(title: CharSequence, message: CharSequence, buttons: List<MessageAction>,
                       positiveButton: MessageAction?, negativeButton: MessageAction?, neutralButton: MessageAction?,
                       extraActions: List<MessageAction>, messageView: View?, cancelable: Boolean,
                       canceledOnTouchOutside: Boolean, width: Int, gravity: Int, extra: String, checked: Boolean?): AlertDialog {
        // Buttons and extra actions share one list, and the message is only set when that list is
        // empty. For example, 2 buttons plus 1 extra make 3 rows, and tapping row index 2 runs the
        // extra action.
        val items = buttons + extraActions
        val builder = AlertDialog.Builder(this).setCancelable(cancelable).setView(messageView)
        if (title.isNotEmpty()) builder.setTitle(title)
        if (items.isEmpty()) builder.setMessage(message)
        else builder.setItems(items.map { it.title }.toTypedArray()) { _, which -> items[which].action() }
        positiveButton?.let { b -> builder.setPositiveButton(b.title) { _, _ -> b.action() } }
        negativeButton?.let { b -> builder.setNegativeButton(b.title) { _, _ -> b.action() } }
        neutralButton?.let { b -> builder.setNeutralButton(b.title) { _, _ -> b.action() } }
        // show() creates the dialog window, so the touch-outside, width and gravity settings are
        // applied after it. The height always wraps the content.
        val dialog = builder.show()
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
        dialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setGravity(gravity)
        return dialog
    }

    override fun getImageLoaderProvider(): PicassoProvider = this

    override fun getHostActivity(): Activity = this

    /**
     * Returns null once the overridden isFinishing is true, which includes the animated finish and
     * the destroyed state, so image loads can be skipped for a closing screen.
     */
    override fun getSafePicasso(): Picasso? = if (!isFinishing) Picasso.with(this) else null

    override val activity: AndroidActivity
        get() = this

    override val activityOrNull: AndroidActivity?
        get() = this

    val inflater: LayoutInflater get() = LayoutInflater.from(this)

    override fun getPicasso(): Picasso = Picasso.with(this)

    /**
     * The order matters. The queued transition must be claimed before any view is set so the
     * window can become translucent. The stage carrying the saved state is set before the observer
     * is registered, and the observer callbacks then overwrite it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTransitionCreate()
        preCreateView(savedInstanceState)

        val inflater = LayoutInflater.from(this)
        inflateView(inflater, null)?.let { setContentView(it) }
        _lifecycle.setValue(LifecycleStage.CreateWithState(savedInstanceState))

        Timber.e(" create by oncreate ")
        lifecycle.addObserver(this)
    }

    /**
     * Each callback maps one lifecycle event to a stage. The destroy callback also completes the
     * subject.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun updateLifecycleEvent() {
        Timber.e(" $this ON_CREATE")
        _lifecycle.setValue(LifecycleStage.CreateStage)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun updateLifecleStartEvent() {
        Timber.e(" $this ON_START")
        _lifecycle.setValue(LifecycleStage.ForegroundState)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun updateLifecleResumeEvent() {
        Timber.e(" $this ON_RESUME")
        _lifecycle.setValue(LifecycleStage.ResumeStage)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun updateLifecleStopEvent() {
        Timber.e(" $this ON_STOP")
        _lifecycle.setValue(LifecycleStage.StopStage)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun updateLifeclePasueEvent() {
        Timber.e(" $this ON_PAUSE")
        _lifecycle.setValue(LifecycleStage.PauseStage)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun updateLifecleDestoryEvent() {
        Timber.e(" $this ON_DESTROY")
        _lifecycle.setValue(LifecycleStage.DestroyStage)
        // Called after DestroyStage is set, so the final stage is emitted before completion.
        _lifecycle.complete()
    }

    /**
     * Only on API 18 with an action bar, this looks up the theme's windowContentOverlay drawable
     * and makes it the foreground of the content frame. A resourceId of 0 means the theme has no
     * drawable, so nothing is set.
     */
    private fun setWindowContentOverlayCompat() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            val actionBar = supportActionBar
            if (actionBar != null) {
                val contentView = findViewById<View>(android.R.id.content)
                if (contentView is FrameLayout) {
                    val typedValue = TypedValue()
                    if (theme.resolveAttribute(android.R.attr.windowContentOverlay, typedValue, true) && typedValue.resourceId != 0) {
                        contentView.foreground = resources.getDrawable(typedValue.resourceId)
                    }
                }
            }
        }
    }

    /**
     * The action-bar home button goes through onHomePressed and is reported as handled. Every
     * other item goes to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            activity.onHomePressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    fun onHomePressed() {
        navigateUpOrBack(this)
    }


    /**
     * A requestCode of -1 makes startActivityForResult act as a plain start with no result
     * delivered.
     */
    fun startActivityWithCustomTransition(intent: Intent, transition: Transition<*, *>) {
        startActivityForResultWithCustomTransition(intent, -1, transition)
    }

    /**
     * An entry is queued only on Lollipop and later with a non-null transition. The target is
     * matched by component class name, so the intent needs an explicit component or the !! throws.
     * The queue is FIFO, so entries are claimed in start order.
     */
    fun startActivityForResultWithCustomTransition(intent: Intent, requestCode: Int, transition: Transition<*, *>?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (transition != null) {
                tempQueue.add(PendingTransition(WeakReference(this), transition, intent.component!!.className))
            }
        }
        // The activity starts after queueing, so the new activity's onCreate finds the entry.
        startActivityForResult(intent, requestCode)
    }

    /**
     * Hook called from onResume when there is no transition, or from the enter animator's end when
     * there is one.
     */
    protected open fun onResumeAndCustomTransitionEnd() {

    }

    /**
     * Skips the exit animation and the finishingByAnimation flag, even when a transition is set.
     */
    fun finishWithoutCustomAnimation() {
        actualFinish()
    }

    /**
     * With a transition, only the first call acts. If the enter animator is still running and
     * finish animations are enabled, the exit waits for it to end; otherwise the exit starts at
     * once. Without a transition, the activity finishes normally.
     */
    override fun finish() {
        if (trans != null) {
            if (!finishingByAnimation) {
                finishingByAnimation = true
                val currentTransAnim = currentTransAnim
                if (currentTransAnim != null) {
                    if (!trans!!.transition.isFinishAnimationDisabled) {
                        currentTransAnim.addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {

                            }

                            override fun onAnimationEnd(animation: Animator) {
                                this@AndroidActivity.currentTransAnim = null
                                finishStartWithAnim()
                            }

                            override fun onAnimationCancel(animation: Animator) {

                            }

                            override fun onAnimationRepeat(animation: Animator) {

                            }

                        })
                        return
                    }
                }
                finishStartWithAnim()
            }
        } else {
            actualFinish()
        }
    }

    private fun actualFinish() {
        super.finish()
    }

    /**
     * Also true during the animated finish and after destruction. isDestroyed exists only from API
     * 17, hence the version check.
     */
    override fun isFinishing(): Boolean {
        return super.isFinishing() || finishingByAnimation || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed)
    }

    /**
     * Makes the source's first content view visible again, both now and in a posted runnable, then
     * plays the exit animator and finishes when it ends or is cancelled. If the source was
     * collected or there is no exit animator, it clears trans and finishes at once.
     */
    internal fun finishStartWithAnim() {
        val previousActivity = trans!!.activityRef.get()
        if (previousActivity != null) {
            val cur = trans!!.transition as Transition<AndroidActivity, AndroidActivity>
            val doesntMatterView = cur.getTransitionView(this)
            // Clears the transition view's background before the exit animator is built.
            doesntMatterView?.setBackgroundDrawable(null)
            val decorView = previousActivity.window.decorView
            val previewChild = if (decorView is ViewGroup) decorView.getChildAt(0) else decorView
            previewChild?.let {
                it.visibility = View.VISIBLE
                MainThread.postOnMainThreadDelayed(Runnable { it.visibility = View.VISIBLE }, 0)
            }
            val va = cur.createExitAnimator(previousActivity, this)
            if (va != null) {
                va.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        realFinishAfterFinishingAnimation()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        onAnimationEnd(animation)
                    }

                    override fun onAnimationStart(animation: Animator) {

                    }

                })
                va.start()
            } else {
                trans = null
                actualFinish()
            }
        } else {
            trans = null
            actualFinish()
        }
    }

    /**
     * trans is cleared before the real finish. overridePendingTransition(0, 0) right after finish
     * stops the system exit animation from playing over the custom one.
     */
    internal fun realFinishAfterFinishingAnimation() {
        val cur = trans?.transition
        trans = null
        actualFinish()
        cur?.applyNoTransitionExit(this)
    }

    /**
     * Runs after onCreate has set the content, so the transition can be prepared against real
     * views.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        initTransitionPostCreate()
    }

    fun hasCustomTransition(): Boolean {
        return trans != null
    }

    /**
     * Polls one entry on every create, whether or not it matches. A mismatched entry, or one whose
     * source was collected, is dropped rather than put back. On a match, the window turns
     * translucent with no background so the source stays visible behind the enter animation.
     */
    internal fun initTransitionCreate() {
        val pend = tempQueue.poll()
        if (pend != null) {
            if (pend.className == componentName.className) {
                val previous = pend.activityRef.get()
                if (previous != null) {
                    trans = PendingTransition(WeakReference(previous), pend.transition, pend.className)
                    makeTranslucent(this)
                    window.setBackgroundDrawable(null)
                }
            }
        }
    }

    /**
     * Prepares the transition, then runs the enter animator on the first pre-draw, when views are
     * measured and laid out but not yet drawn.
     */
    internal fun initTransitionPostCreate() {
        val trans = trans
        if (trans != null) {
            val previous = trans.activityRef.get()
            if (previous != null) {
                val cur = trans.transition as Transition<AndroidActivity, AndroidActivity>
                cur.onTransitionPrepare(previous, activity)
                val decorView = window.decorView
                val viewTreeObserver = decorView.viewTreeObserver
                viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {

                    // Guards against a second run if onPreDraw fires again before the listener is
                    // removed.
                    private var handled = false

                    override fun onPreDraw(): Boolean {
                        if (!handled) {
                            handled = true
                            if (viewTreeObserver.isAlive) {
                                viewTreeObserver.removeOnPreDrawListener(this)
                            }
                            // Returning false cancels this draw pass when the activity is already
                            // finishing or the transition was cleared.
                            if (isFinishing || this@AndroidActivity.trans == null)
                                return false
                            val doesntMatterTransitionView = cur.getTransitionView(activity)
                            // The transition view's background is removed for the animation. It is
                            // put back when the animation ends, or right away when there is no
                            // enter animator.
                            val background = doesntMatterTransitionView?.background
                            doesntMatterTransitionView?.setBackgroundDrawable(null)
                            val enterAnim = cur.createEnterAnimator(previous, activity)
                            if (enterAnim != null) {
                                enterAnim.addListener(object : Animator.AnimatorListener {
                                    override fun onAnimationRepeat(animation: Animator) {

                                    }

                                    override fun onAnimationEnd(animation: Animator) {
                                        currentTransAnim = null
                                        // Unless the transition keeps the source visible, the
                                        // source's first content view is hidden once entering
                                        // ends, and finishStartWithAnim shows it again on exit.
                                        if (this@AndroidActivity.trans != null && !this@AndroidActivity.trans!!.transition.keepsSourceVisible) {
                                            val previousDecorView = previous.window.decorView
                                            val previousChild = if (previousDecorView is ViewGroup) previousDecorView.getChildAt(0) else previousDecorView
                                            previousChild?.let {
                                                it.visibility = View.INVISIBLE
                                            }
                                        }
                                        doesntMatterTransitionView?.setBackgroundDrawable(background)
                                        // Turns the translucent window opaque again before the end
                                        // hook runs.
                                        restoreOpaque(activity)
                                        onResumeAndCustomTransitionEnd()
                                    }

                                    // Animator also calls onAnimationEnd after a cancel, so the
                                    // end work above still runs.
                                    override fun onAnimationCancel(animation: Animator) {
                                        currentTransAnim = null
                                    }

                                    override fun onAnimationStart(animation: Animator) {

                                    }

                                })
                                enterAnim.start()
                                // Set after start(), and finish() checks it to defer the exit
                                // until the enter ends.
                                currentTransAnim = enterAnim
                            } else {
                                doesntMatterTransitionView?.setBackgroundDrawable(background)

                            }
                        }
                        return true
                    }
                })
            }
        }
    }

    /**
     * The cancel listener runs on back press or an allowed outside tap, but not on a programmatic
     * dismiss().
     */
    open fun bottomSheet(view: View, cancelable: Boolean = true, canceledOnTouchOutside: Boolean = true, cancelListener: Runnable? = null) : BottomSheetDialog {
        val dialog = BottomSheetDialog(this)
        dialog.setOnCancelListener { cancelListener?.run() }
        dialog.setContentView(view)
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
        dialog.show()
        return dialog
    }

    /**
     * The text is read when Save is tapped, not when the dialog is built. Cancel has no action.
     */
    fun debugInputAlert(handler : (String)->Unit, message : String = "", extraMessage: MessageAction? = null)
    {
        val input = EditText(this)
        alert("Input",
                message = message,
                positiveButton = MessageAction("Save", {
                    handler(input.text.toString())
                }),
                negativeButton = MessageAction("Cancel"),
                neutralButton = extraMessage,
                messageView = input)

    }

    /**
     * Two stacked fields; the handler receives both texts, and either may be empty.
     */
    fun debugInputAlertDoubleInput(handler : (String, String)->Unit, message : String = "", extraMessage: MessageAction? = null)
    {
        val layout = LinearLayout(this)
        layout.layoutParams = LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layout.orientation= LinearLayout.VERTICAL
        val apiHostInput = EditText(this)
        apiHostInput.hint= "输入apihost地址,使用mock平台输入mock "
        val webHostInput = EditText(this)
        webHostInput.hint= "输入web host地址 ,不输入与 apihost 保持一致"
        layout.addView(apiHostInput)
        layout.addView(webHostInput)
        alert(message = message,
                positiveButton = MessageAction("Save", {
                    handler(apiHostInput.text.toString(),webHostInput.text.toString())
                }),
                negativeButton = MessageAction("Cancel"),
                neutralButton = extraMessage,
                messageView = layout)

    }

    /**
     * 当前Activity不是任务栈根部、且是由桌面启动器启动时，直接结束。
     */
    fun checkTaskRootOrFinishForLauncherActivities() {
        // All three must hold: the activity is not the task root, the intent has the launcher
        // category, and its action is MAIN. finish() takes the animated path if a transition is
        // set.
        if (!isTaskRoot) {
            val intent = intent
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                val action = intent.action
                if (Intent.ACTION_MAIN == action) {
                    finish()
                }
            }
        }
    }

    /**
     * Each factory is invoked every time the menu opens. The method always returns true.
     */
    fun showDebugMenu(): Boolean {
        alert("DEBUG MENU!!", buttons = __debugItems.map { it.invoke() })
        return true
    }

    /**
     * A weak reference to the source, so a queued or claimed entry does not keep a finished
     * activity alive.
     */
    private class PendingTransition(val activityRef: WeakReference<AndroidActivity>, val transition: Transition<*, *>, val className: String)

    /**
     * A custom animation from a source (FROM) to the started activity (TO). Only the two animator
     * factories are abstract, and either one may return null to skip its animation. The defaults
     * are: no transition view, no preparation, the source kept visible, and finish animation
     * enabled.
     */
    abstract class Transition<FROM, TO> {
        /**
         * overridePendingTransition(0, 0) suppresses the window animation so that only the custom
         * animator is seen.
         */
        fun applyNoTransitionEnter(activity: AndroidActivity) {
            activity.overridePendingTransition(0, 0)
        }

        fun applyNoTransitionExit(activity: AndroidActivity) {
            activity.overridePendingTransition(0, 0)
        }

        fun getTransitionView(to: TO): View? {
            return null
        }

        fun onTransitionPrepare(from: FROM, to: TO) {

        }

        val keepsSourceVisible: Boolean
            get() = true

        abstract fun createEnterAnimator(from: FROM, to: TO): Animator?

        val isFinishAnimationDisabled: Boolean
            get() = false

        abstract fun createExitAnimator(from: FROM, to: TO): Animator?
    }

    companion object {


        /**
         * Shared by every activity in the process. It is filled when a transition start is queued,
         * and every onCreate polls one entry from it.
         */
        private val tempQueue = LinkedList<PendingTransition>()

        private var toolbarNavButtonViewField: Field? = null


        /**
         * Navigates to the declared parent activity. If that throws, for example when no parent is
         * declared, it falls back to back press.
         */
        fun navigateUpOrBack(activity: Activity) {
            try {
                NavUtils.navigateUpFromSameTask(activity)
            } catch (ignored: Exception) {
                activity.onBackPressed()
            }

        }

        // 通过反射调用隐藏API，恢复窗口为不透明
        fun restoreOpaque(activity: Activity) {
            // Failures are ignored, which leaves the window translucent.
            try {
                val method = Activity::class.java.getDeclaredMethod("convertFromTranslucent")
                method.isAccessible = true
                method.invoke(activity)
            } catch (ignored: Throwable) {
            }
        }

        // 通过反射调用隐藏API，将窗口转为半透明
        fun makeTranslucent(activity: Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                makeTranslucentWithOptions(activity)
            } else {
                makeTranslucentLegacy(activity)
            }
        }

        /**
         * Finds the nested listener class by simple name to build the method signature, then
         * passes a null listener. Failures print a stack trace and leave the window unchanged.
         */
        fun makeTranslucentLegacy(activity: Activity) {
            try {
                var translucentConversionListenerClazz: Class<*>? = null
                for (clazz in Activity::class.java.declaredClasses) {
                    if (clazz.simpleName.contains("TranslucentConversionListener")) {
                        translucentConversionListenerClazz = clazz
                    }
                }


                val method = Activity::class.java.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz)
                method.isAccessible = true
                method.invoke(activity, *arrayOfNulls<Any>(1))
            } catch (e: Throwable) {
                e.printStackTrace()
            }

        }

        /**
         * On Lollipop and later, the hidden method also takes ActivityOptions, read through
         * another hidden getter and passed back with a null listener. Failures are ignored without
         * logging.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private fun makeTranslucentWithOptions(activity: Activity) {
            try {
                val getActivityOptions = Activity::class.java.getDeclaredMethod("getActivityOptions")
                getActivityOptions.isAccessible = true
                val options = getActivityOptions.invoke(activity)

                var translucentConversionListenerClazz: Class<*>? = null
                for (clazz in Activity::class.java.declaredClasses) {
                    if (clazz.simpleName.contains("TranslucentConversionListener")) {
                        translucentConversionListenerClazz = clazz
                    }
                }

                val convertToTranslucent = Activity::class.java
                        .getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz, ActivityOptions::class.java)
                convertToTranslucent.isAccessible = true
                convertToTranslucent.invoke(activity, null, options)
            } catch (ignored: Throwable) {
            }

        }


        /**
         * Kills this process at once, with no further lifecycle callbacks.
         */
        fun killProcess() {
            Process.killProcess(Process.myPid())
        }

    }
}
