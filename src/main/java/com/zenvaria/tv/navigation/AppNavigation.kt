/*
 * Builds the Compose navigation graph. Each destination reads its arguments out of the back-stack
 * entry's bundle, builds its screen with a Hilt view model where one is needed, and turns the
 * screen's callbacks into navigate or popBackStack calls on the shared navController. Routes come
 * from Screen, and the strings its createRoute builders produce must match the argument names and
 * types declared here. The active profile is handed down from the caller rather than kept in the
 * graph.
 */
package com.zenvaria.tv.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.ui.screens.collections.CollectionDetailsScreen
import com.zenvaria.tv.ui.screens.home.CategoryViewAllScreen
import com.zenvaria.tv.ui.screens.home.HomeScreen
import com.zenvaria.tv.ui.screens.details.DetailsScreen
import com.zenvaria.tv.ui.screens.music.MusicScreen
import com.zenvaria.tv.ui.screens.news.NewsScreen
import com.zenvaria.tv.ui.screens.profile.ProfileSelectionScreen
import com.zenvaria.tv.ui.screens.search.SearchScreen
import com.zenvaria.tv.ui.screens.player.PlayerScreen
import com.zenvaria.tv.ui.screens.player.PlayerScreenArgs
import com.zenvaria.tv.ui.screens.tv.TvScreen
import com.zenvaria.tv.ui.screens.watchlist.WatchlistScreen
import com.zenvaria.tv.ui.screens.watchlist.calendar.ReleaseCalendarViewModel
import com.zenvaria.tv.ui.screens.settings.SettingsScreen

/**
 * The navigation graph. It starts on profile selection; [onProfileSelected] runs when a profile
 * has been picked there, and home opens. [currentProfile] is the active profile the screens show, null while none
 * is read. A screen's route joins the graph together with its screen.
 */
@Composable
fun AppNavigation(
    navController: NavHostController,
    onProfileSelected: (Profile) -> Unit,
    onSwitchProfile: () -> Unit = {},
    currentProfile: Profile? = null
) {
    // Profile selection is the start destination, so the picker is the first screen shown whatever
    // profile the caller holds.
    NavHost(navController = navController, startDestination = Screen.ProfileSelection.route) {
        composable(Screen.ProfileSelection.route) {
            ProfileSelectionScreen(
                onProfileSelected = { profile ->
                    onProfileSelected(profile)
                    navController.navigate(Screen.Home.route) {
                        // Dropping profile selection, itself included, means Back on home leaves
                        // the graph instead of returning to the picker. launchSingleTop keeps a
                        // second home from being stacked.
                        popUpTo(Screen.ProfileSelection.route) { inclusive = true }
                        launchSingleTop = true
                    }
                }
            )
        }
        composable(Screen.Home.route) {
            HomeScreen(
                viewModel = hiltViewModel(),
                currentProfile = currentProfile,
                onNavigateToDetails = { item ->
                    // A collection card ("collection:<catalog id>") opens its collection, as home's key handler does.
                    val collectionId = item.status?.removePrefix("collection:")?.takeIf {
                        // Example: a status of "collection:abc" opens collection abc, while
                        // "collection:" alone, any other status, or none opens Details for the
                        // item's type and id. The startsWith check is needed because removePrefix
                        // returns a status without the prefix unchanged.
                        item.status.startsWith("collection:") && it.isNotBlank()
                    }
                    if (collectionId != null) navController.navigate(Screen.CollectionDetails.createRoute(collectionId))
                    else navController.navigate(Screen.Details.createRoute(item.mediaType, item.id))
                },
                onNavigateToSearch = { navController.navigate(Screen.Search.route) { launchSingleTop = true } },
                onNavigateToWatchlist = { navController.navigate(Screen.Watchlist.route) },
                onNavigateToTv = { channelId, _ -> navController.navigate(Screen.Tv.createRoute(channelId)) { launchSingleTop = true } },
                onNavigateToSettings = { navController.navigate(Screen.Settings.createRoute()) { launchSingleTop = true } },
                onSwitchProfile = onSwitchProfile,
                onNavigateToCategory = { categoryId -> navController.navigate(Screen.CategoryViewAll.createRoute(categoryId)) }
            )
        }
        composable(
            Screen.CategoryViewAll.route,
            arguments = listOf(navArgument("categoryId") { type = NavType.StringType })
        ) { entry ->
            // The grid shows home's own rows: home's view model, from home's place in the back stack.
            val homeEntry = remember(entry) { navController.getBackStackEntry(Screen.Home.route) }
            // getBackStackEntry throws when no home entry is on the back stack, so this
            // destination must be opened while home is below it. Remembering the entry keeps one
            // lookup per visit, and the view model handed over is the instance home itself uses.
            CategoryViewAllScreen(
                categoryId = entry.arguments?.getString("categoryId").orEmpty(),
                viewModel = hiltViewModel(homeEntry),
                onNavigateToDetails = { type, id -> navController.navigate(Screen.Details.createRoute(type, id)) },
                onBack = { navController.popBackStack() }
            )
        }
        // Music takes no view model or profile from the graph, and its only way out is Back.
        composable(Screen.Music.route) {
            MusicScreen(onBack = { navController.popBackStack() })
        }
        composable(Screen.News.route) {
            // Unlike home, news opens live TV without a channel, so it navigates to the bare "tv"
            // route.
            NewsScreen(
                viewModel = hiltViewModel(),
                currentProfile = currentProfile,
                onNavigateToSearch = { navController.navigate(Screen.Search.route) { launchSingleTop = true } },
                onNavigateToWatchlist = { navController.navigate(Screen.Watchlist.route) },
                onNavigateToTv = { navController.navigate(Screen.Tv.createRoute()) { launchSingleTop = true } },
                onNavigateToSettings = { navController.navigate(Screen.Settings.createRoute()) { launchSingleTop = true } },
                onExitClick = { navController.popBackStack() }
            )
        }
        composable(Screen.Search.route) {
            // Going home pops everything above the existing home entry without removing it, and
            // launchSingleTop reuses that entry. Switching profile pushes profile selection on top
            // of the current stack.
            SearchScreen(
                viewModel = hiltViewModel(),
                currentProfile = currentProfile,
                onNavigateToDetails = { type, id -> navController.navigate(Screen.Details.createRoute(type, id)) },
                onNavigateToHome = { navController.navigate(Screen.Home.route) { popUpTo(Screen.Home.route); launchSingleTop = true } },
                onNavigateToWatchlist = { navController.navigate(Screen.Watchlist.route) },
                onNavigateToTv = { navController.navigate(Screen.Tv.createRoute()) { launchSingleTop = true } },
                onNavigateToSettings = { navController.navigate(Screen.Settings.createRoute()) { launchSingleTop = true } },
                onSwitchProfile = { navController.navigate(Screen.ProfileSelection.route) },
                onBack = { navController.popBackStack() }
            )
        }
        // Season and episode are declared as nullable strings because NavType.IntType cannot be
        // nullable. They are parsed back to numbers below, and text that is not a number reads as
        // no season or episode.
        composable(
            route = Screen.Details.route,
            arguments = listOf(
                navArgument("mediaType") { type = NavType.StringType },
                navArgument("mediaId") { type = NavType.IntType },
                navArgument("season") { type = NavType.StringType; nullable = true; defaultValue = null },
                navArgument("episode") { type = NavType.StringType; nullable = true; defaultValue = null }
            )
        ) { entry ->
            val args = entry.arguments
            // Any type string other than "tv" opens as a movie; Screen.Details.createRoute writes
            // the lower-case enum name, so TV routes arrive as "tv".
            val mediaType = if (args?.getString("mediaType") == "tv") MediaType.TV else MediaType.MOVIE
            // onPlay passes only a resume position, while onPlayStream puts the chosen stream's
            // URL, add-on id and source name into the player route as arguments. A missing bundle
            // makes the media id 0.
            DetailsScreen(
                mediaType = mediaType,
                mediaId = args?.getInt("mediaId") ?: 0,
                initialSeason = args?.getString("season")?.toIntOrNull(),
                initialEpisode = args?.getString("episode")?.toIntOrNull(),
                onBack = { navController.popBackStack() },
                onPlay = { type, id, season, episode, positionMs ->
                    navController.navigate(Screen.Player.createRoute(type, id, season, episode, startPositionMs = positionMs))
                },
                onMediaClick = { type, id -> navController.navigate(Screen.Details.createRoute(type, id)) },
                onPlayStream = { type, id, season, episode, stream ->
                    navController.navigate(
                        Screen.Player.createRoute(
                            type, id, season, episode,
                            streamUrl = stream.url, addonId = stream.addonId, sourceName = stream.source
                        )
                    )
                }
            )
        }
        // Every optional argument, the start position included, travels as a nullable string and
        // is parsed where it is read, so a malformed number becomes null.
        composable(
            route = Screen.Player.route,
            arguments = listOf(
                navArgument("mediaType") { type = NavType.StringType },
                navArgument("mediaId") { type = NavType.IntType },
                navArgument("season") { type = NavType.StringType; nullable = true; defaultValue = null },
                navArgument("episode") { type = NavType.StringType; nullable = true; defaultValue = null },
                navArgument("imdbId") { type = NavType.StringType; nullable = true; defaultValue = null },
                navArgument("streamUrl") { type = NavType.StringType; nullable = true; defaultValue = null },
                navArgument("addonId") { type = NavType.StringType; nullable = true; defaultValue = null },
                navArgument("sourceName") { type = NavType.StringType; nullable = true; defaultValue = null },
                navArgument("startPositionMs") { type = NavType.StringType; nullable = true; defaultValue = null }
            )
        ) { entry ->
            val arguments = entry.arguments
            // The type is matched against the enum names ignoring case, so the lower-case "tv"
            // written by createRoute finds TV. An unknown or missing type falls back to MOVIE.
            val mediaType = MediaType.entries.firstOrNull {
                it.name.equals(arguments?.getString("mediaType"), ignoreCase = true)
            } ?: MediaType.MOVIE
            PlayerScreen(
                args = PlayerScreenArgs(
                    mediaType = mediaType,
                    mediaId = arguments?.getInt("mediaId") ?: 0,
                    seasonNumber = arguments?.getString("season")?.toIntOrNull(),
                    episodeNumber = arguments?.getString("episode")?.toIntOrNull(),
                    imdbId = arguments?.getString("imdbId"),
                    streamUrl = arguments?.getString("streamUrl"),
                    preferredAddonId = arguments?.getString("addonId"),
                    preferredSourceName = arguments?.getString("sourceName"),
                    startPositionMs = arguments?.getString("startPositionMs")?.toLongOrNull(),
                    onBack = { navController.popBackStack() },
                    onPlayNext = { identity, addonId, sourceName, _ ->
                        navController.navigate(
                            Screen.Player.createRoute(
                                mediaType = mediaType,
                                mediaId = arguments?.getInt("mediaId") ?: 0,
                                season = identity.tmdbSeason,
                                episode = identity.tmdbEpisode,
                                imdbId = arguments?.getString("imdbId"),
                                addonId = addonId,
                                sourceName = sourceName
                            )
                        ) {
                            // The next episode's route replaces the current player entry, so Back
                            // from it returns to whatever was below the player. The new route
                            // keeps the type, id and IMDb id, takes season and episode from the
                            // identity and the add-on and source from the callback, and passes no
                            // stream URL or start position.
                            popUpTo(Screen.Player.route) { inclusive = true }
                        }
                    }
                )
            )
        }
        // Home passes its channel id through Screen.Tv.createRoute, and it is read back here. The
        // other screens open TV without one, so initialChannelId is null.
        composable(
            Screen.Tv.route,
            arguments = listOf(navArgument("channelId") { type = NavType.StringType; nullable = true; defaultValue = null })
        ) { entry ->
            TvScreen(
                viewModel = hiltViewModel(),
                currentProfile = currentProfile,
                initialChannelId = entry.arguments?.getString("channelId"),
                onBack = { navController.popBackStack() }
            )
        }
        // Items chosen in a collection open the regular Details route, so a collection page leads
        // on into details and from there to the player.
        composable(
            Screen.CollectionDetails.route,
            arguments = listOf(navArgument("catalogId") { type = NavType.StringType })
        ) { entry ->
            CollectionDetailsScreen(
                catalogId = entry.arguments?.getString("catalogId").orEmpty(),
                onBack = { navController.popBackStack() },
                onItemClick = { item -> navController.navigate(Screen.Details.createRoute(item.mediaType, item.id)) }
            )
        }
        composable(Screen.Watchlist.route) {
            // Both view models come from hiltViewModel in this destination, so they are scoped to
            // the watchlist entry and are made fresh for each new visit rather than shared with
            // other screens.
            val calendarViewModel: ReleaseCalendarViewModel = hiltViewModel()
            WatchlistScreen(
                viewModel = hiltViewModel(),
                currentProfile = currentProfile,
                onNavigateToDetails = { type, id -> navController.navigate(Screen.Details.createRoute(type, id)) },
                onBack = { navController.popBackStack() },
                calendarViewModel = calendarViewModel
            )
        }
        // Every caller here uses Screen.Settings.createRoute() without a section, which gives the
        // bare "settings" route and a null initialSection.
        composable(
            Screen.Settings.route,
            arguments = listOf(navArgument("section") { type = NavType.StringType; nullable = true; defaultValue = null })
        ) { entry ->
            SettingsScreen(
                viewModel = hiltViewModel(),
                initialSection = entry.arguments?.getString("section"),
                onBack = { navController.popBackStack() },
                onNavigateToHome = { navController.navigate(Screen.Home.route) { popUpTo(Screen.Home.route); launchSingleTop = true } },
                onNavigateToSearch = { navController.navigate(Screen.Search.route) { launchSingleTop = true } },
                onNavigateToTv = { navController.navigate(Screen.Tv.createRoute()) { launchSingleTop = true } },
                onNavigateToWatchlist = { navController.navigate(Screen.Watchlist.route) },
                onSwitchProfile = { navController.navigate(Screen.ProfileSelection.route) }
            )
        }
    }
}
