/*
 * One picker entry: a key, label, optional detail and sport, and a live flag.
 */
package com.zenvaria.tv.ui.screens.tv.live

internal data class SportsPickerOption(
    val key: String,
    val label: String,
    val detail: String? = null,
    val sport: GuideSport? = null,
    val live: Boolean = false
)
