package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.ui.screens.tv.live.rememberIptvNetworkWatch

/**
 * Returns the selected source only when it still matches the url being played, otherwise null.
 */
internal fun iptvVodStreamFor(selected: StreamSource?, url: String): StreamSource? =
    selected?.takeIf { it.url == url }

@Composable
internal fun rememberIptvVodGate(): IptvVodStreamGate {
    val network = rememberIptvNetworkWatch()
    // Only the first network watch is kept; later recompositions reuse the same gate.
    return remember { IptvVodStreamGate(network = network) }
}
