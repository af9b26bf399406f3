/*
 * A zero-argument click handler that sends its captured category's id to onToggleCategory each
 * time it runs.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.api.StalkerApi

internal class SettingsScreenStalkerCatalogCategoryListClosure2x4x1x3x1x1(
    private val onToggleCategory: (String) -> Unit,
    private val category: StalkerApi.StalkerCategory,
) : Function0<Unit> {
    override fun invoke() {
        onToggleCategory(category.id)
    }
}
