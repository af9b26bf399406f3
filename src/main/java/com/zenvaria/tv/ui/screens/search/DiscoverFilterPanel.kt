/*
 * Draws the search screen's filter chip row and the filter panel that opens under it.
 * buildPanelLines turns a panel spec into a flat list of lines: each section is cut into grid
 * rows, and the values of the one open dropdown are inserted right after the row holding that
 * dropdown. The LazyColumn shows those lines under stable keys. Cells draw their selection from
 * the options' flags, and their focus ring comes from indexes supplied by the screen, drawn only
 * when the device is not a touch device. Clicks go straight to the options' callbacks, or to
 * onOpenDropdown for dropdown fields.
 */
package com.zenvaria.tv.ui.screens.search

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.zenvaria.tv.ui.theme.BackgroundDark
import com.zenvaria.tv.ui.theme.BackgroundElevated
import com.zenvaria.tv.ui.theme.Pink
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography

/** A line of an open panel: entries of one section (one grid line), or a value of the open dropdown. */
sealed interface PanelLine {
    /**
     * Used as the LazyColumn item key, so it has to be unique across every line of one panel.
     */
    val key: String

    data class Entries(
        val sectionIndex: Int,
        val section: PanelSection,
        val range: IntRange,
        val caption: String?,
    ) : PanelLine {
        /**
         * Section key plus the first entry index of the row. With 4 columns, the genres section's
         * second row has the key "genres:4".
         */
        override val key: String get() = "${section.key}:${range.first}"
    }

    data class ListValue(val option: PanelOption, val index: Int, val dropdownKey: String) : PanelLine {
        /**
         * With the dropdown key "year", the third value's key is "year:2".
         */
        override val key: String get() = "$dropdownKey:$index"
    }
}

/** The panel's lines: each section's grid lines (the first one with its caption), the open dropdown's values under its line. */
internal fun buildPanelLines(spec: FilterPanelSpec, openDropdownKey: String?): List<PanelLine> = buildList {
    // Ranges hold absolute entry indexes. For 18 tiles in 4 columns they are 0..3, 4..7, 8..11,
    // 12..15 and 16..17, which gives five lines.
    spec.sections.forEachIndexed { sectionIndex, section ->
        val cols = section.shape.safeColumns
        for (start in 0 until section.count step cols) {
            val range = start until minOf(start + cols, section.count)
            add(PanelLine.Entries(sectionIndex, section, range, section.caption.takeIf { start == 0 }))
            // The search is limited to the fields in this row, so an open dropdown's values land
            // right under their own field. Tile sections, or a null openDropdownKey, add nothing.
            val open = (section.entries as? PanelEntries.Dropdowns)?.fields
                ?.slice(range)?.firstOrNull { it.key == openDropdownKey }
            open?.entries?.forEachIndexed { index, option -> add(PanelLine.ListValue(option, index, open.key)) }
        }
    }
}

/** The open filter panel under the chips; D-pad focus comes from the screen's key handler. */
@Composable
fun DiscoverFilterPanel(
    spec: FilterPanelSpec,
    focus: PanelFocus?,
    openDropdownKey: String?,
    dropdownFocusIndex: Int,
    isTouchDevice: Boolean,
    onOpenDropdown: (String?) -> Unit,
    onPickFromDropdown: (PanelOption) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Typed as List<Any> because the key and content-type helpers take untyped items and cast them
    // back to PanelLine.
    val lines: List<Any> = buildPanelLines(spec, openDropdownKey)
    LazyColumn(
        modifier = modifier
            .background(BackgroundDark, RoundedCornerShape(12.dp)).border(1.dp, BackgroundElevated, RoundedCornerShape(12.dp))
            .heightIn(max = 420.dp)
            .testTag("search-filter-panel"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // If the key lookup gives null, the line's position is used as its key. Grouping content
        // types by class name keeps entry rows and dropdown values reused separately.
        items(
            count = lines.size,
            key = DiscoverFilterPanelDiscoverFilterPanelLambdaInlinedItemsClosure3x1x0x1({ (it as PanelLine).key }, lines).let { key -> { index: Int -> key(index) ?: index } },
            contentType = DiscoverFilterPanelDiscoverFilterPanelLambdaInlinedItemsClosure3x1x0x2({ it::class.simpleName }, lines),
        ) { index ->
            DiscoverFilterPanelDiscoverFilterPanelLambdaInlinedItemsClosure3x1x0x3(
                lines, focus, openDropdownKey, isTouchDevice, onOpenDropdown, dropdownFocusIndex, onPickFromDropdown
            )(this, index)
        }
    }
}

/** One grid line of a section: option tiles, or dropdown fields showing their chosen value. */
@Composable
internal fun PanelEntriesLine(
    line: PanelLine.Entries,
    focusedEntry: Int?,
    openDropdownKey: String?,
    isTouchDevice: Boolean,
    onOpenDropdown: (String?) -> Unit,
) {
    Column {
        line.caption?.let { Text(text = it, color = TextSecondary, style = ZenvariaTypography.caption, modifier = Modifier.padding(bottom = 4.dp)) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            for (entry in line.range) {
                // focusedEntry is an absolute index within the section, so it is compared with the
                // entry index, not with the cell's place in the row.
                val focused = !isTouchDevice && focusedEntry == entry
                when (val entries = line.section.entries) {
                    is PanelEntries.Tiles -> {
                        val option = entries.options[entry]
                        PanelCell(option.label, option.isSelected, focused, Modifier.testTag("search-panel-${option.key}"), option.onToggle)
                    }
                    is PanelEntries.Dropdowns -> {
                        val field = entries.fields[entry]
                        // Shows the label of the first selected value, or nothing after the colon
                        // when no value is selected.
                        val value = field.entries.firstOrNull { it.isSelected }?.label.orEmpty()
                        // The field is highlighted while its dropdown is open. Clicking it again
                        // sends null, which closes it; clicking another field sends that field's
                        // key, and since only one key is held, the previous one closes.
                        PanelCell("${field.label}: $value", field.key == openDropdownKey, focused, Modifier.testTag("search-panel-${field.key}")) {
                            onOpenDropdown(if (field.key == openDropdownKey) null else field.key)
                        }
                    }
                }
            }
        }
    }
}

/** A value of the open dropdown. */
@Composable
internal fun PanelListValue(option: PanelOption, focused: Boolean, isTouchDevice: Boolean, onSelect: () -> Unit) {
    // Indented by 24dp so its values sit under the field they belong to. On touch devices the
    // focus ring is suppressed.
    PanelCell(option.label, option.isSelected, focused && !isTouchDevice, Modifier.padding(start = 24.dp).testTag("search-panel-value-${option.key}"), onSelect)
}

@Composable
private fun PanelCell(label: String, selected: Boolean, focused: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // Each cell is 160dp wide and one line tall. A pink fill marks the selection, and a 2dp border
    // in the text colour marks focus; the border is transparent otherwise.
    Text(
        text = label,
        color = TextPrimary,
        style = ZenvariaTypography.label,
        maxLines = 1,
        modifier = modifier
            .width(160.dp)
            .background(if (selected) Pink else BackgroundElevated, RoundedCornerShape(8.dp))
            .border(2.dp, if (focused) TextPrimary else Color.Transparent, RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp)
    )
}

/** The discover filter chips; the focused chip is drawn from the screen's key handler. */
@Composable
fun DiscoverFilterBar(
    chips: List<DiscoverChip>,
    isTouchDevice: Boolean,
    isRowFocused: Boolean,
    focusedIndex: Int,
    modifier: Modifier = Modifier,
) {
    // Items are indexed by position, so the screen's focusedIndex lines up with the chips list.
    LazyRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        contentPadding = PaddingValues(horizontal = 48.dp)
    ) {
        // Keyed by each chip's key, or by its position when that key lookup yields null.
        items(
            count = chips.size,
            key = DiscoverFilterBarDiscoverFilterRowLambdaInlinedItemsIndexedClosure2x0x1({ _, chip -> (chip as DiscoverChip).key }, chips).let { key -> { index: Int -> key(index) ?: index } },
            contentType = DiscoverFilterBarDiscoverFilterRowLambdaInlinedItemsIndexedClosure2x0x2(chips),
        ) { index ->
            DiscoverFilterBarDiscoverFilterRowLambdaInlinedItemsIndexedClosure2x0x3(chips, isTouchDevice, isRowFocused, focusedIndex)(this, index)
        }
    }
}

/** The type chip: its segments side by side, the chosen one filled; a tap picks a segment. */
@Composable
internal fun SegmentedTypeControl(chip: DiscoverChip, focused: Boolean, isTouchDevice: Boolean, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .background(BackgroundElevated, RoundedCornerShape(16.dp))
            .border(2.dp, if (focused) TextPrimary else Color.Transparent, RoundedCornerShape(16.dp))
    ) {
        // A chip without segments draws an empty capsule.
        chip.segments.orEmpty().forEachIndexed { index, label ->
            Text(
                text = label,
                color = TextPrimary,
                style = ZenvariaTypography.label,
                modifier = Modifier
                    .background(if (index == chip.selectedSegment) Pink else Color.Transparent, RoundedCornerShape(16.dp))
                    .clickable(enabled = chip.isEnabled) { chip.onSelectSegment?.invoke(index) ?: chip.onActivate() }
                    .padding(horizontal = 14.dp, vertical = 8.dp)
            )
        }
    }
}

/** A filter chip: its label and, when set, its value. */
@Composable
internal fun IconFilterChip(chip: DiscoverChip, focused: Boolean, isTouchDevice: Boolean, modifier: Modifier = Modifier) {
    // Example: a genre chip with value "Action, Drama" reads "Genre: Action, Drama".
    val text = if (chip.value != null) "${chip.label}: ${chip.value}" else chip.label
    // Disabled chips use the secondary text colour, and a chip with a value set is filled pink.
    Text(
        text = text,
        color = if (chip.isEnabled) TextPrimary else TextSecondary,
        style = ZenvariaTypography.label,
        maxLines = 1,
        modifier = modifier
            .background(if (chip.isSet) Pink else BackgroundElevated, RoundedCornerShape(16.dp))
            .border(2.dp, if (focused) TextPrimary else Color.Transparent, RoundedCornerShape(16.dp))
            .clickable(enabled = chip.isEnabled, onClick = chip.onActivate)
            .padding(horizontal = 16.dp, vertical = 8.dp)
    )
}
