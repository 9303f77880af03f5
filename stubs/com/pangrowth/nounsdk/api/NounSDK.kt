// 替身：内容与广告 SDK 的入口（该 SDK 无法从仓库获取）。初始化稍后在主线程完成：
// 设备没有已连接的网络时失败，否则成功；不是该 SDK 的重写。
package com.pangrowth.nounsdk.api

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper

object NounSDK {

    interface InitListener {
        fun onInitComplete(isSuccess: Boolean, code: Int, message: String?)
    }

    private val listeners = mutableListOf<InitListener>()
    private var initSuccess = false
    private val service = NounService()

    fun init(config: NounSdkConfig, listener: InitListener) {
        val context = config.context.applicationContext
        Handler(Looper.getMainLooper()).post {
            val network = context.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo
            initSuccess = network?.isConnected == true
            val code = if (initSuccess) 0 else -1
            val message = if (initSuccess) null else "网络未连接，初始化失败"
            (listOf(listener) + listeners).forEach { it.onInitComplete(initSuccess, code, message) }
        }
    }

    fun registerInitListener(listener: InitListener) {
        listeners.add(listener)
    }

    fun isInitSuccess(): Boolean = initSuccess

    fun nounService(): NounService? = if (initSuccess) service else null
}
