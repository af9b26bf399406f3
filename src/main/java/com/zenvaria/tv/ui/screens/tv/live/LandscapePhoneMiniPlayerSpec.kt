package com.zenvaria.tv.ui.screens.tv.live

/**
 * Sizing of the mini player in phone landscape.
 */
data class LandscapePhoneMiniPlayerSpec(
    val videoWidthDp: Int,
    val videoHeightDp: Int,
    val outerVerticalPaddingDp: Int,
    val showDescription: Boolean,
    val showNextProgramme: Boolean,
) {
    /**
     * Only one padding value is added, e.g. 180 + 16 = 196.
     */
    val totalHeightDp: Int get() = videoHeightDp + outerVerticalPaddingDp
}
