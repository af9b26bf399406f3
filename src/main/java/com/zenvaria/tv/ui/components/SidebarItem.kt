/*
 * Declaration order sets the ordinal and entries order, and that is the order the bar shows.
 */
package com.zenvaria.tv.ui.components

/** Sections of the app's navigation, in the order the top bar shows them. */
enum class SidebarItem {
    SEARCH,
    HOME,
    WATCHLIST,
    TV,
    NEWS,
    MUSIC,
    SETTINGS
}
