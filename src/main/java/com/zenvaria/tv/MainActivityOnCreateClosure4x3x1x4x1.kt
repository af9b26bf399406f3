/*
 * Suspending function that resolves a partner open request to a navigation target by delegating to
 * the activity's partner open link resolver.
 */
package com.zenvaria.tv

import com.zenvaria.tv.navigation.PartnerOpenRequest
import com.zenvaria.tv.navigation.PartnerOpenTarget

internal class MainActivityOnCreateClosure4x3x1x4x1(
    private val activity: MainActivity,
) : suspend (PartnerOpenRequest) -> PartnerOpenTarget {
    override suspend fun invoke(request: PartnerOpenRequest): PartnerOpenTarget {
        return activity.partnerOpenLinkResolver.get().resolve(request)
    }
}
