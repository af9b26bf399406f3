/*
 * Names nine filter controls; onOpenPanel in DiscoverFilterActions receives one of these.
 */
package com.zenvaria.tv.ui.screens.search

enum class DiscoverFilterId {
    TYPE, GENRE, SORT, RATING, YEAR, CERTIFICATION, LANGUAGE, HIDE_WATCHED, CLEAR
}
