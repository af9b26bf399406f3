/*
 * Returns the previous list instance when equal but not identical.
 */
package com.zenvaria.tv.ui.screens.tv.live

internal fun <T> List<T>.reuseIfEqual(previous: List<T>?): List<T> {
    return if (previous == null || previous === this || previous != this) this else previous
}
