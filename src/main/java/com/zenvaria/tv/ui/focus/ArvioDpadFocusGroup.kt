package com.zenvaria.tv.ui.focus

import androidx.compose.foundation.focusGroup
import androidx.compose.ui.Modifier

/**
 * Makes a row of cards one D-pad focus group: Left and Right move within it first, and focus
 * that enters it from outside lands on its cards as a group.
 */
fun Modifier.arvioDpadFocusGroup(): Modifier = this.focusGroup()
