/*
 * Setting that decides whether details keep TMDB episode numbers or restart numbering in each
 * display season.
 */
package com.zenvaria.tv.data.model

/**
 * How anime episodes are numbered on the details page: STANDARD keeps TMDB's numbering, the
 * others renumber each display season from episode 1 (the settings' "western" and "japanese"
 * season structures).
 */
enum class AnimeStructuringStyle {
    STANDARD,
    WESTERN,
    JAPANESE
}
