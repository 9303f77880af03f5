/*
 * Runs the splash screen. It waits for NounSDK initialization, loads a splash ad on success and
 * then hands off to the SDK's main screen. On failure it shows an error panel with a retry button.
 * If NounHolder already holds an init result, that result is used at once; otherwise a listener
 * waits for it. The isInited flag makes the hand-off launch and finish this activity only once.
 */
package com.calvetec

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import com.calvetec.utils.gone
import com.calvetec.utils.visible
import com.pangrowth.nounsdk.api.ISplashAdCallback
import com.pangrowth.nounsdk.api.LaunchConfig
import com.pangrowth.nounsdk.api.NounSDK

class SplashActivity : Activity() {

    companion object {
        private const val TAG = "SplashActivity"
    }

    /** 避免重复启动 */
    var isInited = false

    private val netErrorRoot: View by lazy { findViewById(R.id.splash_net_error_ll_root) }
    private val netErrorRetry: View by lazy { findViewById(R.id.splash_net_error_tv_retry) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        initView()
        // If initialization already finished, its stored result is used directly; otherwise a
        // registered listener waits for it.
        if (NounHolder.isNounSdkInitResult) {
            if (NounSDK.isInitSuccess()) {
                onInitSuccess()
                return
            }
            showErrorView(NounHolder.errCode, NounHolder.errMsg)
            return
        }
        NounSDK.registerInitListener(object : NounSDK.InitListener {
            override fun onInitComplete(isSuccess: Boolean, code: Int, message: String?) {
                if (isSuccess) {
                    onInitSuccess()
                } else {
                    showErrorView(code, message)
                }
            }
        })
    }

    private fun onInitSuccess() {
        // Ad failure and ad close both move on to the main screen; show and click are only logged.
        NounSDK.nounService()?.loadSplashAd(this, object : ISplashAdCallback {
            override fun onFail(reason: Int) {
                Log.d(TAG, "开屏广告加载失败，reason: $reason")
                startMainActivity()
            }

            override fun onShow() {
                Log.d(TAG, "开屏广告展示")
            }

            override fun onClose(reason: Int) {
                Log.d(TAG, "开屏广告展示后关闭，reason: $reason")
                startMainActivity()
            }

            override fun onClick() {
                Log.d(TAG, "开屏广告用户点击")
            }
        })
    }

    fun startMainActivity() {
        if (isInited) {
            return
        }
        netErrorRoot.visibility = View.GONE
        NounSDK.nounService()?.startMainActivity(this)
        finish()
        isInited = true
    }

    fun startDramaDetailActivity() {
        if (isInited) {
            return
        }
        netErrorRoot.visibility = View.GONE
        NounSDK.nounService()?.startMainActivity(this, LaunchConfig(1, 6L, 1))
        finish()
        isInited = true
    }

    fun showErrorView(code: Int, message: String?) {
        netErrorRoot.visibility = View.VISIBLE
        // 显示错误响应
        findViewById<TextView>(R.id.splash_net_error_tv_msg).text = if (TextUtils.isEmpty(message)) "初始化失败，请重试" else message
        // Replaces the network-checking retry listener set in initView, so after an init error,
        // retry calls NounHolder.init directly.
        netErrorRetry.setOnClickListener { initNounHolder() }
    }

    private fun initView() {
        // 1. 检测网络是否连接链接
        if (NounHolder.isNetworkActive(this)) {
            netErrorRoot.gone()
        } else {
            netErrorRoot.visible()
        }

        // 2. 设置按钮监听器
        netErrorRetry.setOnClickListener {
            // 点击重试开屏
            if (NounHolder.isNetworkActive(this)) {
                netErrorRoot.gone()
                initNounHolder()
            } else {
                netErrorRoot.visible()
            }
        }
    }

    private fun initNounHolder() {
        // 点击重试 nounSDK 初始化
        NounHolder.init(applicationContext) {
            if (it) {
                onInitSuccess()
            }
        }
    }
}
