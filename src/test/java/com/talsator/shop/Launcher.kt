/*
 * Walks the app like a user who never taps. Starting from the launch intent, it builds each
 * activity, lets two seconds of main-looper time pass, then follows whatever activity that screen
 * started and prints every class name. The walk ends when a screen starts nothing within that
 * time. main runs this single test through JUnit without a build tool.
 */
package com.talsator.shop

import android.app.Activity
import android.content.Intent
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.ShopBackend
import java.util.concurrent.TimeUnit

/** The start command (README): follows the screens from the LAUNCHER activity, printing each. */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        ShopBackend.start()
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            val screen = intent.component!!.className
            println(screen)
            // The cast is unchecked because the class is looked up by its name string.
            val activity = buildActivity(Class.forName(screen) as Class<Activity>, intent).setup().get()
            // Two seconds cover the splash screen's 2000 ms delay before it moves on, as AppTest's
            // splash test shows.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("java.vm.name", "Dalvik") // as in pom.xml's surefire settings
            JUnitCore.main(Launcher::class.java.name)
        }
    }
}
