/*
 * Holds the state of one catalog approval row for a profile, covering the PIN prompt, attempt
 * count, saving flag and error.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.model.CatalogConfig

data class KidsCatalogApprovalUi(
    val profileId: String,
    val catalog: CatalogConfig,
    val catalogKeys: List<String>,
    val approved: Boolean,
    val needsPin: Boolean = false,
    val pinAttempts: Int = 0,
    val saving: Boolean = false,
    val error: SettingsMessage? = null,
)
