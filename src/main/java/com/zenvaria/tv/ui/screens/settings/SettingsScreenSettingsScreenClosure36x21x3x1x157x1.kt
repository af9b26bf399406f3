/*
 * Binds setQuietUpdateNotifications on a given SettingsViewModel as a one-argument Boolean
 * callback for a settings toggle.
 */
package com.zenvaria.tv.ui.screens.settings

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SettingsScreenSettingsScreenClosure36x21x3x1x157x1(receiver: Any?) : FunctionReferenceImpl(1, receiver, SettingsViewModel::class.java, "setQuietUpdateNotifications", "setQuietUpdateNotifications(Z)V", 0), (Boolean) -> Any? {
    /**
     * The toggle value is forwarded unchanged, and nothing is returned to the caller.
     */
    override fun invoke(value: Boolean) {
        (receiver as SettingsViewModel).setQuietUpdateNotifications(value)
    }
}
