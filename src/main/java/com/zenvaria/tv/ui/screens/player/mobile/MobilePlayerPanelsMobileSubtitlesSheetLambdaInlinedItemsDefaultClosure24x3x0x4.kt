/*
 * Draws one row of the lazy subtitle font list, labelled with the option's preference value. The
 * row counts as selected when that value matches the current subtitle font, ignoring case. A
 * selected row gets primary ink, semibold text and a check icon. Tapping the row runs a remembered
 * SubtitleFontSelectAction, which applies the font and pops the view stack.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zenvaria.tv.ui.screens.player.SubtitleFontOption

class MobilePlayerPanelsMobileSubtitlesSheetLambdaInlinedItemsDefaultClosure24x3x0x4(
    val items: List<SubtitleFontOption>,
    val subtitleFont: String,
    val onUpdateSubtitleFont: (String) -> Unit,
    val viewStack: SnapshotStateList<String>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val option = items.get(index)
        // The match ignores case, so a stored value of "serif" still marks an option "Serif" as
        // selected.
        val selected = option.preferenceValue.equals(subtitleFont, ignoreCase = true)
        val mobilePlayerTokens = MobilePlayerTokens
        // Kept across recompositions so clickable keeps the same interaction source; it is passed
        // with a null indication, so taps draw no ripple.
        val interactionSource = remember { MutableInteractionSource() }
        // Rebuilt only when the callback, the option or the view stack instance changes, so
        // clickable does not get a new lambda on every recomposition.
        val onClick = remember(onUpdateSubtitleFont, option, viewStack) {
            SubtitleFontSelectAction(onUpdateSubtitleFont, option, viewStack)
        }
        // SpaceBetween keeps the label at the start and pushes the check icon, when it is present,
        // to the end.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(mobilePlayerTokens.shapeCard)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = onClick
                )
                .padding(horizontal = 14.dp, vertical = 11.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = option.preferenceValue,
                color = if (selected) mobilePlayerTokens.inkPrimary else mobilePlayerTokens.inkSecondary,
                fontSize = 13.5.sp,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal
            )
            // Only the selected row gets a check, and the check has no content description.
            if (selected) {
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = mobilePlayerTokens.inkPrimary
                )
            }
        }
    }
}
