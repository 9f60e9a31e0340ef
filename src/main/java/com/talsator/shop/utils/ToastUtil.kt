/*
 * Shows msg as a short-duration Android toast; BaseActivity.showToast uses it.
 */
package com.talsator.shop.utils

import android.content.Context
import android.widget.Toast

object ToastUtil {
    fun customMsgToastShort(context: Context, msg: String?) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
