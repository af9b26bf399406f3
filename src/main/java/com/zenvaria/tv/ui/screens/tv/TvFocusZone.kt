/*
 * Declares three focus zones, whose declaration order sets their ordinals from 0 to 2.
 */
package com.zenvaria.tv.ui.screens.tv

internal enum class TvFocusZone { SIDEBAR, GROUPS, GUIDE }
