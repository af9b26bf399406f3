/*
 * Runs as a suspending block over a coroutine scope. Each time it runs, it reads the
 * live-translation flag from the captured UI state to choose the chunk callback.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.ui.screens.player.engine.exoplayer.AiSubtitleRenderersFactory

import kotlinx.coroutines.CoroutineScope

/**
 * Installs the audio-chunk callback while live audio translation is active,
 * and clears it otherwise.
 */
internal class PlayerScreenPlayerScreenContentClosure19x1(
    private val aiRenderersFactory: AiSubtitleRenderersFactory,
    private val uiState: PlayerUiState,
    private val viewModel: PlayerViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If the factory has no audio capture processor, the whole call is skipped and nothing is
        // set.
        aiRenderersFactory.audioCaptureProcessor?.setOnChunk(
            if (uiState.isLiveAudioTranslating) {
                { chunk, offsetMs ->
                    viewModel.geminiLiveService.sendAudioChunk(chunk, offsetMs)
                }
            } else {
                null
            }
        )
    }
}
