/*
 * Tests UserAgreementDialog against a LocalServer. show creates and shows the dialog inside
 * fetching, so the request made at init has finished before any assertion. tap lays out the
 * content TextView and sends a down/up pair at the middle of a phrase. tapAndFetch also waits for
 * any request the tap triggers and returns the address opened. The tests cover span styling, pages
 * opened from cached or refetched config, and the two buttons.
 */
package com.calvetec

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.calvetec.dialog.UserAgreementDialog
import com.calvetec.utils.HttpUtils
import java.io.File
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
import org.robolectric.annotation.GraphicsMode

// 原生图形模式才有真实的文字排版，点击位置才落在短语上
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class UserAgreementDialogTest {

    /**
     * Each test instance gets its own server on a free port, and HttpUtils is pointed at it.
     */
    private val server = LocalServer(File("stubs/server")).also { HttpUtils.serverUrl = it.url }
    private val activity = Robolectric.buildActivity(Activity::class.java).create().get()

    @After
    fun tearDown() = server.close()

    private fun show() = fetching { UserAgreementDialog(activity).also { it.show() } }

    private fun UserAgreementDialog.content() = findViewById<TextView>(R.id.contentTv)

    /** 在短语中间点一下 */
    private fun UserAgreementDialog.tap(phrase: String) {
        val tv = content()
        // An explicit measure and layout at 800 px wide gives the TextView a Layout, which is used
        // to map the phrase to coordinates.
        tv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        tv.layout(0, 0, 800, tv.measuredHeight)
        // Aiming at the phrase's middle char keeps the touch off neighbouring text: a six-char
        // phrase at index 20 gives offset 23.
        val offset = tv.text.indexOf(phrase) + phrase.length / 2
        val layout = tv.layout
        val line = layout.getLineForOffset(offset)
        // Layout coordinates exclude padding, so the total paddings turn them into view
        // coordinates.
        val x = layout.getPrimaryHorizontal(offset) + tv.totalPaddingLeft
        val y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + tv.totalPaddingTop
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Down and up share one timestamp, making an instant tap rather than a long press.
            tv.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
    }

    /** 点击后等配置请求结束，返回打开的页面地址 */
    private fun UserAgreementDialog.tapAndFetch(phrase: String): String? {
        fetching { tap(phrase) }
        // The VIEW check runs only when something was started; null means no page opened.
        return shadowOf(activity).nextStartedActivity?.also { assertEquals(Intent.ACTION_VIEW, it.action) }?.dataString
    }

    @Test
    fun showsTitleAndColouredTappablePolicyNames() {
        val dialog = show()
        assertEquals(activity.getString(R.string.dialog_agree_title), dialog.findViewById<TextView>(R.id.titleTv).text.toString())
        val text = dialog.content().text as Spanned
        assertTrue(text.contains(activity.getString(R.string.app_name)))
        for (phrase in listOf("《用户协议》", "《隐私政策》")) {
            val start = text.indexOf(phrase)
            val end = start + phrase.length
            val colour = text.getSpans(start, end, ForegroundColorSpan::class.java).single()
            val click = text.getSpans(start, end, ClickableSpan::class.java).single()
            // Each phrase must carry exactly one colour span with this value and one click span,
            // both covering exactly the phrase.
            assertEquals(0xFFFF9B09.toInt(), colour.foregroundColor)
            val ranges = listOf(text.getSpanStart(colour), text.getSpanEnd(colour), text.getSpanStart(click), text.getSpanEnd(click))
            assertEquals(listOf(start, end, start, end), ranges)
            // Underline starts on, so the assertion proves the span turns it off.
            val paint = TextPaint().apply { isUnderlineText = true }
            click.updateDrawState(paint)
            assertFalse(paint.isUnderlineText)
        }
    }

    @Test
    fun tapsOpenPoliciesFromConfigFetchedAtInit() {
        val dialog = show()
        // Showing made only the config request, and the two taps add none, as the final count of 1
        // checks.
        assertEquals(listOf("app_config.json"), server.requests)
        dialog.tap("《用户协议》")
        assertEquals("http://localhost:8765/user_protocol.html", shadowOf(activity).nextStartedActivity.dataString)
        dialog.tap("《隐私政策》")
        assertEquals("http://localhost:8765/privacy_protocol.html", shadowOf(activity).nextStartedActivity.dataString)
        assertEquals(1, server.requests.size)
    }

    @Test
    fun tapFetchesMissingConfigThenOpensPage() {
        // With the config failing, the tap is expected to open nothing and leave the dialog up.
        server.routes["app_config.json"] = 500 to "error"
        val dialog = show()
        assertNull(dialog.tapAndFetch("《隐私政策》"))
        assertTrue(dialog.isShowing)

        server.routes.clear()
        assertEquals("http://localhost:8765/privacy_protocol.html", dialog.tapAndFetch("《隐私政策》"))
        // Three requests in all: the one at init, the failed one on the first tap, and the refetch
        // served from the folder.
        assertEquals(3, server.requests.size)
    }

    @Test
    fun buttonsRunListenersAndCloseOnlyThemselves() {
        val clicks = mutableListOf<String>()
        val dialog = show()
        dialog.setOkClick { clicks.add("ok") }
        // Back is expected to be ignored, and touches outside must not close the dialog.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside)
        dialog.findViewById<View>(R.id.okTv).performClick()
        assertFalse(dialog.isShowing)

        val second = show()
        second.setCancleClick { clicks.add("cancel") }
        second.findViewById<View>(R.id.cancelTv).performClick()
        assertFalse(second.isShowing)
        assertEquals(listOf("ok", "cancel"), clicks)

        // Here no listener is set, and ok must still close the dialog.
        val third = show()
        third.findViewById<View>(R.id.okTv).performClick()
        assertFalse(third.isShowing)
    }
}
