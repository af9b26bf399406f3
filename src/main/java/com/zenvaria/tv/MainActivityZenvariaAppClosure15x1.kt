/*
 * Suspend block that opens settings at the catalogs section with a pending install-pack URL and
 * then reports that URL as consumed.
 */
package com.zenvaria.tv

import androidx.navigation.NavHostController
import com.zenvaria.tv.navigation.Screen
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope

internal class MainActivityZenvariaAppClosure15x1(
    private val pendingInstallPackUrl: String?,
    private val canOpenPendingLink: Boolean,
    private val navController: NavHostController,
    private val onConsumeInstallPackUrl: () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val installPackUrl = pendingInstallPackUrl ?: return
        if (!canOpenPendingLink) return
        // The URL is encoded with UTF-8 so that characters such as & or = inside it cannot split
        // the route's query; for example, a&b=c becomes a%26b%3Dc.
        navController.navigate(
            "settings?initialSection=catalogs&installPackUrl=${URLEncoder.encode(installPackUrl, "UTF-8")}"
        ) {
            // Drop the profile picker from the back stack when opening the deep link.
            popUpTo(Screen.ProfileSelection.route) { inclusive = true }
            launchSingleTop = true
        }
        onConsumeInstallPackUrl()
    }
}
