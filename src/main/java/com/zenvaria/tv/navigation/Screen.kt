package com.zenvaria.tv.navigation

import com.zenvaria.tv.data.model.MediaType

/**
 * Navigation routes of the app. Each screen reached through the graph in [AppNavigation] has its
 * route here; a route's arguments are filled in by its createRoute.
 */
sealed class Screen(val route: String) {
    /** "Who is watching": the start destination. */
    data object ProfileSelection : Screen("profile_selection")

    /** Headlines and the article reader; opened through NewsNavigation. */
    data object News : Screen("news")

    /** The settings; [section] opens one section directly and is left out of the route when null. */
    data object Settings : Screen("settings?section={section}") {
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
            append("details/${mediaType.name.lowercase()}/$mediaId")
            val query = listOfNotNull(season?.let { "season=$it" }, episode?.let { "episode=$it" })
            if (query.isNotEmpty()) append(query.joinToString("&", prefix = "?"))
        }
    }
}
