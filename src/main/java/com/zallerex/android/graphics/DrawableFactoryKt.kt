/*
 * Builds drawables from colours and corner radii: plain or rounded rectangles, state lists with a
 * second colour, and backgrounds that ripple on API 21 and up. Each ripple builder makes its
 * background through the matching state helper and pairs it with a white mask of the same shape.
 * Below API 21 the ripple is imitated by a pressed-state overlay stacked over the background with
 * layers.
 */
@file:JvmName("DrawableFactoryKt")

package com.zallerex.android.graphics

import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build

fun Drawable.centered(width: Int, height: Int): Drawable = CenteredDrawable(this, width, height)

fun Drawable.sized(width: Int, height: Int): Drawable = SizedDrawable(this, width, height)

fun layers(vararg drawables: Drawable): LayerDrawable {
    return LayerDrawable(drawables)
}

/**
 * Each entry of corners is doubled into an x and a y radius, giving the eight floats
 * RoundRectShape takes. For example, [8,8,0,0] becomes [8,8,8,8,0,0,0,0], which rounds only the
 * top-left and top-right corners.
 */
fun roundedRectWithCorners(color: Int,
                           corners: IntArray): Drawable = ShapeDrawable(RoundRectShape(corners.flatMap { arrayOf(it, it).asIterable() }.map { it.toFloat() }.toFloatArray(), null, null)).also { it.paint.color = color }

/**
 * All eight radii equal radius, so every corner is rounded alike.
 */
fun solidRoundedRect(color: Int, radius: Int): Drawable = ShapeDrawable(RoundRectShape(FloatArray(8) { radius.toFloat() }, null, null)).also { it.paint.color = color }

fun stateRoundedRectWithCorners(color: Int,
                                corners: IntArray,
                                pressed: Int?): Drawable = StateListDrawable().also {
    // The list is matched in the order entries are added. An enabled view gets color; the empty
    // state set matches every other state, so the pressed colour shows only when the view is not
    // enabled. With pressed null, no other state has an entry.
    it.addState(intArrayOf(android.R.attr.state_enabled), roundedRectWithCorners(color, corners))
    if (pressed != null) {
        it.addState(intArrayOf(), roundedRectWithCorners(pressed, corners))
    }
}

fun stateSolidRoundedRect(color: Int,
                          radius: Int,
                          pressed: Int?): Drawable = if (pressed != null && pressed == color) {
    solidRoundedRect(color, radius)
} else if (pressed != null) {
    StateListDrawable().also {
        it.addState(intArrayOf(android.R.attr.state_enabled), solidRoundedRect(color, radius))
        it.addState(intArrayOf(), solidRoundedRect(pressed, radius))
    }
} else {
    solidRoundedRect(color, radius)
}

fun stateColor(color: Int,
               pressed: Int?): Drawable = if (pressed != null && pressed == color) {
    ColorDrawable(color)
} else if (pressed != null) {
    StateListDrawable().also {
        it.addState(intArrayOf(android.R.attr.state_enabled), ColorDrawable(color))
        it.addState(intArrayOf(), ColorDrawable(pressed))
    }
} else {
    ColorDrawable(color)
}

/**
 * A rounded rectangle of color; with a ripple colour (API 21 and up) it ripples inside its shape
 * when pressed.
 */
fun roundedRect(rippleColor: Int?, color: Int, radius: Int): Drawable {
    val shape = solidRoundedRect(color, radius)
    // Without a ripple colour, or below API 21, the plain shape is returned with no pressed
    // feedback.
    return if (rippleColor == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) shape
    else RippleDrawable(ColorStateList.valueOf(rippleColor), shape, solidRoundedRect(0xFFFFFFFF.toInt(), radius))
}

fun rippleColor(color: Int?,
                rippleColor: Int): Drawable {
    // Passing color as pressed makes stateColor return a single ColorDrawable.
    return rippleStateColor(color, rippleColor, color)
}

fun rippleStateColor(color: Int?,
                     rippleColor: Int,
                     pressed: Int?): Drawable {

    // When color is null, colorBg is null, so only the ripple or the pressed overlay is drawn.
    val colorBg = color?.let { stateColor(color, pressed) }

    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

        val maskDrawable = ColorDrawable(0xFFFFFFFF.toInt()) // only the mask's shape matters, not its color
        // A ColorStateList with one empty state set gives rippleColor in every state.
        RippleDrawable(ColorStateList(arrayOf(intArrayOf()), intArrayOf(rippleColor)), colorBg, maskDrawable)

    } else {

        // The overlay is drawn only while pressed and sits above the background in the layer list,
        // so it covers the background during a press.
        val rippleDrawable = StateListDrawable().apply { addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(rippleColor)) }
        if (colorBg == null) {
            rippleDrawable
        } else {
            layers(colorBg, rippleDrawable)
        }

    }
}

fun rippleRoundedRect(color: Int?,
                      rippleColor: Int,
                      radius: Int): Drawable {
    // Passing color as pressed makes stateSolidRoundedRect return a single rounded rect.
    return rippleRoundedRectWithBackground(color = color, rippleColor = rippleColor, radius = radius, pressed = color)
}

fun rippleRoundedRectWithBackground(color: Int?,
                                    rippleColor: Int,
                                    radius: Int,
                                    pressed: Int?): Drawable {
    val colorBg = color?.let { stateSolidRoundedRect(color, radius, pressed) }
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val maskDrawable = solidRoundedRect(0xFFFFFFFF.toInt(), radius) // only the mask's shape matters, not its color
        RippleDrawable(ColorStateList(arrayOf(intArrayOf()), intArrayOf(rippleColor)), colorBg, maskDrawable)
    } else {
        // The overlay uses the same radius, so the pressed colour keeps the rounded outline.
        val rippleDrawable = StateListDrawable().apply { addState(intArrayOf(android.R.attr.state_pressed), solidRoundedRect(rippleColor, radius)) }
        if (colorBg == null) {
            rippleDrawable
        } else {
            layers(colorBg, rippleDrawable)
        }
    }
}

fun rippleRoundedCorners(color: Int?,
                         rippleColor: Int,
                         roundedCorners: IntArray): Drawable {
    // Passing color as pressed makes stateRoundedRectWithCorners add no second entry when color is
    // null and otherwise fall through to its enabled/other states with one colour.
    return rippleRoundedCornersWithBackground(
            color = color,
            rippleColor = rippleColor,
            roundedCorners = roundedCorners,
            pressed = color
    )
}

fun rippleRoundedCornersWithBackground(color: Int?,
                                       rippleColor: Int,
                                       roundedCorners: IntArray,
                                       pressed: Int?): Drawable {
    val colorBg = color?.let { stateRoundedRectWithCorners(color, roundedCorners, pressed) }
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val maskDrawable = roundedRectWithCorners(0xFFFFFFFF.toInt(), roundedCorners) // only the mask's shape matters, not its color
        RippleDrawable(ColorStateList(arrayOf(intArrayOf()), intArrayOf(rippleColor)), colorBg, maskDrawable)
    } else {
        val rippleDrawable = StateListDrawable().apply { addState(intArrayOf(android.R.attr.state_pressed), roundedRectWithCorners(rippleColor, roundedCorners)) }
        if (colorBg == null) {
            rippleDrawable
        } else {
            layers(colorBg, rippleDrawable)
        }
    }
}

/**
 * Returns this drawable while enabled and a faded copy in every other state. With the default
 * 0.3f, the copy's alpha is (0.3 * 255).toInt() = 76.
 */
fun Drawable.stateWithAlpha(alpha: Float = 0.3f): StateListDrawable {

    // mutate() gives the copy its own state, so setting its alpha leaves this drawable unchanged.
    // A drawable with no constantState makes !! throw.
    fun Drawable.copy() = this.constantState!!.newDrawable().mutate()
    fun Drawable.copyWithAlpha(alphaToSet: Float): Drawable {
        val newDrawable = this.copy()
        newDrawable.alpha = (alphaToSet * 255).toInt()
        return newDrawable
    }

    return StateListDrawable().also {
        val disabledDrawable = this.copyWithAlpha(alpha)
        it.addState(intArrayOf(android.R.attr.state_enabled), this)
        it.addState(intArrayOf(), disabledDrawable)
    }
}
