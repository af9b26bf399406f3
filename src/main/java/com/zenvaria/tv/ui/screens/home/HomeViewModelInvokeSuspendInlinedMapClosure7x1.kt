/*
 * Maps a flow of IptvConfig to a flow of favorite source keys by wrapping each downstream
 * collector in FavoriteSourceKeyCollector when collection starts.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.repository.IptvConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HomeViewModelInvokeSuspendInlinedMapClosure7x1(private val source: Flow<IptvConfig>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(FavoriteSourceKeyCollector(collector))
    }
}
