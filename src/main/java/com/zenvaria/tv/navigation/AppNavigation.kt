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
import com.zenvaria.tv.ui.screens.home.HomeScreen
import com.zenvaria.tv.ui.screens.details.DetailsScreen
import com.zenvaria.tv.ui.screens.news.NewsScreen
import com.zenvaria.tv.ui.screens.profile.ProfileSelectionScreen
import com.zenvaria.tv.ui.screens.search.SearchScreen

/**
 * The navigation graph. It starts on profile selection; [onProfileSelected] runs when a profile
 * has been picked there, and home opens. [currentProfile] is the active profile the screens show, null while none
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
            ProfileSelectionScreen(
                onProfileSelected = { profile ->
                    onProfileSelected(profile)
                    navController.navigate(Screen.Home.route) {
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
                    // Details opens once its screen is in the graph.
                    if (navController.graph.findNode(Screen.Details.route) != null) {
                        navController.navigate(Screen.Details.createRoute(item.mediaType, item.id))
                    }
                }
            )
        }
        composable(Screen.News.route) {
            NewsScreen(
                viewModel = hiltViewModel(),
                currentProfile = currentProfile,
                onNavigateToSearch = { navController.navigate(Screen.Search.route) { launchSingleTop = true } },
                onExitClick = { navController.popBackStack() }
            )
        }
        composable(Screen.Search.route) {
            SearchScreen(
                viewModel = hiltViewModel(),
                currentProfile = currentProfile,
                onNavigateToDetails = { type, id -> navController.navigate(Screen.Details.createRoute(type, id)) },
                onBack = { navController.popBackStack() }
            )
        }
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
            val mediaType = if (args?.getString("mediaType") == "tv") MediaType.TV else MediaType.MOVIE
            DetailsScreen(
                mediaType = mediaType,
                mediaId = args?.getInt("mediaId") ?: 0,
                initialSeason = args?.getString("season")?.toIntOrNull(),
                initialEpisode = args?.getString("episode")?.toIntOrNull(),
                onBack = { navController.popBackStack() },
                onPlay = { _, _, _, _, _ -> },
                onMediaClick = { type, id -> navController.navigate(Screen.Details.createRoute(type, id)) }
            )
        }
    }
}
