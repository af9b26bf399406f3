/*
 * Remembers when connectivity was last lost so classifyLiveDrop can judge a playback error against
 * current and recent network state.
 */
package com.zenvaria.tv.ui.screens.tv.live

class IptvNetworkWatch(val hasActiveNetwork: () -> Boolean) {
    private var lastOfflineAtMs: Long? = null

    fun classifyDrop(error: Throwable, nowMs: Long): LiveDrop {
        val hasNetwork = hasActiveNetwork()
        // A drop counts as recent only within 60,000 ms of the last offline time, and never before
        // the first one.
        val recent = lastOfflineAtMs?.let { nowMs - it < 60_000L } ?: false
        return classifyLiveDrop(error, hasNetwork, recent)
    }

    fun onConnectivity(connected: Boolean, nowMs: Long) {
        if (!connected && !hasActiveNetwork()) lastOfflineAtMs = nowMs
    }
}
