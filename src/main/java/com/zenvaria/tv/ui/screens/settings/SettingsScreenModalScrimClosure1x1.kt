package com.zenvaria.tv.ui.screens.settings

import androidx.compose.ui.input.key.KeyEvent
import kotlin.jvm.internal.FunctionReferenceImpl

// Function reference to isRepeatedSettingsSelect, used by ModalScrim
internal object SettingsScreenModalScrimClosure1x1 : FunctionReferenceImpl(
    1,
    // SettingsScreenKt is the file facade class and cannot be named directly from Kotlin
    Class.forName("com.zenvaria.tv.ui.screens.settings.SettingsScreenKt"),
    "isRepeatedSettingsSelect",
    "isRepeatedSettingsSelect-ZmokQxo(Landroid/view/KeyEvent;)Z",
    1
), (KeyEvent) -> Any? {
    /**
     * Delegates to the facade function so a plain reference can be passed where a (KeyEvent) ->
     * Boolean is expected, keeping reference equality metadata.
     */
    override fun invoke(event: KeyEvent): Boolean {
        return isRepeatedSettingsSelect(event)
    }
}
