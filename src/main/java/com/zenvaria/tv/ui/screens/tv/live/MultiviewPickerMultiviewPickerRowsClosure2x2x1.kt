/*
 * Produces the picker rows for a produceState scope. It reads the current query and open group,
 * waits 200 ms when there is search text, and then computes the rows on Dispatchers.Default. The
 * result is published through scope.value only after the computation finishes.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.State
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class MultiviewPickerMultiviewPickerRowsClosure2x2x1(
    private val queryState: MutableState<String>,
    private val openGroupState: MutableState<String?>,
    private val catalog: MultiviewChannelCatalog?,
    private val candidates: List<MultiviewTile>,
    private val tabState: MutableState<PickerTab?>,
    private val favoritesState: State<List<EnrichedChannel>?>,
    private val groupsState: State<List<MultiviewGroup>>,
    private val present: Set<String>,
) : suspend (ProduceStateScope<List<PickerRow>?>) -> Unit {
    override suspend fun invoke(scope: ProduceStateScope<List<PickerRow>?>) {
        // Trimming means a query of only whitespace counts as empty, so it skips both the delay
        // and the search.
        val q = queryState.value.trim()
        val openGroup = openGroupState.value
        // Debounce search input before recomputing the rows.
        if (q.isNotEmpty()) delay(200)
        // Running on the Default dispatcher keeps search and filtering of long channel lists off
        // the main thread.
        scope.value = withContext(Dispatchers.Default) {
            PickerRowsComputation.compute(
                catalog,
                q,
                candidates,
                openGroup,
                tabState,
                favoritesState,
                groupsState,
                present,
            )
        }
    }
}
