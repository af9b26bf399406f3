/*
 * Suspend block that resolves a pending partner open link by passing the link's request to the
 * supplied resolver and returning its target unchanged.
 */
package com.zenvaria.tv

import com.zenvaria.tv.navigation.PartnerOpenRequest
import com.zenvaria.tv.navigation.PartnerOpenTarget
import com.zenvaria.tv.navigation.PendingPartnerOpenLink
import kotlinx.coroutines.CoroutineScope

internal class MainActivityZenvariaAppTargetClosure17x1x1(
    private val resolvePartnerOpenLink: suspend (PartnerOpenRequest) -> PartnerOpenTarget,
    private val link: PendingPartnerOpenLink
) : suspend (CoroutineScope) -> PartnerOpenTarget {
    override suspend fun invoke(scope: CoroutineScope): PartnerOpenTarget = resolvePartnerOpenLink(link.request)
}
