/*
 * A suspend function object that calls checkAccount with the captured policy's account, the same
 * panel question recoverRung asks for an ambiguous drop.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.repository.IptvStreamPolicy
import com.zenvaria.tv.network.IptvAccountUsage
import com.zenvaria.tv.network.IptvProviderAccount

internal class IptvVodStreamGateRecoverRungAnswerClosure(
    private val checkAccount: suspend (IptvProviderAccount) -> IptvAccountUsage,
    private val current: IptvStreamPolicy,
) : suspend () -> IptvAccountUsage {
    override suspend fun invoke(): IptvAccountUsage = checkAccount(current.account)
}
