/*
 * Maps partner preference names to store keys, checks their values, and decides which permission
 * guards a given store key. parse turns a partner JSON object into store-ready values, while
 * allowed is asked per key whenever partner values are layered in or user edits are written.
 */
package com.zenvaria.tv.data.repository

import com.google.gson.JsonObject

object PartnerPreferencePolicy {
    /**
     * Partner JSON field names to store key suffixes; a field missing from this map makes parse
     * fail.
     */
    val names = mapOf(
        "netflixHomeStyle" to "netflix_home_style",
        "watchlistOnHome" to "watchlist_on_home",
        "trailerAutoPlay" to "trailer_auto_play",
        "trailerInCards" to "trailer_in_cards",
        "trailerSoundEnabled" to "trailer_sound_enabled",
        "autoPlayNext" to "auto_play_next",
        "autoPlaySingleSource" to "auto_play_single_source",
        "showBudget" to "show_budget_on_home",
        "showEpisodeRatings" to "show_episode_ratings",
        "iptvFavoritesOnHome" to "iptv_favorites_on_home",
        "spoilerBlurEnabled" to "spoiler_blur",
        "includeSpecials" to "include_specials",
        "cardLayoutMode" to "card_layout_mode",
        "clockFormat" to "clock_format",
        "streamSearchMode" to "stream_search_mode",
        "animeEpisodeStructuring" to "anime_episode_structuring"
    )
    /**
     * Fields listed here must hold one of the given strings; every other field in names must be a
     * boolean.
     */
    private val enums = mapOf(
        "cardLayoutMode" to setOf("landscape", "poster"),
        "clockFormat" to setOf("12h", "24h"),
        "streamSearchMode" to setOf("parallel", "sequential"),
        "animeEpisodeStructuring" to setOf("broadcast", "standard")
    )

    /**
     * Branches are tried in order and the first match decides, so a key fitting several groups
     * takes the earliest one, and a key matching none is allowed. Example:
     * profile_a_trailer_auto_play fails every earlier test, then contains auto_play, so it needs
     * editPlayback.
     */
    fun allowed(key: String, permissions: PartnerPermissions): Boolean = when {
        key.startsWith("catalog") -> permissions.editCatalogs
        key.startsWith("metadata") || key.startsWith("tmdb_api") || key.startsWith("tvdb_") || key.contains("anime_episode_structuring") -> permissions.editMetadata
        key.startsWith("iptv_m3u") || key.startsWith("iptv_epg_url") ||
            key.startsWith("iptv_playlists") || key.startsWith("stalker") ||
            key.startsWith("home_server_connection") || key.startsWith("torrserver") ||
            key.startsWith("stream_provider") || key.startsWith("stream_integration") ->
            permissions.addConnections
        listOf(
            "netflix_home_style", "watchlist_on_home", "card_layout_mode", "show_budget_on_home",
            "show_episode_ratings", "iptv_favorites_on_home", "spoiler_blur", "clock_format",
            "accent_color", "oled_black_background", "smooth_scrolling", "guide_row_count"
        ).any { key.contains(it) } -> permissions.editAppearance
        // Substring match so profile-scoped keys still need editPlayback.
        listOf(
            "auto_play", "trailer_", "subtitle_size", "subtitle_color", "subtitle_style", "subtitle_font",
            "subtitle_offset", "subtitle_ai_", "dolby_vision", "frame_rate_matching", "volume_boost",
            "include_specials", "quality_filters", "stream_search_mode", "show_addon_stream_details",
            "seek_thumbnails", "auto_source_failover", "secondary_audio_language", "external_player"
        ).any { key.contains(it) } -> permissions.editPlayback
        else -> true
    }

    /**
     * Example: {"clockFormat":"24h","showBudget":true} yields clock_format to "24h" and
     * show_budget_on_home to true; an unknown name throws IllegalStateException, and a wrong type
     * or enum string throws IllegalArgumentException.
     */
    fun parse(json: JsonObject): Map<String, Any> = json.entrySet().associate { (name, value) ->
        val key = names[name] ?: error("Unsupported preference")
        val enumValues = enums[name]
        key to if (enumValues == null) {
            require(value.isJsonPrimitive && value.asJsonPrimitive.isBoolean) { "Invalid preference" }
            value.asBoolean
        } else {
            require(value.isJsonPrimitive && value.asString in enumValues) { "Invalid preference" }
            value.asString
        }
    }
}
