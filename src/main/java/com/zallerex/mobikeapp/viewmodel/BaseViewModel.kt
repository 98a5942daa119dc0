/*
 * Gives view models one CompositeDisposable: subclasses register subscriptions through
 * addDisposable, and all are disposed when the ViewModel is cleared.
 */
package com.zallerex.mobikeapp.viewmodel

import android.arch.lifecycle.ViewModel
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.CompositeDisposable

abstract class BaseViewModel : ViewModel() {
  private val disposables = CompositeDisposable()

  override fun onCleared() {
    super.onCleared()
    disposables.clear()
  }

  protected fun addDisposable(disposable: Disposable) {
    disposables.add(disposable)
  }
}
