/*
 * Builds the effective connection list: stored connections whose id PartnerCatalogs.isManaged
 * reports are removed, then the partner delivery's home servers are appended, or nothing when the
 * delivery is null.
 */
package com.zenvaria.tv.data.repository

internal class HomeServerRepositoryConnectionsClosure :
    suspend (List<HomeServerConnection>, PartnerIptvDelivery?) -> List<HomeServerConnection> {
    override suspend operator fun invoke(
        connections: List<HomeServerConnection>,
        iptvDelivery: PartnerIptvDelivery?
    ): List<HomeServerConnection> = connections.filterNot { PartnerCatalogs.isManaged(it.connectionId) } +
        iptvDelivery?.homeServers.orEmpty()
}
