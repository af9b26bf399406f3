/*
 * Binds setDiagnosticsSharingEnabled on a given SettingsViewModel as a one-argument Boolean
 * callback.
 */
package com.zenvaria.tv.ui.screens.settings

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SettingsScreenSettingsScreenClosure36x21x3x1x158x1(receiver: Any?) : FunctionReferenceImpl(1, receiver, SettingsViewModel::class.java, "setDiagnosticsSharingEnabled", "setDiagnosticsSharingEnabled(Z)V", 0), (Boolean) -> Any? {
    /**
     * The receiver, typed Any?, is cast only at call time, and the value is passed as given.
     */
    override fun invoke(value: Boolean) {
        (receiver as SettingsViewModel).setDiagnosticsSharingEnabled(value)
    }
}
