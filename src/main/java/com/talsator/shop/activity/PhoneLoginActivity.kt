/*
 * Signs a user in with a phone number and a verification code, then opens the web home page with
 * the returned token. Text watchers on the two fields keep the get-code and login buttons in step
 * with what is typed, using allFilled and buttonChange. Tapping get-code asks the server for a
 * code; a reply without "404" starts a countdown, held in countDownTimer, that keeps that button
 * disabled until it ends. Login sends the phone and code and reads the same reply shape, and
 * onDestroy cancels any running countdown.
 */
package com.talsator.shop.activity

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.talsator.shop.R
import com.talsator.shop.base.BaseActivity
import com.talsator.shop.model.UserBean
import com.talsator.shop.net.Api
import com.talsator.shop.net.UserApiService
import com.talsator.shop.utils.ToastUtil
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.activity_phone_login.*
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Phone login screen. The login button is enabled only while both the phone and code fields
 * hold text.
 */
class PhoneLoginActivity : BaseActivity() {
    /**
     * Non-null only while a countdown runs. The phone watcher and timerStart both test it, and
     * onFinish sets it back to null.
     */
    private var countDownTimer: CountDownTimer? = null
    override fun initLayoutResID(): Int {
        return R.layout.activity_phone_login
    }

    /**
     * These are the fields allFilled checks. Both are added in init before any listener runs.
     */
    private var mEditText = arrayListOf<EditText>()
    override fun init() {
        setStatus()
        mEditText.add(edtPhone)
        mEditText.add(edtPwd)
        requestPermission()
        initListener()
    }

    private fun initListener() {
        ivBack.setOnClickListener {
            finish()
        }
        // The phone field's border is on its container llPhone, while the code field's border
        // is on the field itself.
        edtPhone.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus -> // 获取焦点
            if (hasFocus) {
                llPhone.setBackgroundResource(R.drawable.shape_border_gold)
            } else {
                llPhone.setBackgroundResource(R.drawable.shape_border_gray)
            }
        }
        edtPwd.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus -> // 获取焦点
            if (hasFocus) {
                edtPwd.setBackgroundResource(R.drawable.shape_border_gold)
            } else {
                edtPwd.setBackgroundResource(R.drawable.shape_border_gray)
            }
        }
        edtPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            // Runs after every edit of the phone field, so the get-code button follows the field.
            // For example, deleting the last digit disables it again while no countdown is
            // running.
            override fun afterTextChanged(editable: Editable) {
                // A verification code can be requested only once a phone number is typed, and not
                // while the countdown runs.
                if (countDownTimer == null && !TextUtils.isEmpty(edtPhone.text.toString())) {
                    getCode.isEnabled = true
                    getCode.setTextColor(Color.parseColor("#F26F54"))
                } else {
                    // This branch also runs during a countdown, so typing cannot re-enable the
                    // button before onFinish.
                    getCode.isEnabled = false
                    getCode.setTextColor(Color.parseColor("#d9d9d9"))
                }
                mEditText.add(edtPhone)
                // The login button is re-evaluated from both fields on each edit, not only from
                // the field that changed.
                buttonChange(btnLogin, allFilled(mEditText))
            }
        })
        edtPwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            // Edits to the code field only affect the login button and leave the get-code button
            // alone.
            override fun afterTextChanged(editable: Editable) {
                mEditText.add(edtPwd)
                buttonChange(btnLogin, allFilled(mEditText))
            }
        })
        // Tapping get-code sends a request at once. The countdown that blocks repeat taps starts
        // only after the reply.
        getCode.setOnClickListener { getCode() }//获取验证码
        btnLogin.setOnClickListener { login() } //登陆
    }

    /**
     * True enables the button. Enabled, clickable and focusable change together, so a
     * disabled button takes neither clicks nor focus.
     */
    fun buttonChange(button: TextView, enabled: Boolean) {
        if (enabled) {
            //按钮可点击
            button.setBackgroundResource(R.drawable.shape_circle_gold)
            button.isEnabled = true
            button.isClickable = true
            button.isFocusable = true
        } else {
            //按钮不可点击
            button.setBackgroundResource(R.drawable.shape_circle_gray_bg)
            button.isEnabled = false
            button.isClickable = false
            button.isFocusable = false
        }
    }

    /**
     * Returns false at the first field with null or zero-length text and true otherwise, so an
     * empty list counts as filled and whitespace-only text counts as filled. For example, phone
     * "138" with an empty code field gives false.
     */
    private fun allFilled(editTexts: ArrayList<EditText>): Boolean {
        for (editText in editTexts) {
            if (TextUtils.isEmpty(editText.text)) {
                return false
            }
        }
        return true
    }

    /**
     * 请求地址权限
     */
    private fun requestPermission() {
        // The rationale step goes on at once. Granting only logs and denying shows a toast, and
        // the result does not gate any login step here.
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

    //获取验证码启动59s倒计时 单位s
    private fun timerStart() {
        // A timer is created and started only while the field is null. Later calls do nothing
        // until it finishes.
        if (countDownTimer == null) {
            // 59000 ms with a 1000 ms interval gives about one tick per second. Each tick shows
            // the whole seconds left by integer division, so 58600 ms shows 58.
            countDownTimer = object : CountDownTimer(59000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    getCode.text =
                        "${resources.getString(R.string.mine_login_send_code_time)}(${millisUntilFinished / 1000})"
                    getCode.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.color_666
                        )
                    )
                    // The button stays disabled on every tick, which matches what the phone
                    // watcher does while countDownTimer is set.
                    getCode.isEnabled = false
                }

                override fun onFinish() {
                    getCode.text = resources.getString(R.string.mine_login_send_code)
                    getCode.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorAccent
                        )
                    )
                    getCode.isEnabled = true
                    // Clearing the field lets the next get-code reply create a new timer and lets
                    // the phone watcher enable the button again.
                    countDownTimer = null
                }
            }
            countDownTimer?.start()
        }
    }

    /*登录*/
    @SuppressLint("CheckResult")
    private fun login() {
        // The dialog opened here is closed in both callbacks, whether the request fails or
        // returns.
        createProgressDialog()
        // Both values are read when login is tapped and sent as typed, with no format check here.
        val mobile = edtPhone.text.toString()
        val code = edtPwd.text.toString()
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        // BASIC logs the request and response lines with sizes, but not headers or bodies.
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        val client =
            OkHttpClient.Builder().addInterceptor(httpLoggingInterceptor).build()
        val retrofit = Retrofit.Builder()
            .baseUrl("https://www.shop.example/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create()).build()
        val apiLogin = retrofit.create(UserApiService::class.java)
        // Retrofit runs the call in the background and returns both callbacks on the main thread,
        // so they may update views and start activities.
        apiLogin.login(Api.LOGIN_MOBILE_URL, mobile, code).enqueue(object : Callback<UserBean> {
            override fun onFailure(call: Call<UserBean>, t: Throwable) {
                dismissLoadingDialog()
                // Only the throwable's message is logged, and the user sees no message for a
                // network failure.
                Log.e("WYQ", t.message)
            }

            override fun onResponse(call: Call<UserBean>, response: Response<UserBean>) {
                dismissLoadingDialog()
                val bean = response.body()
                // A "404" code in the response body is an error: the server's message is shown and
                // this screen closes. Any other body opens the home page.
                if ("404" == bean?.code) {
                    ToastUtil.customMsgToastShort(context, response.body()?.msg)
                    finish()
                } else if (bean != null) {
                    // A null body, such as on a non-2xx status, skips this branch and nothing
                    // further happens.
                    val bundle = Bundle()
                    // The token and user id from rs are placed in the home URL's query and passed
                    // under WEB_VIEW_LOAD_URL.
                    bundle.putString("WEB_VIEW_LOAD_URL", "https://www.shop.example/pages/#/home?webToken=" + bean?.rs?.webToken + "&userid=" + bean?.rs?.userid)
                    startActivity(H5HomeActivity::class.java, bundle)
                }
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun getCode() {
        createProgressDialog()
        val mobile = edtPhone.text.toString()
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        // BODY level also logs headers and bodies, unlike the BASIC level used for login.
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        val client =
            OkHttpClient.Builder().addInterceptor(httpLoggingInterceptor).build()
        val retrofit = Retrofit.Builder()
            .baseUrl("https://www.shop.example/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create()).build()
        val apiLogin = retrofit.create(UserApiService::class.java)
        // Only the phone number is sent here. The code the user then types goes out with login.
        apiLogin.getMobileCode(Api.MOBILE_CODE_URL, mobile).enqueue(object : Callback<UserBean> {
            override fun onFailure(call: Call<UserBean>, t: Throwable) {
                dismissLoadingDialog()
                Log.e("WYQ", t.message)
            }

            override fun onResponse(call: Call<UserBean>, response: Response<UserBean>) {
                dismissLoadingDialog()
                val bean = response.body()
                if ("404" == bean?.code) {
                    ToastUtil.customMsgToastShort(context, response.body()?.msg)
                    // A "404" reply closes this screen, as in login, before any countdown starts.
                    finish()
                } else if (bean != null) {
                    // The countdown starts only after the server answers a body without "404", so
                    // a failed send leaves the button available.
                    timerStart()
                }
                // Logs the HTTP status message for every response, including ones with no body.
                Log.e("WYQ", response.message())
            }
        })
    }

    override fun onDestroy() {
        // Cancelling stops further onTick and onFinish calls that would otherwise write to getCode
        // after the screen is gone.
        countDownTimer?.cancel()
        super.onDestroy()
    }
}
