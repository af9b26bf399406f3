/*
 * Picks something to play for a sports guide event from its addon sources, or opens the event's
 * details sheet when nothing plays. Sources that are live, have no start time or have already
 * started are tried first. If none of them qualify, every source is tried. A failed resolve counts
 * as no streams, but cancellation and throwables that aren't Exceptions are rethrown.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.repository.SportsAddonStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Plays the first addon source of the event that resolves to a watchable stream,
 * preferring sources that are live or already started, and falls back to the
 * event's details sheet.
 */
internal class SportsGuidePaneSportsGuidePaneHeroActionsClosure1x1x1(
    private val event: SportsGuideEvent,
    private val onPlayAddon: (SportsAddonEvent, SportsAddonStream) -> Unit,
    private val from: FocusRequester,
    private val now: Long,
    private val resolveAddon: suspend (SportsAddonEvent) -> List<SportsAddonStream>,
    private val navigationJob: MutableState<Job?>,
    private val navigationTarget: MutableState<Pair<String, String>?>,
    private val returnFocus: MutableState<FocusRequester?>,
    private val showDetails: MutableState<Boolean>,
    private val selected: MutableState<SportsGuideEvent?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With now = 100, a source starting at 50 is kept, and one starting at 200 is dropped
        // unless isLive(100) is true.
        val sources = event.addonSources
            .filter { source ->
                source.isLive(now) || source.startsAt == null || source.startsAt <= now
            }
            .ifEmpty { event.addonSources }
        // Sources are resolved one at a time, and the loop stops at the first one that gives a
        // stream.
        val playableSource = sources.firstNotNullOfOrNull { source ->
            val streams = runCatching { resolveAddon(source) }
                .getOrElse { error ->
                    if (error is CancellationException || error !is Exception) throw error
                    emptyList()
                }
            sportsWatchStream(streams)?.let { stream -> source to stream }
        }
        if (playableSource != null) {
            onPlayAddon(playableSource.first, playableSource.second)
        } else {
            // This also runs when the event has no addon sources.
            openSheet(navigationJob, navigationTarget, returnFocus, showDetails, selected, event, from)
        }
    }
}
