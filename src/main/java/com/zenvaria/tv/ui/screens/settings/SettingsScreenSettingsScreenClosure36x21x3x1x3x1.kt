/*
 * Binds setNavigationSectionVisible on a given SettingsViewModel as a callback taking a section
 * key and that section's new visibility.
 */
package com.zenvaria.tv.ui.screens.settings

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SettingsScreenSettingsScreenClosure36x21x3x1x3x1(receiver: Any?) : FunctionReferenceImpl(2, receiver, SettingsViewModel::class.java, "setNavigationSectionVisible", "setNavigationSectionVisible(Ljava/lang/String;Z)V", 0), (String, Boolean) -> Any? {
    /**
     * The key string goes through exactly as given, with no check here.
     */
    override fun invoke(key: String, isVisible: Boolean) {
        (receiver as SettingsViewModel).setNavigationSectionVisible(key, isVisible)
    }
}
