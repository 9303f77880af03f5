/*
 * Performs an HTTP GET on a new background thread, reads the body as text and parses it as JSON.
 * It posts exactly one callback, result or error, back to the main thread through a main-looper
 * Handler. getAppVersionData builds on getJson and maps the JSON fields into an AppVersionBo. A
 * non-200 status, an I/O failure or a body that is not JSON all arrive as the error callback.
 */
package com.calvetec.utils

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.calvetec.data.bo.AppVersionBo
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import org.json.JSONObject

/**
 * 网络请求工具
 */
object HttpUtils {

    private const val TAG = "HttpUtils"

    /**
     * Bound to the main looper so both callbacks run on the UI thread, whichever worker thread
     * produced them.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /** 版本检测与应用配置所在服务器的地址，启动与测试时指向本机 */
    var serverUrl = "https://updates.example/apks/"

    /**
     * 获取版本信息
     */
    fun getAppVersionData(
        versionUrl: String,
        error: ((t: Throwable) -> Unit), result: (data: AppVersionBo) -> Unit
    ) {
        // The opt* getters return defaults for missing keys, such as 0 for numbers, so an
        // incomplete file still yields an object instead of an error.
        getJson(versionUrl, error) { json ->
            val appVersionBo  = AppVersionBo(
                upgrade = json.optInt("upgrade"),
                upgradeLevel = json.optInt("upgradeLevel"),
                versionStr = json.optString("versionStr"),
                title = json.optString("title"),
                desc = json.optString("desc"),
                upgradeUrl = json.optString("upgradeUrl"),
                upgradeTime = json.optLong("upgradeTime"),
                packName = json.optString("packName"),
                toMarket = json.optInt("toMarket"),
            )
            result(appVersionBo)
        }
    }

    /**
     * 通过 HttpUrlConnection 获取网页数据
     */
    fun getJson(
        url: String,
        error: ((t: Throwable) -> Unit), result: (json: JSONObject) -> Unit
    ) {
        // Every call starts its own thread, with no pooling and no way to cancel it.
        thread {
            var connection: HttpURLConnection? = null
            try {
                connection = URL(url).openConnection() as HttpURLConnection
                connection.apply {
                    requestMethod = "GET"
                    readTimeout = 30 * 1000
                    connectTimeout = 30 * 1000
                    useCaches = false
                    // Asking for identity encoding keeps the body uncompressed, so it can be read
                    // directly as text.
                    setRequestProperty("Accept-Encoding", "identity")
                    setRequestProperty("Content-Type", "application/json;charset=utf-8")
                }
                // Any status other than 200, such as 304 or 404, goes to the error callback as a
                // Throwable with no message.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG, "getJson() - 请求出现异常: ${connection.responseCode}")
                    mHandler.post { error.invoke(Throwable()) }
                    return@thread
                }
                // use closes the stream even when reading throws.
                val response = connection.inputStream.use { is2String(it) }
                Log.d(TAG, "getJson() - 请求成功: $response")
                // A body that is not JSON throws here and is reported through the catch block
                // below.
                val json = JSONObject(response)
                mHandler.post { result(json) }
            } catch (e: Exception) {
                Log.e(TAG, "getJson() - 请求出现异常: $e")
                mHandler.post { error(e) }
            } finally {
                // This also runs after the early return@thread in the non-200 branch.
                connection?.disconnect()
            }
        }
    }

    /**
     * 将一个输入流转换成字符串
     */
    private fun is2String(inputStream: InputStream): String {
        val reader = BufferedReader(InputStreamReader(inputStream))
        val result = StringBuffer()
        while (true) {
            // readLine drops line terminators, so a multi-line body is joined without newlines,
            // which is harmless for JSON whitespace.
            val line: String = reader.readLine() ?: break
            result.append(line)
        }
        return result.toString()
    }
}
