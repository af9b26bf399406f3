/*
 * Limits how often a channel moves to another source server after playback failures. Each channel
 * gets at most server count minus one switches, and the counter resets when playback starts or a
 * different channel fails.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.repository.IptvRepository

class LiveSourceFailover {
    private var channelId: String? = null
    private var switches = 0

    fun onPlaying() {
        switches = 0
    }

    suspend fun switchAfterFailure(
        repository: IptvRepository,
        channel: IptvChannel,
    ): Boolean {
        if (channel.id != channelId) {
            channelId = channel.id
            switches = 0
        }
        // With 3 servers, the third failure in a row returns false.
        if (switches >= repository.sourceServerCount(channel) - 1) return false
        if (repository.switchToNextSourceServer(channel).not()) return false
        switches++
        return true
    }
}
