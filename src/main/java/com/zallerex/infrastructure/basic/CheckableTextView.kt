/*
 * CompoundButton subclass adding no behavior, only the three standard constructors for XML
 * inflation or creation in code.
 */
package com.zallerex.infrastructure.basic

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton

class CheckableTextView : CompoundButton {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

}
