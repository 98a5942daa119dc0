package com.zallerex.android.app

// Returns the receiver when the app language is Chinese, otherwise str.
operator fun String.div(str: String): String =
    if (!AppContext.instance.language.startsWith("zh")) str else this
