/*
 * Adapts a string collector so each IptvConfig it receives is converted by iptvFavoriteSourceKey
 * and emitted downstream.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.repository.IptvConfig
import kotlinx.coroutines.flow.FlowCollector

class FavoriteSourceKeyCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<IptvConfig> {
    override suspend fun emit(value: IptvConfig) {
        collector.emit(iptvFavoriteSourceKey(value))
    }
}
