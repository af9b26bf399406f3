/*
 * Lays out one tappable settings line with an optional divider below it. The whole padded row is
 * the click target. The left text column takes the remaining width, so the summary stays against
 * the right edge. A disabled row only dims the summary and stays clickable.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography

/**
 * A touch settings row: title and description on the left, the current [summary] on the right
 * (in the primary text colour while [enabled]). A sub-option is indented under the row above it.
 */
@Composable
fun MobileSettingsRow(
    title: String,
    description: String?,
    summary: String,
    enabled: Boolean,
    isSubOption: Boolean = false,
    showDivider: Boolean = true,
    onClick: () -> Unit,
) {
    Column(Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(start = if (isSubOption) 32.dp else 16.dp, end = 16.dp, top = 12.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // weight(1f) lets long titles wrap while the summary keeps its own width. The 16.dp
            // end padding keeps a gap between the two.
            Column(Modifier.weight(1f).padding(end = 16.dp)) {
                Text(title, color = TextPrimary, style = ZenvariaTypography.body)
                // A null or blank description draws no second line.
                if (!description.isNullOrBlank()) {
                    Text(description, color = TextSecondary, style = ZenvariaTypography.caption)
                }
            }
            Text(summary, color = if (enabled) TextPrimary else TextSecondary, style = ZenvariaTypography.caption)
        }
        // The divider is white at 8% alpha, so it stays faint on dark backgrounds.
        if (showDivider) HorizontalDivider(color = Color.White.copy(alpha = 0.08f))
    }
}
