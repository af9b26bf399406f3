/*
 * Number of games on a sports rail, and how many are live.
 */
package com.zenvaria.tv.ui.screens.tv.live

internal data class SportsRailCount(
    val games: Int,
    val live: Int
)
