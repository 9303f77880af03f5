/*
 * Runs the upgrade check whenever an activity resumes. Any resumed activity other than
 * SplashActivity calls AppUpgradeHelper.checkVersion, unless AppUpgradeHelper reports its update
 * dialog as already showing. The other lifecycle callbacks do nothing.
 */
package com.calvetec.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.calvetec.SplashActivity
import com.calvetec.helper.AppUpgradeHelper

/**
 * 全局 Activity 生命周期监听：非开屏页回到前台时检测版本
 */
class ActivityLifeCircleCallback : Application.ActivityLifecycleCallbacks {

    override fun onActivityResumed(activity: Activity) {
        // The dialog check stops a second resume from starting another request while a dialog is
        // up; AppUpgradeTest expects one request across two resumes.
        if (activity !is SplashActivity && !AppUpgradeHelper.isUpdateDialogShow()) {
            AppUpgradeHelper.checkVersion(activity)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
