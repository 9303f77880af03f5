/*
 * Fetches the remote version description and, unless only loading data, decides whether to offer
 * an upgrade. The flow runs from checkVersion through HttpUtils.getAppVersionData, whose result
 * callback arrives on the main thread, into checkCondition and then update. update either shows
 * the market dialog or hands the APK download to DownloadManager. Both dialogs are held in weak
 * references that isUpdateDialogShow reads, and fetch failures are only logged.
 */
package com.calvetec.helper

import android.content.Context
import android.graphics.Color
import android.util.Log
import com.azhon.appupdate.config.UpdateConfiguration
import com.azhon.appupdate.dialog.UpdateDialog
import com.azhon.appupdate.manager.DownloadManager
import com.calvetec.R
import com.calvetec.data.bo.AppVersionBo
import com.calvetec.dialog.MarketUpdateDialog
import com.calvetec.utils.HttpUtils
import java.lang.ref.WeakReference

/**
 * APP升级帮助类
 */
object AppUpgradeHelper {

    private const val TAG = "AppUpgradeHelper"

    // 弱引用：对话框持有其 Activity，单例不应让已销毁的 Activity 留在内存中
    private var mUpdateDialog = WeakReference<UpdateDialog>(null)
    private var mMarketUpdateDialog = WeakReference<MarketUpdateDialog>(null)

    fun isUpdateDialogShow(): Boolean {
        Log.d(TAG, "updateDialog = ${mUpdateDialog.get()}, isShowing = ${mUpdateDialog.get()?.isShowing}")
        // A reference that has been cleared counts as not showing, so the result is false once
        // both dialogs are collected.
        return (mUpdateDialog.get()?.isShowing == true) || mMarketUpdateDialog.get()?.isShowing == true
    }

    fun onlyLoadAppVersionData(context: Context) {
        // The version data is still requested and parsed, but checkCondition is skipped, so no
        // dialog can appear.
        checkVersion(context, isProgress = false, isManualCheck = false, isOnlyLoadData = true)
    }

    fun manualCheckVersion(context: Context) {
        // Passing isManualCheck=true makes checkCondition ignore the data's no-remind flag.
        checkVersion(context, isProgress = true, isManualCheck = true)
    }

    /**
     * 检测APP版本
     */
    fun checkVersion(
        context: Context,
        isProgress: Boolean = false,  // 是否展示进度条
        isManualCheck: Boolean = false,  // 是否是手动检测
        isOnlyLoadData: Boolean = false,// 是否仅加载数据，不进行升级UI展示
    ) {
        // Failures only reach the log; no dialog or toast tells the user, even on a manual check.
        HttpUtils.getAppVersionData(HttpUtils.serverUrl + "version.json",
            {
                log("getAppVersionData() - it: $it")
            }, { data ->
                if (!isOnlyLoadData) checkCondition(context, data, isManualCheck)
            })
    }

    private fun checkCondition(
        context: Context,
        data: AppVersionBo?,
        isManualCheck: Boolean = false,
    ) {
        if (data == null) return
        // Example: with isNoRemindUpgrade true, an automatic check returns here silently, while a
        // manual check goes on to the isUpgrade test.
        if (data.isNoRemindUpgrade && !isManualCheck) return // 忽略版本升级
        if (!data.isUpgrade) return
        log("需要更新APP版本")
        update(context, data)
    }

    private fun update(context: Context, data: AppVersionBo?) {
        if (data == null) return
        if (data.isGoToMarket()) {
            // This path returns before any DownloadManager setup, so no APK is downloaded for
            // market upgrades.
            mMarketUpdateDialog = WeakReference(MarketUpdateDialog(context, data).apply { show() })
            return
        }
        val configuration = UpdateConfiguration()
            .setEnableLog(true)
            .setJumpInstallPage(true)
            .setDialogProgressBarColor(Color.parseColor("#5A65FF"))
            .setDialogButtonTextColor(Color.WHITE)
            .setShowNotification(true)
            .setShowBgdToast(true)
            .setForcedUpgrade(data.isForcedUpgrade) //强制升级
        val manager: DownloadManager = DownloadManager.getInstance(context)
        manager.setApkName(data.apkName()) //下载文件名称
            .setApkUrl(data.apkUrl()) //下载文件地址
            .setSmallIcon(R.mipmap.ic_launcher) //状态栏图标
            .setShowNewerToast(true) // 已是最新版本，是否提示用户
            .setConfiguration(configuration) //下载配置
            .setApkVersionCode(data.versionCode()) //版本号
            .setApkVersionName(data.versionStr) //版本名称
            .setApkTitle(data.title)
            .setApkDescription(data.desc)
        manager.download() //下载
        // The default dialog is kept weakly, like the market dialog, so isUpdateDialogShow can
        // check it later.
        mUpdateDialog = WeakReference(manager.getDefaultDialog())
    }

    private fun log(any: Any?) {
        Log.d("AppUpgrade", any.toString())
    }

}
