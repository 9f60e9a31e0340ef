/*
 * Starts a WeChat sign-in and, once a code is available in WXEntryActivity.code, trades it with
 * the server for a token that opens the web home page. init sets the status bar, asks for coarse
 * location and wires the buttons. The WeChat button sends an auth request through
 * WeiApplication.api, and onResume picks up the waiting code and calls login. Phone login and the
 * user agreement open their own screens.
 */
package com.talsator.shop.activity

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.talsator.shop.R
import com.talsator.shop.WeiApplication
import com.talsator.shop.base.BaseActivity
import com.talsator.shop.model.UserBean
import com.talsator.shop.net.Api
import com.talsator.shop.net.UserApiService
import com.talsator.shop.utils.ToastUtil
import com.talsator.shop.wxapi.WXEntryActivity
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.activity_login.*
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class LoginActivity : BaseActivity() {

    override fun initLayoutResID(): Int {
        return R.layout.activity_login
    }

    override fun init() {
        setStatus()
        requestPermission()
        initListener()
    }

    @SuppressLint("CheckResult")
    private fun initListener() {
        llWeLogin.setOnClickListener {
            val api = WeiApplication.api
            // Without the WeChat client, no request is sent and only a toast is shown.
            if (!api.isWXAppInstalled) {
                ToastUtil.customMsgToastShort(this, "您的设备未安装微信客户端")
            } else {
                val req = SendAuth.Req()
                // The scope and state travel with the auth request, and WeChat returns the state
                // unchanged with its result.
                req.scope = "snsapi_userinfo"
                req.state = "tmdgame_wx_login"
                WeiApplication.api.sendReq(req)
            }
        }
        tvUserAgreement.setOnClickListener { // 用户协议
            startActivity(H5AgreementActivity::class.java)
        }
        tvPhoneLogin.setOnClickListener { // 手机号登录
            startActivity(PhoneLoginActivity::class.java)
        }
    }

    @SuppressLint("CheckResult")
    private fun login(code: String) {  //微信登录
        createProgressDialog()
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        val client =
            OkHttpClient.Builder().addInterceptor(httpLoggingInterceptor).build()
        val retrofit = Retrofit.Builder()
            .baseUrl("https://www.shop.example/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create()).build()
        val apiLogin = retrofit.create(UserApiService::class.java)
        // A new OkHttp client and Retrofit instance are built on each call. Retrofit delivers both
        // callbacks on the main thread, so they can close the dialog and start activities.
        apiLogin.login(Api.LOGIN_URL, code).enqueue(object : Callback<UserBean> {
            override fun onFailure(call: Call<UserBean>, t: Throwable) {
                // A failed request only closes the dialog, so the user stays here and can tap
                // again.
                dismissLoadingDialog()
            }

            override fun onResponse(call: Call<UserBean>, response: Response<UserBean>) {
                dismissLoadingDialog()
                // An empty body ends here without opening the home page or showing a message.
                val bean = response.body() ?: return
                val bundle = Bundle()
                // The token and user id from rs go into the query of the home URL, which is passed
                // under WEB_VIEW_LOAD_URL.
                bundle.putString("WEB_VIEW_LOAD_URL", "https://www.shop.example/pages/#/home?webToken=" + bean?.rs?.webToken + "&userid=" + bean?.rs?.userid)
                startActivity(H5HomeActivity::class.java, bundle)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        WXEntryActivity.code?.let {
            // The shared code is cleared before login runs, so a later onResume does not send the
            // same code twice.
            WXEntryActivity.code = null
            login(it)
        }
    }

    /**
     * 请求地址权限
     */
    private fun requestPermission() {
        // The rationale step goes on at once without explaining anything. Granting only logs and
        // denying shows a toast, and neither result gates the WeChat login.
        val aPermission = AndPermission
            .with(context)
            .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
            .rationale { _, _, executor ->
                executor.execute()
            }
            .onGranted {
                Log.e("WYQ", "YES")
            }
            .onDenied {
                showToast("请打开位置权限")
            }
        aPermission.start()
    }
}
