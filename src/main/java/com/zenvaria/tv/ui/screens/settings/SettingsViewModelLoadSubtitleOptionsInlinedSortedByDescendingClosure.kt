/*
 * Orders map entries by integer value, largest first, by swapping the arguments to compareValues;
 * equal values compare as 0.
 */
package com.zenvaria.tv.ui.screens.settings

class SettingsViewModelLoadSubtitleOptionsInlinedSortedByDescendingClosure<T> : Comparator<Map.Entry<T, Int>> {
    override fun compare(a: Map.Entry<T, Int>, b: Map.Entry<T, Int>): Int =
        compareValues(b.value, a.value)
}
