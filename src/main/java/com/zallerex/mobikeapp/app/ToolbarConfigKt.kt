/*
 * Shared toolbar configurations plus top-level wrappers that pass a Completable or Single, a
 * ProgressDialogs and copy text to blockByProgressDialog, for callers outside ModalHost.
 */
package com.zallerex.mobikeapp.app

import com.zallerex.mobikeapp.app.theme.ProgressDialogs
import com.zallerex.mobikeapp.app.theme.blockByProgressDialog
import io.reactivex.Completable
import io.reactivex.Single

val defaultToolbarConfig =  ToolbarConfig()

/**
 * Built on first access, unlike defaultToolbarConfig, which is created when this file's top-level
 * values initialize.
 */
val noShowTitleToolbarConfig by lazy { ToolbarConfig(isShowTitle = false)}

fun blockCompletableWithModal(source: Completable, modal: ProgressDialogs, copy: String = modal.blockingProgressDialogDefaultText):Completable {
    return source.blockByProgressDialog(modal, copy)
}

fun <T> blockSingle(source: Single<T>, modal: ProgressDialogs, copy: String = modal.blockingProgressDialogDefaultText):Single<T> {
    return source.blockByProgressDialog(modal, copy)
}
