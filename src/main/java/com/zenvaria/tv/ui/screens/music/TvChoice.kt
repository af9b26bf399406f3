package com.zenvaria.tv.ui.screens.music

import androidx.compose.ui.graphics.vector.ImageVector

/** A labelled choice with an optional icon and a click action. */
class TvChoice(val label: String, val icon: ImageVector? = null, val onClick: () -> Unit)
