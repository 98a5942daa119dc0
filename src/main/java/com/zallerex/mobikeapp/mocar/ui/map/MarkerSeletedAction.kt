/*
 * Selection action of type seleted; dest is an untyped Any and never null.
 */
package com.zallerex.mobikeapp.mocar.ui.map

data class MarkerSeletedAction(
        val dest: Any
) : MapAction(ActionType.seleted)
