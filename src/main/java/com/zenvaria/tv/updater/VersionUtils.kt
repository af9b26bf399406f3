/*
 * Decides whether a remote release version is newer than the local one. normalize trims and strips
 * a leading v or V; parseVersionParts turns the rest into numbers; isRemoteNewer compares those
 * numbers and falls back to plain text inequality when either side has none.
 */
package com.zenvaria.tv.updater

object VersionUtils {

    // Parses "2.11.8-tv" / "v2.11.8-dev.3" into numeric parts; returns null if not numeric
    private fun parseVersionParts(raw: String): List<Int>? {
        val normalized = normalize(raw)
        if (normalized.isBlank()) return null

        val parts = normalized
            .split('.', '-', '_')
            .filter { it.isNotBlank() }
            .mapNotNull { part ->
                val numLength = part.takeWhile { it.isDigit() }.length
                // Keeps each segment's leading digits, so "v2.11.8-dev.3" gives [2, 11, 8, 3].
                // "dev" is dropped, and so is any digit run too large for an Int.
                if (numLength == 0) null else part.substring(0, numLength).toIntOrNull()
            }

        return parts.takeIf { it.isNotEmpty() }
    }

    fun isRemoteNewer(remote: String, local: String): Boolean {
        val remoteParts = parseVersionParts(remote)
        val localParts = parseVersionParts(local)

        if (remoteParts != null && localParts != null) {
            val max = maxOf(remoteParts.size, localParts.size)
            for (i in 0 until max) {
                // Missing parts count as 0, so "2.11" equals "2.11.0", and "2.11.1" beats "2.11"
                // because 1 > 0.
                val r = remoteParts.getOrElse(i) { 0 }
                val l = localParts.getOrElse(i) { 0 }
                if (r != l) return r > l
            }
            return false
        }

        // Fallback for non-numeric tags: treat differing version tags as updates.
        val remoteNormalized = normalize(remote)
        val localNormalized = normalize(local)
        // A blank tag on either side never counts as an update.
        return remoteNormalized.isNotBlank() &&
            localNormalized.isNotBlank() &&
            remoteNormalized != localNormalized
    }

    fun normalize(raw: String?): String {
        return raw?.trim()
            ?.removePrefix("v")
            ?.removePrefix("V")
            ?: ""
    }
}
