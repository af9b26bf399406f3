/*
 * Keeps the screen awake while this composable is composed and enabled: it sets the view's
 * keepScreenOn flag and takes a counted hold on the hosting activity's window through
 * KeepScreenOnRegistry. Disposal restores both, whether from leaving composition or a change of
 * enabled, context or view.
 */
package com.zenvaria.tv.ui.components

import android.app.Activity
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView

@Composable
fun KeepScreenOn(enabled: Boolean = true) {
    val context = LocalContext.current
    val view = LocalView.current

    DisposableEffect(enabled, context, view) {
        if (!enabled) {
            return@DisposableEffect onDispose {}
        }

        // Walk the wrapper chain to find the hosting activity.
        val activity = generateSequence(context) { (it as? ContextWrapper)?.baseContext }
            .filterIsInstance<Activity>()
            .firstOrNull()
        val window = activity?.window
        // Read before the write so disposal restores the earlier value rather than forcing false.
        val previousKeepScreenOn = view.keepScreenOn

        view.keepScreenOn = true
        window?.let { KeepScreenOnRegistry.acquire(it) }

        onDispose {
            view.keepScreenOn = previousKeepScreenOn
            window?.let { KeepScreenOnRegistry.release(it) }
        }
    }
}
