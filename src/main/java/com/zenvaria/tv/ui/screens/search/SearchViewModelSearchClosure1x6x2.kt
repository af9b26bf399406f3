/*
 * Fetches the known-for credits of each person waiting for them, one after another, and turns each
 * non-empty result into a category row. Each row is appended both to cachedPeopleResults, without
 * watched marks, and to the published personResults, with marks. Because the fetches run in
 * sequence, three people who all time out keep loading for about six seconds. Once the loop ends,
 * the waiting list is cleared and loading is switched off.
 */
package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.cancellation.CancellationException

internal class SearchViewModelSearchClosure1x6x2(
        private val model: SearchViewModel,
        private val query: String
    ) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        for (person in model.peopleNeedingCredits) {
            // Each person's credits get at most two seconds; a timeout or failure yields no row.
            val mediaItems: List<MediaItem> = try {
                withTimeoutOrNull(2_000L) {
                    // IO dispatcher keeps the detail fetch off the main thread.
                    withContext(Dispatchers.IO) {
                        model.mediaRepository.getPersonDetails(person.personId).knownFor
                    }
                } ?: emptyList()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                emptyList()
            }

            if (mediaItems.isNotEmpty()) {
                // The row id combines a fixed prefix with the person id, so person 42 becomes
                // "person_42".
                val category = Category(
                    "person_${person.personId}",
                    person.name,
                    mediaItems.distinctBy { it.mediaType to it.id }
                )
                model.cachedPeopleResults = model.cachedPeopleResults + category
                model.savePendingRecentSearch(query)
                // The matcher is fetched again for each person, so later rows use the latest
                // watched set.
                val matcher = model.watchedMatcher()
                model._uiState.update { state ->
                    state.copy(
                        isLoading = false,
                        personResults = state.personResults +
                            category.copy(items = model.markWatched(category.items, matcher))
                    )
                }
            }
        }
        // Not reached if the loop is cancelled, so the waiting list then stays as it was.
        model.peopleNeedingCredits = emptyList()
        // Clears loading even when no person yielded any credits.
        model._uiState.update { it.copy(isLoading = false) }
    }
}
