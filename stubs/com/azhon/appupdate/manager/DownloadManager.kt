// 替换：应用更新库的下载管理（该库无法从仓库获取），只含 AppUpgradeHelper 调用的成员。
package com.azhon.appupdate.manager

import android.content.Context
import android.widget.Toast
import com.azhon.appupdate.config.UpdateConfiguration
import com.azhon.appupdate.dialog.UpdateDialog
import java.lang.ref.WeakReference

class DownloadManager private constructor(context: Context) {

    // 单例只弱引用 Activity 与其对话框，不让已销毁的 Activity 留在内存中
    private var context = WeakReference(context)

    private var apkName = ""
    private var apkUrl = ""
    private var showNewerToast = false
    private var configuration = UpdateConfiguration()
    private var apkVersionCode = 0
    private var apkVersionName = ""
    private var apkTitle = ""
    private var apkDescription = ""
    private var dialog = WeakReference<UpdateDialog>(null)

    fun setApkName(name: String) = apply { apkName = name }

    fun setApkUrl(url: String) = apply { apkUrl = url }

    /** 替换库不发通知，图标不保存 */
    fun setSmallIcon(icon: Int) = this

    fun setShowNewerToast(show: Boolean) = apply { showNewerToast = show }

    fun setConfiguration(config: UpdateConfiguration) = apply { configuration = config }

    fun setApkVersionCode(code: Int) = apply { apkVersionCode = code }

    fun setApkVersionName(name: String) = apply { apkVersionName = name }

    fun setApkTitle(title: String) = apply { apkTitle = title }

    fun setApkDescription(description: String) = apply { apkDescription = description }

    /** 新版本号大于已安装的版本号时弹出更新对话框 */
    fun download() {
        dialog = WeakReference(null)
        val context = context.get() ?: return
        val installed = context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
        if (apkVersionCode <= installed) {
            if (showNewerToast) {
                Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show()
            }
            return
        }
        dialog = WeakReference(
            UpdateDialog(context, configuration, apkTitle, apkVersionName, apkDescription, apkUrl, apkName).apply { show() }
        )
    }

    fun getDefaultDialog(): UpdateDialog? = dialog.get()

    companion object {
        private var instance: DownloadManager? = null

        fun getInstance(context: Context): DownloadManager =
            (instance ?: DownloadManager(context).also { instance = it }).apply { this.context = WeakReference(context) }
    }
}
