/*
 * Exercises the splash screen's start-up under controlled network state. initSdk leaves a single
 * Wi-Fi network in the given state, or none for null. It can also run NounHolder.init, and it
 * drains the main looper. launch builds SplashActivity from the manifest's launcher intent.
 * assertMainScreenStartedOnce checks that exactly one activity was started, the main screen, and
 * that the splash is finishing. The tests cover online start, late init, offline retry, init
 * failure, drama detail launch and the eCPM log.
 */
package com.calvetec

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo.DetailedState
import android.net.NetworkInfo.State
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.calvetec.utils.HttpUtils
import com.pangrowth.nounsdk.api.NounMainActivity
import com.pangrowth.nounsdk.api.NounSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    private val app = RuntimeEnvironment.getApplication()

    /** 设置网络，再（init 时）按应用启动时的方式初始化 SDK 并等待结果 */
    private fun initSdk(state: State?, init: Boolean = true) {
        // 主界面恢复时会检测版本：指向本机一个不会应答的端口
        HttpUtils.serverUrl = "http://127.0.0.1:9/"
        // clearAllNetworks removes Robolectric's default connected network, so that null really
        // leaves no network.
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        connectivity.clearAllNetworks()
        // Only CONNECTED gets a connected detailed state; any other non-null state maps to
        // CONNECTING.
        val detailed = if (state == State.CONNECTED) DetailedState.CONNECTED else DetailedState.CONNECTING
        val info = state?.let { ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, it) }
        connectivity.setActiveNetworkInfo(info)
        // The info is also registered under TYPE_WIFI, so lookups by type see the same state as
        // the active network.
        info?.let { connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, it) }
        if (init) NounHolder.init(app)
        // Draining the looper runs results that init posts to the main thread.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun launch(): SplashActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    }

    private fun SplashActivity.assertMainScreenStartedOnce(): Intent {
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(NounMainActivity::class.java.name, started.component!!.className)
        // A second null read proves the main screen was not started twice.
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(isFinishing)
        return started
    }

    private fun SplashActivity.errorShown() = findViewById<View>(R.id.splash_net_error_ll_root).visibility == View.VISIBLE

    private fun SplashActivity.tapRetry() {
        findViewById<View>(R.id.splash_net_error_tv_retry).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun onlineStartFromManifestOpensMainScreen() {
        initSdk(State.CONNECTED)
        val splash = launch()
        splash.assertMainScreenStartedOnce()
        assertEquals(false, splash.errorShown())
    }

    @Test
    fun onlineStartWaitsForInitThatEndsAfterSplashIsCreated() {
        initSdk(State.CONNECTED)
        // Clearing the result flag and running init again means the splash is created before this
        // init reports its result.
        NounHolder.isNounSdkInitResult = false
        NounHolder.init(app)
        launch().assertMainScreenStartedOnce()
    }

    @Test
    fun offlineStartShowsErrorUntilRetryWithNetwork() {
        initSdk(null)
        val splash = launch()
        assertTrue(splash.errorShown())
        splash.tapRetry()
        // Retrying without a network keeps the error and starts nothing.
        assertTrue(splash.errorShown())
        assertNull(shadowOf(app).nextStartedActivity)

        // With init = false only the network changes, so the retry itself must lead on to the main
        // screen.
        initSdk(State.CONNECTED, init = false)
        splash.tapRetry()
        assertEquals(false, splash.errorShown())
        splash.assertMainScreenStartedOnce()
    }

    @Test
    fun initFailureShowsMessageAndRetryGoesOn() {
        // 网络正在连接：开屏页认为有网，SDK 初始化却失败
        initSdk(State.CONNECTING)
        val splash = launch()
        assertTrue(splash.errorShown())
        val message = splash.findViewById<TextView>(R.id.splash_net_error_tv_msg)
        assertEquals(NounHolder.errMsg, message.text.toString())
        assertTrue(NounHolder.errMsg.isNotEmpty())
        // Code -1 with an empty message is expected to fall back to the default failure text.
        splash.showErrorView(-1, "")
        assertEquals("初始化失败，请重试", message.text.toString())

        initSdk(State.CONNECTED, init = false)
        splash.tapRetry()
        splash.assertMainScreenStartedOnce()
    }

    @Test
    fun dramaDetailStartsMainScreenWithLaunchConfigOnce() {
        // 开屏页停在初始化失败，之后 SDK 初始化成功
        initSdk(null)
        val splash = launch()
        initSdk(State.CONNECTED)
        // Two drama-detail starts and a main-activity start must still give one main-screen start,
        // carrying the expected config extra.
        splash.startDramaDetailActivity()
        splash.startDramaDetailActivity()
        splash.startMainActivity()
        assertEquals("1, 6, 1", splash.assertMainScreenStartedOnce().getStringExtra(NounMainActivity.EXTRA_CONFIG))
    }

    @Test
    fun ecpmCallbackLogsTheValue() {
        initSdk(State.CONNECTED)
        // After init, the SDK service is expected to hold the app's EcpmCallback; calling it
        // directly checks its log line.
        NounSDK.nounService()!!.ecpmCallback!!.onEcpm(12.5)
        assertTrue(ShadowLog.getLogsForTag("EcpmCallback").any { it.msg.contains("12.5") })
    }
}
