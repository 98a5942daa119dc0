/*
 * Resolves the process name once, on first use, and treats this as the main process only when that
 * name equals the package name.
 */
package com.zallerex.android.os

import com.zallerex.android.app.AppContext

/**
 * 当前所在进程名称
 */
private val processName by lazy {
    ProcessNameProvider.resolveProcessName()
}


/**
 * 获取当前进程名称
 */
fun getCurrentProcessName(): String {
    return processName
}

/**
 * 是否主进程
 */
fun isMainProcess(): Boolean {
    return AppContext.get().packageName == getCurrentProcessName()
}
