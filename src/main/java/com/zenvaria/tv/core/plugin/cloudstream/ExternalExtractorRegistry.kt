/*
 * Keeps one process-wide list of the host extractors that loaded extensions register. register
 * first removes every existing extractor whose name matches one in the batch, then appends the
 * whole batch, and all returns a snapshot copy.
 */
package com.zenvaria.tv.core.plugin.cloudstream

import com.lagradost.cloudstream3.utils.ExtractorApi
import java.util.concurrent.CopyOnWriteArrayList
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Host extractors registered by loaded extensions, shared by all of them; a later registration of
 * the same name replaces the earlier one.
 */
@Singleton
class ExternalExtractorRegistry @Inject constructor() {
    private val extractors = CopyOnWriteArrayList<ExtractorApi>()

    fun register(apis: List<ExtractorApi>) {
        // Only the names already held are replaced; two entries with the same name inside one
        // batch are both kept.
        val names = apis.map { it.name }.toSet()
        extractors.removeAll { it.name in names }
        extractors.addAll(apis)
    }

    fun all(): List<ExtractorApi> = extractors.toList()
}
