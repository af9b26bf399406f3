/*
 * Shared empty callback object whose invocation has no effect at all.
 */
package com.zenvaria.tv.ui.screens.home

internal object LandscapeHomeRowsLayerLandscapeHomeRowsLayerClosure7x1x1x4x2x3x1x3x2x1 : () -> Unit {
    override fun invoke() = Unit
}
