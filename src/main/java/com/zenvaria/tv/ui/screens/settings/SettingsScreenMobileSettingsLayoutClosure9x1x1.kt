/*
 * Collects predictive back events: each event stores the edge the swipe started from and snaps the
 * progress animation to the event's progress without animating, so the UI tracks the gesture
 * directly.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableIntState

import kotlinx.coroutines.flow.FlowCollector

import androidx.activity.BackEventCompat

internal class SettingsScreenMobileSettingsLayoutClosure9x1x1<T>(
    private val progressAnimatable: Animatable<Float, AnimationVector1D>,
    private val swipeEdgeState: MutableIntState,
) : FlowCollector<BackEventCompat> {

    override suspend fun emit(value: BackEventCompat) {
        swipeEdgeState.intValue = value.swipeEdge
        progressAnimatable.snapTo(value.progress)
    }
}
