/*
 * Produces the "Top Rated" category by sorting the discover request on average vote, descending,
 * and passing it to the view model's buildRow.
 */
package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.CoroutineScope

internal class SearchViewModelLoadDiscoverRowsCategoriesRow3Closure1x1x1x1(
    private val model: SearchViewModel,
    private val type: DiscoverType,
    private val genres: String,
    private val today: String,
) : suspend (CoroutineScope) -> Category {
    override suspend fun invoke(scope: CoroutineScope): Category {
        // The 1000-vote floor is the highest of the five rows and keeps titles with fewer votes
        // out of this average-vote ranking.
        val request = row(
            type = type,
            genreIds = genres,
            today = today,
            sort = "vote_average.desc",
            voteCountMin = 1000,
        )
        return model.buildRow("Top Rated", request)
    }
}
