/*
 * Binds one filter to the toggle callback as a no-argument action, passing only its id.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.model.QualityFilterConfig

internal class SettingsScreenQualityFiltersModalClosure5x1x2x1x1x2x1x2x1(
    private val onToggle: (String) -> Unit,
    private val filter: QualityFilterConfig
) : Function0<Unit> {
    override fun invoke() {
        onToggle(filter.id)
    }
}
