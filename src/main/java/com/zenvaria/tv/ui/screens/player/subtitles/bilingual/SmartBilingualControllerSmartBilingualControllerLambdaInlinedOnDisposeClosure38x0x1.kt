/*
 * Runs when the effect is disposed. It sets the translation manager's onSecondaryLookup to null,
 * so the manager no longer calls a lookup belonging to the disposed composition.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

import androidx.compose.runtime.DisposableEffectResult
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleTranslationManager

class SmartBilingualControllerSmartBilingualControllerLambdaInlinedOnDisposeClosure38x0x1(
    private val manager: SubtitleTranslationManager
) : DisposableEffectResult {
    override fun dispose() {
        manager.onSecondaryLookup = null
    }
}
