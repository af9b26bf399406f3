package com.zenvaria.tv.ui.screens.search

/**
 * Optional lower and upper rating bounds and a minimum vote count.
 */
data class RatingFilter(
    val min: Double? = null,
    val max: Double? = null,
    val minVotes: Int? = null,
) {
    /**
     * Zero counts as a set bound, since only null means absent.
     */
    fun isSet(): Boolean = min != null || max != null || minVotes != null
}
