/*
 * A plain enum of seven constants with no fields or behavior of its own.
 */
package com.zenvaria.tv.ui.focus

/**
 * Row of the details page that holds the remote's focus; the page moves between them with the
 * D-pad and draws the focused card of the focused row.
 */
enum class FocusSection {
    ACTIONS,
    SEASONS,
    EPISODES,
    CAST,
    SIMILAR,
    COLLECTION,
    REVIEWS
}
