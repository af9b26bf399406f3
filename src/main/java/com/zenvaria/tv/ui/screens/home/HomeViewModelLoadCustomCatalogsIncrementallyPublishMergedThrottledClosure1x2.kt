/*
 * Publishes the merged home categories at once and then records the publish time in the shared
 * reference.
 */
package com.zenvaria.tv.ui.screens.home

import android.os.SystemClock
import com.zenvaria.tv.data.model.Category
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelLoadCustomCatalogsIncrementallyPublishMergedThrottledClosure1x2(
    private val lastCustomCatalogPublishMs: AtomicReference<Long?>,
    private val viewModel: HomeViewModel,
    private val customIds: Set<String>,
    private val loadedById: ConcurrentHashMap<String, Category>,
    private val existingCustomById: Map<String, Category>,
    private val baseById: Map<String, Category>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.publishMerged(customIds, loadedById, existingCustomById, baseById)
        // The time is set only after publishMerged returns, so if publishing throws, the earlier
        // time stays. elapsedRealtime does not change when the wall clock is changed.
        lastCustomCatalogPublishMs.set(SystemClock.elapsedRealtime())
    }
}
