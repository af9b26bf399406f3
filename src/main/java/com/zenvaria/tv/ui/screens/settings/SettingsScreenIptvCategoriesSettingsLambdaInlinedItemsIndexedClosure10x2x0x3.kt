/*
 * Renders one row of the IPTV categories settings list for a lazy list's indexed items. Focus
 * works in a combined index space: the row index is offset by firstGroupIndex so rows share one
 * numbering with the slots before the first group, and focusedIndex is compared against that
 * number. Hidden state is looked up by the key PlaylistGroupKey.build makes from the playlist and
 * group. Two action chips follow the labels, and focusedActionIndex picks which chip shows focus
 * on the focused row.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.PlaylistGroupKey
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary

/**
 * Holds list-wide state for every row; invoke reads it per index and keeps nothing row-specific
 * between calls.
 */
class SettingsScreenIptvCategoriesSettingsLambdaInlinedItemsIndexedClosure10x2x0x3(
    private val items: List<String>,
    private val firstGroupIndex: Int,
    private val focusedIndex: Int,
    private val heldGroup: String?,
    private val playlistId: String,
    private val hiddenGroups: List<String>,
    private val heldAccent: Color,
    private val onToggleHidden: (String) -> Unit,
    private val focusedActionIndex: Int,
    private val onToggleHold: (String) -> Unit,
) {

    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val group = items[index]
        // Example: with firstGroupIndex 3, index 0 gives combinedIndex 3, so the first group is
        // focused when focusedIndex is 3; the same number is passed to settingsFocusSlot.
        val combinedIndex = firstGroupIndex + index
        val isFocused = focusedIndex == combinedIndex
        // The null check stops a null heldGroup from matching any row.
        val isHeld = heldGroup != null && group == heldGroup
        val visibilityKey = PlaylistGroupKey.build(playlistId, group)
        // The lookup uses the key built from playlistId and group, not the bare group name;
        // contains scans the list linearly.
        val isHidden = hiddenGroups.contains(visibilityKey)
        // Keyed on onToggleHidden and group, so one click object is reused across recompositions
        // and rebuilt when either changes.
        val rowClick = remember(onToggleHidden, group) {
            SettingsScreenIptvCategoriesSettingsClosure9x3x1x3x1x1(onToggleHidden, group)
        }
        Row(
            modifier = Modifier.settingsFocusSlot(combinedIndex).fillMaxWidth()
                .background(
                    when {
                        // Held is tested first, so a row that is both held and focused shows the
                        // accent tint, not the focus tint.
                        isHeld -> heldAccent.copy(alpha = 0.2f)
                        isFocused -> Color.White.copy(alpha = 0.08f)
                        else -> Color.Transparent
                    },
                    RoundedCornerShape(12.dp),
                )
                .then(if (isHeld) Modifier.border(2.dp, heldAccent, RoundedCornerShape(12.dp)) else Modifier)
                .clickable(onClick = rowClick)
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The swap icon and its spacer appear only on the held row.
            if (isHeld) {
                Icon(
                    Icons.Default.SwapVert,
                    contentDescription = stringResource(R.string.settings_cd_drag_reorder),
                    tint = heldAccent,
                    modifier = Modifier.size(20.dp),
                )
                Spacer(Modifier.width(8.dp))
            }
            // weight(1f) gives the labels the remaining width, keeping the chips at the row's end
            // and letting long names ellipsize.
            Column(Modifier.weight(1f)) {
                Text(
                    text = group,
                    style = ZenvariaTypography.body,
                    color = if (isFocused) TextPrimary else TextSecondary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = stringResource(
                        if (isHidden) R.string.settings_hidden else R.string.settings_visible
                    ),
                    style = ZenvariaTypography.caption,
                    color = TextSecondary.copy(alpha = 0.7f),
                )
            }
            val hideClick = remember(onToggleHidden, group) {
                SettingsScreenIptvCategoriesSettingsClosure9x3x1x3x2x2x1(onToggleHidden, group)
            }
            // The icon reflects the current state: VisibilityOff when hidden, Check when visible.
            CatalogActionChip(
                icon = if (isHidden) Icons.Default.VisibilityOff else Icons.Default.Check,
                focused = isFocused && focusedActionIndex == 0,
                onClick = hideClick,
            )
            Spacer(Modifier.width(6.dp))
            // onToggleHold receives the bare group name, not the visibility key.
            val holdClick = remember(onToggleHold, group) {
                SettingsScreenIptvCategoriesSettingsClosure9x3x1x3x2x3x1(onToggleHold, group)
            }
            CatalogActionChip(
                icon = Icons.Default.SwapVert,
                focused = isFocused && focusedActionIndex == 1,
                onClick = holdClick,
            )
        }
    }
}
