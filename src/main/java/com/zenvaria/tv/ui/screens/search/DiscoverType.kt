/*
 * The content types that discover rows and smart search can be narrowed to.
 */
package com.zenvaria.tv.ui.screens.search

/** What the discover rows and the smart search list: movies, series, anime series or both. */
enum class DiscoverType {
    ALL, MOVIES, TV_SHOWS, ANIME
}
