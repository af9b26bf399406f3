package com.zenvaria.tv.domain.model

/**
 * An installed scraper: a JavaScript scraper or a CloudStream extension of a repository.
 * [types] holds the content types it serves ("movie", "tv").
 */
data class ScraperInfo(
    val id: String,
    val name: String,
    val description: String = "",
    val version: String = "",
    val repository: String = "",
    val types: List<String> = emptyList(),
    val enabled: Boolean = true,
    val available: Boolean = true,
    val logo: String? = null,
    val formats: List<String> = emptyList(),
    val repoId: String = "",
    val repoType: RepositoryType = RepositoryType.JAVASCRIPT
)
