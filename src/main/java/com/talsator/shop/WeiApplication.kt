/*
 * Runs once at process start, before any activity: it gives SharePCach its context and creates and
 * registers the WeChat API object that other screens reach through the companion.
 */
package com.talsator.shop

import android.app.Application
import com.talsator.shop.utils.SharePCach
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WeiApplication : Application() {

    companion object {
        // Placeholder for the app's id on the WeChat open platform
        const val APP_ID = "wx0000000000000000"
        /**
         * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var api: IWXAPI
    }

    override fun onCreate() {
        super.onCreate()
        SharePCach.context = this
        api = WXAPIFactory.createWXAPI(this, APP_ID, true)
        api.registerApp(APP_ID)
    }
}
