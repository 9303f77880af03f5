/*
 * Hands out one shared instance, built lazily on the first getInstance call; the subclass adds
 * nothing to LinkMovementMethod.
 */
package com.calvetec.utils

import android.text.method.LinkMovementMethod

/**
 * 点击文字中的 ClickableSpan 时执行其 onClick
 */
class LinkTouchMovementMethod : LinkMovementMethod() {

    companion object {
        private val sInstance by lazy { LinkTouchMovementMethod() }

        fun getInstance(): LinkTouchMovementMethod = sInstance
    }
}
