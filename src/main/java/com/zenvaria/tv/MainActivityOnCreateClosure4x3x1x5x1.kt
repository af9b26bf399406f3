/*
 * Predicate that passes a pending partner open link to the captured inbox's consume method and
 * returns its Boolean result.
 */
package com.zenvaria.tv

import com.zenvaria.tv.navigation.PartnerOpenLinkInbox
import com.zenvaria.tv.navigation.PendingPartnerOpenLink

internal class MainActivityOnCreateClosure4x3x1x5x1(
    private val inbox: Any?,
) : (PendingPartnerOpenLink) -> Boolean {
    override fun invoke(link: PendingPartnerOpenLink): Boolean {
        return (inbox as PartnerOpenLinkInbox).consume(link)
    }
}
