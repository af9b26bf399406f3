/*
 * Turns a partner delivery JSON body into a PartnerIptvDelivery, returning null only when the body
 * is not both managed and active. Every other check throws through require or error, so one bad
 * field rejects the whole delivery. Each "iptv" service becomes an IptvPlaylistEntry with a
 * resolved playlist URL and an optional guide URL, and the other service objects are kept raw in
 * additionalServices. Catalogs, collection feeds, preferences and permissions are delegated to
 * their own parsers, while addons and homeServers keep their empty defaults.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.CatalogConfig
import com.google.gson.JsonObject
import java.time.Instant
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * expiresAt holds epoch milliseconds taken from the lease, and the playlist ids are prefixed with
 * organizationId.
 */
data class PartnerIptvDelivery(
    val revision: Int,
    val expiresAt: Long,
    val playlists: List<IptvPlaylistEntry>,
    val organizationId: String = "",
    val permissions: PartnerPermissions = PartnerPermissions(),
    val catalogs: List<CatalogConfig> = emptyList(),
    val collectionUrls: List<String> = emptyList(),
    val hasCatalogConfiguration: Boolean = false,
    val settings: Map<String, Any?> = emptyMap(),
    val additionalServices: List<JsonObject> = emptyList(),
    val addons: List<Addon> = emptyList(),
    val homeServers: List<HomeServerConnection> = emptyList(),
) {
    companion object {
        /**
         * The now argument must be in epoch milliseconds, because the lease check compares it
         * directly with Instant.toEpochMilli.
         */
        fun parse(body: JsonObject, now: Long): PartnerIptvDelivery? {
            if (
                body["managed"]?.asBoolean != true ||
                body["active"]?.asBoolean != true
            ) {
                return null
            }
            val organizationId = body["organizationId"]?.asString.orEmpty()
            // The same id also goes into catalog parsing and into every playlist id, so it is
            // limited to 1 to 128 letters, digits or hyphens.
            require(organizationId.matches(Regex("[a-zA-Z0-9-]{1,128}"))) { "Invalid organization" }
            val revision = body["revision"]?.asInt ?: error("Missing revision")
            require(revision >= 0)
            // A missing or non-ISO-8601 leaseUntil makes this call throw; with now = 0 the
            // accepted range is greater than 0 and at most 86_460_000.
            val expiresAt = Instant.parse(body["leaseUntil"]?.asString).toEpochMilli()
            // The lease may reach at most one day plus one minute ahead.
            require(expiresAt > now && expiresAt <= now + 24 * 60 * 60 * 1000L + 60_000L) { "Invalid lease" }
            val configuration = body.getAsJsonObject("config") ?: error("Missing configuration")
            val catalogConfigs = configuration.getAsJsonArray("catalogs") ?: error("Missing catalogs")
            // The array is required even when it is empty, and every entry must parse as an HTTP
            // or HTTPS URL.
            val collectionUrls = configuration.getAsJsonArray("collectionUrls")
                ?.map { element ->
                    val url = element.asString
                    require(url.toHttpUrlOrNull() != null)
                    url
                }
                ?: error("Missing collection feeds")
            // A catalog is skipped only when "enabled" is explicitly false, so a missing flag
            // keeps it, and duplicate ids are checked only after that filter.
            val uniqueCatalogs = catalogConfigs
                .filterNot { value -> value.asJsonObject["enabled"]?.asBoolean == false }
                .map { PartnerCatalogs.parse(it.asJsonObject, organizationId) }
            require(uniqueCatalogs.map { it.id }.toSet().size == uniqueCatalogs.size) {
                "Duplicate catalog"
            }
            val settings = PartnerPreferencePolicy.parse(
                configuration.getAsJsonObject("settings") ?: error("Missing preferences"),
            )
            val permissions = PartnerPermissions.parse(
                body.getAsJsonObject("permissions") ?: error("Missing permissions"),
            )
            val services = body.getAsJsonArray("services") ?: error("Missing services")
            // A service with no kind gives null, which is not in the list, so it is rejected.
            services.forEach {
                val kind = it.asJsonObject["kind"]?.asString
                require(kind in listOf("iptv", "addon", "plex", "emby", "jellyfin")) {
                    "Unsupported service"
                }
            }
            // Services with no id all map to null, so two such services count as duplicates.
            require(services.map { it.asJsonObject["id"]?.asString }.toSet().size == services.size()) {
                "Duplicate service"
            }
            val playlists = services
                .filter { it.asJsonObject["kind"]?.asString == "iptv" }
                .map { element ->
                    val service = element.asJsonObject
                    require(service["kind"]?.asString == "iptv") { "This package requires additional service support" }
                    val serviceId = service["id"]?.asString.orEmpty()
                    require(serviceId.matches(Regex("[a-zA-Z0-9-]{1,128}"))) { "Invalid service ID" }
                    val credentials = service.get("credentials")
                        ?.takeIf { !it.isJsonNull }
                        ?.asJsonObject
                        ?: JsonObject()
                    val iptv = service.getAsJsonObject("iptv") ?: JsonObject()
                    val rawEndpoint = service["url"]?.asString
                        ?.toHttpUrlOrNull()
                        ?: error("Invalid IPTV endpoint")
                    // The explicit playlistUrl credential wins; otherwise mode "m3u", or a
                    // non-xtream URL ending in get.php, .m3u or .m3u8, is used as it is; anything
                    // else is treated as an Xtream panel.
                    val endpoint = credentials.credential("playlistUrl").takeUnless { it.isBlank() }?.let { raw ->
                        raw.toHttpUrlOrNull() ?: error("Invalid playlist URL")
                    } ?: when {
                        iptv["mode"]?.asString == "m3u" -> rawEndpoint
                        iptv["mode"]?.asString != "xtream" &&
                            (
                                rawEndpoint.encodedPath.endsWith("get.php") ||
                                    rawEndpoint.encodedPath.matches(Regex(""".*\.m3u8?""", RegexOption.IGNORE_CASE))
                                ) -> rawEndpoint
                        else -> {
                            // Xtream panels get a get.php playlist URL built from the customer's credentials.
                            val username = credentials.credential("username")
                            val password = credentials.credential("password")
                            require(username.isNotBlank() && password.isNotBlank()) {
                                "Customer credentials required"
                            }
                            // For example, "/panel/player_api.php" becomes "/panel", and the
                            // result is
                            // "/panel/get.php?username=…&password=…&type=m3u_plus&output=ts", with
                            // any original query dropped by query(null).
                            val path = rawEndpoint.encodedPath
                                .replace(Regex("/(player_api\\.php|get\\.php)/?$"), "")
                                .trimEnd('/')
                            rawEndpoint.newBuilder()
                                .encodedPath("$path/get.php")
                                .query(null)
                                .addQueryParameter("username", username)
                                .addQueryParameter("password", password)
                                .addQueryParameter("type", "m3u_plus")
                                .addQueryParameter("output", "ts")
                                .build()
                        }
                    }
                    // Without an explicit epgUrl, a get.php URL carrying credentials is rewritten,
                    // for example "/panel/get.php?username=u&password=p&type=m3u_plus&output=ts"
                    // becomes "/panel/xmltv.php?username=u&password=p".
                    val guide = credentials.credential("epgUrl").takeUnless { it.isBlank() }?.let {
                        it.toHttpUrlOrNull() ?: error("Invalid guide URL")
                    } ?: if (
                        endpoint.encodedPath.endsWith("/get.php") &&
                        endpoint.queryParameter("username") != null &&
                        endpoint.queryParameter("password") != null
                    ) {
                        endpoint.newBuilder()
                            .encodedPath(endpoint.encodedPath.substringBeforeLast("get.php") + "xmltv.php")
                            .removeAllQueryParameters("type")
                            .removeAllQueryParameters("output")
                            .build()
                    } else null
                    // Missing feature flags count as enabled; guide needs liveTv and epg, catchup
                    // also needs catchup, and xmltvUrl is blank whenever epg is off.
                    IptvPlaylistEntry(
                        id = "partner-$organizationId-$serviceId",
                        name = service["name"]?.asString.orEmpty(),
                        m3uUrl = endpoint.toString(),
                        xmltvUrl = if (iptv.enabled("epg")) guide?.toString().orEmpty() else "",
                        liveTv = iptv.enabled("liveTv"),
                        movies = iptv.enabled("movies"),
                        series = iptv.enabled("series"),
                        guide = iptv.enabled("liveTv") && iptv.enabled("epg"),
                        catchup = iptv.enabled("liveTv") && iptv.enabled("epg") && iptv.enabled("catchup"),
                    )
                }
            // Playlist ids combine the organization and the service id, so two iptv services with
            // the same id end up with the same playlist id.
            require(playlists.map { it.id }.toSet().size == playlists.size) { "Duplicate service" }
            return PartnerIptvDelivery(
                revision = revision,
                expiresAt = expiresAt,
                playlists = playlists,
                organizationId = organizationId,
                permissions = permissions,
                catalogs = uniqueCatalogs,
                collectionUrls = collectionUrls,
                hasCatalogConfiguration = catalogConfigs.size() > 0 || collectionUrls.isNotEmpty(),
                settings = settings,
                additionalServices = services
                    .filterNot { it.asJsonObject["kind"]?.asString == "iptv" }
                    .map { it.asJsonObject },
            )
        }

        /**
         * An absent key means enabled, so a service with an empty iptv object gets every feature.
         */
        private fun JsonObject.enabled(name: String) = get(name)?.asBoolean ?: true

        /**
         * An absent or JSON-null credential gives an empty string, which the callers treat as not
         * supplied.
         */
        private fun JsonObject.credential(name: String) = get(name)?.takeUnless { it.isJsonNull }
            ?.asString
            .orEmpty()
    }
}
