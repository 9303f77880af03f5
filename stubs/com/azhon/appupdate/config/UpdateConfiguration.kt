// 替换：应用更新库的下载配置（该库无法从仓库获取），只含 AppUpgradeHelper 调用的设置。
package com.azhon.appupdate.config

import android.graphics.Color

class UpdateConfiguration {
    var jumpInstall = false
        private set
    var progressBarColor = Color.BLUE
        private set
    var buttonTextColor = Color.WHITE
        private set
    var forced = false
        private set

    /** 替换库没有额外日志，设置不保存 */
    fun setEnableLog(enable: Boolean) = this

    /** 下载完成后是否打开系统安装页 */
    fun setJumpInstallPage(jump: Boolean) = apply { jumpInstall = jump }

    fun setDialogProgressBarColor(color: Int) = apply { progressBarColor = color }

    fun setDialogButtonTextColor(color: Int) = apply { buttonTextColor = color }

    /** 替换库不发通知，设置不保存 */
    fun setShowNotification(show: Boolean) = this

    /** 替换库不在后台下载时提示，设置不保存 */
    fun setShowBgdToast(show: Boolean) = this

    /** 强制升级：对话框不能取消 */
    fun setForcedUpgrade(forced: Boolean) = apply { this.forced = forced }
}
