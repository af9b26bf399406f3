/*
 * A disposable effect that registers a row's list state in the shared rowStates map under the row
 * id while the effect is active. It removes the entry when the effect is disposed.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

internal class SportsGuidePaneSportsGuidePaneClosure15x2x1x5x5x15x1x1x4x1x1(
    private val rowStates: MutableMap<String, LazyListState>,
    private val row: SportsGuideRow,
    private val rowState: LazyListState
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        rowStates[row.id] = rowState
        // Removal uses the row id alone, so any state stored under that id at disposal time is
        // removed.
        return scope.onDispose {
            rowStates.remove(row.id)
        }
    }
}
