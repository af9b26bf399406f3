package com.zenvaria.tv.data.repository

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Turns a provider's account answer into an [IptvAccountInfo]. */
object IptvAccountInfoParser {
    private const val DAY_MS = 86_400_000L
    private const val WARNING_DAYS = 7

    /** Identity of a portal account: the same portal and box give the same fingerprint. */
    fun fingerprint(portal: StalkerPortalEntry): String =
        "stalker|${portal.portalUrl.trim().trimEnd('/').lowercase(Locale.US)}|${portal.macAddress.trim().uppercase(Locale.US)}"

    /**
     * Reads the expiry of a Stalker `account_info/get_main_info` answer (`end_date`, or
     * `expire_billing_date`). A missing body is [IptvAccountBadge.Unavailable]; an answer
     * without a date, or with the portal's "unlimited", is [IptvAccountBadge.Unlimited].
     */
    fun parseStalker(body: String?, fingerprint: String, nowMs: Long): IptvAccountInfo {
        val js = body?.let {
            runCatching { JsonParser.parseString(it).asJsonObject.get("js") }.getOrNull()
        }?.takeIf { it.isJsonObject }?.asJsonObject
        val badge = when {
            js == null -> IptvAccountBadge.Unavailable
            else -> {
                val raw = js.text("end_date") ?: js.text("expire_billing_date")
                when {
                    raw == null || raw.equals("unlimited", ignoreCase = true) -> IptvAccountBadge.Unlimited
                    else -> parseDateMs(raw)?.let { badgeFor(it, nowMs) } ?: IptvAccountBadge.Unavailable
                }
            }
        }
        return IptvAccountInfo(fingerprint = fingerprint, badge = badge, fetchedAtMs = nowMs)
    }

    private fun badgeFor(expiresAtMs: Long, nowMs: Long): IptvAccountBadge {
        if (expiresAtMs <= nowMs) return IptvAccountBadge.Expired(expiresAtMs)
        val daysLeft = ((expiresAtMs - nowMs) / DAY_MS).toInt()
        return if (daysLeft <= WARNING_DAYS) IptvAccountBadge.Warning(daysLeft, expiresAtMs)
        else IptvAccountBadge.Ok(daysLeft, expiresAtMs)
    }

    private fun parseDateMs(raw: String): Long? {
        raw.toLongOrNull()?.let { return if (it < 100_000_000_000L) it * 1000L else it }
        runCatching {
            return LocalDateTime.parse(raw, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                .toInstant(ZoneOffset.UTC).toEpochMilli()
        }
        return runCatching {
            LocalDate.parse(raw.take(10)).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli()
        }.getOrNull()
    }

    private fun JsonObject.text(name: String): String? =
        get(name)?.takeIf { it.isJsonPrimitive }?.asString?.trim()?.takeIf { it.isNotEmpty() && it != "0" }
}
