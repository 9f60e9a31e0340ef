/*
 * Gives the status bar a white background with dark icons. darkMode sets the color, then requests
 * dark icons twice: once through the standard system UI flag and once through a vendor window
 * flag. Each helper can either add or clear its flag.
 */
package com.talsator.shop.utils

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.WindowManager

object StatusBarUtil {
    fun darkMode(activity: Activity) {
        activity.window.statusBarColor = Color.WHITE
        darkModeForM(activity.window, true)
        darkModeForFlyme4(activity.window, true)
    }

    fun darkModeForM(window: Window, dark: Boolean) {
        val decorView = window.decorView
        val flags = decorView.systemUiVisibility
        val light = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // Only the light-status-bar bit changes and the other visibility bits are kept. For
        // example, flags 0x0 with dark gives 0x2000, and dark=false turns it back into 0x0.
        decorView.systemUiVisibility = if (dark) flags or light else flags and light.inv()
    }

    /** Flyme 4's own flag; other systems lack its fields and nothing changes. */
    fun darkModeForFlyme4(window: Window, dark: Boolean) {
        try {
            val params = window.attributes
            val fields = WindowManager.LayoutParams::class.java
            // The field is static, so getInt takes null instead of an instance.
            val flag = fields.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON").apply { isAccessible = true }.getInt(null)
            val meizuFlags = fields.getDeclaredField("meizuFlags").apply { isAccessible = true }
            val value = meizuFlags.getInt(params)
            meizuFlags.setInt(params, if (dark) value or flag else value and flag.inv())
            // The edited params take effect only when they are assigned back to the window.
            window.attributes = params
        } catch (e: Exception) {
        }
    }
}
