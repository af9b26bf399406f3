/*
 * Draws the discovery row at index i and marks it added when its normalized source URL is in the
 * installed set. The row also gets a remembered callback that calls addResult.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.zenvaria.tv.data.model.CatalogDiscoveryResult

/**
 * Row content for one discovery result; marks it as added when its
 * normalized URL is already installed.
 */
class SettingsScreenCatalogDiscoveryModalLambdaInlinedItemsIndexedClosure5x0x0x0x5x2x0x3(
    private val items: List<CatalogDiscoveryResult>,
    private val normalizedAddedCatalogUrls: Set<String>,
    private val onAddResult: (CatalogDiscoveryResult) -> Unit,
    private val isCompact: Boolean,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        val item = items[i]
        // The set holds normalized URLs, so the source URL must be normalized the same way before
        // lookup.
        val alreadyAdded = normalizedAddedCatalogUrls.contains(normalizeCatalogDiscoveryUrl(item.sourceUrl))
        // Keyed on the set, callback and item, so the lambda is rebuilt only when one of them
        // changes.
        val onAdd = remember(normalizedAddedCatalogUrls, onAddResult, item) {
            { addResult(normalizedAddedCatalogUrls, onAddResult, item) }
        }
        CatalogDiscoveryResultRow(item, alreadyAdded, onAdd, isCompact)
    }
}
