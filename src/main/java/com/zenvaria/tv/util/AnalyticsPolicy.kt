/*
 * Maps a navigation route to a coarse analytics screen name, returning null for a null or
 * unrecognised route.
 */
package com.zenvaria.tv.util

object AnalyticsPolicy {
    fun screen(route: String?): String? {
        // Only the part before any '/' or '?' counts, lowercased: "Player/123?x=1" becomes
        // "player".
        val value = route?.substringBefore('/')?.substringBefore('?')?.lowercase() ?: return null
        // Checks run in order, so "watchlist_player" yields "library", not "player".
        return when {
            value == "home" -> "home"
            value == "search" -> "search"
            value.contains("watchlist") || value == "library" -> "library"
            value.contains("collection") -> "collections"
            value.contains("calendar") -> "calendar"
            value.contains("detail") -> "details"
            value.contains("player") || value.contains("playback") -> "player"
            value.contains("settings") -> "settings"
            value == "tv" || value.contains("livetv") -> "tv"
            value.contains("profile") -> "profiles"
            value.contains("login") || value.contains("auth") -> "login"
            else -> null
        }
    }
}
