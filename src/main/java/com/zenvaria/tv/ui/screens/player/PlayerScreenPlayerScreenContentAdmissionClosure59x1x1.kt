/*
 * Wraps a PlayerViewModel as a suspend function from an IptvProviderAccount to its
 * IptvAccountUsage, so the lookup can be passed around as a function value.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.network.IptvAccountUsage
import com.zenvaria.tv.network.IptvProviderAccount

/**
 * Bound reference to [PlayerViewModel.iptvAccountUsage].
 */
internal class PlayerScreenPlayerScreenContentAdmissionClosure59x1x1(
    private val viewModel: PlayerViewModel,
) : suspend (IptvProviderAccount) -> IptvAccountUsage? {
    override suspend fun invoke(
        account: IptvProviderAccount,
    ): IptvAccountUsage? = viewModel.iptvAccountUsage(account)
}
