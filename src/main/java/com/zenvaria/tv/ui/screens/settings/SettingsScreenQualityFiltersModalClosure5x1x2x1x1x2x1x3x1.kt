/*
 * Binds one filter to the edit callback as a no-argument action, passing the whole config object.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.model.QualityFilterConfig

internal class SettingsScreenQualityFiltersModalClosure5x1x2x1x1x2x1x3x1(
    private val onEdit: (QualityFilterConfig) -> Unit,
    private val filter: QualityFilterConfig
) : Function0<Unit> {
    override fun invoke() {
        onEdit(filter)
    }
}
