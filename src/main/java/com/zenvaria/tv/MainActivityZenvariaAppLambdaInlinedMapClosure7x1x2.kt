package com.zenvaria.tv

import com.zenvaria.tv.data.model.Profile
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps each emitted profile in a loaded state before passing it downstream.
 */
class MainActivityZenvariaAppLambdaInlinedMapClosure7x1x2<T>(
    private val downstream: FlowCollector<ActiveProfileLoadState>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast fails with ClassCastException if a non-Profile value reaches this collector.
        downstream.emit(ActiveProfileLoadState.Loaded(value as Profile))
    }
}
