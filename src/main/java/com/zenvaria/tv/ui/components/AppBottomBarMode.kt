/*
 * Names the two bottom-bar layouts: a standard bar and a landscape rail.
 */
package com.zenvaria.tv.ui.components

enum class AppBottomBarMode {
    STANDARD,
    LANDSCAPE_RAIL,
}
