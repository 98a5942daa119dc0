/*
 * Holds a title, an optional icon and a click callback; the other constructors resolve string
 * resources or wrap a Runnable, and default to a no-op action.
 */
package com.zallerex.android.app

import android.graphics.drawable.Drawable
import android.support.annotation.StringRes
import com.zallerex.android.getAppResources

class MessageAction(val title: CharSequence, val action: () -> Unit, val icon: Drawable? = null) {

    constructor(@StringRes textRes: Int, action: () -> Unit) : this(getAppResources().getText(textRes)!!, action)

    constructor(@StringRes stringRes: Int) : this(getAppResources().getString(stringRes)!!, {})

    constructor(t: CharSequence) : this(t, {})

    constructor(t: CharSequence, action: Runnable) : this(t, { action.run() })

}
