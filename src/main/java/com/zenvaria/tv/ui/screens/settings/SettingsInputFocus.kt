/*
 * Builds a modifier that records an input's layout coordinates and requests focus for it while it
 * is enabled, not blocked and attached. Focus is requested from two places: a launched effect that
 * reruns when these inputs change, and a window focus listener that fires when the window regains
 * focus.
 */
package com.zenvaria.tv.ui.screens.settings

import android.view.ViewTreeObserver
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalView

@Composable
fun rememberSettingsInputFocusModifier(
    requester: FocusRequester,
    enabled: Boolean,
    blocked: Boolean
): Modifier {
    val view = LocalView.current
    // This is null until the first layout pass, so no focus request happens before the node is
    // placed.
    val coordinates = remember(requester) { mutableStateOf<LayoutCoordinates?>(null) }
    // The listener reads blocked and coordinates through these updated states, so it sees current
    // values without being registered again.
    val blockedState = rememberUpdatedState(blocked)
    val coordinatesState = rememberUpdatedState(coordinates.value)

    LaunchedEffect(requester, enabled, blocked, coordinates.value) {
        if (enabled && !blocked && coordinates.value?.isAttached == true) {
            requester.requestFocus()
        }
    }

    DisposableEffect(view, requester, enabled) {
        val observer = view.viewTreeObserver
        val listener = ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
            if (enabled && hasFocus && !blockedState.value && coordinatesState.value?.isAttached == true) {
                requester.requestFocus()
            }
        }
        observer.addOnWindowFocusChangeListener(listener)
        onDispose {
            // Removing a listener from an observer that is no longer alive throws, so this check
            // is needed.
            if (observer.isAlive) {
                observer.removeOnWindowFocusChangeListener(listener)
            }
        }
    }

    // Each layout pass stores the coordinates, and a new instance restarts the launched effect.
    return Modifier.onGloballyPositioned { coordinates.value = it }
}
