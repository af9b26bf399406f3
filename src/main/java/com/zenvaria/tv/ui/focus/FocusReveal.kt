/*
 * Turns a row's position into the scroll offset that reveals it, checking the top edge before the
 * bottom.
 */
package com.zenvaria.tv.ui.focus

/**
 * How far a scroll container must scroll so that the row from [rowTop] to [rowBottom] (relative to
 * the viewport's top) lies inside a viewport [viewportHeightPx] high: negative scrolls up, positive
 * down, 0 when the row is already fully visible. A row taller than the viewport is aligned to its
 * top.
 */
fun focusRevealDelta(rowTop: Float, rowBottom: Float, viewportHeightPx: Int): Float = when {
    rowTop < 0f -> rowTop
    // With a 1000 px viewport: row -50..200 gives -50, row 200..1300 (taller than the viewport)
    // gives 200, row 900..1100 gives 100, and row 100..900 gives 0.
    rowBottom - rowTop > viewportHeightPx -> rowTop
    rowBottom > viewportHeightPx -> rowBottom - viewportHeightPx
    else -> 0f
}

/** [focusRevealDelta] for positions in whole pixels. */
fun focusRevealDelta(rowTop: Int, rowBottom: Int, viewportHeightPx: Int): Float =
    focusRevealDelta(rowTop.toFloat(), rowBottom.toFloat(), viewportHeightPx)
