/*
 * Renders one row of the quality filter list, for use as the item content of a lazy list indexed
 * by position. For a given index it reads that config from items, shows its device name and regex
 * pattern, then three action chips for toggle, edit and delete. No row keeps its own focus state:
 * each chip compares three shared states (footer focus flag, selected filter index, selected
 * action) against its own row index and action slot. Moving the highlight therefore means writing
 * those states, and every row recomposes against the same values.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.QualityFilterConfig
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary

class SettingsScreenQualityFiltersModalLambdaInlinedItemsIndexedDefaultClosure17x0x1x0x0x3(
    private val items: List<QualityFilterConfig>,
    private val onToggle: (String) -> Unit,
    private val onEdit: (QualityFilterConfig) -> Unit,
    private val onDelete: (String) -> Unit,
    private val isFooterFocused: MutableState<Boolean>,
    private val selectedFilterIndex: MutableIntState,
    private val selectedFilterAction: MutableIntState
) {
    /**
     * The index must lie within items, or items[index] throws. Example: footer not focused,
     * selectedFilterIndex 2 and selectedFilterAction 1 give a focused edit chip on row 2 only. If
     * isFooterFocused is true, no chip in any row is focused.
     */
    val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val config = items[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White.copy(alpha = 0.04f), RoundedCornerShape(12.dp))
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1 gives the text column whatever width the chips and spacers leave. Long
            // names and patterns are then cut with an ellipsis instead of pushing the chips out of
            // the row.
            Column(modifier = Modifier.weight(1f)) {
                // A name that is empty or only whitespace falls back to the unnamed-device string
                // resource.
                Text(
                    text = config.deviceName.ifBlank { stringResource(R.string.settings_unnamed_device) },
                    color = TextPrimary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = ZenvariaTypography.body
                )
                Spacer(modifier = Modifier.height(2.dp))
                // The pattern is shown as stored, on one line, ellipsized when too long.
                Text(
                    text = config.regexPattern,
                    color = TextSecondary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = ZenvariaTypography.caption
                )
            }
            // Action index within a row: 0 = toggle, 1 = edit, 2 = delete
            CatalogActionChip(
                icon = if (config.enabled) Icons.Default.Check else Icons.Default.VisibilityOff,
                focused = !isFooterFocused.value &&
                    selectedFilterIndex.intValue == index &&
                    selectedFilterAction.intValue == 0,
                onClick = remember(onToggle, config) {
                    // The handler is remembered with onToggle and config as keys. It is rebuilt
                    // only when either key compares unequal to its previous value, for example
                    // after the config's enabled flag changes. The toggle icon shows Check while
                    // the filter is enabled and VisibilityOff otherwise.
                    SettingsScreenQualityFiltersModalClosure5x1x2x1x1x2x1x2x1(onToggle, config)
                }
            )
            Spacer(modifier = Modifier.width(6.dp))
            CatalogActionChip(
                icon = Icons.Default.Edit,
                focused = !isFooterFocused.value &&
                    selectedFilterIndex.intValue == index &&
                    selectedFilterAction.intValue == 1,
                onClick = remember(onEdit, config) {
                    // Same keying as the toggle handler, built from onEdit and the current config.
                    SettingsScreenQualityFiltersModalClosure5x1x2x1x1x2x1x3x1(onEdit, config)
                }
            )
            Spacer(modifier = Modifier.width(6.dp))
            CatalogActionChip(
                icon = Icons.Default.Delete,
                focused = !isFooterFocused.value &&
                    selectedFilterIndex.intValue == index &&
                    selectedFilterAction.intValue == 2,
                destructive = true,
                onClick = remember(onDelete, config) {
                    // Same keying, built from onDelete and config. This is the only chip of the
                    // three passed destructive = true.
                    SettingsScreenQualityFiltersModalClosure5x1x2x1x1x2x1x4x1(onDelete, config)
                }
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
    }
}
