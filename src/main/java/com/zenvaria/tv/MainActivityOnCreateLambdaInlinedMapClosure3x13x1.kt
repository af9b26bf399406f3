/*
 * Turns a flow of preferences snapshots into a flow of language strings, resolving each snapshot
 * against the active profile through LanguageMapCollector.
 */
package com.zenvaria.tv

import androidx.compose.runtime.State
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MainActivityOnCreateLambdaInlinedMapClosure3x13x1(
    private val upstream: Flow<Preferences>,
    private val activeProfileIdDelegate: State<*>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // The delegate is read on every emission, so a profile change takes effect with the next
        // snapshot.
        upstream.collect(LanguageMapCollector(collector, activeProfileIdDelegate))
    }
}
