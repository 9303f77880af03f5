/*
 * Starts NounSDK initialization when the app process is created and registers a lifecycle callback
 * for every Activity.
 */
package com.calvetec

import android.app.Application
import com.calvetec.utils.ActivityLifeCircleCallback

class NounApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // NounSDK 初始化
        NounHolder.init(this)
        // 注册全局 Activity 生命周期监听器
        registerActivityLifecycleCallbacks(ActivityLifeCircleCallback())
    }
}
