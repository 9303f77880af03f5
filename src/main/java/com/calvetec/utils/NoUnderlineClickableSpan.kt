/*
 * The draw-state override is the whole class; subclasses only supply onClick.
 */
package com.calvetec.utils

import android.text.TextPaint
import android.text.style.ClickableSpan

/**
 * 无下划线的可点击文字，颜色由文字上的其它样式决定
 */
abstract class NoUnderlineClickableSpan : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
