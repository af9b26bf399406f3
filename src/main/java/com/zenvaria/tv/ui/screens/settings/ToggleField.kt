package com.zenvaria.tv.ui.screens.settings

/**
 * Describes one switch of the input modal, shown after its text fields.
 */
data class ToggleField(
    val label: String,
    val value: Boolean,
    val onValueChange: (Boolean) -> Unit
)
