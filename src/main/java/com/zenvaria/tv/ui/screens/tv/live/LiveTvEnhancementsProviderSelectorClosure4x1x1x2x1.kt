/*
 * Handles D-pad presses for the provider selector. Keys first pass through mirrorHorizontalForRtl
 * with isRtl. Left and Right then select the neighbouring provider, setting focusedId before
 * calling onSelect. Up and Down call onMoveUp or onMoveDown, and Center or Enter re-select the
 * current provider.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.zenvaria.tv.ui.focus.mirrorHorizontalForRtl

/**
 * Keyboard handler for the provider selector.
 */
private class LiveTvEnhancementsProviderSelectorClosure4x1x1x2x1(
    private val isRtl: Boolean,
    private val providers: List<TvProviderFilter>,
    private val selectedIndex: Int,
    private val provider: TvProviderFilter,
    private val onSelect: (String) -> Unit,
    private val onMoveUp: () -> Unit,
    private val onMoveDown: () -> Unit,
    private val focusedId: MutableState<String>
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        // Only key-down events act, so one press moves once; key-up and other events return false
        // and are not consumed.
        if (event.type != KeyEventType.KeyDown) return false
        val mirrored = event.key.mirrorHorizontalForRtl(isRtl)
        return when (mirrored) {
            Key.DirectionLeft -> {
                // Clamped at 0, so Left on the first provider re-selects index 0.
                val prevIndex = (selectedIndex - 1).coerceAtLeast(0)
                val prevProvider = providers.getOrNull(prevIndex) ?: provider
                focusedId.value = prevProvider.id
                onSelect(prevProvider.id)
                true
            }
            Key.DirectionRight -> {
                // Clamped at lastIndex: with three providers, index 2 stays at 2. An empty list
                // gives -1, so getOrNull returns null and provider is used.
                val nextIndex = (selectedIndex + 1).coerceAtMost(providers.lastIndex)
                val nextProvider = providers.getOrNull(nextIndex) ?: provider
                focusedId.value = nextProvider.id
                onSelect(nextProvider.id)
                true
            }
            Key.DirectionUp -> { onMoveUp(); true }
            Key.DirectionDown -> { onMoveDown(); true }
            Key.DirectionCenter, Key.Enter -> { onSelect(provider.id); true }
            else -> false
        }
    }
}
