/*
 * Renders one catalog settings row from its list index, working out focus, pack-group position,
 * selection and layout before passing them to TvCatalogSettingsRow. Reading selectedIds.value here
 * ties the row's recomposition to changes in the selection set.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.isBulkDeletablePack
import com.zenvaria.tv.ui.components.CardLayoutMode

class SettingsScreenCatalogsSettingsLambdaInlinedItemsIndexedClosure10x0x3(
    private val items: List<CatalogConfig>,
    private val focusedIndex: Int,
    private val catalogs: List<CatalogConfig>,
    private val focusedActionIndex: Int,
    private val layoutModes: Map<String, CardLayoutMode>,
    private val onRenameCatalog: (CatalogConfig) -> Unit,
    private val onMoveCatalogUp: (CatalogConfig) -> Unit,
    private val onMoveCatalogDown: (CatalogConfig) -> Unit,
    private val onUnpackCatalog: (CatalogConfig) -> Unit,
    private val onDeleteCatalog: (CatalogConfig) -> Unit,
    private val selectedIds: MutableState<Set<String>>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val catalog = items[index]
        // Rows sit 3 positions after the list start in focus numbering, so index 0 matches
        // focusedIndex 3.
        val itemIndex = 3 + index
        val isCatalogFocused = focusedIndex == itemIndex

        // Check if this is the first catalog of a pack group
        val isFirstOfGroup = catalog.packId != null &&
            (index == 0 || catalogs[index - 1].packId != catalog.packId)

        // Bulk deletion is only checked on the first row of a pack; with packIds null, a, a, index
        // 1 is first and index 2 gets false.
        val packDeleteAvailable = if (catalog.packId != null && isFirstOfGroup) {
            isBulkDeletablePack(catalog)
        } else {
            false
        }

        // Only the focused row receives the focused action index; every other row gets -1.
        val actionIndexForCatalog = if (isCatalogFocused) focusedActionIndex else -1
        val isSelected = selectedIds.value.contains(catalog.id)
        val rowKey = catalogueLayoutRowKey(catalog)
        // Rows with no stored layout for their key fall back to LANDSCAPE.
        val currentLayout = layoutModes[rowKey] ?: CardLayoutMode.LANDSCAPE

        TvCatalogSettingsRow(
            catalog = catalog,
            index = itemIndex,
            isFocused = isCatalogFocused,
            actionIndex = actionIndexForCatalog,
            isSelected = isSelected,
            isFirstOfPackGroup = packDeleteAvailable,
            currentLayout = currentLayout,
            onRename = onRenameCatalog,
            onMoveUp = onMoveCatalogUp,
            onMoveDown = onMoveCatalogDown,
            onUnpack = onUnpackCatalog,
            onToggle = onDeleteCatalog
        )
    }

}
