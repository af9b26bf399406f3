/*
 * Sorts a failed live stream by cause, using the network state and the error's cause chain, and
 * offers a bounded wait for the network to come back before a retry.
 */
package com.zenvaria.tv.ui.screens.tv.live

import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Why a live stream stopped: the device lost its network, the connection to the provider broke
 * in a way that may be the provider closing it (for example at its connection limit), or
 * anything else (a stream the player cannot read).
 */
enum class LiveDrop { NetworkLost, Ambiguous, Other }

/**
 * Sorts a playback [error]: with no network, or one lost shortly before ([recentOffline]), the
 * network is to blame; a network or HTTP failure anywhere in its causes may be the provider's
 * doing; everything else is another fault.
 */
fun classifyLiveDrop(error: Throwable, hasNetwork: Boolean, recentOffline: Boolean): LiveDrop = when {
    // Network state is checked first, so an IOException while offline still counts as NetworkLost.
    !hasNetwork || recentOffline -> LiveDrop.NetworkLost
    // Walks the error and its causes, at most 16 in all, so a long or looping chain still ends.
    generateSequence(error) { it.cause }.take(16).any { it is IOException } -> LiveDrop.Ambiguous
    else -> LiveDrop.Other
}

/**
 * Waits until [hasActiveNetwork] answers true again, checking every half second, for at most
 * thirty seconds; then the caller tries the stream either way.
 */
suspend fun awaitLiveNetwork(hasActiveNetwork: () -> Boolean) {
    // On timeout withTimeoutOrNull returns null instead of throwing, so the function just returns
    // after about 30 seconds; an active network returns at once with no delay.
    withTimeoutOrNull(30_000L) {
        while (!hasActiveNetwork()) delay(500L)
    }
}
