/*
 * Robolectric tests that drive the app's screens against the local ShopBackend. Each test builds
 * activities, clicks their views and then checks the next started intent, the latest toast or the
 * URL the web view loaded. Server answers land off the main thread, so idleUntil polls while
 * draining the main looper. Timed behaviour, such as the splash delay and the SMS countdown, is
 * moved forward with idle(millis).
 */
package com.talsator.shop

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.talsator.shop.activity.*
import com.talsator.shop.net.Api
import com.talsator.shop.net.UserApiService
import com.talsator.shop.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI.Token
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.yanzhenjie.permission.PermissionActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubs.ShopBackend
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Expected home-page URL after a login: webToken has 32 hex digits because ShopBackend's
     * hex(16) turns 16 random bytes into 32 characters, and userid is numeric.
     */
    private val home = Regex("https://www.shop.example/pages/#/home\\?webToken=[0-9a-f]{32}&userid=\\d+")

    private fun backendAndLocation() {
        ShopBackend.start()
        // Granting coarse location up front keeps the login screens from asking for it;
        // locationPermissionDeniedShowsAToastAndGrantedNone depends on the opposite.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /** The backend answers on OkHttp's threads. */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            // Gives up after ten seconds and fails the test with an IllegalStateException instead
            // of hanging.
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            // Runs whatever the callbacks posted to the main thread, so done() can see their
            // result.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun awaitStarted(activity: Activity): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so the intent is captured as soon as
        // it appears; a second read would give null.
        idleUntil { shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    /**
     * Advances the main looper's clock and runs the delayed messages that fall due within millis.
     */
    private fun idle(millis: Long) = ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)

    /**
     * Also removes the intent it reads, so each call sees a newer intent or null.
     */
    private fun startedBy(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    private fun loadedUrl(activity: Activity) = shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl

    private fun <T : View> Activity.view(id: Int) = findViewById<T>(id)!!

    @Test
    fun splashShowsTheGuideOnAFirstRunAndLaterTheLogin() {
        val first = buildActivity(SplashActivity::class.java).setup().get()
        // The light-status-bar bit must be set on the splash window, which means dark status
        // icons.
        assertNotEquals(0, first.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        // The splash switches screens only at 2000 ms: nothing has started after 1900 ms, and the
        // guide has started after another 100 ms.
        idle(1900)
        assertNull(startedBy(first))
        idle(100)
        assertEquals(GuidePageActivity::class.java.name, startedBy(first))

        // A second splash in the same test finds the state left by the first one and goes straight
        // to LoginActivity.
        val later = buildActivity(SplashActivity::class.java).setup().get()
        idle(2000)
        assertEquals(LoginActivity::class.java.name, startedBy(later))

        val guide = buildActivity(GuidePageActivity::class.java).setup().get()
        guide.view<View>(R.id.tvEnter).performClick()
        assertEquals(LoginActivity::class.java.name, startedBy(guide))
    }

    @Test
    fun payAnswersWithTheOrdersParameters() {
        ShopBackend.start()
        val service = Retrofit.Builder().baseUrl(Api.BASE_URL).addConverterFactory(GsonConverterFactory.create())
            .build().create(UserApiService::class.java)
        // Calls UserApiService.pay directly with Api.PAY_URL and order A1001 through a Retrofit
        // client built here, without any screen.
        val order = service.pay(Api.PAY_URL, "A1001").execute().body()!!
        assertEquals("200", order.code)
        // The backticks are needed because package is a Kotlin keyword; the backend always answers
        // Sign=WXPay here.
        assertEquals("Sign=WXPay", order.`package`)
    }

    @Test
    fun loginButtonsAndWeChatSignInReachTheirScreens() {
        backendAndLocation()
        val controller = buildActivity(LoginActivity::class.java).setup()
        val login = controller.get()
        // Robolectric has no WeChat app installed, so this button only shows the not-installed
        // toast.
        login.view<View>(R.id.llWeLogin).performClick()
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast())
        login.view<View>(R.id.tvPhoneLogin).performClick()
        assertEquals(PhoneLoginActivity::class.java.name, startedBy(login))
        login.view<View>(R.id.tvUserAgreement).performClick()
        // The agreement intent is taken from login and used to build H5AgreementActivity, which
        // must load USER_AGREE_URL whatever the intent carries.
        val agreement = buildActivity(H5AgreementActivity::class.java, shadowOf(login).nextStartedActivity)
        assertEquals(Api.USER_AGREE_URL, loadedUrl(agreement.setup().get()))

        // WeChat answers the SendAuth request through its SDK's channel, with WeChat's token.
        val resp = SendAuth.Resp()
        resp.code = "wechat-code"
        val args = MMessageActV2.Args()
        args.targetPkgName = app.packageName
        args.bundle = Bundle().also { resp.toBundle(it) }
        MMessageActV2.send(app, args)
        // send starts an activity in app.packageName. That intent is taken here, given the token
        // extra and replayed into WXEntryActivity.
        val answer = shadowOf(app).nextStartedActivity.putExtra(Token.WX_TOKEN_KEY, Token.WX_TOKEN_VALUE_MSG)
        // WXEntryActivity handles the answer and has already finished by the end of setup.
        assertTrue(buildActivity(WXEntryActivity::class.java, answer).setup().get().isFinishing)
        // Pausing and resuming login makes it pick up the stored code and log in; the backend
        // accepts any non-empty code as one WeChat user.
        controller.pause().resume()
        // awaitStarted waits for the login answer, and the H5HomeActivity it starts must then load
        // a home URL with a token and a user id.
        assertTrue(loadedUrl(buildActivity(H5HomeActivity::class.java, awaitStarted(login)).setup().get())!!.matches(home))
    }

    @Test
    fun locationPermissionDeniedShowsAToastAndGrantedNone() {
        buildActivity(LoginActivity::class.java).setup()
        // Without the location grant, LoginActivity starts the permission library's
        // PermissionActivity, which is built here from that intent.
        val permission = buildActivity(PermissionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Reports a denial for request 0; after a second of idling, the location toast must be the
        // latest one.
        permission.onRequestPermissionsResult(0, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        idle(1000)
        assertEquals("请打开位置权限", ShadowToast.getTextOfLatestToast())

        // Cleared so that the next check sees only toasts from PhoneLoginActivity, which shows
        // none once location is granted.
        ShadowToast.reset()
        backendAndLocation()
        buildActivity(PhoneLoginActivity::class.java).setup()
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun phoneLoginButtonsCountdownAndLogin() {
        backendAndLocation()
        val screen = buildActivity(PhoneLoginActivity::class.java).setup().get()
        val getCode = screen.view<TextView>(R.id.getCode)
        val login = screen.view<TextView>(R.id.btnLogin)
        screen.view<EditText>(R.id.edtPwd).setText("123")
        // With no phone number, both buttons stay off even though a code has been typed.
        assertFalse(getCode.isEnabled || login.isEnabled)
        screen.view<EditText>(R.id.edtPhone).setText("13912345678")
        assertTrue(getCode.isEnabled && login.isEnabled && login.isClickable)
        screen.view<EditText>(R.id.edtPwd).setText("")
        // Emptying the code turns off only the login button, both enabled and clickable.
        assertFalse(login.isEnabled || login.isClickable)
        getCode.performClick()
        idleUntil { !getCode.isEnabled }
        // Reads the digits of the countdown label, which is 58 or 59 depending on how far the
        // first tick has gone when idleUntil returns.
        val seconds = getCode.text.filter { it.isDigit() }.toString().toInt()
        assertTrue(seconds in 58..59)
        idle(3000)
        // Three seconds later the label has dropped by three, for example from 59 to 56.
        assertEquals("重新发送(${seconds - 3})", getCode.text.toString())
        // Sixty more seconds run the countdown out and restore the first label, the accent color
        // and the enabled state.
        idle(60_000)
        assertEquals("获取验证码", getCode.text.toString())
        assertEquals(ContextCompat.getColor(screen, R.color.colorAccent), getCode.currentTextColor)
        assertTrue(getCode.isEnabled)

        // The code is read back from the backend's /sms outbox, because no message is actually
        // sent in tests.
        val sms = Request.Builder().url("https://www.shop.example/sms?mobile=13912345678").build()
        screen.view<EditText>(R.id.edtPwd).setText(OkHttpClient().newCall(sms).execute().body()!!.string())
        login.performClick()
        val page = awaitStarted(screen)
        assertEquals(H5HomeActivity::class.java.name, page.component!!.className)
        assertTrue(page.getStringExtra("WEB_VIEW_LOAD_URL")!!.matches(home))
        // ivBack closes the screen.
        screen.view<View>(R.id.ivBack).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun phoneLoginRefusalsShowTheServersMessageAndClose() {
        backendAndLocation()
        val screen = buildActivity(PhoneLoginActivity::class.java).setup().get()
        // The backend refuses a code request for a 3-digit number; the screen shows the server's
        // msg and finishes.
        screen.view<EditText>(R.id.edtPhone).setText("123")
        screen.view<View>(R.id.getCode).performClick()
        idleUntil { screen.isFinishing }
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast())

        val again = buildActivity(PhoneLoginActivity::class.java).setup().get()
        // This number never asked for a code in this test, so the backend has nothing to match
        // 000000 against and refuses the login.
        again.view<EditText>(R.id.edtPhone).setText("13700000000")
        again.view<EditText>(R.id.edtPwd).setText("000000")
        again.view<View>(R.id.btnLogin).performClick()
        idleUntil { again.isFinishing }
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
    }
}
