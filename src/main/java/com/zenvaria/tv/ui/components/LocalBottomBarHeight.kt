package com.zenvaria.tv.ui.components

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Height of the phone's bottom bar, so bottom sheets end above it; 0 where there is none. */
val LocalBottomBarHeight = compositionLocalOf<Dp> { 0.dp }
