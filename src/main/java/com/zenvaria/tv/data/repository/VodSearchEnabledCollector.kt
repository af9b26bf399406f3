/*
 * Maps each preferences snapshot to the VOD search flag and emits it downstream. When the key is
 * unset, the flag defaults to true.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.Preferences
import com.zenvaria.tv.util.IPTV_VOD_SEARCH_ENABLED_KEY
import kotlinx.coroutines.flow.FlowCollector

class VodSearchEnabledCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val enabled = value[IPTV_VOD_SEARCH_ENABLED_KEY] ?: true
        downstream.emit(enabled)
    }
}
