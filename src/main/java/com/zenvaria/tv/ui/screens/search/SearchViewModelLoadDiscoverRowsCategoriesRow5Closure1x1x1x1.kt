/*
 * Produces the "Hidden Gems" category from the same average-vote sort as Top Rated, but with a
 * 200-vote floor instead of 1000, passed to the view model's buildRow.
 */
package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.CoroutineScope

internal class SearchViewModelLoadDiscoverRowsCategoriesRow5Closure1x1x1x1(
    private val model: SearchViewModel,
    private val type: DiscoverType,
    private val genres: String,
    private val today: String,
) : suspend (CoroutineScope) -> Category {
    override suspend fun invoke(scope: CoroutineScope): Category {
        // Requesting page 2 leaves the first page of results for this sort and floor out of the
        // row.
        val request = row(
            type = type,
            genreIds = genres,
            today = today,
            sort = "vote_average.desc",
            voteCountMin = 200,
            page = 2,
        )
        return model.buildRow("Hidden Gems", request)
    }
}
