/*
 * Applies a setting change to the UI state at once, then writes it to DataStore on the IO
 * dispatcher inside a coroutine on the given scope. Writes are grouped per preference key in a
 * Pending record tied to the profile that was active when the write began. A shared revision
 * counter marks which write is the latest, so only that write rolls back, reports a failure or
 * triggers sync. Sync callbacks go through syncSafely, so their errors reach onSyncFailure instead
 * of the save path.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SettingsPreferenceWriter(
    private val store: DataStore<Preferences>,
    private val state: MutableStateFlow<SettingsUiState>,
    private val scope: CoroutineScope,
    private val profileId: () -> String,
    private val onSaved: suspend () -> Unit,
    private val onFailure: (Exception) -> Unit,
    private val onSyncFailure: (Exception) -> Unit = onFailure,
    private val onCommitted: () -> Unit = {}
) {
    // In-flight writes for one key; rollback restores the value to show if the latest write fails.
    private class Pending(
        val profile: String,
        var rollback: (SettingsUiState) -> SettingsUiState,
        var latest: Long = 0,
        var count: Int = 0,
        var committed: Boolean = false
    )

    // Grows by one on every save across all keys, so each write gets a distinct version number.
    private var revision = 0L
    // Keyed by preference name, and an entry is removed once its last in-flight write finishes.
    private val pending = mutableMapOf<String, Pending>()

    // Cancellation is rethrown so the coroutine still stops, and any other exception goes to
    // onSyncFailure.
    private suspend fun syncSafely(action: suspend () -> Unit) {
        try { action() } catch (error: CancellationException) { throw error } catch (error: Exception) { onSyncFailure(error) }
    }

    fun <T> save(
        key: Preferences.Key<T>, value: T, read: SettingsUiState.() -> T,
        write: SettingsUiState.(T) -> SettingsUiState, sync: Boolean = true,
        afterSave: suspend () -> Unit = onSaved
    ) {
        val currentProfile = profileId(); val old = state.value.read(); val id = key.name
        // An entry from another profile is replaced, and the new entry's rollback restores the
        // value shown before this edit.
        val op = pending[id]?.takeIf { it.profile == currentProfile } ?: Pending(currentProfile, { it.write(old) }).also { pending[id] = it }
        // For two quick saves on one key, versions 1 and 2 give latest = 2 and count = 2, so a
        // failure of write 1 changes nothing.
        val version = ++revision; op.latest = version; op.count++; state.update { it.write(value) }
        // UNDISPATCHED runs the body at once up to the IO switch, and the finally block below
        // removes the map entry only if it is still this op.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            try {
                try {
                    withContext(Dispatchers.IO) {
                        store.edit { it[key] = value }
                        // After a commit, any later failure reverts to this stored value rather
                        // than the value before the edit.
                        op.rollback = { it.write(value) }; op.committed = true
                        if (sync) onCommitted()
                    }
                } catch (e: CancellationException) { throw e
                } catch (e: Exception) {
                    // If an earlier write on this key was committed, that stored value is still
                    // synced after the rollback.
                    if (op.latest == version && profileId() == currentProfile) { state.update(op.rollback); onFailure(e); if (sync && op.committed) syncSafely(onSaved) }
                    return@launch
                }
                // If the scope was cancelled during the write, sync is skipped.
                ensureActive()
                // After a profile switch, the caller's afterSave is swapped for the default
                // onSaved.
                if (sync && op.latest == version) syncSafely(if (profileId() == currentProfile) afterSave else onSaved)
            } finally { op.count--; if (op.count == 0 && pending[id] === op) pending.remove(id) }
        }
    }
}
