// 替身：内容与广告 SDK 的回调与启动参数类型（该 SDK 无法从仓库获取）。
package com.pangrowth.nounsdk.api

interface ISplashAdCallback {
    fun onFail(reason: Int)
    fun onShow()
    fun onClose(reason: Int)
    fun onClick()
}

/** 广告 eCPM 回调 */
interface IEcpmCallback {
    fun onEcpm(ecpm: Double)
}

class LaunchConfig(val type: Int, val id: Long, val index: Int)
