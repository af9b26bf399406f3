package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType

import java.net.URI
import java.net.URLDecoder
import java.util.Locale

data class ClientCatalogRequest(
    val provider: String,
    val action: String,
    val mediaType: MediaType?,
    val source: String?,
    val category: String? = null,
) {
    companion object {
        fun parse(value: String, fallbackType: String?): ClientCatalogRequest {
            val uri = URI(value.trim())
            require(uri.rawFragment == null) { "Client delegation does not support fragments" }
            val scheme = uri.scheme?.lowercase(Locale.US).orEmpty()
            require(scheme in listOf("trakt", "simkl", "homeserver", "hybrid", "vod")) { "Unsupported client delegate" }
            // The raw part keeps its percent-encoding, and dropping the leading slashes leaves
            // host, path and query in one string, such as list/plan?type=movie.
            val encoded = uri.rawSchemeSpecificPart.removePrefix("//")
            val encodedPath = encoded.substringBefore('?', encoded)
            val encodedQuery = encoded.substringAfter('?', "")
            // The action is the last path segment, lowercased but not decoded, so list/plan yields
            // plan.
            val action = encodedPath.substringAfterLast('/').lowercase(Locale.US)
            val params = LinkedHashMap<String, String>()
            encodedQuery.split('&').filter { it.isNotEmpty() }.forEach { field ->
                val name = URLDecoder.decode(field.substringBefore('='), "UTF-8")
                // Names are decoded before the check below, and a field without '=' gets an empty
                // value; only four names pass, each at most once.
                val rawValue = field.substringAfter('=', "")
                require(name in listOf("type", "source", "tracker", "category") && !params.containsKey(name)) { "Unsupported or repeated delegate parameter" }
                params[name] = URLDecoder.decode(rawValue, "UTF-8")
            }
            // A hybrid URI without a tracker falls back to trakt, and a tracker naming none of the
            // four providers fails the next check.
            val provider = if (scheme == "hybrid") params["tracker"]?.lowercase(Locale.US) ?: "trakt" else scheme
            require(provider in listOf("trakt", "simkl", "homeserver", "vod")) { "Unsupported hybrid tracker" }
            // For simkl, plan and watchlist are rewritten to plantowatch before the allow-list
            // check.
            val safeAction = if (action in listOf("plan", "watchlist") && provider == "simkl") "plantowatch" else action
            val allowed = when (provider) {
                "trakt" -> safeAction in listOf("watchlist", "watched")
                "simkl" -> safeAction in listOf("plantowatch", "completed", "watching", "hold", "dropped")
                "vod" -> safeAction in listOf("recent", "categories")
                else -> safeAction == "library"
            }
            require(allowed) { "Unsupported client delegate action" }
            return ClientCatalogRequest(
                provider = provider,
                action = safeAction,
                mediaType = clientCatalogMediaType(params["type"] ?: fallbackType),
                source = params["source"],
                category = params["category"],
            )
        }
    }
}
