/*
 * Suspend block that opens settings at the stremio section with a pending addon install URL, and
 * then calls onConsumeInstallAddonUrl.
 */
package com.zenvaria.tv

import androidx.navigation.NavHostController
import com.zenvaria.tv.navigation.Screen
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope

internal class MainActivityZenvariaAppClosure16x1(
    private val pendingInstallAddonUrl: String?,
    private val canOpenPendingLink: Boolean,
    private val navController: NavHostController,
    private val onConsumeInstallAddonUrl: () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val installAddonUrl = pendingInstallAddonUrl ?: return
        // If links cannot be opened yet, it stops here before consuming, so the URL stays pending
        // for a later run.
        if (!canOpenPendingLink) return
        // The addon URL is percent-encoded with UTF-8, so its own query characters stay inside the
        // installAddonUrl argument.
        navController.navigate(
            "settings?initialSection=stremio&installAddonUrl=${URLEncoder.encode(installAddonUrl, "UTF-8")}"
        ) {
            // Drop the profile picker from the back stack when opening the deep link.
            popUpTo(Screen.ProfileSelection.route) { inclusive = true }
            launchSingleTop = true
        }
        onConsumeInstallAddonUrl()
    }
}
