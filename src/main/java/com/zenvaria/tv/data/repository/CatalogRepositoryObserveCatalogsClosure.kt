/*
 * Adapts PartnerCatalogs.overlay to a two-argument suspend function that combines a catalog list
 * with a partner IPTV delivery into the returned list.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CatalogConfig

    internal class CatalogRepositoryObserveCatalogsClosure(private val receiver: PartnerCatalogs) : suspend (List<CatalogConfig>, PartnerIptvDelivery) -> List<CatalogConfig> {
    override suspend operator fun invoke(catalogs: List<CatalogConfig>, delivery: PartnerIptvDelivery): List<CatalogConfig> =
        receiver.overlay(catalogs, delivery)
}
