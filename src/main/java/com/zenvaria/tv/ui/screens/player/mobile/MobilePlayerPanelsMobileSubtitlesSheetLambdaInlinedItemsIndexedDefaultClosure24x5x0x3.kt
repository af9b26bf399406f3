/*
 * Draws one row of the mobile subtitles sheet for a lazy list. Invoked with a LazyItemScope and an
 * index, it reads the subtitle at that index from items and compares its id with selectedSubtitle
 * to choose the selected styling. It builds a display label, falling back to a formatted track
 * name when the subtitle has none, and checks that label for hearing-impaired markers. The row
 * shows a check mark or a same-width spacer, then the label and a line of badges, and a tap runs a
 * handler built from onSelectSubtitle, the subtitle and onClose.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Subtitle

class MobilePlayerPanelsMobileSubtitlesSheetLambdaInlinedItemsIndexedDefaultClosure24x5x0x3(
    private val items: List<Subtitle>,
    private val selectedSubtitle: Subtitle?,
    private val onSelectSubtitle: (Subtitle) -> Unit,
    private val onClose: () -> Unit,
    private val currentLang: String?
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The list must call this only with indices below items.size, because List indexing throws
        // otherwise.
        val subtitle = items[index]
        // Selection is matched by id rather than object identity, so a separate instance with the
        // same id still shows as selected.
        val isSelected = selectedSubtitle?.id == subtitle.id
        // A blank or empty label falls back to the resource string, filled with the display name
        // of currentLang (an empty string when it is null) and a 1-based track number, so index 2
        // shows as track 3.
        val label = subtitle.label.takeIf { it.isNotBlank() } ?: stringResource(
            R.string.mplayer_language_track,
            (currentLang ?: "").subtitleLanguageDisplayName(),
            index + 1
        )
        // Hearing-impaired tracks are recognised by their label
        val isSdh = label.contains("sdh", true) || label.contains("cc", true) || label.contains("hearing", true)
        Row(
            Modifier
                .fillMaxWidth()
                .clip(MobilePlayerTokens.shapeCard)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = remember(onSelectSubtitle, subtitle, onClose) {
                        // This is remembered on its three inputs, so the click handler is rebuilt
                        // only when one of them changes; indication is null, so taps show no
                        // ripple.
                        MobilePlayerPanelsMobileSubtitlesSheetClosure18x5x1x2x2x1(onSelectSubtitle, subtitle, onClose)
                    }
                )
                .padding(horizontal = 14.dp, vertical = 11.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Weight 1 lets the inner row take the width left in the outer row.
            Row(
                Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (isSelected) {
                    Icon(
                        Icons.Default.Check,
                        contentDescription = null,
                        tint = MobilePlayerTokens.inkPrimary,
                        modifier = Modifier.size(16.dp)
                    )
                } else {
                    // The spacer matches the 16 dp icon, so labels stay aligned whether or not the
                    // row is selected.
                    Spacer(Modifier.width(16.dp))
                }
                Column(verticalArrangement = Arrangement.Top) {
                    Text(
                        label,
                        color = if (isSelected)
                            MobilePlayerTokens.inkPrimary
                        else
                            MobilePlayerTokens.inkSecondary,
                        fontSize = 13.5.sp,
                        fontWeight = if (isSelected)
                            FontWeight.SemiBold
                        else
                            FontWeight.Normal
                    )
                    Row(
                        Modifier.padding(top = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // An embedded track shows only the embedded badge, even when it has a
                        // provider; a non-embedded track with a blank provider gets no source
                        // badge.
                        if (subtitle.isEmbedded) {
                            SubtitleBadge(stringResource(R.string.mplayer_badge_embedded))
                        } else if (subtitle.provider.isNotBlank()) {
                            SubtitleBadge(subtitle.provider)
                        }
                        // The SDH and forced badges do not depend on the source badge, so one row
                        // can show up to three badges.
                        if (isSdh) {
                            SubtitleBadge("SDH")
                        }
                        if (subtitle.isForced) {
                            SubtitleBadge(stringResource(R.string.settings_value_forced))
                        }
                    }
                }
            }
        }
    }
}
