/*
 * Declares the top inset shared by library tab rows and a pill-shaped control used on the library
 * screen and in its sources menu. The control keeps its focus in local state and works out its
 * fill, border and content colour from selection and focus. Selection wins over focus for the
 * fill, and focus alone draws the white border.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Top padding of the library tab row below the TV top bar; screens reuse it under their own bars. */
val LibraryTabsTopInset = 72.dp

/**
 * A pill-shaped chip/button on a black (OLED) page: white-filled when [selected], outlined in
 * white while focused, with an optional leading [icon]. [compact] shrinks its padding and text.
 */
@Composable
fun OledControl(
    label: String,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    compact: Boolean = false,
    icon: ImageVector? = null,
    onClick: () -> Unit,
) {
    // Set only by onFocusChanged and forgotten when the control leaves composition, so a newly
    // composed control starts unfocused.
    var focused by remember { mutableStateOf(false) }
    // A percentage of 50 rounds each corner by half the shorter side, which gives a full pill at
    // any size.
    val shape = RoundedCornerShape(50)
    // Black content on the white selected fill and white content otherwise, so the label and icon
    // stay readable in both states.
    val content = if (selected) Color.Black else Color.White
    // Modifier order matters: clip comes before background so the fill takes the pill shape, and
    // padding comes after clickable so the padded area belongs to the touch target.
    Row(
        modifier = modifier
            .onFocusChanged { focused = it.isFocused }
            .clip(shape)
            .background(
                when {
                    // Selection is checked first, so a selected control keeps its solid white fill
                    // even while it is focused.
                    selected -> Color.White
                    focused -> Color.White.copy(alpha = 0.22f)
                    else -> Color.White.copy(alpha = 0.08f)
                }
            )
            .border(2.dp, if (focused) Color.White else Color.Transparent, shape)
            .clickable(onClick = onClick)
            .padding(
                horizontal = if (compact) 12.dp else 18.dp,
                vertical = if (compact) 6.dp else 10.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The icon takes the label's colour and a size that matches compact or regular text; it
        // has no content description, so the label alone names the control.
        if (icon != null) {
            Icon(icon, contentDescription = null, tint = content, modifier = Modifier.size(if (compact) 16.dp else 18.dp))
        }
        Text(
            text = label,
            color = content,
            fontSize = if (compact) 13.sp else 15.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}
