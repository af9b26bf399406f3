/*
 * Chooses the picker's opening tab at most once, after the favourites list has loaded.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/**
 * Picks the first tab once the favourites are known: favourites when there are any, else the
 * playing channel's group when it has channels, else the group list. A tab already chosen stays.
 */
internal class MultiviewPickerMultiviewPickerClosure2x1x1(
    private val hasChannels: Boolean,
    private val favoritesState: State<List<EnrichedChannel>?>,
    private val tab: MutableState<PickerTab?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A tab already set, by an earlier call or by the user, is never replaced.
        if (tab.value != null) return
        // Null favourites mean they are still loading, and the choice waits for a later call.
        val favorites = favoritesState.value ?: return
        tab.value = when {
            favorites.isNotEmpty() -> PickerTab.Favorites
            // hasChannels is fixed at construction; with no favourites and no channels the group
            // list opens.
            hasChannels -> PickerTab.Group
            else -> PickerTab.Groups
        }
    }
}
