// 替换：外部工具库的 MD5 工具（无法从仓库获取），只含本应用调用的成员。
package com.ss.union.game.sdk.common.util

import java.security.MessageDigest

object MD5Utils {

    /** 字符串 UTF-8 字节的 MD5，32 位小写十六进制 */
    fun getMD5Str(str: String): String =
        MessageDigest.getInstance("MD5").digest(str.toByteArray()).joinToString("") { "%02x".format(it) }
}
