/*
 * Receives WeChat's callbacks. onCreate passes the launching intent to the shared api, which
 * answers through onReq or onResp, and then the screen closes at once. Only a successful sign-in
 * answer is kept: its code goes into the companion for another screen to read.
 */
package com.talsator.shop.wxapi

import android.app.Activity
import android.os.Bundle
import com.talsator.shop.WeiApplication
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * WeChat's answers come here; a sign-in's code waits in [code] until LoginActivity resumes.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {
        /**
         * Shared by all screens and kept until it is overwritten; failed answers and answers that
         * are not sign-ins never change it.
         */
        var code: String? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WeiApplication.api.handleIntent(intent, this)
        // Finishes right away, because this screen only relays the answer and shows nothing.
        finish()
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            code = resp.code
        }
    }
}
