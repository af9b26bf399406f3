package com.zenvaria.tv.navigation

import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.ui.screens.news.NewsScreen
import com.zenvaria.tv.ui.screens.player.PlayerScreen
import com.zenvaria.tv.ui.screens.player.PlayerScreenArgs
import com.zenvaria.tv.ui.screens.profile.ProfileSelectionScreen

/**
 * The navigation graph. It starts on profile selection; [onProfileSelected] runs when a profile
 * has been picked there. [currentProfile] is the active profile the screens show, null while none
 * is read. A screen's route joins the graph together with its screen.
 */
@Composable
fun AppNavigation(
    navController: NavHostController,
    onProfileSelected: (Profile) -> Unit,
    currentProfile: Profile? = null
) {
    NavHost(navController = navController, startDestination = Screen.ProfileSelection.route) {
        composable(Screen.ProfileSelection.route) {
            ProfileSelectionScreen(onProfileSelected = onProfileSelected)
        }
        composable(Screen.News.route) {
            NewsScreen(
                viewModel = hiltViewModel(),
                currentProfile = currentProfile,
                onExitClick = { navController.popBackStack() }
            )
        }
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
                            popUpTo(Screen.Player.route) { inclusive = true }
                        }
                    }
                )
            )
        }
    }
}
