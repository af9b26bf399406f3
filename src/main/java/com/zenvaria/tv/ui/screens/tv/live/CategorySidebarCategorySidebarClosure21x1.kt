/*
 * Key handler for the category sidebar with two modes, chosen by whether activeMenuState holds a
 * menu and activeMenuActions is non-empty. In menu mode every key is consumed, and the focused
 * index, select arming and closing are written back to the two shared states. Otherwise only left
 * and right key downs are consumed.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.zenvaria.tv.ui.focus.mirrorHorizontalForRtl

// Handles D-pad keys for the category sidebar: navigates the open context menu,
// or moves focus out of the sidebar to the right when no menu is open.
class CategorySidebarCategorySidebarClosure21x1(
    private val isRtl: Boolean,
    private val activeMenuActions: List<CategoryMenuAction>,
    private val onMoveRight: () -> Unit,
    private val activeMenuState: MutableState<CategoryMenuState?>,
    private val menuSelectArmedState: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // The delegates read and write the shared MutableState objects, so each assignment below
        // updates state that the sidebar's composition observes.
        var menu by activeMenuState
        var menuSelectArmed by menuSelectArmedState
        // Only the left/right checks use this value, the key after mirrorHorizontalForRtl with
        // isRtl; up, down, select and the other keys are compared as raw keys.
        val visual = mirrorHorizontalForRtl(keyEvent.key, isRtl)
        // Read once so every branch works on the same non-null menu value.
        val active = menu
        return when {
            active != null && activeMenuActions.isNotEmpty() -> {
                val isSelectKey = keyEvent.key == Key.DirectionCenter || keyEvent.key == Key.Enter
                when {
                    keyEvent.key == Key.DirectionUp && keyEvent.type == KeyEventType.KeyDown -> {
                        // Clamped at both ends instead of wrapping: with three actions, Up at
                        // index 0 stays at 0 and Down at index 2 stays at 2.
                        menu = active.copy(focusedIndex = (active.focusedIndex - 1).coerceAtLeast(0))
                        true
                    }
                    keyEvent.key == Key.DirectionDown && keyEvent.type == KeyEventType.KeyDown -> {
                        menu = active.copy(focusedIndex = (active.focusedIndex + 1).coerceAtMost(activeMenuActions.lastIndex))
                        true
                    }
                    isSelectKey && keyEvent.type == KeyEventType.KeyDown -> {
                        // Arm on a fresh press only, so the action runs on the matching key up
                        if (keyEvent.nativeKeyEvent.repeatCount == 0 && !keyEvent.nativeKeyEvent.isLongPress) {
                            menuSelectArmed = true
                        }
                        true
                    }
                    // The action runs only on a key up that follows an armed press, so a key up
                    // with no fresh press since the last reset does nothing.
                    isSelectKey && keyEvent.type == KeyEventType.KeyUp -> {
                        if (menuSelectArmed) {
                            menuSelectArmed = false
                            runActiveMenuAction(activeMenuActions, active.focusedIndex)
                        }
                        true
                    }
                    // Only the first Menu key down closes the menu; repeats while the key is held
                    // fall through to the final branch and are consumed without effect.
                    keyEvent.key == Key.Menu && keyEvent.type == KeyEventType.KeyDown && keyEvent.nativeKeyEvent.repeatCount == 0 -> {
                        menu = null
                        menuSelectArmed = false
                        true
                    }
                    // Back closes the menu on key up here, and a Back key down reaches the next
                    // branch and closes it as well.
                    keyEvent.key == Key.Back && keyEvent.type == KeyEventType.KeyUp -> {
                        menu = null
                        menuSelectArmed = false
                        true
                    }
                    (visual == Key.DirectionLeft || keyEvent.key == Key.Back || keyEvent.key == Key.Escape) && keyEvent.type == KeyEventType.KeyDown -> {
                        menu = null
                        menuSelectArmed = false
                        true
                    }
                    else -> true
                }
            }
            // Without a menu, a left key down is consumed so focus stays in the sidebar, a right
            // key down hands off through onMoveRight, and everything else returns false.
            keyEvent.type == KeyEventType.KeyDown && visual == Key.DirectionLeft -> true
            keyEvent.type == KeyEventType.KeyDown && visual == Key.DirectionRight -> {
                onMoveRight()
                true
            }
            else -> false
        }
    }
}
