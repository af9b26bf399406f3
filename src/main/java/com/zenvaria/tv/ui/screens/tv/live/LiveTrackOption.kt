/*
 * One menu row: the key passed back to apply, its label and selection.
 */
package com.zenvaria.tv.ui.screens.tv.live

internal data class LiveTrackOption(val key: String, val label: String, val selected: Boolean)
