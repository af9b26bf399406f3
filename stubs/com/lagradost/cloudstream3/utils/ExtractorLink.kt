// Stand-in for CloudStream's link types (com.lagradost.cloudstream3.utils), which no registry
// serves: only the members the extension loader and runner use.
package com.lagradost.cloudstream3.utils

/** A playable link a provider found. [quality] is the height in pixels, 0 when unknown. */
open class ExtractorLink(
    val source: String,
    val name: String,
    val url: String,
    val referer: String = "",
    val quality: Int = 0,
    val headers: Map<String, String> = emptyMap()
)

/** A host extractor an extension registers. */
abstract class ExtractorApi {
    abstract val name: String
    abstract val mainUrl: String
}
