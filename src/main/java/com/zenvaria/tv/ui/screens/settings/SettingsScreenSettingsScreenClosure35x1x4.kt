/*
 * A suspend block that flips the stored row layout mode for one catalogue, keyed by
 * catalogueLayoutRowKey(catalog) and written through the given Context. Catalogues of kind
 * COLLECTION_RAIL are skipped, so invoking it for them changes nothing, and the scope argument is
 * never used.
 */
package com.zenvaria.tv.ui.screens.settings

import android.content.Context
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogKind
import com.zenvaria.tv.ui.components.toggleCatalogueRowLayoutMode
import kotlinx.coroutines.CoroutineScope

/** Toggles the saved row layout of a catalogue; collection rails are left alone. */
internal class SettingsScreenSettingsScreenClosure35x1x4(
    private val catalog: CatalogConfig,
    private val context: Context,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (catalog.kind != CatalogKind.COLLECTION_RAIL) {
            toggleCatalogueRowLayoutMode(context, catalogueLayoutRowKey(catalog))
        }
    }
}
