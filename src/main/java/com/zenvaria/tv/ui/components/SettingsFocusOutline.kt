package com.zenvaria.tv.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The accent outline of a settings row that D-pad focus is on, rounded by [radius]. */
@Composable
fun Modifier.settingsFocusOutline(focused: Boolean, radius: Dp): Modifier =
    border(2.dp, if (focused) MaterialTheme.colorScheme.primary else Color.Transparent, RoundedCornerShape(radius))
