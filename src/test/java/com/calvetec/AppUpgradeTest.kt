/*
 * Checks the upgrade flow against a LocalServer that serves stubs/server. A test may override
 * fields of version.json, triggers a check through AppUpgradeHelper, and waits with fetching for
 * the request and the main-thread result. It then inspects the single showing dialog. The field
 * values cover several cases: toMarket 1 gives MarketUpdateDialog instead of the library
 * UpdateDialog, upgradeLevel 2 makes either dialog uncloseable, and upgradeLevel 0 or upgrade 0
 * shows nothing. tearDown dismisses any dialogs still showing and stops the server.
 */
package com.calvetec

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.azhon.appupdate.dialog.UpdateDialog
import com.calvetec.dialog.MarketUpdateDialog
import com.calvetec.helper.AppUpgradeHelper
import com.calvetec.utils.HttpUtils
import com.pangrowth.nounsdk.api.NounMainActivity
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppUpgradeTest {

    /**
     * Each JUnit test instance gets its own server on a free port and points HttpUtils.serverUrl
     * at it.
     */
    private val server = LocalServer(File("stubs/server")).also { HttpUtils.serverUrl = it.url }
    private val activity = Robolectric.buildActivity(Activity::class.java).create().get()

    @After
    fun tearDown() {
        showingDialogs().forEach { it.dismiss() }
        server.close()
    }

    /** 服务 stubs/server 的 version.json，改动给出的字段 */
    private fun serve(vararg fields: Pair<String, Any>) {
        // Each call starts again from the folder's version.json, so fields set by an earlier serve
        // call do not carry over; the route then hides the file of the same name.
        val json = JSONObject(File("stubs/server/version.json").readText())
        fields.forEach { json.put(it.first, it.second) }
        server.routes["version.json"] = 200 to json.toString()
    }

    private fun check(run: () -> Unit = { AppUpgradeHelper.checkVersion(activity) }): Dialog? {
        fetching(run)
        // singleOrNull gives null both when no dialog shows and when more than one shows.
        return showingDialogs().singleOrNull()
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id)

    private fun Dialog.texts() = texts(window!!.decorView)

    @Test
    fun mainScreenResumeChecksVersionAndShowsDialog() {
        // Only resuming the main activity triggers this check; the test calls nothing else.
        Robolectric.buildActivity(NounMainActivity::class.java).setup()
        assertTrue(idleUntil { showingDialogs().isNotEmpty() })
        assertTrue(showingDialogs().single().texts().contains("发现新版本 2.0.0"))
        assertTrue(AppUpgradeHelper.isUpdateDialogShow())

        // 对话框显示时，再恢复的界面不再检测
        Robolectric.buildActivity(NounMainActivity::class.java).setup()
        // Idling for 300 ms gives any second request time to reach the server before the request
        // list is compared.
        idleUntil(300) { false }
        assertEquals(listOf("version.json"), server.requests)
    }

    @Test
    fun marketDialogCancelAndUpdate() {
        serve("toMarket" to 1)
        val dialog = check() as MarketUpdateDialog
        assertEquals("发现新版本 2.0.0", dialog.text(R.id.tv_title).text.toString())
        assertEquals("1. 新增追剧提醒\n2. 修复已知问题", dialog.text(R.id.tv_description).text.toString())
        // The content is expected at 80 percent of the screen width, truncated: a 1080 px screen
        // gives 864.
        val width = (activity.resources.displayMetrics.widthPixels * 0.8f).toInt()
        assertEquals(width, dialog.findViewById<View>(R.id.dialogContentLayout).layoutParams.width)
        dialog.text(R.id.btn_cancel).performClick()
        assertFalse(dialog.isShowing)

        // After a cancel, the test expects a fresh check to show a new dialog.
        val again = check() as MarketUpdateDialog
        again.text(R.id.btn_update).performClick()
        assertFalse(again.isShowing)
        val market = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals(Uri.parse("market://details?id=com.calvetec"), market.data)
    }

    @Test
    fun forcedMarketDialogCannotBeClosed() {
        serve("toMarket" to 1, "upgradeLevel" to 2)
        val dialog = check() as MarketUpdateDialog
        assertEquals(View.GONE, dialog.text(R.id.btn_cancel).visibility)
        // Back and the update button are both pressed, yet the forced dialog stays open while the
        // market intent still goes out.
        dialog.onBackPressed()
        dialog.text(R.id.btn_update).performClick()
        assertTrue(dialog.isShowing)
        assertEquals("market", shadowOf(activity).nextStartedActivity.data!!.scheme)
    }

    @Test
    fun updateDialogDownloadsApkAndStartsInstaller() {
        // The APK is served from the same folder, so the download also hits LocalServer.
        val apkUrl = server.url + "calvetec-2.0.0.apk"
        serve("upgradeUrl" to apkUrl)
        val dialog = check() as UpdateDialog
        assertTrue(dialog.texts().containsAll(listOf("发现新版本 2.0.0", "2.0.0", "1. 新增追剧提醒\n2. 修复已知问题", "取消")))
        assertTrue(shadowOf(dialog).isCancelable)

        val buttons = ArrayList<View>()
        dialog.window!!.decorView.findViewsWithText(buttons, "升级", View.FIND_VIEWS_WITH_TEXT)
        buttons.single().performClick()
        // peek leaves the install intent in the queue for the read below.
        assertTrue(idleUntil { shadowOf(activity).peekNextStartedActivity() != null })
        // The expected cache name is the URL's MD5 as 32 lowercase hex digits plus .apk. Signum 1
        // keeps the BigInteger positive, and %032x pads the leading zeros.
        val md5 = BigInteger(1, MessageDigest.getInstance("MD5").digest(apkUrl.toByteArray()))
        val file = File(activity.cacheDir, "%032x.apk".format(md5))
        assertEquals(File("stubs/server/calvetec-2.0.0.apk").readText(), file.readText())
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Uri.fromFile(file), install.data)
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    @Test
    fun forcedUpdateDialogCannotBeCancelled() {
        serve("upgradeLevel" to 2)
        val dialog = check() as UpdateDialog
        assertFalse(shadowOf(dialog).isCancelable)
        // When forced, the cancel text is expected to be absent, not merely disabled.
        assertFalse(dialog.texts().contains("取消"))
    }

    @Test
    fun rulesThatShowNothing() {
        serve("upgradeLevel" to 0)
        assertNull(check())
        // A manual check is expected to show a dialog even at upgradeLevel 0.
        check { AppUpgradeHelper.manualCheckVersion(activity) }!!.dismiss()
        serve("upgrade" to 0)
        assertNull(check())
        serve()
        assertNull(check { AppUpgradeHelper.onlyLoadAppVersionData(activity) })
        // Four requests: upgradeLevel 0, the manual check, upgrade 0, and onlyLoadAppVersionData.
        assertEquals(4, server.requests.size)

        // An error status, then an unreachable server. Each is expected to show nothing and to log
        // one request error under the HttpUtils tag.
        server.routes["version.json"] = 500 to "error"
        assertNull(check())
        HttpUtils.serverUrl = "http://127.0.0.1:9/"
        assertNull(check())
        assertEquals(2, ShadowLog.getLogsForTag("HttpUtils").count { it.msg.contains("请求出现异常") })
    }
}
