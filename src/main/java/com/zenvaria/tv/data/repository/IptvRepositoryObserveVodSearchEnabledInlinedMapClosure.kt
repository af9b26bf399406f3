/*
 * Adapts a DataStore preferences flow into a Boolean flow. Each collector is wrapped in
 * VodSearchEnabledCollector, which extracts the VOD search flag.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IptvRepositoryObserveVodSearchEnabledInlinedMapClosure(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(VodSearchEnabledCollector(collector))
    }
}
