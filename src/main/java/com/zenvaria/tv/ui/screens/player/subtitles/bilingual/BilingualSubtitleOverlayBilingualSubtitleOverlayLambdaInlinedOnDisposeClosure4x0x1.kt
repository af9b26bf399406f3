/*
 * Compose calls dispose when the effect's keys change or the overlay leaves composition, and the
 * held manager is then set back to BILINGUAL display mode.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import androidx.compose.runtime.DisposableEffectResult
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleTranslationManager

// Restores bilingual display mode when the overlay leaves composition.
class BilingualSubtitleOverlayBilingualSubtitleOverlayLambdaInlinedOnDisposeClosure4x0x1(
    private val manager: SubtitleTranslationManager
) : DisposableEffectResult {
    override fun dispose() {
        manager.setDisplayMode(BilingualDisplayMode.BILINGUAL)
    }
}
