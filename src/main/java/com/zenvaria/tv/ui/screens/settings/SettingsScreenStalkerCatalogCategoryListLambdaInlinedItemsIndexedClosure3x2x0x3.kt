/*
 * Renders one row of the mobile category list at a given index. It passes the category title,
 * whether the category id is in the hidden set, and a flag that is true only while index is below
 * the last index of categories. With 3 categories the last index is 2, so rows 0 and 1 get true
 * and row 2 gets false.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.zenvaria.tv.data.api.StalkerApi

class SettingsScreenStalkerCatalogCategoryListLambdaInlinedItemsIndexedClosure3x2x0x3(
    private val items: List<StalkerApi.StalkerCategory>,
    private val hiddenForPortal: HashSet<String>,
    private val categories: List<StalkerApi.StalkerCategory>,
    private val onToggleCategory: (String) -> Unit
) {

    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]
        MobileStalkerCatalogRow(
            category.title,
            hiddenForPortal.contains(category.id),
            index < categories.lastIndex,
            remember(onToggleCategory, category) {
                // The remember keys mean the click handler is kept across recompositions and
                // rebuilt only when onToggleCategory or this category changes.
                SettingsScreenStalkerCatalogCategoryListClosure2x3x1x3x1x1(onToggleCategory, category)
            },
        )
    }

}
