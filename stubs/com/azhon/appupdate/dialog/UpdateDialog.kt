// 替换：应用更新库的更新对话框（该库无法从仓库获取）：显示新版本信息，在后台线程下载安装包到缓存目录，
// 按配置打开系统安装页。安装页用 file:// Uri 打开。
package com.azhon.appupdate.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.azhon.appupdate.config.UpdateConfiguration
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

class UpdateDialog(
    context: Context,
    private val configuration: UpdateConfiguration,
    title: String,
    versionName: String,
    description: String,
    private val apkUrl: String,
    private val apkName: String,
) : Dialog(context) {

    private val handler = Handler(Looper.getMainLooper())
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    private val updateButton = Button(context)

    init {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.WHITE)
        root.setPadding(48, 48, 48, 48)
        for (text in listOf(title, versionName, description)) {
            root.addView(TextView(context).apply { this.text = text; setTextColor(Color.DKGRAY) })
        }
        progressBar.max = 100
        progressBar.progressTintList = ColorStateList.valueOf(configuration.progressBarColor)
        root.addView(progressBar)
        updateButton.text = "升级"
        updateButton.setTextColor(configuration.buttonTextColor)
        updateButton.setBackgroundColor(configuration.progressBarColor)
        updateButton.setOnClickListener { startDownload() }
        root.addView(updateButton)
        if (configuration.forced) {
            setCancelable(false)
        } else {
            root.addView(Button(context).apply {
                text = "取消"
                setTextColor(Color.DKGRAY)
                setOnClickListener { dismiss() }
            })
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(root)
    }

    /** 下载安装包到缓存目录，文件名为 apkName */
    private fun startDownload() {
        updateButton.isEnabled = false
        val file = File(context.cacheDir, apkName)
        // The download runs on a bare thread owned by this dialog, which posts progress back to
        // the main thread through the handler. The library instead runs the download in its own
        // service and shows progress in a notification. Here, dismissing the dialog does not stop
        // the thread, and no notification appears.
        thread {
            try {
                val connection = URL(apkUrl).openConnection() as HttpURLConnection
                val total = connection.contentLengthLong
                connection.inputStream.use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var done = 0L
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            val percent = if (total > 0) (done * 100 / total).toInt() else 0
                            handler.post { progressBar.progress = percent }
                        }
                    }
                }
                handler.post { onDownloaded(file) }
            } catch (e: Exception) {
                Log.e(TAG, "download failed: $e")
                handler.post { updateButton.isEnabled = true }
            }
        }
    }

    private fun onDownloaded(file: File) {
        progressBar.progress = 100
        if (configuration.jumpInstall) {
            val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(intent)
        }
        if (!configuration.forced) {
            dismiss()
        }
    }

    companion object {
        private const val TAG = "UpdateDialog"
    }
}
