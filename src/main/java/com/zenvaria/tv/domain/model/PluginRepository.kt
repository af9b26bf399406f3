package com.zenvaria.tv.domain.model

/**
 * A plugin repository the user added by its URL.
 */
data class PluginRepository(
    val id: String,
    val name: String,
    val url: String,
    val type: RepositoryType = RepositoryType.JAVASCRIPT,
    val description: String = "",
    val scraperCount: Int = 0
)
