/*
 * Waits 600 ms, then calls backPress.hold with the current elapsedRealtime clock. Only when that
 * returns true does it run the latest callback in returnHomeToStartState.
 */
package com.zenvaria.tv.ui.screens.home

import android.os.SystemClock
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class HomeScreenHomeInputLayerKeyEventModifierClosure1x1x1(
    private val backPress: HomeBackPress,
    private val returnHomeToStartState: State<() -> Unit>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(600L)
        val now = SystemClock.elapsedRealtime()
        if (backPress.hold(now)) {
            returnHomeToStartState.value.invoke()
        }
    }
}
