/*
 * Applies a caller's transform to one profile's stored taste inside a preferences edit and reports
 * through a shared reference whether anything changed.
 */
package com.zenvaria.tv.music

import androidx.datastore.preferences.core.MutablePreferences
import java.util.concurrent.atomic.AtomicReference

/** Read-modify-write taste; only writes and flags [changed] when the result differs. */
internal class MusicRepositoryUpdateTasteClosure2(
    private val profileId: String,
    private val repository: MusicRepository,
    private val transform: (MusicTaste) -> MusicTaste,
    private val changed: AtomicReference<Boolean?>,
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(prefs: MutablePreferences) {
        val key = MusicCloudKeys.taste(profileId)
        val before = repository.decodeTaste(prefs[key])
        val after = transform(before)
        if (after != before) {
            prefs[key] = repository.gson.toJson(after)
            // The flag is only ever set to true here; clearing it is left to whoever holds the
            // reference.
            changed.set(true)
        }
    }
}
