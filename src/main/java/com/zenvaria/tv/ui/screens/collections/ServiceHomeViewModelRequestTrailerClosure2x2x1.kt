package com.zenvaria.tv.ui.screens.collections

import kotlinx.coroutines.CoroutineScope

/** Resolves the trailer's playback source ahead of time; the result and any failure are ignored here. */
internal class ServiceHomeViewModelRequestTrailerClosure2x2x1(
        private val viewModel: ServiceHomeViewModel,
        private val trailer: String
) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
                // Failures are swallowed so a bad trailer id or extraction error cannot fail the
                // caller's scope.
                runCatching {
                                viewModel.youTubeExtractor.extractPlaybackSource("https://www.youtube.com/watch?v=$trailer")
                        }
        }
}
