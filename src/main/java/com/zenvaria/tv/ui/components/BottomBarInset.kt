package com.zenvaria.tv.ui.components

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Height a phone bottom bar covers at the foot of a screen; none unless a host provides one. */
val LocalBottomBarInset = staticCompositionLocalOf<Dp> { 0.dp }
