/*
 * Names the two plugin repository kinds; PluginRepository and ScraperInfo default to JAVASCRIPT.
 */
package com.zenvaria.tv.domain.model

/**
 * Kind of a plugin repository: JavaScript scrapers run by the plugin runtime, or CloudStream
 * .dex extensions loaded by the extension loader.
 */
enum class RepositoryType {
    JAVASCRIPT,
    EXTERNAL_DEX
}
