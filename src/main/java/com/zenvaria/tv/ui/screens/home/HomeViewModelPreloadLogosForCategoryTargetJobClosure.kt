/*
 * After a short debounce, resolves one category, fetches logos in parallel for its leading items
 * that are neither cached nor already claimed, stores them with putCachedLogos, and then queues
 * backdrop URLs for idle preloading. logoFetchInFlight is shared with other runs as a claim set,
 * so concurrent jobs do not fetch the same key twice. The finally block always runs, even on
 * cancellation.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay

internal class HomeViewModelPreloadLogosForCategoryTargetJobClosure(
    private val prioritizeVisible: Boolean,
    private val model: HomeViewModel,
    private val visibleCategory: Category?,
    private val categoryIndex: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        with(model) {
            try {
                // Visible rows wait less, for example 30 ms versus 100 ms on a normal device, or
                // 60 ms versus 200 ms on a low-RAM device.
                val debounceMs = if (prioritizeVisible) {
                    if (isLowRamDevice) 60L else 30L
                } else {
                    if (isLowRamDevice) 200L else 100L
                }
                delay(debounceMs)
                // An explicit visibleCategory wins, and an out-of-range index gives null, so
                // nothing is fetched.
                val targetCategory = visibleCategory ?: _uiState.value.categories.getOrNull(categoryIndex)
                // Rows whose id starts with "collection_row_" get neither logo nor backdrop
                // preloading.
                if (targetCategory != null && !targetCategory.id.startsWith("collection_row_")) {
                    // Only fetch logos that are neither cached nor already being fetched.
                    val prefetchLimit = if (prioritizeVisible) prioritizedLogoPrefetchItems else incrementalLogoPrefetchItems
                    val candidates = targetCategory.items
                        .take(prefetchLimit)
                        .filter { item ->
                            val logoKey = "${item.mediaType}_${item.id}"
                            // The claim in logoFetchInFlight comes last, so only items passing
                            // every other check are claimed, and add returns false for a key
                            // another run already holds.
                            isActionableMediaItem(item) &&
                                !isIptvItem(item) &&
                                !hasCachedLogo(logoKey) &&
                                logoFetchInFlight.add(logoKey)
                        }
                    if (candidates.isNotEmpty()) {
                        // Each job yields a pair or null; nulls are dropped, and toMap keeps the
                        // last value for a repeated key.
                        val resolvedLogos = candidates
                            .map { item ->
                                scope.async(
                                    networkDispatcher,
                                    block = HomeViewModelPreloadLogosForCategoryTargetJobLogoJobsClosure1x1x1(item, model)
                                )
                            }
                            .awaitAll()
                            .filterNotNull()
                            .toMap()
                        if (resolvedLogos.isNotEmpty()) {
                            // A publish is scheduled only when putCachedLogos reports true.
                            val logoCachePublishScheduled = putCachedLogos(resolvedLogos)
                            if (logoCachePublishScheduled) {
                                scheduleLogoCachePublish(prioritizeVisible = prioritizeVisible)
                            }
                            // Prefetch the resolved logo images.
                            preloadLogoImages(resolvedLogos.values.toList())
                        }
                    }

                    // Visible rows warm one extra backdrop; backdrop is preferred over image, and
                    // items with neither are skipped.
                    val backdropUrls = targetCategory.items
                        .take(if (prioritizeVisible) incrementalBackdropPrefetchItems + 1 else incrementalBackdropPrefetchItems)
                        .mapNotNull { item -> item.backdrop ?: item.image }
                    // Route backdrop warming through the idle queue.
                    scheduleIdleBackdropPreload(backdropUrls)
                }
            } finally {
                // Only background runs drop their entry from preloadCategoryJobs.
                if (!prioritizeVisible) {
                    preloadCategoryJobs.remove(categoryIndex)
                }
            }
        }
    }
}
