/*
 * A selectable evaluation tag built from plain text, whose id is always 0.
 */
package com.zallerex.mobikeapp.taxi.trip.result

import com.evaluate.model.EvaluateTag

internal class EvaluateTagItem(tag: String) : EvaluateTag {

    override val id: Long
        get() = 0
    override val text: String = tag
    override var isSelected = false
}
