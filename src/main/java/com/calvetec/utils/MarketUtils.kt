/*
 * Builds a VIEW intent for the store details page of a package name and starts it, logging instead
 * when no app can take it.
 */
package com.calvetec.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

/**
 * 应用市场工具
 */
object MarketUtils {

    /** 打开应用市场中该包名的详情页，没有可用的应用市场时只记录日志 */
    fun toMarket(context: Context, packageName: String) {
        // NEW_TASK lets a non-activity context, such as the Application, start the activity.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e("MarketUtils", "toMarket() - 没有可用的应用市场: $e")
        }
    }
}
