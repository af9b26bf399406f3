/*
 * Toggles a country row's expansion: if it is already expanded, the shared expanded id is cleared;
 * otherwise this country becomes the single expanded one and is selected through onSelectKeepOpen.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

class CategorySidebarCategorySidebarClosure23x1x5x1x14x1x1(
    private val isExpanded: Boolean,
    private val country: LiveCategory,
    private val onSelectKeepOpen: (String) -> Unit,
    private val expandedCountryState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        var expandedCountry by expandedCountryState
        // isExpanded is captured when the handler is built, not read from expandedCountryState.
        if (isExpanded) {
            expandedCountry = null
        } else {
            expandedCountry = country.id
            onSelectKeepOpen(country.id)
        }
    }
}
