package com.zenvaria.tv.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.ui.screens.profile.ProfileSelectionScreen

/**
 * The navigation graph. It starts on profile selection; [onProfileSelected] runs when a profile
 * has been picked there. A screen's route joins the graph together with its screen.
 */
@Composable
fun AppNavigation(
    navController: NavHostController,
    onProfileSelected: (Profile) -> Unit
) {
    NavHost(navController = navController, startDestination = Screen.ProfileSelection.route) {
        composable(Screen.ProfileSelection.route) {
            ProfileSelectionScreen(onProfileSelected = onProfileSelected)
        }
    }
}
