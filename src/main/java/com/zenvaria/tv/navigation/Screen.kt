/*
 * Defines each destination's route pattern and, for routes with arguments, a createRoute that
 * fills the pattern in. The placeholders are the argument names AppNavigation declares. The
 * builders omit null optional query parameters, so Navigation falls back to the declared defaults.
 * Free-text values pass through Uri.encode so slashes or ampersands stay inside one argument.
 */
package com.zenvaria.tv.navigation

import android.net.Uri
import com.zenvaria.tv.data.model.MediaType

/**
 * Navigation routes of the app. Each screen reached through the graph in [AppNavigation] has its
 * route here; a route's arguments are filled in by its createRoute.
 */
sealed class Screen(val route: String) {
    /** "Who is watching": the start destination. */
    data object ProfileSelection : Screen("profile_selection")

    /** The catalog rows; where profile selection leads. */
    data object Home : Screen("home")
    /** Live TV: channels, categories and guide. [channelId] (optional) starts that channel. */
    data object Tv : Screen("tv?channelId={channelId}") {
        /**
         * A null or blank channel gives the bare "tv". Otherwise, createRoute("news 24") gives
         * "tv?channelId=news%2024".
         */
        fun createRoute(channelId: String? = null): String =
            if (channelId.isNullOrBlank()) "tv" else "tv?channelId=${android.net.Uri.encode(channelId)}"
    }

    /** Headlines and the article reader; opened through NewsNavigation. */
    data object News : Screen("news")

    /** The music section (shelves, library, search, player); opened through MusicNavigation. */
    data object Music : Screen("music")

    /** Title and people search, and the discover rows; reached from the screens' bars. */
    data object Search : Screen("search")
    /** A saved collection's movie and series grid; [catalogId] is the collection's catalog id. */
    data object CollectionDetails : Screen("collection/{catalogId}") {
        fun createRoute(catalogId: String): String = "collection/${Uri.encode(catalogId)}"
    }

    /** A home row's "View all" grid; [categoryId] is the row's id. */
    data object CategoryViewAll : Screen("category/{categoryId}") {
        fun createRoute(categoryId: String): String = "category/${Uri.encode(categoryId)}"
    }

    /** The library: the watchlists and libraries of the connected sources. */
    data object Watchlist : Screen("watchlist")
    /** The settings; [section] opens one section directly and is left out of the route when null. */
    data object Settings : Screen("settings?section={section}") {
        /**
         * Only a null section is left out. An empty string still gives "settings?section=", and
         * the section text goes in as written, without encoding.
         */
        fun createRoute(section: String? = null): String =
            if (section == null) "settings" else "settings?section=$section"
    }

    /**
     * Title details. [season] and [episode] are optional query arguments and are left out of the
     * route when null.
     */
    data object Details : Screen("details/{mediaType}/{mediaId}?season={season}&episode={episode}") {
        fun createRoute(
            mediaType: MediaType,
            mediaId: Int,
            season: Int? = null,
            episode: Int? = null
        ): String = buildString {
            // The type is written as the lower-case enum name, which AppNavigation compares with
            // "tv" when reading it back.
            append("details/${mediaType.name.lowercase()}/$mediaId")
            val query = listOfNotNull(season?.let { "season=$it" }, episode?.let { "episode=$it" })
            // Example: createRoute(MediaType.TV, 1399, 2, 5) gives
            // "details/tv/1399?season=2&episode=5". With no season or episode it is just
            // "details/tv/1399", and an episode alone adds "?episode=5".
            if (query.isNotEmpty()) append(query.joinToString("&", prefix = "?"))
        }
    }
    /**
     * The video player for a title, or an episode when [season] and [episode] are given. A
     * [streamUrl] picked before (with its add-on) plays at once; [startPositionMs] is where it
     * starts. The optional arguments are left out of the route when null.
     */
    data object Player : Screen(
        "player/{mediaType}/{mediaId}?season={season}&episode={episode}&imdbId={imdbId}" +
            "&streamUrl={streamUrl}&addonId={addonId}&sourceName={sourceName}&startPositionMs={startPositionMs}"
    ) {
        fun createRoute(
            mediaType: MediaType,
            mediaId: Int,
            season: Int? = null,
            episode: Int? = null,
            imdbId: String? = null,
            streamUrl: String? = null,
            addonId: String? = null,
            sourceName: String? = null,
            startPositionMs: Long? = null
        ): String = buildString {
            append("player/${mediaType.name.lowercase()}/$mediaId")
            val query = listOfNotNull(
                season?.let { "season=$it" },
                episode?.let { "episode=$it" },
                imdbId?.let { "imdbId=${Uri.encode(it)}" },
                streamUrl?.let { "streamUrl=${Uri.encode(it)}" },
                addonId?.let { "addonId=${Uri.encode(it)}" },
                sourceName?.let { "sourceName=${Uri.encode(it)}" },
                startPositionMs?.let { "startPositionMs=$it" }
            )
            // Numbers go in raw while the four text values are encoded. A stream URL with its own
            // query therefore carries its "&" and "=" as %26 and %3D instead of splitting this
            // route's query.
            if (query.isNotEmpty()) append(query.joinToString("&", prefix = "?"))
        }
    }
}
