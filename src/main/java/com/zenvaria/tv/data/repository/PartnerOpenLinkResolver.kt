/*
 * Turns a partner link into a title to open. resolve fetches the signed-in token; resolveWithToken
 * checks the backend address, posts an open operation and reads the answer's target object into a
 * PartnerOpenTarget. Every failure comes out as an exception, never as a partial target.
 */
package com.zenvaria.tv.data.repository

import com.google.gson.JsonObject
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.navigation.PartnerOpenRequest
import com.zenvaria.tv.navigation.PartnerOpenTarget
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Asks the partner backend (the partner delivery's `partner-api`, at the `netlify_backend_url`
 * setting) where a partner link leads, with the cloud account's token. Signed out, or without a
 * backend address, a link cannot be resolved.
 */
@Singleton
class PartnerOpenLinkResolver @Inject constructor(
    private val partnerDelivery: PartnerDeliveryRepository,
    private val auth: AuthRepository
) {
    suspend fun resolve(request: PartnerOpenRequest): PartnerOpenTarget {
        val token = auth.getAccessToken() ?: throw IllegalStateException("Authentication required")
        return resolveWithToken(token, request)
    }

    internal suspend fun resolveWithToken(token: String, request: PartnerOpenRequest): PartnerOpenTarget {
        // Fails with IllegalStateException before any request is made when the backend address is
        // empty.
        check(partnerDelivery.backendUrl().isNotEmpty()) { "No partner backend" }
        val body = JsonObject().apply {
            addProperty("operation", "open")
            addProperty("link", request.link)
        }
        val answer = withContext(Dispatchers.IO) { partnerDelivery.requestPartnerResponse(token, body) }
        val target = answer.getAsJsonObject("target") ?: error("Missing target")
        // Type names match MediaType entries ignoring case, so "movie" gives MOVIE; an absent or
        // non-primitive type reads as null and fails as unknown. tmdbId is required, while season
        // and episode stay null when absent.
        val type = target.get("mediaType")?.takeIf { it.isJsonPrimitive }?.asString
        return PartnerOpenTarget(
            mediaType = MediaType.entries.firstOrNull { it.name.equals(type, ignoreCase = true) }
                ?: error("Unknown media type $type"),
            mediaId = target.get("tmdbId")?.takeIf { it.isJsonPrimitive }?.asInt ?: error("Missing tmdbId"),
            season = target.get("season")?.takeIf { it.isJsonPrimitive }?.asInt,
            episode = target.get("episode")?.takeIf { it.isJsonPrimitive }?.asInt
        )
    }
}
