package com.zenvaria.tv.ui.screens.profile

import android.text.Editable
import android.text.TextWatcher

/**
 * `TextWatcher` that forwards the name text to a callback after each
 * change; a null text is passed on as an empty string.
 */
class ProfileDialogsProfileDialogContentLambdaInlinedDoAfterTextChangedClosure17x1x0x1x1x1x0x0x0x1(
    val onNameChange: (String) -> Unit,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        // A null Editable is passed on as "", so the callback never receives null.
        val value = s?.toString().orEmpty()
        onNameChange(value)
    }
}
