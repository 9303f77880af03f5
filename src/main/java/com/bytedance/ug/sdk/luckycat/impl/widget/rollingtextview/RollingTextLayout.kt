package com.bytedance.ug.sdk.luckycat.impl.widget.rollingtextview

import android.graphics.Canvas
import android.graphics.Paint

/**
 * Renders text as one CharColumn per character, right-aligned, so a length change adds or reuses
 * columns at the left end.
 */
class RollingTextLayout(private val textPaint: Paint, private val charOrderManager: CharOrderManager) {

    /**
     * The space between characters.
     */
    var charSpacing: Int = 0

    /**
     * The height of the characters.
     */
    var textHeight: Float = 0f
        private set

    /**
     * Text drawing offsets.
     */
    var offsetX: Int = 0
    var offsetY: Int = 0

    /**
     * The columns of characters.
     */
    private val columns: MutableList<CharColumn> = mutableListOf()

    /**
     * The list of characters in each column.
     */
    private var charLists: List<List<Char>> = emptyList()

    /**
     * The baseline of the characters.
     */
    var baseline: Float = 0f
        private set

    /**
     * A cache of measured character widths.
     */
    private val charWidthCache: MutableMap<Char, Float> = LinkedHashMap(36)


    init {
        updateMetrics()
    }

    /**
     * Measures the width of a single character.
     * @param char The character to measure.
     * @param textPaint The paint to use for measurement.
     * @return The width of the character, or 0 for the null character.
     */
    fun measureChar(char: Char, textPaint: Paint): Float {
        if (char == '\u0000') return 0f
        // Keyed by character only, so entries hold for the current paint settings; updateMetrics
        // clears them.
        return charWidthCache.getOrPut(char) { textPaint.measureText(char.toString()) }
    }

    /**
     * Updates the text rendering metrics like height and baseline.
     * This should be called when the TextPaint properties change.
     */
    fun updateMetrics() {
        // Clear before the columns re-measure below, or they would reuse widths cached under the
        // old paint.
        charWidthCache.clear()
        val m = textPaint.fontMetrics
        // top is negative (above the baseline), so top -20 and bottom 5 give a height of 25 and a
        // baseline 20 below the top.
        textHeight = m.bottom - m.top
        baseline = -m.top
        columns.forEach { it.measure() }
    }

    /**
     * Updates every column, from the last to the first, for an animation frame.
     * @param offset The animation offset.
     */
    fun updateOffsets(offset: Float) {
        var scrollState = ScrollState(0, 0.0, offset)
        if (columns.isNotEmpty()) {
            // Right to left: the state returned by each column feeds the progress of the column to
            // its left.
            for (i in columns.indices.reversed()) {
                val column = columns[i]
                val diff = charOrderManager.computeProgress(scrollState, i, charLists, column.currentIndex())
                scrollState = column.onAnimationUpdate(diff.index(), diff.offset(), diff.progress())
            }
        }
    }

    /**
     * Finalizes the animation.
     */
    fun finishAnimation() {
        columns.forEach { it.onAnimationEnd() }
        charOrderManager.reset()
    }

    /**
     * Draws all the character columns onto the canvas.
     * @param canvas The canvas to draw on.
     */
    fun drawColumns(canvas: Canvas) {
        for (column in columns) {
            column.draw(canvas, offsetX, offsetY)
            // Translations accumulate and are not undone here, so the canvas ends shifted by the
            // total width plus one spacing.
            canvas.translate(column.currentWidth() + charSpacing, 0f)
        }
    }

    /**
     * Returns the total width of all columns and spacing.
     * @return The total width.
     */
    fun getTotalWidth(): Float {
        // Spacing counts only between columns: three columns 10 wide with spacing 2 give 34; no
        // columns give 0.
        return charSpacing * maxOf(0, columns.size - 1) + columns.map { it.currentWidth() }.sum()
    }

    /**
     * Sets the text to display.
     * @param targetText The new text to display.
     */
    fun setText(targetText: CharSequence) {
        val currentText = String(getCurrentChars())
        val length = maxOf(currentText.length, targetText.length)
        charOrderManager.prepare(currentText, targetText)
        for (i in 0 until length) {
            val (list, offset) = charOrderManager.charOrderAt(currentText, targetText, i)
            // The first (length - current length) indices get new columns inserted at the front;
            // the rest reuse existing ones. From "99" to "100", index 0 is new and indices 1 and 2
            // reuse the old columns.
            if (i >= length - currentText.length) {
                columns[i].setChangeCharList(list, offset)
            } else {
                columns.add(i, CharColumn(this, textPaint, list, offset))
            }
        }
        // Snapshot passed to computeProgress on every updateOffsets call.
        charLists = columns.map { it.changeCharList() }
    }

    /**
     * Gets the current characters for each column.
     * @return A CharArray of the current characters.
     */
    fun getCurrentChars(): CharArray {
        val size = columns.size
        val chars = CharArray(size)
        for (i in 0 until size) {
            chars[i] = columns[i].currentChar()
        }
        return chars
    }
}
