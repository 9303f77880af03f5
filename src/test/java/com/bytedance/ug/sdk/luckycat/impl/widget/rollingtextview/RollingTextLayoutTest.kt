/*
 * Drives RollingTextLayout with a real CharOrderManager and a 40 px Paint. The width assertions
 * compare against Paint.measureText. Each roll sets the text, jumps the offsets to full progress
 * and finishes the animation. Then the tests check the settled chars, the total width, or the draw
 * calls recorded from a Canvas subclass.
 */
package com.bytedance.ug.sdk.luckycat.impl.widget.rollingtextview

import android.graphics.Canvas
import android.graphics.Paint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * NATIVE mode gives Paint real text measurement, which every width assertion here depends on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class RollingTextLayoutTest {

    private val paint = Paint().apply { textSize = 40f }
    private val layout = RollingTextLayout(paint, CharOrderManager()).apply { charSpacing = 3 }

    private fun text() = String(layout.getCurrentChars())

    private fun width(chars: String) = chars.sumOf { paint.measureText(it.toString()).toDouble() }.toFloat()

    private fun roll(target: String) {
        layout.setText(target)
        layout.updateOffsets(1f)
        layout.finishAnimation()
    }

    @Test
    fun setTextSettlesOnTheText() {
        roll("99")
        assertEquals("99", text())
        // Spacing is counted between columns, so two columns add one gap of 3.
        assertEquals(width("99") + 3, layout.getTotalWidth(), 0.01f)
    }

    @Test
    fun longerTextRollsThroughTheDigitsBetween() {
        roll("99")
        layout.setText("100")
        // Going from two chars to three adds a column, which the test expects to start empty.
        assertEquals(3, layout.getCurrentChars().size)
        layout.updateOffsets(0.5f)
        val middle = text()
        assertEquals('\u0000', middle[0])
        assertTrue(middle.substring(1).all { it in '1'..'8' })
        // Halfway through, the width already exceeds the old two chars plus the two gaps of a
        // three-column layout.
        assertTrue(layout.getTotalWidth() > width("99") + 6)
        layout.updateOffsets(1f)
        layout.finishAnimation()
        assertEquals("100", text())
    }

    @Test
    fun shorterTextEmptiesTheDroppedColumns() {
        roll("100")
        roll("7")
        // Dropped columns stay as empty chars, so three columns remain and the width still counts
        // two gaps: width of "7" plus 6.
        assertEquals("\u0000\u00007", text())
        assertEquals(width("7") + 6, layout.getTotalWidth(), 0.01f)
    }

    @Test
    fun drawColumnsDrawsEachCharAtTheBaselineLeftToRight() {
        roll("42")
        val drawn = mutableListOf<Triple<String, Float, Float>>()
        var dx = 0f
        // Each drawText is recorded with the accumulated translate x. The test therefore sees
        // absolute positions whether the layout moves the canvas or passes x directly.
        val canvas = object : Canvas() {
            override fun translate(x: Float, y: Float) {
                dx += x
            }

            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                drawn.add(Triple(text, dx + x, y))
            }
        }
        layout.drawColumns(canvas)
        assertTrue(layout.baseline > 0)
        // The second char is expected after the first glyph's width plus the 3 px spacing, both on
        // the baseline.
        val expected = listOf(Triple("4", 0f, layout.baseline), Triple("2", paint.measureText("4") + 3, layout.baseline))
        assertEquals(expected, drawn)
    }
}
