/*
 * Clears the embedded subtitle store when the effect is disposed, emptying it as the player screen
 * content leaves composition.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult

import com.zenvaria.tv.ui.screens.player.subtitles.bilingual.EmbeddedSubtitleStore

class PlayerScreenPlayerScreenContentLambdaInlinedOnDisposeClosure472x0x1(
    private val embeddedSubtitleStore: EmbeddedSubtitleStore
) : DisposableEffectResult {
    override fun dispose() {
        embeddedSubtitleStore.clear()
    }
}
