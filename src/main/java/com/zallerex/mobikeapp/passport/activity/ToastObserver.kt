/*
 * Stateless observer that shows an error's content as a toast; a null value or null content shows
 * nothing.
 */
package com.zallerex.mobikeapp.passport.activity

import android.arch.lifecycle.Observer
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.passport.viewmodel.LoginViewModel

internal object ToastObserver : Observer<LoginViewModel.ErrorData> {

    override fun onChanged(data: LoginViewModel.ErrorData?) {
        data?.content?.let { showToast(it) }
    }
}
