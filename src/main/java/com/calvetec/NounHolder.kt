/*
 * Holds the NounSDK configuration and starts its asynchronous initialization. The outcome is kept
 * in public fields so that screens created later can read it instead of waiting. It also checks
 * whether any network is connected or connecting.
 */
package com.calvetec

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Log
import com.pangrowth.nounsdk.api.NounSDK
import com.pangrowth.nounsdk.api.NounSdkConfig

object NounHolder {

    private const val TAG = "NounHolder"

    private const val SITE_ID = "YOUR_SITE_ID"
    private const val APP_ID = "YOUR_APP_ID"
    private const val WX_ID = "YOUR_WX_APP_ID"

    /** SDK_Setting 文件 */
    private const val DP_CONFIG_FILE_NAME = "SDK_Setting_5440842.json"

    /** 初始结果 */
    var isNounSdkInitResult = false

    /**
     * Zero with an empty message after a success; otherwise the code and message from the last
     * failed attempt.
     */
    var errCode = 0
    var errMsg = ""

    fun init(context: Context, callback: ((Boolean) -> Unit)? = null) {
        val config = NounSdkConfig(
            context,
            SITE_ID,
            APP_ID,
            WX_ID,
            DP_CONFIG_FILE_NAME,
            mapOf("app_privacy_policy" to true)
        )
        config.setDebug(false)
        NounSDK.init(config, object : NounSDK.InitListener {
            override fun onInitComplete(isSuccess: Boolean, code: Int, message: String?) {
                // isSuccess 表示是否初始化成功，code 表示具体的错误代码，message 表示具体的错误信息。
                Log.d(TAG, "onInitComplete() - isSuccess: ${isSuccess}, code: ${code}, message: ${message}")
                // Set on both success and failure, so it only means initialization has finished.
                // NounSDK.isInitSuccess() gives the outcome.
                isNounSdkInitResult = true
                if (isSuccess) {
                    // 注册 Ecpm 回调
                    NounSDK.nounService()?.registerEcpmCallback(EcpmCallback())

                    errCode = 0
                    errMsg = ""

                } else {
                    errCode = code
                    // A null message falls back to a fixed failure text, so errMsg is never null.
                    errMsg = message ?: "初始化失败"
                }
                // The optional callback runs after the fields are updated, so a retry can act on
                // the result.
                callback?.invoke(isSuccess)
            }
        })
    }

    fun isNetworkActive(context: Context): Boolean {
        try {
            val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            connectivity?.let {
                val info = it.allNetworkInfo
                // Returns true on the first connected or connecting network. No match, a missing
                // service or any thrown error gives false.
                for (network in info) {
                    if (network.state == NetworkInfo.State.CONNECTED || network.state == NetworkInfo.State.CONNECTING) {
                        return true
                    }
                }
            }
        } catch (_: Throwable) {
        }
        return false
    }
}
