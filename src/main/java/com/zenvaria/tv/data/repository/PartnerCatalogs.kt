/*
 * PartnerCatalogs turns partner-supplied catalog JSON into CatalogConfig values and merges them
 * with the user's own catalogs. parse validates and normalizes one JSON object, fills unspecified
 * fields from CatalogConfig defaults, and finishes by passing the result through namespace.
 * namespace prefixes the catalog, pack and collection-rail identifiers with the organization.
 * overlay puts delivered catalogs ahead of whichever personal ones may stay. remapReferences
 * rewrites addon identifiers through an alias map.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogKind
import com.zenvaria.tv.data.model.CatalogSourceType
import com.google.gson.Gson
import com.google.gson.JsonObject

import java.net.URLDecoder
import java.net.URLEncoder

object PartnerCatalogs {

    private val gson = Gson()

    /**
     * For example, id("org1", "movies") gives "partner-org1-movies".
     */
    fun id(organization: String, id: String) =
        "partner-$organization-$id"

    /**
     * The prefix match is case-sensitive.
     */
    fun isManaged(id: String) =
        id.startsWith("partner-", ignoreCase = false)

    fun namespace(
        catalog: CatalogConfig,
        organization: String
    ) = catalog.copy(
        id = id(organization, catalog.id),
        packId = catalog.packId?.let { id(organization, it) },
        collectionRailKey = catalog.collectionRailKey?.let {
            id(organization, it)
        }
    )

    fun overlay(
        personal: List<CatalogConfig>,
        delivery: PartnerIptvDelivery?
    ): List<CatalogConfig> {
        // Without a delivery, or when the delivery has no catalog configuration, the personal list
        // is returned as is.
        if (delivery?.hasCatalogConfiguration != true) return personal
        // Only the editCatalogs permission lets personal catalogs survive, and then only those
        // that are neither preinstalled nor already partner-managed.
        val mine = if (delivery.permissions.editCatalogs) {
            personal.filter {
                !it.isPreinstalled() && !isManaged(it.id)
            }
        } else {
            emptyList()
        }
        return delivery.catalogs + mine
    }

    fun parse(json: JsonObject, organization: String): CatalogConfig {
        val id = json["id"]?.asString.orEmpty()
        // "name" wins over "title" when both keys are present.
        val title = (json["name"] ?: json["title"])
            ?.asString.orEmpty()
        require(id.isNotBlank() && title.isNotBlank()) {
            "Invalid catalog"
        }
        val source = json["sourceType"]?.asString.orEmpty()
            .uppercase().replace('-', '_')
        // "TEMPLATE" is an alias for PREINSTALLED. Any other value, including an empty one, goes
        // through valueOf, which throws IllegalArgumentException if no constant matches.
        val sourceType = if (source == "TEMPLATE") {
            CatalogSourceType.PREINSTALLED
        } else {
            CatalogSourceType.valueOf(source)
        }
        // Serializing a minimal config first, then copying in every non-null JSON field, means
        // keys absent from the JSON keep CatalogConfig's default values.
        val tree = gson.toJsonTree(
            CatalogConfig(id = id, title = title, sourceType = sourceType)
        ).asJsonObject
        json.entrySet().forEach { (key, value) ->
            if (!value.isJsonNull) tree.add(key, value)
        }
        // These overwrite the raw JSON entries, so an input of "template" or "name" still ends up
        // as the normalized enum and the resolved title.
        tree.addProperty("sourceType", sourceType.name)
        tree.addProperty("title", title)
        // Values such as "a-b" become "A_B" so Gson can match them to enum constant names.
        listOf("kind", "collectionGroup", "collectionTileShape")
            .forEach { key ->
                tree[key]?.takeUnless { it.isJsonNull }?.let {
                    tree.addProperty(
                        key,
                        it.asString.uppercase().replace('-', '_')
                    )
                }
            }
        tree.getAsJsonArray("collectionSources")?.forEach { source ->
            val sourceObject = source.asJsonObject
            sourceObject["kind"]?.let {
                sourceObject.addProperty(
                    "kind",
                    it.asString.uppercase().replace('-', '_')
                )
            }
        }
        val config = gson.fromJson(tree, CatalogConfig::class.java)
        // Gson yields null for an enum name it does not recognize, so this check catches unknown
        // layout values as well as missing ones.
        require(config.kind != null && config.collectionTileShape != null) {
            "Invalid catalog layout"
        }
        if (config.kind == CatalogKind.COLLECTION) {
            require(config.collectionSources.isNotEmpty()) {
                "Empty collection"
            }
        }
        require(
            config.collectionSources
                .all { it.kind != null }
        ) {
            "Unknown collection source"
        }
        if (
            sourceType == CatalogSourceType.PREINSTALLED &&
            config.kind == CatalogKind.STANDARD
        ) {
            // A preinstalled standard catalog is rebuilt from the built-in default with the same
            // id. Only the partner's title is kept, and sourceRef points back to the built-in id.
            val base = MediaRepository.buildPreinstalledDefaults()
                .firstOrNull { it.id == id }
                ?: error("Unknown built-in catalog")
            return namespace(
                base.copy(
                    title = title,
                    sourceRef = base.id
                ),
                organization
            )
        }
        return namespace(config.copy(
            sourceRef =
                config.sourceRef
                    ?: id.takeIf {
                        sourceType == CatalogSourceType.PREINSTALLED &&
                            config.kind == CatalogKind.STANDARD
                    }
        ), organization)
    }

    fun remapReferences(
        catalog: CatalogConfig,
        aliases: Map<String, String>
    ): CatalogConfig {
        // sourceRef is pipe-separated. For example, "addon_catalog|a%20b|movie" with the alias "a
        // b"→"c" becomes "addon_catalog|c|movie".
        val sourceReference =
            catalog.sourceRef?.let { reference ->
                val parts = reference.split('|')
                    .toMutableList()
                if (
                    parts.size >= 3 &&
                    parts[0] in
                    listOf(
                        "addon_catalog",
                        "home_server_catalog"
                    )
                ) {
                    aliases[
                        URLDecoder.decode(parts[1], "UTF-8")
                    ]?.let {
                        parts[1] = URLEncoder.encode(
                            it, "UTF-8"
                        )
                    }
                    parts.joinToString("|")
                } else {
                    reference
                }
            }
        // Addon ids with no alias entry are kept unchanged.
        return catalog.copy(
            sourceRef = sourceReference,
            addonId =
                aliases[catalog.addonId] ?: catalog.addonId,
            collectionSources =
                catalog.collectionSources.map {
                    it.copy(
                        addonId =
                            aliases[it.addonId] ?: it.addonId
                    )
                }
        )
    }
}
