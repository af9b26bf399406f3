/*
 * Carries the result of letting a home channel preview in, and parks the hero's player when that
 * preview ends.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.media3.common.Player
import com.zenvaria.tv.network.IptvStreamSession

/** A home preview let in: the stream [session] it counts against (null for an unmetered channel). */
class HomeIptvPreviewAdmission(val session: IptvStreamSession?)

/**
 * The hero's player as home's preview leaves: stopped and emptied when it [hadSession] (its
 * connection goes back to the provider), else only paused.
 */
fun Player.leaveHomeHeroPreview(hadSession: Boolean) {
    /**
     * Only a preview with a session is stopped and emptied; otherwise pause keeps the player's
     * prepared media.
     */
    if (hadSession) {
        stop()
        clearMediaItems()
    } else {
        pause()
    }
}
