// 替身：内容与广告 SDK 的服务（该 SDK 无法从仓库获取）。没有广告可展示，主界面是一个占位 Activity。
package com.pangrowth.nounsdk.api

import android.app.Activity
import android.content.Intent

class NounService {

    var ecpmCallback: IEcpmCallback? = null
        private set

    fun registerEcpmCallback(callback: IEcpmCallback) {
        ecpmCallback = callback
    }

    /** 替身没有广告：直接回调加载失败 */
    fun loadSplashAd(activity: Activity, callback: ISplashAdCallback) {
        callback.onFail(NO_AD)
    }

    fun startMainActivity(activity: Activity, config: LaunchConfig? = null) {
        val intent = Intent(activity, NounMainActivity::class.java)
        config?.let { intent.putExtra(NounMainActivity.EXTRA_CONFIG, "${it.type}, ${it.id}, ${it.index}") }
        activity.startActivity(intent)
    }

    companion object {
        const val NO_AD = 1
    }
}
