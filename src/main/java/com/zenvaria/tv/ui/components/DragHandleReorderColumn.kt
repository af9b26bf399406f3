package com.zenvaria.tv.ui.components

import androidx.compose.runtime.MutableFloatState

/** The dragged item's slide offset as it stands now. */
internal fun slideValue(slide: MutableFloatState): Float = slide.floatValue

/** Sets the dragged item's slide offset (one animation frame). */
internal fun setSlideValue(slide: MutableFloatState, value: Float) {
    slide.floatValue = value
}
