/*
 * Base for the app's screens: onCreate sets the layout from initLayoutResID and then calls init,
 * so subclasses can look up views inside init. It also gathers toasts, a loading dialog,
 * status-bar styling and startActivity shortcuts that take a class.
 */
package com.talsator.shop.base

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.talsator.shop.utils.StatusBarUtil
import com.talsator.shop.utils.ToastUtil

abstract class BaseActivity : AppCompatActivity() {
    val context: Context
        get() = this
    private var progressDialog: ProgressDialog? = null

    abstract fun initLayoutResID(): Int

    abstract fun init()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before init(), because the synthetic view lookups in subclasses' init
        // need the content view.
        setContentView(initLayoutResID())
        init()
    }

    fun setStatus() {
        StatusBarUtil.darkMode(this)
    }

    fun showToast(msg: String) {
        ToastUtil.customMsgToastShort(this, msg)
    }

    fun createProgressDialog() {
        // Each call replaces the stored reference, so dismissLoadingDialog reaches only the dialog
        // from the latest call.
        progressDialog = ProgressDialog.show(this, null, "加载中...")
    }

    fun dismissLoadingDialog() {
        // Does nothing if no dialog was ever created.
        progressDialog?.dismiss()
    }

    fun startActivity(cls: Class<*>) {
        startActivity(Intent(this, cls))
    }

    fun startActivity(cls: Class<*>, bundle: Bundle) {
        startActivity(Intent(this, cls).putExtras(bundle))
    }
}
