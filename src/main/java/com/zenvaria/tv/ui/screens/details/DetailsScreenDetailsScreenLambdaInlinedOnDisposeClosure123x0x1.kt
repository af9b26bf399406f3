/*
 * Cleanup result for a disposable effect; on dispose it cancels the view model's stream prefetch.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.runtime.DisposableEffectResult

class DetailsScreenDetailsScreenLambdaInlinedOnDisposeClosure123x0x1(
    private val viewModel: DetailsViewModel
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.cancelStreamPrefetch()
    }
}
