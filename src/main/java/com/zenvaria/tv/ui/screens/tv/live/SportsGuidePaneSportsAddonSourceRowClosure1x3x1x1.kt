/*
 * Resolves streams for each addon event in turn, pairs every stream with its event as a source
 * stop, and publishes the list into a Compose state. A loading flag stays raised for the whole
 * run.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.repository.SportsAddonStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException

internal class SportsGuidePaneSportsAddonSourceRowClosure1x3x1x1(
    private val events: List<SportsAddonEvent>,
    private val loading: MutableState<Boolean>,
    private val resolve: suspend (SportsAddonEvent) -> List<SportsAddonStream>,
    private val sources: MutableState<List<SportsAddonSourceStop>>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        loading.value = true
        try {
            val raw = mutableListOf<SportsAddonSourceStop>()
            events.forEach { event ->
                try {
                    resolve(event).forEach { stream -> raw += SportsAddonSourceStop(event, stream) }
                } catch (_: TimeoutCancellationException) {
                    // A timed-out addon contributes no sources; the remaining events still resolve.
                } catch (e: CancellationException) {
                    // Other cancellations, such as the caller's scope being cancelled, are
                    // rethrown so the loop stops. The timeout clause has to stay above this one
                    // because TimeoutCancellationException is a subtype of CancellationException.
                    throw e
                } catch (_: Exception) {
                    // A failing addon must not break the rest.
                }
            }
            // Keeps the first stop for each stream URL, so a stream returned by two events stays
            // under the earlier event in the list.
            sources.value = raw.distinctBy { it.stream.url }
        } finally {
            // Runs on success, on failure and on cancellation, so the flag never stays stuck at
            // true.
            loading.value = false
        }
    }
}
