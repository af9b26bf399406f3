/*
 * Turns one Compose key event into a Service Home action by mapping it to a ServiceHomeKey,
 * passing it with focus, rows and filter to handleServiceHomeKey, and routing the result to an
 * injected callback. Keys that are not mapped return false so other handlers still see them.
 */
package com.zenvaria.tv.ui.screens.collections

import android.os.SystemClock
import androidx.compose.runtime.State
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.screens.home.HomeFocusState

/// Service Home remote-key handling: maps a key press to an action and dispatches it.
internal class ServiceHomeScreenServiceHomeContentClosure7x1(
    private val focusState: HomeFocusState,
    private val categories: List<Category>,
    private val hasMore: Map<String, Boolean>,
    private val billboard: MediaItem?,
    private val isRtl: Boolean,
    private val state: ServiceHomeUiState,
    private val showEmpty: Boolean,
    private val onFilter: (ServiceHome.Filter) -> Unit,
    private val onRetry: () -> Unit,
    private val onOpen: (MediaItem, Boolean) -> Unit,
    private val viewAllByRow: Map<String, ServiceHome.ViewAll>,
    private val onViewAll: (ServiceHome.ViewAll) -> Unit,
    private val latestOnBack: State<() -> Unit>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val key = event.nativeKeyEvent
        val code = serviceHomeKey(event) ?: return false
        // Key-up events of a mapped key are still reported as handled.
        if (event.type != KeyEventType.KeyDown) return true
        // Auto-repeats of a held SELECT or BACK are consumed without acting.
        if ((code == ServiceHomeKey.SELECT || code == ServiceHomeKey.BACK) && key.repeatCount > 0) return true

        // Uptime is sampled once per press, and showEmpty decides canRetry.
        when (val action = handleServiceHomeKey(
            key = code,
            focusState = focusState,
            rows = categories,
            hasMore = hasMore,
            billboard = billboard,
            isRtl = isRtl,
            now = SystemClock.elapsedRealtime(),
            selectedFilter = state.filter,
            canRetry = showEmpty,
        )) {
            ServiceHomeAction.Moved -> Unit
            is ServiceHomeAction.Filter -> if (action.filter != state.filter) {
                // Choosing the filter already in state.filter does nothing; a new one calls
                // startFilteredPage before onFilter.
                focusState.startFilteredPage()
                onFilter(action.filter)
            }
            ServiceHomeAction.Retry -> onRetry()
            is ServiceHomeAction.Open -> onOpen(action.item, action.play)
            is ServiceHomeAction.ViewAll -> viewAllByRow[action.rowId]?.let(onViewAll)
            ServiceHomeAction.OpenGrid -> onViewAll(ServiceHome.grid(state.filter))
            // The State is read at dispatch time, so the current back callback runs.
            ServiceHomeAction.Exit -> latestOnBack.value()
        }
        return true
    }
}
