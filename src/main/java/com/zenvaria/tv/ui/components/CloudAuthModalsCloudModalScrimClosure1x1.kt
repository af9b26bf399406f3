/*
 * Stateless key handler that reports an event as consumed exactly when isRepeatedModalSelect
 * returns true.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.ui.input.key.KeyEvent

internal object CloudAuthModalsCloudModalScrimClosure1x1 : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean = isRepeatedModalSelect(event)
}
