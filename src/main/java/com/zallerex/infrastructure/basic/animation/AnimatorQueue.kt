/*
 * Plays animators one at a time, in the order they were enqueued. The list head is the animator
 * that is playing. A one-shot listener on it removes it and starts the next one when it ends or is
 * cancelled.
 */
package com.zallerex.infrastructure.basic.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import java.util.LinkedList

/**
 * 串行执行动画,前一个动画结束了才会执行下一个
 *
 */
class AnimatorQueue {
    private val animators = LinkedList<Animator>()

    fun enqueue(anim: Animator) {
        animators.add(anim)
        playNext()
    }

    private fun playNext() {
        if (animators.isEmpty()) {
            return
        }
        // The head stays in the list while it plays, so a started head means one is already
        // running and the new animator waits its turn.
        val animator = animators.peek()!!
        if (animator.isStarted) {
            return
        }

        animator.addListener(object : AnimatorListenerAdapter() {
            //关键一步：保证每次只有一个动画在播放这个有点像刷新数据的时候去掉头
            private var finished = false
            override fun onAnimationEnd(animation: Animator) {
                // A cancel reports both cancel and end, so this flag keeps the head from being
                // removed twice.
                if (!finished) {
                    finished = true
                    animators.removeFirst()
                    playNext()
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                onAnimationEnd(animation)
            }
        })
        animator.start()
    }
}
