/*
 * Tears down subtitle and live-service wiring when the enclosing effect leaves composition,
 * nulling each callback and provider before disconnecting the live service.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult

import com.zenvaria.tv.ui.screens.player.engine.exoplayer.AiSubtitleRenderersFactory

class PlayerScreenPlayerScreenContentLambdaInlinedOnDisposeClosure397x0x1(
    private val aiRenderersFactory: AiSubtitleRenderersFactory,
    private val viewModel: PlayerViewModel
) : DisposableEffectResult {
    override fun dispose() {
        // The ?. skips this step when the factory has no audio capture processor.
        aiRenderersFactory.audioCaptureProcessor?.onChunk = null
        aiRenderersFactory.autoSync.set(null)
        viewModel.bufferedReferenceIntervalsProvider = null
        viewModel.bufferedCueTextsProvider = null
        viewModel.bufferedReferenceCuesProvider = null
        viewModel.selectedTextTrackProvider = null
        viewModel.geminiLiveService.disconnect()
    }
}
