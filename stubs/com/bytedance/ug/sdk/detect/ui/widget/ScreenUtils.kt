// 替换：外部工具库的屏幕工具（无法从仓库获取），只含本应用调用的成员。
package com.bytedance.ug.sdk.detect.ui.widget

import android.content.Context

object ScreenUtils {

    /** 屏幕宽度（像素） */
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
