package com.calvetec.data.bo

import com.ss.union.game.sdk.common.util.MD5Utils

/**
 *@description  app版本信息返回实体
 */
data class AppVersionBo(val upgrade: Int,  // 1=版本更新
                        val upgradeLevel: Int,// [int 热更新等级: 0=非强制, 1=提示update, 2=强制更新]
                        val versionStr: String,
                        val title: String,//  title
                        val desc: String,//  description
                        val upgradeUrl: String,// [string 下载链接]
                        val upgradeTime: Long,
                        val packName: String,
                        val toMarket: Int) {

    val isUpgrade: Boolean
        /**  有新版本更新 */
        get() = upgrade == 1

    /**
     * @return 是否强制更新
     */
    val isForcedUpgrade: Boolean
        get() = upgradeLevel == 2

    /**
     * upgradeLevel 1, or any value outside 0..2, is neither forced nor no-remind.
     */
    val isNoRemindUpgrade: Boolean
        get() = upgradeLevel == 0

    /**
     * @return App 下载链接
     */
    fun apkUrl(): String {
        return upgradeUrl
    }

    /**
     * 以App 下载链接的Md5作为安装包文件名
     *
     * @return Md5 + ".apk"
     */
    fun apkName(): String {
        // The file name is the MD5 of the download URL, so the same URL always maps to the same
        // .apk name and a new URL gives a new file.
        return MD5Utils.getMD5Str(apkUrl()) + ".apk"
    }

    /**
     * @return app 新版本号
     */
    fun versionCode(): Int {
        // Returns 2 only when upgrade == 1, otherwise 1; it follows the upgrade flag and is
        // independent of versionStr.
        return if (isUpgrade) 2 else 1
    }

    fun isGoToMarket(): Boolean {
        return toMarket == 1
    }
}
