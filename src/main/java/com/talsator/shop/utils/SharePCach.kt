/*
 * Keeps boolean flags in the private preferences file share_cach. The file is looked up anew
 * through context on every access, so nothing works before context is assigned.
 */
package com.talsator.shop.utils

import android.content.Context

/** SharedPreferences; WeiApplication sets the context. */
object SharePCach {
    lateinit var context: Context

    private val preferences
        get() = context.getSharedPreferences("share_cach", Context.MODE_PRIVATE)

    fun loadBooleanCach(key: String): Boolean {
        // Keys that were never saved read as false.
        return preferences.getBoolean(key, false)
    }

    fun saveBooleanCach(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }
}
