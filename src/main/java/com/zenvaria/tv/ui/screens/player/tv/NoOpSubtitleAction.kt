package com.zenvaria.tv.ui.screens.player.tv

/**
 * Click action of the subtitle language headers; selecting a header does nothing.
 */
internal object NoOpSubtitleAction : () -> Unit {
    /**
     * Shared singleton, so remembering it never allocates and the click lambda stays stable.
     */
    override operator fun invoke() = Unit
}
