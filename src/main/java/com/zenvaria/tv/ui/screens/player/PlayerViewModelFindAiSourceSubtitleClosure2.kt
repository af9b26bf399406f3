/*
 * Turns a language string into the result of normalizeLanguage on the receiver, which is cast to
 * PlayerViewModel on each call.
 */
package com.zenvaria.tv.ui.screens.player

internal class PlayerViewModelFindAiSourceSubtitleClosure2(private val receiver: Any?) :
    (String) -> String {
    override fun invoke(p1: String): String = (receiver as PlayerViewModel).normalizeLanguage(p1)
}
