/*
 * Wraps the Matroska subtitle index load as a suspend function object that runs the load on the IO
 * dispatcher and records success in a shared atomic flag.
 */
package com.zenvaria.tv.ui.screens.player.subtitles

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MatroskaIndexSourceLoadNowTimelineClosure(
        private val source: MatroskaIndexSource.HttpRangeSource,
        private val onDiagnostic: (String) -> Unit,
        private val completed: AtomicReference<Boolean?>
) : suspend (CoroutineScope) -> MatroskaSubtitleIndex.IndexedTimeline {
    // Loads the index on the IO dispatcher and flags completion once it is available.
    override suspend fun invoke(scope: CoroutineScope): MatroskaSubtitleIndex.IndexedTimeline =
            withContext(Dispatchers.IO) {
                // The flag is set only after load returns; if load throws, completed keeps its
                // prior value and the exception reaches the caller.
                MatroskaSubtitleIndex.load(source, onDiagnostic = onDiagnostic).also { completed.set(true) }
            }
}
