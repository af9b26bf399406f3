/*
 * Provides one shared no-op BoxScope composable lambda for Box content slots.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

internal object PremiumEffectsComposables {
// Content that draws nothing
internal val emptyContent: @Composable BoxScope.() -> Unit = { }
}
