/*
 * Wraps MatroskaIndexSource.loadNow as a suspend function object that turns any failure into a
 * diagnostic message and a null result, then records on the shared entry whether a timeline came
 * back.
 */
package com.zenvaria.tv.ui.screens.player.subtitles

import kotlinx.coroutines.CoroutineScope

internal class MatroskaIndexSourceSharedLoadClosure1x3(
        private val url: String,
        private val headers: Map<String, String>,
        private val diagnostic: (String) -> Unit,
        private val entry: MatroskaIndexSource.SharedLoad
) : suspend (CoroutineScope) -> MatroskaSubtitleIndex.IndexedTimeline? {
    override suspend fun invoke(scope: CoroutineScope): MatroskaSubtitleIndex.IndexedTimeline? =
            try {
                // The trailing also runs on both the success and failure paths, so entry.produced
                // ends up true only for a non-null timeline.
                MatroskaIndexSource.loadNow(url, headers, diagnostic)
            } catch (t: Throwable) {
                diagnostic.invoke("matroska index failed: ${t.message}")
                null
            }.also { entry.produced = it != null }
}
