/*
 * Drops user addons whose ids PartnerCatalogs reports as managed, then appends the partner
 * delivery's addons, adding none when the delivery is null.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.Addon

internal class StreamRepositoryInstalledAddonsClosure :
    suspend (List<Addon>, PartnerIptvDelivery?) -> List<Addon> {
    override suspend fun invoke(
        userAddons: List<Addon>,
        partnerDelivery: PartnerIptvDelivery?
    ): List<Addon> =
        userAddons.filterNot { PartnerCatalogs.isManaged(it.id) } +
            (partnerDelivery?.addons ?: emptyList())
}
