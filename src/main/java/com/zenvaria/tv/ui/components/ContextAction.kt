/*
 * Describes one context menu entry: an id, a label resource number, an icon and a color that
 * defaults to textPrimary.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.zenvaria.tv.ui.theme.textPrimary

data class ContextAction(
    val id: String,
    val labelRes: Int,
    val icon: ImageVector,
    val color: Color = textPrimary
)
