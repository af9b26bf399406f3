/*
 * Suspend block that opens the details screen for a pending launcher continue-watching request,
 * passing its media type, id, season and episode, and then reports the request as consumed.
 */
package com.zenvaria.tv

import androidx.navigation.NavHostController
import com.zenvaria.tv.data.repository.LauncherContinueWatchingRequest
import com.zenvaria.tv.navigation.Screen
import kotlinx.coroutines.CoroutineScope

internal class MainActivityZenvariaAppClosure14x1(
    private val pendingLauncherRequest: LauncherContinueWatchingRequest?,
    private val canOpenPendingLink: Boolean,
    private val navController: NavHostController,
    private val onConsumeLauncherRequest: () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val request = pendingLauncherRequest ?: return
        // Returns without calling onConsumeLauncherRequest, so the request is not marked consumed
        // and a later run can still open it.
        if (!canOpenPendingLink) return
        navController.navigate(
            Screen.Details.createRoute(
                mediaType = request.mediaType,
                mediaId = request.mediaId,
                season = request.season,
                episode = request.episode
            )
        ) {
            // Drop the profile picker from the back stack when opening the deep link.
            popUpTo(Screen.ProfileSelection.route) { inclusive = true }
            launchSingleTop = true
        }
        // Runs only after navigate returns, so if navigate throws, the request stays pending.
        onConsumeLauncherRequest()
    }
}
