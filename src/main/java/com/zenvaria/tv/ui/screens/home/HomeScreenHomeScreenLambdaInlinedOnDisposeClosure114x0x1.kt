/*
 * Dispose result that does nothing when the effect leaves composition.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.DisposableEffectResult

class HomeScreenHomeScreenLambdaInlinedOnDisposeClosure114x0x1 : DisposableEffectResult {
    override fun dispose(): Unit = Unit
}
