/*
 * Keeps, per add-on id, the time its cool-down ends, which is set to a minute after a 429 answer;
 * isCoolingDown also clears an entry that has ended.
 */
package com.zenvaria.tv.data.repository

import java.util.concurrent.ConcurrentHashMap
import retrofit2.HttpException

/**
 * Add-ons that answered "too many requests": they are not asked again until their cool-down ends.
 */
object AddonRateLimitTracker {
    private const val COOLDOWN_MS = 60_000L

    private val coolingUntil = ConcurrentHashMap<String, Long>()

    fun isRateLimitError(e: Throwable): Boolean = (e as? HttpException)?.code() == 429

    fun recordRateLimit(addonId: String) {
        coolingUntil[addonId] = System.currentTimeMillis() + COOLDOWN_MS
    }

    fun isCoolingDown(addonId: String): Boolean {
        val until = coolingUntil[addonId] ?: return false
        if (System.currentTimeMillis() < until) return true
        // The two-argument remove drops the entry only if it still holds this end time, so a newer
        // cool-down recorded meanwhile survives.
        coolingUntil.remove(addonId, until)
        return false
    }
}
