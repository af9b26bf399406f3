/*
 * Describes an open filter panel as sections of option tiles or dropdown fields. It finds the
 * option or dropdown under a PanelFocus by section and entry index. The lookup returns null when
 * that section holds the other kind or when either index is out of range.
 */
package com.zenvaria.tv.ui.screens.search

/** One choice in a filter panel: a tile, or a value in a dropdown's list. */
data class PanelOption(
    val key: String,
    val label: String,
    val isSelected: Boolean = false,
    val onToggle: () -> Unit,
)

/** A dropdown cell of a panel: [key] names it while open, [entries] are its values. */
data class PanelDropdown(
    val key: String,
    val label: String,
    val entries: List<PanelOption>,
)

/** What a panel section holds: option tiles, or dropdown fields. */
sealed interface PanelEntries {
    data class Tiles(val options: List<PanelOption>) : PanelEntries
    data class Dropdowns(val fields: List<PanelDropdown>) : PanelEntries
}

/** The focused cell of an open panel: entry [entry] of section [section]. */
data class PanelFocus(val section: Int, val entry: Int) {
    /** Focus moved off the panel's edge. */
    val hasLeft: Boolean get() = section < 0

    companion object {
        /**
         * Section -1 marks focus that has left the panel; hasLeft reads only the section.
         */
        val LEFT = PanelFocus(-1, -1)
    }
}

/** An open filter panel: its sections, top to bottom. */
data class FilterPanelSpec(
    val id: DiscoverFilterId,
    val sections: List<PanelSection>,
) {
    /**
     * One shape per section, in section order, so movePanelFocus can walk the grids by section
     * index.
     */
    val shapes: List<PanelSectionShape> get() = sections.map { it.shape }

    fun dropdownAt(focus: PanelFocus): PanelDropdown? =
        (sections.getOrNull(focus.section)?.entries as? PanelEntries.Dropdowns)?.fields?.getOrNull(focus.entry)

    fun optionAt(focus: PanelFocus): PanelOption? =
        (sections.getOrNull(focus.section)?.entries as? PanelEntries.Tiles)?.options?.getOrNull(focus.entry)
}
