/*
 * A disposable effect that registers a card's focus requester in the shared cardFocus map while
 * the effect is active. The key pairs the row id with the card's event key, and the entry is
 * removed when the effect is disposed.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.focus.FocusRequester

internal class SportsGuidePaneSportsGuidePaneClosure15x2x1x5x5x15x1x1x4x2x1x1x3x1x1(
    private val row: SportsGuideRow,
    private val eventKeys: List<String>,
    private val index: Int,
    private val cardFocus: MutableMap<Pair<String, String>, FocusRequester>,
    private val requester: FocusRequester
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        // The pair is built once and captured by onDispose, so removal uses exactly the key that
        // was registered. An index outside eventKeys throws.
        val key = Pair(row.id, eventKeys[index])
        cardFocus[key] = requester
        return scope.onDispose {
            cardFocus.remove(key)
        }
    }
}
