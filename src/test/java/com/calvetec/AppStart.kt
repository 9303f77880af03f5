/*
 * Follows the chain of started activities. Each activity is built from the previous one's intent,
 * given three seconds of main-looper idling so that network replies can land, and then printed.
 * The walk stops when an activity starts no other.
 */
package com.calvetec

import android.app.Activity
import android.content.Intent
import com.calvetec.utils.HttpUtils
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * 应用的启动（不属于测试集，见 README）：Robolectric 按清单创建 NounApplication，
 * 用启动器 Intent 打开 SplashActivity，之后依次打开应用要求打开的每个 Activity，
 * 打印每个界面和对话框上的文字。版本检测指向本机服务，服务 stubs/server（或 -Dserver.dir）。
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        // The server folder and port can be overridden by system properties; the defaults are
        // stubs/server and 8765.
        val folder = File(System.getProperty("server.dir", "stubs/server"))
        LocalServer(folder, System.getProperty("server.port", "8765").toInt()).use { server ->
            HttpUtils.serverUrl = server.url
            val app = RuntimeEnvironment.getApplication()
            var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
            while (intent != null) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent.component!!.className) as Class<out Activity>
                // setup runs create, start, post-create, resume and visible, so work done on
                // resume happens before printing.
                val activity = Robolectric.buildActivity(type, intent).setup().get()
                // A condition that is never true makes idleUntil spin for the full 3000 ms.
                idleUntil(3000) { false }
                println("== 界面 ${type.simpleName}: ${texts(activity.window.decorView)}")
                showingDialogs().forEach { println("== 对话框 ${it.javaClass.simpleName}: ${texts(it.window!!.decorView)}") }
                // nextStartedActivity removes the intent it returns, so a null result once nothing
                // new was started ends the loop.
                intent = shadowOf(app).nextStartedActivity
            }
        }
    }
}
