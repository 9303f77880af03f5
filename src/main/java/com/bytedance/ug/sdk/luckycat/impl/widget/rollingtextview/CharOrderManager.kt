package com.bytedance.ug.sdk.luckycat.impl.widget.rollingtextview

/**
 * Decides which chars each column rolls through. The order is the digits 0 to 9: a digit rolls
 * to another digit through the digits between them; any other char goes straight from old to new.
 * Texts are right-aligned, and a missing char is the empty char '\u0000'.
 */
class CharOrderManager {

    private val order = ('0'..'9').toList()

    /** The column count of the roll being prepared. */
    private var length = 0

    fun prepare(source: CharSequence, target: CharSequence) {
        length = maxOf(source.length, target.length)
    }

    /**
     * @return the chars that column [index] rolls through, from the old char to the new one, and
     * the roll's direction: 1 up the order, -1 down it, 0 straight.
     */
    fun charOrderAt(source: CharSequence, target: CharSequence, index: Int): Pair<List<Char>, Int> {
        val from = alignedChar(source, index)
        val to = alignedChar(target, index)
        val start = order.indexOf(from)
        val end = order.indexOf(to)
        return when {
            from == to -> listOf(from) to 0
            start < 0 || end < 0 -> listOf(from, to) to 0
            start < end -> order.subList(start, end + 1) to 1
            else -> order.subList(end, start + 1).reversed() to -1
        }
    }

    private fun alignedChar(text: CharSequence, index: Int): Char =
        text.getOrNull(index - (length - text.length)) ?: '\u0000'

    /**
     * Maps the animation's progress onto the column's char list: the index showing and how far
     * the next char has slid in.
     */
    fun computeProgress(state: ScrollState, columnIndex: Int, charLists: List<List<Char>>, currentIndex: Int): ColumnProgress {
        val last = charLists[columnIndex].size - 1
        val position = state.progress.toDouble() * last
        val index = minOf(position.toInt(), last)
        return ColumnProgress(index, position - index, state.progress)
    }

    fun reset() {
        length = 0
    }
}

/** What a column hands to the column on its left during an animation frame. */
data class ScrollState(val index: Int, val offset: Double, val progress: Float)

/** The result of [CharOrderManager.computeProgress] for one column. */
class ColumnProgress(private val index: Int, private val offset: Double, private val progress: Float) {
    fun index() = index
    fun offset() = offset
    fun progress() = progress
}
