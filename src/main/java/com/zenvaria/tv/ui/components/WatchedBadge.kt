/*
 * Draws the watched check mark as a material icon tinted SuccessGreen, with the localized watched
 * string read out to accessibility services.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.R
import com.zenvaria.tv.ui.theme.SuccessGreen

/** The check mark of a watched title on its card, [size] wide. */
@Composable
fun WatchedBadge(modifier: Modifier = Modifier, size: Dp = 18.dp) {
    Icon(
        imageVector = Icons.Default.CheckCircle,
        contentDescription = stringResource(R.string.watched),
        tint = SuccessGreen,
        modifier = modifier.size(size).background(Color.Black.copy(alpha = 0.45f), CircleShape)
    )
}
