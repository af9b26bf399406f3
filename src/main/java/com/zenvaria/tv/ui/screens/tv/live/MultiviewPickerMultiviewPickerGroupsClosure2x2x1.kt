/*
 * produceState body that loads the picker's channel groups.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The catalog's channel groups with their counts; empty without a catalog. */
internal class MultiviewPickerMultiviewPickerGroupsClosure2x2x1(
    private val catalog: MultiviewChannelCatalog?,
) : suspend (ProduceStateScope<List<MultiviewGroup>>) -> Unit {
    override suspend fun invoke(scope: ProduceStateScope<List<MultiviewGroup>>) {
        // Without a catalog nothing is assigned, so the state keeps the initial value it was
        // produced with.
        val source = catalog ?: return
        // Grouping runs on Dispatchers.Default, off the composition's coroutine context.
        scope.value = withContext(Dispatchers.Default) { multiviewGroups(source.channels) }
    }
}
