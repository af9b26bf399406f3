/*
 * Checks how a pending launcher continue-watching request is handed to navigation, without
 * starting the activity. A bare NavHostController with two destinations is driven by
 * MainActivityZenvariaAppClosure14x1. The closure gets the pending request, whether it may open
 * yet, and a consume callback. The callback counts its calls and clears the local pending request,
 * so repeated runs show whether the request opens only once.
 */
package com.zenvaria.tv

import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.LauncherContinueWatchingRequest
import com.zenvaria.tv.navigation.Screen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A launcher continue-watching request opens its Details page once, past profile selection, and
 * is then consumed. The graph here has a Details destination, which the app's graph gets with the
 * details screen.
 */
@RunWith(RobolectricTestRunner::class)
class LauncherRequestTest {

    private fun navController(): NavHostController =
        NavHostController(RuntimeEnvironment.getApplication()).apply {
            // ComposeNavigator has to be registered before the graph is set, because composable
            // destinations need it.
            navigatorProvider.addNavigator(ComposeNavigator())
            graph = createGraph(startDestination = Screen.ProfileSelection.route) {
                composable(Screen.ProfileSelection.route) {}
                composable(Screen.Details.route) {}
            }
        }

    @Test
    fun pendingRequestOpensOnceAndIsThenConsumed() {
        val navController = navController()
        var pending: LauncherContinueWatchingRequest? =
            LauncherContinueWatchingRequest(MediaType.TV, mediaId = 1399, season = 2, episode = 5)
        var consumed = 0
        // Each run makes one blocking pass of the closure with the given permission to open.
        val run = { canOpen: Boolean ->
            runBlocking {
                // The closure is built from the current pending value on each run, so after
                // consumption it gets null.
                MainActivityZenvariaAppClosure14x1(pending, canOpen, navController) { consumed++; pending = null }.invoke(this)
            }
        }

        // Still on profile selection: the request waits.
        run(false)
        assertEquals(0, consumed)
        assertEquals(Screen.ProfileSelection.route, navController.currentDestination?.route)

        run(true)
        assertEquals(1, consumed)
        val entry = navController.currentBackStackEntry!!
        assertEquals(Screen.Details.route, entry.destination.route)
        assertEquals("tv", entry.arguments?.getString("mediaType"))
        assertEquals("1399", entry.arguments?.getString("mediaId"))
        assertEquals("2", entry.arguments?.getString("season"))
        assertEquals("5", entry.arguments?.getString("episode"))
        // Profile selection left the back stack.
        assertEquals(listOf(Screen.Details.route), navController.currentBackStack.value.mapNotNull { it.destination.route }.filter { it != navController.graph.route })

        // Consumed: a later run opens nothing more.
        run(true)
        assertEquals(1, consumed)
        // Counting the Details entries also shows that no second copy was pushed.
        assertEquals(1, navController.currentBackStack.value.count { it.destination.route == Screen.Details.route })
    }
}
