package com.zenvaria.tv.ui.screens.search

/**
 * The shape of one section: how many entries it holds and the column count its grid renders at.
 */
data class PanelSectionShape(
    val count: Int,
    val columns: Int,
) {
    /**
     * A zero or negative column count is treated as one column, which avoids division by zero.
     */
    val safeColumns: Int get() = columns.coerceAtLeast(1)

    /** The flat index where the section's last (possibly partial) grid row begins. */
    val lastRowStart: Int get() = if (count <= 0) 0 else ((count - 1) / safeColumns) * safeColumns
}
