/*
 * Suspend function object that passes an IPTV provider account to the view model's usage lookup
 * and returns that result unchanged.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.network.IptvAccountUsage
import com.zenvaria.tv.network.IptvProviderAccount

/** Reference to [PlayerViewModel.iptvAccountUsage] bound to the given receiver. */
internal class PlayerScreenPlayerScreenContentExoPlayerOnPlayerErrorClosure1x2x3x1(
    private val receiver: Any
) : suspend (IptvProviderAccount) -> IptvAccountUsage {
    override suspend fun invoke(account: IptvProviderAccount): IptvAccountUsage {
        // The receiver is typed Any and cast here, so anything other than a PlayerViewModel throws
        // ClassCastException.
        return (receiver as PlayerViewModel).iptvAccountUsage(account)
    }
}
