/*
 * Assigns three lambdas on the view model that defer to the renderers factory. Later view-model
 * requests for an index therefore read the factory's buffered subtitle data at call time.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.ui.screens.player.engine.exoplayer.AiSubtitleRenderersFactory

import kotlinx.coroutines.CoroutineScope

/**
 * Wires the three buffered-subtitle providers (reference intervals, cue texts,
 * and reference cues) to the player's [AiSubtitleRenderersFactory].
 */
internal class PlayerScreenPlayerScreenContentClosure20x1(
    private val viewModel: PlayerViewModel,
    private val aiRenderersFactory: AiSubtitleRenderersFactory,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Each lambda passes its index straight through to the factory. The scope argument is
        // unused.
        viewModel.bufferedReferenceIntervalsProvider =
            { index -> aiRenderersFactory.extractBufferedReferenceIntervals(index) }
        viewModel.bufferedCueTextsProvider =
            { index -> aiRenderersFactory.extractBufferedCueTexts(index) }
        viewModel.bufferedReferenceCuesProvider =
            { index -> aiRenderersFactory.extractBufferedReferenceCues(index) }
    }
}
