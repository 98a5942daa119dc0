/*
 * Drives per-view actions from a single 0 to 1 ValueAnimator: subclasses build one ordered set of
 * actions for each target index, setTargets applies each action's start state immediately, and
 * every animation frame passes the animated fraction, optionally through each action's own
 * interpolator, to all actions of each non-null target. setTargets must be called before start(),
 * since it also sets the 0 to 1 values and registers the one internal update listener, while
 * public addUpdateListener is blocked. TwoPhaseAnimator maps target 0 to start actions and target
 * 1 to end actions.
 */
package com.zallerex.mobikeapp.taxi.animators;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 自定义ValueAnimator，封装动画等待的吞吐值，将真正的执行逻辑放到{@link ViewAction}中实现。<br/>
 * 可以将动画分成若干阶段，每个阶段包括若干ViewAction。
 * <p/>
 * <ol>
 * <li>目标为固定的一个或多个View</li>
 * <li>每个View都会有相对应的组合动作</li>
 * <li>每个动作包括初始化状态和变化的过程</li>
 * </ol>
 */
public abstract class ViewAnimator extends ValueAnimator {

    /**
     * Indexes line up with actionSets, so actions built for index i are always applied to
     * views[i].
     */
    protected View[] views;
    protected Set<ViewAction>[] actionSets;

    /**
     * Forwards every frame to updateActions with the current targets; it is the only update
     * listener, since the public add method throws.
     */
    private AnimatorUpdateListener updateListener = new AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            updateActions(views);
        }
    };

    public ViewAnimator() {
        super();
        // Stays in effect only if the caller never sets a duration; for example, TaxiFullFormView
        // sets 200 ms.
        setDuration(5000L);
        //以上duration只是起一个默认的作用，真正的动画时长取决于外部调用
    }

    /**
     * 设置动画的目标
     *
     * @param targets 目标
     * @return ViewAnimator
     */
    public final ViewAnimator setTargets(View... targets) {
        // Null targets give an empty action array, so the animation then changes nothing.
        views = targets;
        onTargetsChanged(views);
        actionSets = new LinkedHashSet[targets == null ? 0 : targets.length];
        for (int i = 0, n = actionSets.length; i < n; i++) {
            // A LinkedHashSet keeps insertion order, so actions are applied in the order
            // onBuildActions adds them, and an action added twice runs once.
            actionSets[i] = new LinkedHashSet<>();
            onBuildActions(i, actionSets[i]);
            if (targets[i] != null) {
                // Start states are applied here, when targets are set, not when the animation
                // starts, so the view jumps to its start state at once.
                applyActions(actionSets[i], targets[i]);
            }
        }
        // Uses the superclass method because this class's own addUpdateListener throws.
        super.addUpdateListener(updateListener);
        setFloatValues(0F, 1F);
        return this;
    }

    private void applyActions(Set<ViewAction> actionSet, View target) {
        for (ViewAction action : actionSet) {
            action.applyStart(target);
        }
    }

    protected final void updateActions(View... targets) {
        int n = actionSets == null ? 0 : actionSets.length;
        // The same linear fraction is shared by all actions in this frame; each action may reshape
        // it with its own interpolator.
        float fraction = getAnimatedFraction();
        float progress;
        for (int i = 0; i < n; i++) {
            Set<ViewAction> actionSet = actionSets[i];
            for (ViewAction action : actionSet) {
                // Null targets are skipped on every frame, just as they were skipped for start
                // states.
                if (targets[i] == null) {
                    continue;
                }
                TimeInterpolator interpolator = action.getInterpolator();
                if (interpolator != null) {
                    progress = interpolator.getInterpolation(fraction);
                    action.applyProgress(targets[i], progress);
                } else {
                    action.applyProgress(targets[i], fraction);
                }
            }
        }
    }

    /**
     * 禁用此方式添加监听，禁止外部对ViewAnimator逻辑产生干扰（可通过{@link Animator#addListener(AnimatorListener)}）
     *
     * @param listener updateListener
     */
    @Override
    public final void addUpdateListener(AnimatorUpdateListener listener) {
        // Blocks outside frame listeners so that none can run alongside the action updates;
        // lifecycle callbacks still go through addListener.
        throw new UnsupportedOperationException("不支持外部设置AnimatorUpdateListener!");
    }

    /**
     * 创建动作组合，整个动画要执行哪些操作均在这里定义
     *
     * @param index      动作反映在views中的index
     * @param actionPool 动画变化过程
     */
    protected abstract void onBuildActions(int index, Set<ViewAction> actionPool);

    /**
     * 初始化时回调
     *
     * @param views 当前目标的所有View
     */
    protected abstract void onTargetsChanged(View... views);

    /**
     * 作用于view的某个动作
     */
    public interface ViewAction {
        /**
         * {@link #applyProgress} 中使用的Interpolator
         *
         * @return 不为空时<i>applyProgress</i>中的<i>progress</i>将由它计算
         */
        TimeInterpolator getInterpolator();

        /**
         * 动画执行之前的初始化
         *
         * @param view 目标
         */
        void applyStart(View view);

        /**
         * 令view产生变化的逻辑所在，由父类{@link com.zallerex.mobikeapp.taxi.animators.ViewAnimator}控制整个动画实际执行时间
         *
         * @param view     目标
         * @param progress 此时应显示的效果所在进度，当{@link #getInterpolator} 不为空时，
         *                 progress为由{@link #getInterpolator}计算的吞吐值.
         */
        void applyProgress(View view, float progress);
    }

    /**
     * 两阶段动画
     */
    public static abstract class TwoPhaseAnimator extends ViewAnimator {
        @Override
        protected final void onBuildActions(int index, Set<ViewAction> actionPool) {
            // Indexes other than 0 and 1 get an empty set, so any third target is never changed.
            if (index == 0) {
                buildStartActions(actionPool);
            } else if (index == 1) {
                buildEndActions(actionPool);
            }
        }

        protected abstract void buildStartActions(Set<ViewAction> actionSetPool);

        @Override
        protected void onTargetsChanged(View... views) {
        }

        protected abstract void buildEndActions(Set<ViewAction> actionSetPool);
    }

    /**
     * 根据吞吐值产生变化的动画，可自定义插值器
     */
    public static abstract class InterpolatedAction implements ViewAction {

        /**
         * Null by default, in which case applyProgress receives the raw linear fraction.
         */
        protected TimeInterpolator interpolator;

        @Override
        public TimeInterpolator getInterpolator() {
            return interpolator;
        }
    }

    /**
     * No-op adapter for every callback, so users override only the events they need.
     */
    public static class SimpleAnimatorListener implements AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
}
