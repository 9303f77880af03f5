// 替身：内容与广告 SDK 的初始化配置（该 SDK 无法从仓库获取），只含本应用调用的成员。
package com.pangrowth.nounsdk.api

import android.content.Context

class NounSdkConfig(
    val context: Context,
    val siteId: String,
    val appId: String,
    val wxAppId: String,
    val settingFileName: String,
    val params: Map<String, Any>,
) {
    var isDebug = false
        private set

    fun setDebug(debug: Boolean) {
        isDebug = debug
    }
}
