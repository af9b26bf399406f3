package com.zenvaria.tv.data.model

/**
 * One guide programme of a channel, with its times in UTC epoch milliseconds.
 */
data class IptvProgram(
    val title: String,
    val description: String? = null,
    val startUtcMillis: Long,
    val endUtcMillis: Long,
    val artworkUrl: String? = null,
    /** Guide categories joined with spaces. */
    val categoryPath: String? = null
) {
    /** The guide category text; the same value as [categoryPath]. */
    val category: String?
        get() = categoryPath

    /** True while [nowMillis] lies in [startUtcMillis, endUtcMillis). */
    fun isLive(nowMillis: Long): Boolean = nowMillis in startUtcMillis until endUtcMillis
}
