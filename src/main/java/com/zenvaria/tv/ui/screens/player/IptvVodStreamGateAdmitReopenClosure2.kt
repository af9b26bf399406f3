/*
 * A suspend function object that calls checkAccount with the captured account each time it is
 * invoked, the same call admitReopen makes.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.network.IptvAccountUsage
import com.zenvaria.tv.network.IptvProviderAccount

internal class IptvVodStreamGateAdmitReopenClosure2(
    private val checkAccount: suspend (IptvProviderAccount) -> IptvAccountUsage,
    private val account: IptvProviderAccount,
) : suspend () -> IptvAccountUsage {
    override suspend fun invoke(): IptvAccountUsage = checkAccount(account)
}
