package com.zenvaria.tv.ui.screens.music

import androidx.compose.ui.graphics.vector.ImageVector

/** A labelled menu entry with an optional icon. */
internal class MenuAction(
    val label: String,
    val icon: ImageVector? = null,
    val onClick: () -> Unit,
)
