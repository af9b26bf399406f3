/*
 * Holds a shared CompositionLocal whose value falls back to LocalDefaultFactory.INSTANCE when
 * nothing provides one.
 */
package unnamed

import androidx.compose.runtime.compositionLocalOf

abstract class LocalHolder {
    companion object {
        val compositionLocal = compositionLocalOf(defaultFactory = LocalDefaultFactory.INSTANCE)
    }
}
