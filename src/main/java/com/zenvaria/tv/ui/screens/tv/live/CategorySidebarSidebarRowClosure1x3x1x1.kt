/*
 * Waits 480 ms, then fires onLongClick if selectPressed is still true and no long press has fired
 * yet, updating both shared flags before the callback.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class CategorySidebarSidebarRowClosure1x3x1x1(
    private val onLongClick: () -> Unit,
    private val selectPressed: MutableState<Boolean>,
    private val longPressTriggered: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A select press still held after the delay counts as a long press.
        delay(480L)
        // Both flags change before the callback runs, so anything the callback triggers already
        // sees the press as consumed.
        if (selectPressed.value && !longPressTriggered.value) {
            selectPressed.value = false
            longPressTriggered.value = true
            onLongClick.invoke()
        }
    }
}
