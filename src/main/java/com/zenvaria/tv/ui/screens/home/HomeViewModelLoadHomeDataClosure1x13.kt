package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Staggers logo prefetch for rows the initial pass skipped; categories must be set before this
 * runs, or the non-null assertion throws.
 */
internal class HomeViewModelLoadHomeDataClosure1x13(
    private val model: HomeViewModel,
    private val categories: AtomicReference<List<Category>?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(1_500)
        // Prefetch logos for the rows after the initially prefetched ones, one row at a time
        for (index in model.initialLogoPrefetchRows until categories.get()!!.size) {
            model.preloadLogosForCategory(index, force = false)
            // Pauses 300 ms between rows so prefetching does not compete with other loading.
            delay(300)
        }
    }
}
