package com.zenvaria.tv.navigation

import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.ui.screens.news.NewsScreen
import com.zenvaria.tv.ui.screens.profile.ProfileSelectionScreen
import com.zenvaria.tv.ui.screens.settings.SettingsScreen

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
                onNavigateToSettings = { navController.navigate(Screen.Settings.createRoute()) { launchSingleTop = true } },
                onExitClick = { navController.popBackStack() }
            )
        }
        composable(
            Screen.Settings.route,
            arguments = listOf(navArgument("section") { type = NavType.StringType; nullable = true; defaultValue = null })
        ) { entry ->
            SettingsScreen(
                viewModel = hiltViewModel(),
                initialSection = entry.arguments?.getString("section"),
                onBack = { navController.popBackStack() }
            )
        }
    }
}
