/*
 * Draws the touch category rail row at the lazy list index it is given, and decides whether the
 * item is a collapsible playlist section or a plain category. Expansion comes from the shared
 * expandedIdsState set of section ids. The active highlight comes from selectedId, which for a
 * section is matched against that section's categories in playlistSections. The click handler is
 * built by a separate closure that gets the section id, current expansion, onSelect, the item and
 * the state holder, and it is remembered so it is rebuilt only when those inputs change.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

/**
 * One rail row: an expand arrow for playlist sections, the label and, when
 * present, the channel count.
 */
class TouchCategoryRailTouchCategoryRailLambdaInlinedItemsIndexedClosure4x0x3(
    private val items: List<TouchCategoryRailItem>,
    private val playlistSections: List<PlaylistCategorySection>,
    private val selectedId: String,
    private val expandedIdsState: MutableState<Set<String>>,
    private val onSelect: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list and must be within items.
        val item = items[index]
        val playlistSectionId = item.playlistSectionId
        // A non-null section id marks a playlist section row, and only those rows get the arrow
        // and the expansion check.
        val hasChildren = playlistSectionId != null
        val isExpanded = playlistSectionId != null && playlistSectionId in expandedIdsState.value
        // A section row is active when one of its categories holds the selection.
        val isActive = if (hasChildren) {
            // If no section has this id, firstOrNull yields null and the == true comparison leaves
            // the row inactive.
            playlistSections
                .firstOrNull { it.id == playlistSectionId }
                ?.categories
                ?.any { it.containsId(selectedId) } == true
        } else {
            selectedId == item.id
        }
        // Clipping comes before the background so the fill follows the 12dp rounded corners.
        val rowShape = Modifier.height(38.dp).clip(RoundedCornerShape(12.dp))
        val rowBg = if (isActive) MaterialTheme.colorScheme.primary else LiveColors.panel
        // The keys include isExpanded, so toggling a section rebuilds the handler with the new
        // state.
        val onClick = remember(playlistSectionId, expandedIdsState, isExpanded, onSelect, item) {
            TouchCategoryRailTouchCategoryRailClosure2x1x4x1x1(playlistSectionId, isExpanded, onSelect, item, expandedIdsState)
        }

        // clickable sits before padding, so the padded area also takes clicks.
        Box(
            modifier = rowShape.background(rowBg).clickable(onClick = onClick).padding(horizontal = 14.dp),
            contentAlignment = Alignment.Center,
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                if (hasChildren) {
                    Icon(
                        imageVector = if (isExpanded) Icons.Filled.KeyboardArrowDown else Icons.Filled.KeyboardArrowRight,
                        contentDescription = null,
                        tint = if (isActive) LiveColors.bg else LiveColors.fgDim,
                    )
                }
                Text(
                    text = item.label,
                    style = LiveType.catLabel.copy(color = if (isActive) LiveColors.bg else LiveColors.fg),
                )
                // A zero or negative count hides both the spacer and the number.
                if (item.count > 0) {
                    // With spacedBy(8.dp) on each side, the label and the count end up 8 + 2 + 8 =
                    // 18dp apart.
                    Spacer(Modifier.width(2.dp))
                    Text(
                        text = formatCount(item.count),
                        style = LiveType.numberMono.copy(
                            color = if (isActive) {
                                LiveColors.bg.copy(alpha = 0.82f)
                            } else {
                                LiveColors.fgMute
                            },
                        ),
                    )
                }
            }
        }
    }
}
