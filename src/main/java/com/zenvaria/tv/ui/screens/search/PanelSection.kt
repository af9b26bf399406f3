package com.zenvaria.tv.ui.screens.search

/**
 * A keyed, optionally captioned group of panel entries laid out in a grid of [columns] columns.
 */
data class PanelSection(
    val key: String,
    val caption: String? = null,
    val entries: PanelEntries,
    val columns: Int = 3,
) {
    /**
     * Tiles are counted by options and dropdowns by fields, so an empty list gives a count of
     * zero.
     */
    val count: Int
        get() = when (entries) {
            is PanelEntries.Tiles -> entries.options.size
            is PanelEntries.Dropdowns -> entries.fields.size
        }

    /**
     * A new shape is built on every read from the current count and columns.
     */
    val shape: PanelSectionShape get() = PanelSectionShape(count, columns)
}
