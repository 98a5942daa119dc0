package com.zallerex.mobikeapp.viewmodel

import android.arch.lifecycle.ViewModel
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.a

abstract class BaseViewModel : ViewModel() {
  private val disposables = a()

  override fun onCleared() {
    super.onCleared()
    disposables.a()
  }

  protected fun addDisposable(disposable: Disposable) {
    disposables.a(disposable)
  }
}
