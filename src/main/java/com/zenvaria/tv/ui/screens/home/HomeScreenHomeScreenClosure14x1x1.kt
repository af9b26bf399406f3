/*
 * Asks the view model to check for a remote cloud change once a minute, first after 60 seconds,
 * until the launching coroutine is cancelled.
 */
package com.zenvaria.tv.ui.screens.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class HomeScreenHomeScreenClosure14x1x1(
    private val viewModel: HomeViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        while (true) {
            delay(60_000L)
            viewModel.checkForRemoteCloudChange()
        }
    }
}
