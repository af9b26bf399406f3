package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.util.ObservedFrameRateCache

import kotlinx.coroutines.flow.FlowCollector

/** Feeds the cache with each observed positive content frame rate. */
internal class PlayerScreenPlayerScreenContentClosure12x1x1(
    private val observedFrameRates: ObservedFrameRateCache,
    private val key: String,
) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        // Zero or negative rates are skipped, so only real observed rates are stored under this
        // key.
        if (value > 0f) observedFrameRates.record(key, value)
    }
}
