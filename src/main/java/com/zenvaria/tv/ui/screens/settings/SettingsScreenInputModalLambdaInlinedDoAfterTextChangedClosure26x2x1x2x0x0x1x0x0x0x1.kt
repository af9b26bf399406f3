/*
 * Passes each finished edit to field.onValueChange as a String, sending an empty string when the
 * Editable is null, and does nothing in the before and during callbacks.
 */
package com.zenvaria.tv.ui.screens.settings

import android.text.Editable
import android.text.TextWatcher

class SettingsScreenInputModalLambdaInlinedDoAfterTextChangedClosure26x2x1x2x0x0x1x0x0x0x1(private val field: InputField) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) { field.onValueChange(s?.toString() ?: "") }
}
