/*
 * Singleton passed where a LayoutCoordinates callback is required; every call ignores its
 * argument.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.ui.layout.LayoutCoordinates

internal object NetflixHomeNetflixContentRowClosure6x2x1x3x2x1x1x1 : (LayoutCoordinates) -> Unit {
    // No-op layout callback.
    override fun invoke(coordinates: LayoutCoordinates) {}
}
