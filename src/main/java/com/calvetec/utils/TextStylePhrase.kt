/*
 * Attaches spans to phrases of one fixed string. getTextRange finds the first occurrence of a
 * phrase as an inclusive IntRange. The two setters then convert that range to Spannable's
 * exclusive end (range.last + 1) on the shared builder, which callers read once all spans are set.
 */
package com.calvetec.utils

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan

/**
 * 文本样式工具：给文本中的短语设置颜色和点击事件
 */
class TextStylePhrase(private val text: String, private val context: Context) {

    /** 设置好样式的文本 */
    val spannableStringBuilder = SpannableStringBuilder(text)

    /**
     * 查找短语
     *
     * @return 短语在文本中的范围，作为两个设置方法的参数
     */
    fun getTextRange(phrase: String): IntRange {
        val start = text.indexOf(phrase)
        // For example, a four-char phrase at index 10 gives 10..13.
        return start until start + phrase.length
    }

    /**
     * @param color 颜色资源 id
     */
    fun setForegroundColorSpan(color: Int, range: IntRange) {
        setSpan(ForegroundColorSpan(context.getColor(color)), range)
    }

    fun setClickableSpan(range: IntRange, span: ClickableSpan) {
        setSpan(span, range)
    }

    private fun setSpan(span: Any, range: IntRange) {
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
        spannableStringBuilder.setSpan(span, range.first, range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
