/*
 * Time slot: a millisecond instant, its display label, and whether it is now.
 */
package com.zenvaria.tv.ui.screens.tv.live

internal data class TimeSlot(
    val millis: Long,
    val label: String,
    val isNow: Boolean,
)
