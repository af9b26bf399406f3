/*
 * Describes one text input; only label, value and change callback have no defaults.
 */
package com.zenvaria.tv.ui.screens.settings

data class InputField(
    val label: String,
    val value: String,
    val placeholder: String = "",
    val helper: String = "",
    val isSecret: Boolean = false,
    val singleLine: Boolean = true,
    val onValueChange: (String) -> Unit
)
