/*
 * Drives the modal that adds a media item to, or removes it from, personal lists. open loads the
 * item's choices into a nullable StateFlow, toggle changes one list's membership in the background
 * and reports a message through onResult, and close clears the state. Background results are
 * written only while the state still holds the same item.
 */
package com.zenvaria.tv.ui.components

import android.content.Context
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.repository.PersonalListsRepository
import com.zenvaria.tv.data.repository.PersonalListsRepository.Choice
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Controller for the list-picker modal. State is keyed by media identity,
 * so a late result for a closed item never changes another item's state.
 */
class PersonalListPicker(
    private val scope: CoroutineScope,
    private val repository: PersonalListsRepository,
    private val context: Context,
    private val onResult: (String, Boolean) -> Unit,
) {
    /**
     * Snapshot shown by the modal; busyKeys holds the keys of lists whose membership update is
     * still running.
     */
    data class State(
        val item: MediaItem,
        val isLoading: Boolean = true,
        val choices: List<Choice> = emptyList(),
        val busyKeys: Set<String> = emptySet(),
    )

    private val _state = MutableStateFlow<State?>(null)
    val state: StateFlow<State?> = _state.asStateFlow()

    /** True when a list provider is configured (enables the action). */
    suspend fun isAvailable(): Boolean = runCatching { repository.hasProvider() }
        .onFailure { if (it is CancellationException) throw it }
        .getOrDefault(false)

    fun open(item: MediaItem) {
        // Items with a zero or negative id are ignored and leave the current state as it is.
        if (item.id <= 0) return
        _state.value = State(item = item)
        scope.launch {
            // A failed load, other than cancellation, shows an empty list of choices rather than
            // an error.
            val choices = runCatching { repository.choicesFor(item.mediaType, item.id) }
                .onFailure { if (it is CancellationException) throw it }
                .getOrDefault(emptyList())
            _state.update { state ->
                // Ignore a refresh that finished after the user moved to another
                // item or closed the modal.
                if (state?.item == item) state.copy(isLoading = false, choices = choices) else state
            }
        }
    }

    fun close() {
        _state.value = null
    }

    fun toggle(choice: Choice) {
        val current = _state.value ?: return
        val key = choice.list.key
        // A second press on a list that is still updating is dropped, but other lists may be
        // toggled meanwhile.
        if (key in current.busyKeys) return
        val item = current.item
        // For example, a choice with contains true asks for removal; on success its row becomes
        // false and the removed-from message is sent.
        val desired = !choice.contains
        _state.update { it?.copy(busyKeys = it.busyKeys + key) }
        scope.launch {
            val ok = repository.setMembership(choice.list, item.mediaType, item.id, desired)
            // Apply only to the same item. Multiple list updates can remain
            // busy at once.
            _state.update { state ->
                if (state?.item != item) {
                    state
                } else {
                    state.copy(
                        choices = if (ok) {
                            state.choices.map { row ->
                                if (row.list.key == key) row.copy(contains = desired) else row
                            }
                        } else {
                            // On failure the rows stay as they were, but the busy key is still
                            // cleared so the list can be tried again.
                            state.choices
                        },
                        busyKeys = state.busyKeys - key,
                    )
                }
            }
            val message = when {
                !ok -> context.getString(R.string.list_update_failed, choice.list.title)
                desired -> context.getString(R.string.list_added_to, choice.list.title)
                else -> context.getString(R.string.list_removed_from, choice.list.title)
            }
            // The message is reported even if the modal was closed or moved to another item
            // meanwhile.
            onResult(message, ok)
        }
    }
}
