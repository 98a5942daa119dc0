/*
 * Switches an activity's status bar icons between dark and light on two vendor builds by
 * reflecting on window APIs that exist only there. Each method returns true only when every
 * reflective step succeeds. Any exception is printed and becomes false, and the caller decides
 * whether to retry.
 */
package com.zallerex.flyn

import android.app.Activity
import android.view.View
import android.view.WindowManager

object StatusBarStyler {

    fun setMiuiStatusBarDarkMode(activity: Activity, dark: Boolean): Boolean {
        var result = false
        // Draw the status bar background ourselves and request dark status bar icons
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // These window changes run before the try block, so they stay applied even when the
        // reflective part fails. They are also applied whatever the value of dark.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        val clazz = activity.window.javaClass
        try {
            val miuiLayoutParamsClazz = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val extraFlagField = miuiLayoutParamsClazz.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            val darkModeFlag = extraFlagField.getInt(miuiLayoutParamsClazz)
            val extraFlagMethod = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            // The call is invoked reflectively on the window itself. The flag is always the second
            // argument, and the first argument is the flag when dark and 0 otherwise.
            extraFlagMethod.invoke(activity.window, if (dark) darkModeFlag else 0, darkModeFlag)
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    fun setMeizuStatusBarDarkMode(activity: Activity, dark: Boolean): Boolean {
        var result = false
        try {
            val layoutParams = activity.window.getAttributes()
            val darkFlag = WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags = WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
            darkFlag.setAccessible(true)
            meizuFlags.setAccessible(true)
            // The flag constant is static, so it is read with a null receiver. meizuFlags is read
            // from this window's own attributes object.
            val darkFlagValue = darkFlag.getInt(null)
            var bit = meizuFlags.getInt(layoutParams)
            // Only the flag's bits change. For example, with meizuFlags 0b0100 and flag 0b0001,
            // dark gives 0b0101 and light gives back 0b0100.
            bit = if (dark) {
                bit or darkFlagValue
            } else {
                bit and darkFlagValue.inv()
            }
            meizuFlags.setInt(layoutParams, bit)
            // Writing the attributes back to the window is what makes the changed field take
            // effect.
            activity.window.setAttributes(layoutParams)
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
}
