/*
 * Disposes every pending Coil request in list order when the disposable effect leaves composition.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.runtime.DisposableEffectResult
import coil.request.Disposable

class StackedMovieDeckStackedMovieDeckLambdaInlinedOnDisposeClosure1x11x0x1(private val pending: List<Disposable>) : DisposableEffectResult {
    override fun dispose() {
        for (disposable in pending) {
            disposable.dispose()
        }
    }
}
