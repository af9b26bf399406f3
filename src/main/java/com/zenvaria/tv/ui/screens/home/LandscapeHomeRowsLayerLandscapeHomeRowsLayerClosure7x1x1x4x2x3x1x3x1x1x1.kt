/*
 * Singleton no-op callback; invoking it does nothing but return Unit.
 */
package com.zenvaria.tv.ui.screens.home

internal object LandscapeHomeRowsLayerLandscapeHomeRowsLayerClosure7x1x1x4x2x3x1x3x1x1x1 : () -> Unit {
    override fun invoke() = Unit
}
