/*
 * Holds one dialog button's label, primary flag and click action.
 */
package com.zenvaria.tv.ui.screens.settings

data class DialogOption(
    val label: String,
    val primary: Boolean,
    val onClick: () -> Unit
)
