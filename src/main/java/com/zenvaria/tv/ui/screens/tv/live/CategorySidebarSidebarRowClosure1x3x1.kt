/*
 * Turns key events for one sidebar row into click and long-click calls, keeping press state in
 * three MutableState holders that persist between events. Menu key down runs the long-click at
 * once. A first select or Enter key down launches a job built from the long-click action and both
 * flags. Key repeats or a native long press run the long-click directly, and key up clicks only if
 * no long-click ran.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Key handling for a sidebar row: select/enter clicks, holding select or pressing menu runs the long-click action. */
internal class CategorySidebarSidebarRowClosure1x3x1(
    private val onLongClick: (() -> Unit)?,
    private val scope: CoroutineScope,
    private val onClick: () -> Unit,
    private val longPressJob: MutableState<Job?>,
    private val selectPressed: MutableState<Boolean>,
    private val longPressTriggered: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val isSelectKey = keyEvent.key == Key.DirectionCenter || keyEvent.key == Key.Enter
        val isMenuKey = keyEvent.key == Key.Menu
        if (isMenuKey) {
            if (keyEvent.type == KeyEventType.KeyDown && onLongClick != null) {
                longPressJob.value?.cancel()
                selectPressed.value = false
                longPressTriggered.value = true
                onLongClick.invoke()
            }
            // Menu is consumed, on key up too, only when a long-click action exists; otherwise it
            // passes on to other handlers.
            return onLongClick != null
        }
        if (!isSelectKey) return false
        if (keyEvent.type == KeyEventType.KeyDown) {
            if (keyEvent.nativeKeyEvent.repeatCount > 0 ||
                keyEvent.nativeKeyEvent.isLongPress
            ) {
                longPressJob.value?.cancel()
                // The flag makes repeated held-key events run the long-click once, not on every
                // repeat.
                if (!longPressTriggered.value) {
                    onLongClick?.let { menu ->
                        selectPressed.value = false
                        longPressTriggered.value = true
                        menu.invoke()
                    }
                }
                return true
            }
            // A second key down while already pressed is ignored, so it cannot restart the job.
            if (!selectPressed.value) {
                selectPressed.value = true
                longPressTriggered.value = false
                longPressJob.value?.cancel()
                onLongClick?.let { menu ->
                    longPressJob.value = scope.launch(
                        block = CategorySidebarSidebarRowClosure1x3x1x1(menu, selectPressed, longPressTriggered)
                    )
                }
            }
            return true
        }
        if (keyEvent.type == KeyEventType.KeyUp) {
            longPressJob.value?.cancel()
            // Read before the reset: hold then release runs only the long-click, never onClick as
            // well.
            val wasLongPress = longPressTriggered.value
            selectPressed.value = false
            longPressTriggered.value = false
            if (!wasLongPress) {
                onClick()
            }
            return true
        }
        return true
    }
}
