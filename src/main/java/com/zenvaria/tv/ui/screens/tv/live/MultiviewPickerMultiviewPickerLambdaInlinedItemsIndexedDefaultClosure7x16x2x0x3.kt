/*
 * Renders one multiview picker row for a list index by casting the item to PickerRow and choosing
 * PickerListRow arguments for its kind. Channel and game rows send picks through onPick, and
 * channel rows also show the catalog's current title. Group rows and the back row pass
 * openGroupState and placedFocusState to their click handlers. Only the row at index 0 gets the
 * firstRow focus requester. Click handlers are remembered, so a recomposition with the same keys
 * reuses them.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import com.zenvaria.tv.R

internal class MultiviewPickerMultiviewPickerLambdaInlinedItemsIndexedDefaultClosure7x16x2x0x3(
    private val items: List<Any?>,
    private val firstRow: FocusRequester,
    private val catalog: MultiviewChannelCatalog?,
    private val onPick: (MultiviewTile) -> Unit,
    private val openGroupState: MutableState<String?>,
    private val placedFocusState: MutableState<Boolean>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // items must hold only PickerRow values, because any other item makes this cast throw.
        val row = items[index] as PickerRow
        val rowMod = Modifier.then(if (index == 0) Modifier.focusRequester(firstRow) else Modifier)
        when (row) {
            is PickerRow.Channel -> {
                val ch = row.channel
                // This is null when there is no catalog or no nowTitle function, and then the row
                // has no subtitle.
                val now = catalog?.nowTitle?.invoke(ch.id)
                PickerListRow(
                    ch.name,
                    now,
                    rowMod,
                    { MultiviewPickerMultiviewPickerClosure2x3x3x1x2x1(row).invoke() },
                    onClick = remember(catalog, onPick, row) {
                        // Keyed on catalog, onPick and row, so a change to any of them builds a
                        // new handler.
                        MultiviewPickerMultiviewPickerClosure2x3x3x1x2x2x1(catalog, onPick, row)
                    },
                )
            }

            is PickerRow.Game -> {
                val tile = row.tile
                // An explicit subtitle wins. Otherwise the channel name is shown only when it
                // differs from the title. For example, title "Final" on channel "Sports 1" gives
                // the subtitle "Sports 1", while a title equal to the channel name gives none.
                val sub = tile.subtitle ?: if (tile.channel.name != tile.title) tile.channel.name else null
                PickerListRow(
                    tile.title,
                    sub,
                    rowMod,
                    onClick = remember(onPick, row) {
                        MultiviewPickerMultiviewPickerClosure2x3x3x1x2x4x1(onPick, row)
                    },
                )
            }

            is PickerRow.Group -> {
                val g = row.group
                PickerListRow(
                    g.name,
                    stringResource(R.string.multiview_group_count, g.count),
                    rowMod,
                    { Icon(Icons.Filled.Menu, contentDescription = null) },
                    { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) },
                    onClick = remember(row) {
                        // Keyed only on row, so the two state objects are captured when the
                        // handler is first built for that row.
                        MultiviewPickerMultiviewPickerClosure2x3x3x1x2x5x1(row, openGroupState, placedFocusState)
                    },
                )
            }

            PickerRow.Back -> {
                // Falls back to an empty title when no group is open.
                val currentGroup = openGroupState.value ?: ""
                PickerListRow(
                    currentGroup,
                    stringResource(R.string.multiview_all_groups_back),
                    rowMod,
                    { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) },
                    onClick = remember {
                        // Has no keys, so the handler is built once for this item slot and keeps
                        // the same two state objects.
                        MultiviewPickerMultiviewPickerClosure2x3x3x1x2x6x1(openGroupState, placedFocusState)
                    },
                )
            }
        }
    }
}
