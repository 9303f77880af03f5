/*
 * Provides helpers for the Robolectric tests. LocalServer answers HTTP from a JDK HttpServer on
 * its own threads. idleUntil and fetching bridge those threads and Robolectric's paused main
 * looper by draining it until a condition holds or a new HttpUtils log line appears.
 * showingDialogs and texts then read the resulting UI.
 */
package com.calvetec

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetSocketAddress
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/**
 * 本机 HTTP 服务：先按 routes（路径 to 状态码与内容），再按 folder 中的文件应答，都没有时 404
 */
class LocalServer(private val folder: File? = null, port: Int = 0) : Closeable {
    val routes = mutableMapOf<String, Pair<Int, String>>()
    /**
     * The handler thread appends to this list while the test thread reads it, hence the
     * synchronized wrapper.
     */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    /**
     * Port 0 lets the OS pick a free port, and url reads the bound port back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            val name = exchange.requestURI.path.removePrefix("/")
            requests.add(name)
            val file = folder?.resolve(name)?.takeIf { it.isFile }
            // A route wins over a file of the same name; with neither, the reply is 404 with no
            // body.
            val (code, body) = routes[name]?.let { it.first to it.second.toByteArray() }
                ?: file?.let { 200 to it.readBytes() } ?: (404 to ByteArray(0))
            // A length of -1 tells HttpServer to send no body, whereas 0 would mean a chunked
            // response.
            exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}

/** 反复运行主线程消息，直到条件成立（网络请求在后台线程完成后回到主线程） */
fun idleUntil(timeoutMs: Long = 5000, condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        // The condition is tested after each drain and before the deadline check, so one last
        // drain can still succeed at timeout.
        if (System.currentTimeMillis() > end) return false
        Thread.sleep(20)
    }
}

/** 运行 block，等它发起的请求结束（HttpUtils 记下日志），再处理网络线程随后发到主线程的结果 */
fun <T> fetching(block: () -> T): T {
    val logs = ShadowLog.getLogsForTag("HttpUtils").size
    val result = block()
    idleUntil { ShadowLog.getLogsForTag("HttpUtils").size > logs }
    // The extra 100 ms lets the network thread post its result after logging, before the final
    // drain.
    Thread.sleep(100)
    shadowOf(Looper.getMainLooper()).idle()
    return result
}

/** 正在显示的对话框 */
fun showingDialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

/** 视图树中可见的文字 */
fun texts(view: View): List<String> = when {
    // The check stops at any non-visible view, so a gone parent hides all text beneath it.
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
