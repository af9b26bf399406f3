/*
 * Produces the "Trending" category when invoked: it builds a discover request from the captured
 * type, genres and today, then hands it to the view model's buildRow.
 */
package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.CoroutineScope

internal class SearchViewModelLoadDiscoverRowsCategoriesRow1Closure1x1x1x1(
    private val model: SearchViewModel,
    private val type: DiscoverType,
    private val genres: String,
    private val today: String,
) : suspend (CoroutineScope) -> Category {
    override suspend fun invoke(scope: CoroutineScope): Category {
        // Popularity order with a 50-vote floor and, unlike the two dated rows, no lower bound on
        // release date.
        val request = row(
            type = type,
            genreIds = genres,
            today = today,
            sort = "popularity.desc",
            voteCountMin = 50,
        )
        return model.buildRow("Trending", request)
    }
}
