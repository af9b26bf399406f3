/*
 * Expands a delivery by downloading each collection feed into organization-namespaced catalogs,
 * turning each additional service into an addon or a home server connection, and rewriting catalog
 * references through a map from local IDs to organization-scoped IDs. Feeds are read with a 4 MiB
 * cap, and any failing feed, parse or service throws and aborts the whole resolution.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.Addon
import okhttp3.Request
import java.util.regex.Pattern

internal suspend fun PartnerDeliveryRepository.resolveCollections(
    delivery: PartnerIptvDelivery
): PartnerIptvDelivery {
    val catalogs = delivery.catalogs.toMutableList()
    delivery.collectionUrls.forEach { collectionUrl ->
        val root = http.newCall(Request.Builder().url(collectionUrl).build()).execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("Collection feed unavailable")
            val body = response.body ?: throw IllegalStateException("Empty collection feed")
            // Same two-step cap as the partner response: a declared length over 4,194,304 fails at
            // once, and an unknown length is caught by buffering one extra byte.
            if (body.contentLength() > 4_194_304L) throw IllegalArgumentException("Collection feed too large")
            val bytes = body.source()
            bytes.request(4_194_305L)
            if (bytes.buffer.size > 4_194_304L) throw IllegalArgumentException("Collection feed too large")
            bytes.readUtf8()
        }
        val collection = CustomCollections.parse(root, collectionUrl).getOrThrow()
        catalogs.addAll(CustomCollections.catalogs(collection).map { PartnerCatalogs.namespace(it, delivery.organizationId) })
    }
    val addons = mutableListOf<Addon>()
    val connections = mutableListOf<HomeServerConnection>()
    val idMap = mutableMapOf<String, String>()
    delivery.additionalServices.forEach { services ->
        val id = services["id"]?.asString.orEmpty()
        require(Pattern.compile("[a-zA-Z0-9-]{1,128}").matcher(id).matches()) { "Invalid service ID" }
        val remoteId = PartnerCatalogs.id(delivery.organizationId, id)
        val serviceUrl = services["url"]?.asString ?: throw IllegalStateException("Missing service URL")
        val kind = services["kind"].asString
        if (kind == "addon") {
            val credentials = services["credentials"]?.takeUnless { it.isJsonNull }?.asJsonObject
            val manifestUrl = credentials?.get("manifestUrl")
                ?.takeUnless { it.isJsonNull }
                ?.asString
                ?.takeUnless { it.isBlank() }
            val addon = requireNotNull(streams).get().prepareCustomAddon(manifestUrl ?: serviceUrl).getOrThrow()
            // The prepared addon's ID, its manifest ID and the service ID all map to remoteId, so
            // catalog references using any of them get remapped.
            idMap[addon.id] = remoteId
            addon.manifest?.id?.let { idMap[it] = remoteId }
            idMap[id] = remoteId
            addons += addon.copy(id = remoteId, isCustom = true, isPartner = true)
        } else {
            idMap[id] = remoteId
            connections += requireNotNull(homeServers).get().resolveManagedConnection(remoteId, services)
        }
    }
    // When IDs repeat, only the first catalog is kept, so catalogs already in the delivery win
    // over those from feeds.
    val uniqueCatalogs = catalogs.distinctBy { it.id }
    return delivery.copy(
        catalogs = uniqueCatalogs.map { PartnerCatalogs.remapReferences(it, idMap) },
        addons = addons,
        homeServers = connections
    )
}
