/*
 * Builds the service home screen's trailer settings from profile home preferences, copying four
 * trailer fields across unchanged.
 */
package com.zenvaria.tv.ui.screens.collections

import com.zenvaria.tv.ui.screens.home.HomeProfilePreferences

/**
 * Values pass straight through, so trailerDelaySeconds is neither converted nor clamped here.
 */
internal fun HomeProfilePreferences.toTrailerSettings() =
        ServiceHomeTrailerSettings(
                autoPlay = trailerAutoPlay,
                inCards = trailerInCards,
                soundEnabled = trailerSoundEnabled,
                delaySeconds = trailerDelaySeconds
        )
