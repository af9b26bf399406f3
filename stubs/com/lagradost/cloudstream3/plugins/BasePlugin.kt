// Stand-in for CloudStream's plugin base (com.lagradost.cloudstream3.plugins), which no registry
// serves: only the members the extension loader calls.
package com.lagradost.cloudstream3.plugins

import com.lagradost.cloudstream3.MainAPI
import com.lagradost.cloudstream3.utils.ExtractorApi

/** Entry class of an extension: [load] registers its providers and extractors. */
abstract class BasePlugin {
    val registeredMainAPIs = mutableListOf<MainAPI>()
    val registeredExtractorAPIs = mutableListOf<ExtractorApi>()

    open fun load() {}

    /**
     * Only listed here; CloudStream also adds the provider to APIHolder's providers.
     */
    fun registerMainAPI(element: MainAPI) {
        registeredMainAPIs.add(element)
    }

    fun registerExtractorAPI(element: ExtractorApi) {
        registeredExtractorAPIs.add(element)
    }
}
