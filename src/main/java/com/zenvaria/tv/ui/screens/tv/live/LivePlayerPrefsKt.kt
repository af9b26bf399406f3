@file:JvmName("LivePlayerPrefsKt")

package com.zenvaria.tv.ui.screens.tv.live

/** Sleep steps, cycled by [nextSleepStep]. */
val LiveSleepSteps = listOf(0, 30, 60, 90, 120)

/** Next step in the cycle after the current value. */
fun nextSleepStep(current: Int): Int {
    // A value not in the list counts as index 0, so it moves to 30.
    val index = LiveSleepSteps.indexOf(current).coerceAtLeast(0)
    // Wraps around, so 120 goes back to 0.
    return LiveSleepSteps[(index + 1) % LiveSleepSteps.size]
}
