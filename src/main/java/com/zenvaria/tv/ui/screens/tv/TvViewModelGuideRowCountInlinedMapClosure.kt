/*
 * Adapts a preferences flow into a flow of validated guide row counts, with one value per
 * preferences emission.
 */
package com.zenvaria.tv.ui.screens.tv

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TvViewModelGuideRowCountInlinedMapClosure(
    private val source: Flow<Preferences>,
    private val profileId: String?,
    private val model: TvViewModel
) : Flow<Int?> {
    override suspend fun collect(collector: FlowCollector<Int?>) {
        // Nothing is read until this flow is collected, and each collect starts a new collection
        // of source.
        source.collect(GuideRowCountCollector(collector, profileId, model))
    }
}
