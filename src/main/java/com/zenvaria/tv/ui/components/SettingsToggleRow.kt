/*
 * Draws one toggle row for a settings screen: a text column on the left and a display-only switch
 * on the right. The caller owns both the checked state and the focus state. The row only reports
 * the flipped value through onCheckedChange and restyles when isFocused changes.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.ui.theme.BackgroundElevated
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography

/**
 * A settings row with a title, an optional line below it and a switch. A click anywhere on the row
 * flips the switch; [isFocused] draws the accent outline the D-pad focus shows on TV.
 */
@Composable
fun SettingsToggleRow(
    title: String,
    subtitle: String?,
    isChecked: Boolean,
    isFocused: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // One shape serves both background and border, so the fill and the outline share the same
    // rounded corners.
    val shape = RoundedCornerShape(12.dp)
    // Background, border and clickable come before padding, so the highlight and the click area
    // cover the whole row, padding included.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(if (isFocused) BackgroundElevated else Color.Transparent, shape)
            .border(2.dp, if (isFocused) MaterialTheme.colorScheme.primary else Color.Transparent, shape)
            .clickable { onCheckedChange(!isChecked) }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // weight(1f) gives the texts all the width the switch leaves, so long titles wrap instead
        // of pushing the switch out.
        Column(Modifier.weight(1f).padding(end = 16.dp)) {
            Text(title, color = TextPrimary, style = ZenvariaTypography.body)
            // A null, empty or blank subtitle draws no second line.
            if (!subtitle.isNullOrBlank()) {
                Text(subtitle, color = TextSecondary, style = ZenvariaTypography.caption)
            }
        }
        // With a null callback the switch only shows the state and takes no clicks itself, so the
        // row click is the one place the value changes.
        Switch(checked = isChecked, onCheckedChange = null)
    }
}
