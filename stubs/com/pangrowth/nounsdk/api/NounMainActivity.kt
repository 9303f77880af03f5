// 替身：内容与广告 SDK 的主界面，一个只显示一行文字（和启动参数）的占位 Activity。
package com.pangrowth.nounsdk.api

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

class NounMainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = "内容 SDK 主界面（替身）" + (intent.getStringExtra(EXTRA_CONFIG)?.let { "\nLaunchConfig: $it" } ?: "")
        setContentView(TextView(this).apply { this.text = text })
    }

    companion object {
        const val EXTRA_CONFIG = "launch_config"
    }
}
