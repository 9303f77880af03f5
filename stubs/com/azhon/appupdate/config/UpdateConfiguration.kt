// 替换：应用更新库的下载配置（该库无法从仓库获取），只含 AppUpgradeHelper 调用的设置。
package com.azhon.appupdate.config

import android.graphics.Color

class UpdateConfiguration {
    var logEnabled = false
        private set
    var jumpInstall = false
        private set
    var progressBarColor = Color.BLUE
        private set
    var buttonTextColor = Color.WHITE
        private set
    var notification = false
        private set
    var bgdToast = false
        private set
    var forced = false
        private set

    fun setEnableLog(enable: Boolean) = apply { logEnabled = enable }

    /** 下载完成后是否打开系统安装页 */
    fun setJumpInstallPage(jump: Boolean) = apply { jumpInstall = jump }

    fun setDialogProgressBarColor(color: Int) = apply { progressBarColor = color }

    fun setDialogButtonTextColor(color: Int) = apply { buttonTextColor = color }

    /** 替换库不发通知，设置只保存 */
    fun setShowNotification(show: Boolean) = apply { notification = show }

    /** 替换库不在后台下载时提示，设置只保存 */
    fun setShowBgdToast(show: Boolean) = apply { bgdToast = show }

    /** 强制升级：对话框不能取消 */
    fun setForcedUpgrade(forced: Boolean) = apply { this.forced = forced }
}
