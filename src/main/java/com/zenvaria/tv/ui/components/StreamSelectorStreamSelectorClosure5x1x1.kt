package com.zenvaria.tv.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.flow.FlowCollector
import androidx.activity.BackEventCompat

/**
 * Collector that stores the swipe edge of each emitted event in Compose
 * state, then snaps the progress animatable to the event's progress.
 */
internal class StreamSelectorStreamSelectorClosure5x1x1(
    private val progressAnimatable: Animatable<Float, AnimationVector1D>,
    private val swipeEdge: MutableIntState
) : FlowCollector<BackEventCompat> {
    /**
     * The edge is stored before the snap so state read on the next frame matches the new progress.
     */
    override suspend fun emit(value: BackEventCompat) {
        com.zenvaria.tv.ui.components.setSwipeEdge(swipeEdge, value.swipeEdge)
        progressAnimatable.snapTo(value.progress)
    }
}
