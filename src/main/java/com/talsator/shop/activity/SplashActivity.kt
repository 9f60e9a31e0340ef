/*
 * Waits two seconds, then opens the guide page on a first launch or the login page otherwise.
 * onCreate reads a stored boolean flag and posts a delayed message to mHandler, whose handler
 * calls the matching enter method. Both enter methods save the flag as true and finish this
 * screen.
 */
package com.talsator.shop.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import androidx.appcompat.app.AppCompatActivity
import com.talsator.shop.utils.SharePCach
import com.talsator.shop.utils.StatusBarUtil

class SplashActivity : AppCompatActivity() {
  var hasLaunchedBefore = false

  var GO_LOGIN = 1000
  var GO_GUIDE = 1001
  //延迟2秒  
  var SPLASH_DELAY_MILLIS = 2000L

  var SHAREDPREFERENCES_NAME = "first_pref"

  /**
   * Codes other than GO_LOGIN and GO_GUIDE only reach the base handler, with no navigation.
   */
  private val mHandler = object : Handler() {
    override fun handleMessage(msg: Message) {
      when (msg.what) {
        GO_LOGIN -> {
          enterLoginActivity()
        }
        GO_GUIDE -> {
          enterGuideActivity()
        }
      }
      super.handleMessage(msg)

    }
  }


  override fun onCreate(savedInstanceState: Bundle?) {
    StatusBarUtil.darkMode(this)
    StatusBarUtil.darkModeForM(window, true)
    StatusBarUtil.darkModeForFlyme4(window, true)
    super.onCreate(savedInstanceState)

    hasLaunchedBefore = SharePCach.loadBooleanCach(SHAREDPREFERENCES_NAME)
    if (hasLaunchedBefore) {
      mHandler.sendEmptyMessageDelayed(GO_LOGIN, SPLASH_DELAY_MILLIS)
    } else {
      mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
    }
  }

  /**
   * 进入引导页
   */
  private fun enterGuideActivity() {
    // Saving true here makes every later launch skip the guide.
    SharePCach.saveBooleanCach(SHAREDPREFERENCES_NAME, true)
    startActivity(Intent(this@SplashActivity, GuidePageActivity::class.java))
    finish()
  }

  private fun enterLoginActivity() {
    SharePCach.saveBooleanCach(SHAREDPREFERENCES_NAME, true)
    startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
    finish()
  }

  override fun onDestroy() {
    // Drops any pending message so navigation cannot fire after this activity is destroyed.
    mHandler.removeCallbacksAndMessages(null)
    super.onDestroy()
  }
}
