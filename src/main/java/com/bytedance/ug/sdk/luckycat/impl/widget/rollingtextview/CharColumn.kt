package com.bytedance.ug.sdk.luckycat.impl.widget.rollingtextview

import android.graphics.Canvas
import android.graphics.Paint

/**
 * One column of a [RollingTextLayout]: rolls through its char list, from the first char (the old
 * one) to the last (the new one).
 * @param direction 1 when the next char slides in from below, -1 from above, 0 like 1.
 */
class CharColumn(
    private val layout: RollingTextLayout,
    private val textPaint: Paint,
    private var charList: List<Char>,
    private var direction: Int
) {
    private var index = 0
    private var offset = 0.0
    private var progress = 0f
    private var sourceWidth = 0f
    private var targetWidth = 0f

    init {
        measure()
    }

    fun measure() {
        sourceWidth = layout.measureChar(charList.first(), textPaint)
        targetWidth = layout.measureChar(charList.last(), textPaint)
    }

    fun currentIndex() = index

    fun currentChar(): Char = charList[index]

    fun changeCharList(): List<Char> = charList

    /** Starts a new roll from the char now showing. */
    fun setChangeCharList(list: List<Char>, direction: Int) {
        charList = list
        this.direction = direction
        index = 0
        offset = 0.0
        progress = 0f
        measure()
    }

    fun onAnimationUpdate(index: Int, offset: Double, progress: Float): ScrollState {
        this.index = index
        this.offset = offset
        this.progress = progress
        return ScrollState(index, offset, progress)
    }

    fun onAnimationEnd() {
        onAnimationUpdate(charList.size - 1, 0.0, 1f)
    }

    /** Moves from the old char's width to the new one's as the column rolls. */
    fun currentWidth(): Float = sourceWidth + (targetWidth - sourceWidth) * progress

    /** Draws the showing char and the one sliding in, clipped to the column. */
    fun draw(canvas: Canvas, offsetX: Int, offsetY: Int) {
        val x = offsetX.toFloat()
        val y = offsetY + layout.baseline
        val step = if (direction < 0) -layout.textHeight else layout.textHeight
        val shift = (offset * step).toFloat()
        canvas.save()
        canvas.clipRect(x, offsetY.toFloat(), x + currentWidth(), offsetY + layout.textHeight)
        drawChar(canvas, charList[index], x, y - shift)
        if (offset > 0 && index + 1 < charList.size) {
            drawChar(canvas, charList[index + 1], x, y - shift + step)
        }
        canvas.restore()
    }

    private fun drawChar(canvas: Canvas, char: Char, x: Float, y: Float) {
        if (char != '\u0000') {
            canvas.drawText(char.toString(), x, y, textPaint)
        }
    }
}
