package com.zenvaria.tv.data.repository

import com.google.gson.JsonParser
import java.time.ZoneId

/** HTTP statuses with which a provider throttles catch-up requests. */
internal val CATCHUP_RATE_LIMIT_STATUSES: Set<Int> = setOf(429, 509)

/**
 * The server time zone of an Xtream `player_api.php` account answer (`server_info.timezone`),
 * or null when it is missing or unknown.
 */
internal fun parseXtreamServerZone(body: String?): ZoneId? {
    if (body.isNullOrBlank()) return null
    return runCatching {
        val zone = JsonParser.parseString(body).asJsonObject
            .getAsJsonObject("server_info")?.get("timezone")?.asString?.trim()
        zone?.takeIf { it.isNotEmpty() }?.let(ZoneId::of)
    }.getOrNull()
}
