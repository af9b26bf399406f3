/*
 * Exposes subtitleIndexReady on the receiver, cast to PlayerViewModel, as a Boolean check with no
 * arguments.
 */
package com.zenvaria.tv.ui.screens.player

internal class PlayerViewModelFindBestSubtitleMatchPrimaryScoredCollectedClosure1x1(private val receiver: Any?) :
    () -> Boolean {
    override fun invoke(): Boolean = (receiver as PlayerViewModel).subtitleIndexReady()
}
