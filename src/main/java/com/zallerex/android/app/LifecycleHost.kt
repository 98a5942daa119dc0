package com.zallerex.android.app

import android.app.Activity
import com.zallerex.rxjava.NullableObservable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.SerialDisposable
import timber.log.Timber

interface LifecycleHost {
  val lifecycleStage: NullableObservable<LifecycleStage>
  val lifecycleEvents: Observable<ActivityState>

  val activityOrNull: Activity?

  val activity: Activity

  /**
   * @return the input object itself
   */
  fun beforeDestroy(disposable: Disposable): Disposable =
      stopWhen(LifecycleStage.DestroyStage, disposable)

  /**
   * Subscribes to the observable once the host is active and holds back values while it is
   * stopped; the last held value is delivered when it comes to the foreground again.
   * Completes when the host is destroyed.
   */
  fun <T : Any> displayWhileStarted(observable: Observable<T>): Observable<T> {
    // Each subscriber gets its own lifecycle subscription and its own held value; disposing the
    // result disposes both the lifecycle and the source subscriptions.
    return Observable.create { emitter: ObservableEmitter<T> ->
      val container = CompositeDisposable()
      lifecycleStage.subscribe(object : Observer<LifecycleStage> {

        var subscribed = false

        var stopped = false // true after stop until the next foreground

        var pending: T? = null

        override fun onSubscribe(d: Disposable) {
          container.add(d)
        }

        override fun onNext(it: LifecycleStage) {
          // The source is subscribed at most once, on the first active stage that is not a plain
          // start, so it is never subscribed twice across stop and resume cycles.
          if (!subscribed && it.isActive() && it !is LifecycleStage.StartStage) { // wait for onForeground or onResume
            subscribed = true
            subscribeSource()
          }
          when (it) {
            is LifecycleStage.DestroyStage -> {
              emitter.onComplete()
            }
            is LifecycleStage.ForegroundState -> {
              stopped = false
              // Only the most recent value held during the stop is delivered; earlier ones were
              // overwritten.
              pending?.let { emitter.onNext(it) }
              pending = null
            }
            is LifecycleStage.StopStage -> {
              stopped = true
            }
          }
        }

        override fun onError(e: Throwable) {
          emitter.onError(e)
        }

        override fun onComplete() {
          // The lifecycle stream ending completes the result too, unless a downstream dispose
          // already happened.
          if (!emitter.isDisposed) {
            emitter.onComplete()
          }
        }

        private fun subscribeSource() {
          container.add(observable.subscribe(
              { if (!stopped) emitter.onNext(it) else pending = it },
              { emitter.onError(it) }
          ))
        }

      })
      emitter.setDisposable(container)
    }
  }


  /**
   * Subscribe while started with custom one-shot observables.
   *
   * Suitable for subscription to those one-shot observables that do not persist data while the
   * Activity is "paused". This function subscribes when the Activity resumes or comes to the
   * foreground and disposes the subscription when it stops or is destroyed.
   */
  fun subscribeWhileStarted(thing: () -> Disposable): Disposable {
    // The serial disposable keeps the latest inner subscription, so disposing the returned
    // composite also ends a subscription that is still running.
    val serialDisposable = SerialDisposable()
    var disposable: Disposable? = null
    val subscription = lifecycleStage.subscribe {
      when (it) {
        is LifecycleStage.ResumeStage, is LifecycleStage.ForegroundState -> {
          // Resume and foreground may both arrive while started; the null check stops a second
          // call to thing.
          if (disposable == null) {
            disposable = thing.invoke()
            serialDisposable.set(disposable)
          }
        }

        is LifecycleStage.StopStage, is LifecycleStage.DestroyStage -> {
          // Clearing the reference lets the next resume or foreground call thing again for a fresh
          // one-shot subscription.
          disposable?.dispose()
          disposable = null
        }
      }
    }
    return CompositeDisposable(serialDisposable, subscription)
  }

  /**
   * Runs the action each time the host resumes, and at once if it is resumed already
   */
  fun doOnResume(action: () -> Unit): Disposable {
    // The check at subscribe time covers a host that is already resumed; if the stream replays the
    // current stage on subscribe, the action could run twice.
    return lifecycleStage.doOnSubscribe {
      if (lifecycleStage.getValue() is LifecycleStage.ResumeStage) action.invoke()
    }.subscribe {
      Timber.d("doOnResume  ${it.describe()}")
      if (it is LifecycleStage.ResumeStage) action.invoke()
    }
  }

  /**
   * Create/Resume/Foreground will be regarded as started(in screen)
   */
  fun doAfterCreate(action: () -> Unit) {
    // If the host is already created, resumed or in the foreground, the action runs once now;
    // otherwise it runs on every such stage later, and that subscription is not returned.
    when (lifecycleStage.getValue()) {
      is LifecycleStage.CreateStage, is LifecycleStage.ResumeStage, is LifecycleStage.ForegroundState -> {
        action.invoke()
      }
      else -> {
        lifecycleStage.subscribe {
          when (it) {
            is LifecycleStage.CreateStage, is LifecycleStage.ResumeStage, is LifecycleStage.ForegroundState -> {
              action.invoke()
            }
          }
        }
      }
    }
  }

  fun stopWhen(stage: LifecycleStage, disposable: Disposable): Disposable {
    // Disposes the given disposable the first time the stage arrives; the filter subscription
    // itself is never disposed.
    lifecycleStage.filter { it == stage }.subscribe { disposable.dispose() }
    return disposable
  }
}
